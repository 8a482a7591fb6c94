/*
 * Holds a weak reference to the app's resumed activity, set on resume and cleared on pause; the
 * other lifecycle callbacks do nothing. One shared instance serves the whole app.
 */
package com.duapps.ad.reward;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps the app's activity in front, through the activity lifecycle callbacks.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static final ActivityTracker instance = new ActivityTracker();

    // the resumed activity, null when none of the app's activities is in front
    public volatile WeakReference<Activity> activityRef;

    public static ActivityTracker getInstance() {
        return instance;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // A weak reference lets a finished activity be garbage collected, so get() may return null
        // even while the reference is set.
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears only when the paused activity is the one held, so a late pause of an older
        // activity cannot clear a newer one that has already resumed.
        if (activityRef != null && activityRef.get() == activity) {
            activityRef = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
