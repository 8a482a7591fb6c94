package com.daldato.library.notify.utils;

import android.content.Context;

public class PackageUtils {

    /**
     * The package that installed the given package, or null when unknown.
     */
    public static String getPackageInstaller(Context context, String packageName) {
        try {
            return context.getPackageManager().getInstallerPackageName(packageName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
