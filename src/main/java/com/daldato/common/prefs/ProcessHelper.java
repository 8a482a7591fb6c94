/*
 * Finds the name of the process this code runs in and the process that hosts SharedPrefsProvider
 * according to the package's manifest, so callers can tell whether they already run in the
 * provider's process. Each name is looked up at most once per successful lookup and kept in a
 * static field for the life of the process. isRunningInProviderProcess combines the two lookups
 * into one comparison.
 */
package com.daldato.common.prefs;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import java.util.List;

class ProcessHelper {

    private static String sCurrentProcessName;

    private static String sProviderProcessName;

    /**
     * Scans the running app processes for the entry whose pid equals this process's pid. A found
     * name is cached. If the list is null or empty, or has no match, "unknown" is returned without
     * being cached, so the next call scans again.
     */
    static String getCurrentProcessName(Context context) {
        if (sCurrentProcessName != null) {
            return sCurrentProcessName;
        }

        if (sCurrentProcessName == null) {
            int pid = android.os.Process.myPid();
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processList = activityManager
                    .getRunningAppProcesses();

            if (processList != null && processList.size() >= 1) {
                for (ActivityManager.RunningAppProcessInfo info : processList) {
                    if (info.pid == pid) {
                        sCurrentProcessName = info.processName;
                        return sCurrentProcessName;
                    }
                }
            }
        }

        return "unknown";
    }

    /**
     * Returns false when no provider process name can be found. Otherwise it returns true only
     * when the provider's process name equals the current one.
     */
    static boolean isRunningInProviderProcess(Context context) {
        String currentProcessName = getCurrentProcessName(context);

        String providerProcessName = getProviderProcessName(context);
        if (providerProcessName == null) {
            return false;
        } else {
            return sProviderProcessName.equals(currentProcessName);
        }
    }

    /**
     * Reads the package's declared providers and keeps the processName of the entry whose class
     * name equals SharedPrefsProvider. If the package is not found or no entry matches, the field
     * stays null and null is returned, so the lookup runs again on the next call.
     */
    private static String getProviderProcessName(Context context) {
        if (sProviderProcessName != null) {
            return sProviderProcessName;
        }

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();

        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName,
                    PackageManager.GET_PROVIDERS);

            ProviderInfo[] providers = packageInfo.providers;
            for (ProviderInfo providerInfo : providers) {
                if (SharedPrefsProvider.class.getName().equals(providerInfo.name)) {
                    sProviderProcessName = providerInfo.processName;
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return sProviderProcessName;
    }
}
