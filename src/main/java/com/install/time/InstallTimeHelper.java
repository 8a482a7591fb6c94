/*
 * Shared singleton that gets the time since first install from the package manager, using
 * AdConfig's context.
 */
package com.install.time;

import android.content.Context;
import android.content.pm.PackageManager;

import com.duapps.ad.reward.AdConfig;

/**
 * The time since the app was installed.
 */
public class InstallTimeHelper {
    private static final InstallTimeHelper instance = new InstallTimeHelper();

    public static InstallTimeHelper getInstance() {
        return instance;
    }

    /** Milliseconds since the app's first install. */
    public long getElapsedSinceInstall() {
        Context context = AdConfig.getContext();
        try {
            // firstInstallTime is not reset by updates, so an app first installed 1,000 ms ago
            // gives 1000.
            long installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            return System.currentTimeMillis() - installTime;
        } catch (PackageManager.NameNotFoundException e) {
            // Gives 0 when the app's own package is not found, as if it were just installed.
            return 0;
        }
    }
}
