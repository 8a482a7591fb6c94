/*
 * Two uncached platform lookups: the count of installed packages and the Android ID.
 */
package com.alvarex.iplclient.deviceinfo;

import android.content.Context;
import android.provider.Settings;

public class SystemInfo {

    public static int getPackageCount(Context context) {
        // Counts only the packages the package manager lets this app see; flag 0 asks for no extra
        // package data.
        return context.getPackageManager().getInstalledPackages(0).size();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
