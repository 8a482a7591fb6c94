/*
 * Two checks of what is in front. isInSelfApp asks the ad SDK's ActivityTracker for a live tracked
 * activity. isHome compares the foreground processes with the packages that answer the home
 * intent.
 */
package com.daldato.outerads.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.duapps.ad.reward.ActivityTracker;

import java.lang.ref.WeakReference;
import java.util.List;

public class Utils {

    /** One of the app's activities is in front. */
    public static boolean isInSelfApp() {
        WeakReference<Activity> ref = ActivityTracker.getInstance().activityRef;
        // Both the reference and its target are checked; an activity that has been
        // garbage-collected counts as not in front.
        return ref != null && ref.get() != null;
    }

    /** The launcher is in front. */
    public static boolean isHome(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Null when the service is missing or no process list is available, and both cases answer
        // false.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // Every activity that handles MAIN with the HOME category, which means every installed
        // launcher, not only the default one.
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process at foreground importance can be the launcher on screen.
            if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                continue;
            }
            for (ResolveInfo launcher : launchers) {
                // Compares the process name with the launcher's package name, so a match needs the
                // launcher to run in a process named after its package.
                if (launcher.activityInfo.packageName.equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
