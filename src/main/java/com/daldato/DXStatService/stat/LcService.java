/*
 * Reads the "lc" string from the application meta-data in the app's manifest, and gives "" when it
 * is missing.
 */
package com.daldato.DXStatService.stat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class LcService {

    /**
     * The app's "lc" channel from its application meta-data, "" when absent.
     */
    public static String getLc(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares none; Bundle.getString gives the ""
            // default when the key is absent or holds a non-string value.
            return info.metaData == null ? "" : info.metaData.getString("lc", "");
        } catch (PackageManager.NameNotFoundException e) {
            // Reached only if the package manager does not know the caller's own package name.
            return "";
        }
    }
}
