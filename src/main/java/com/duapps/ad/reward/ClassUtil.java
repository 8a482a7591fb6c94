/*
 * Static helpers that probe the runtime: whether a class can be loaded by name, whether a network
 * is available, and the active network's type.
 */
package com.duapps.ad.reward;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.duapps.ad.base.NetworkUtils;

public class ClassUtil {

    /** Whether a channel's SDK is linked in. */
    public static boolean hasClass(String className) {
        try {
            // Class.forName also runs the class's static initializer, so an error thrown there
            // escapes this method; only a missing class gives false.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetworkAvailable(context);
    }

    /** The active network's type (ConnectivityManager.TYPE_WIFI is 1), -1 when none. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }
}
