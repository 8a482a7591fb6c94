package com.duapps.ad.reward;

import android.app.Application;

/**
 * Registers activity lifecycle callbacks on the application, so that the SDKs see the app's activities.
 */
public class LifecycleDispatcher {
    private static final LifecycleDispatcher instance = new LifecycleDispatcher();

    public static LifecycleDispatcher getInstance() {
        return instance;
    }

    public void registerCallbacks(Application.ActivityLifecycleCallbacks callbacks) {
        ((Application) AdConfig.getContext()).registerActivityLifecycleCallbacks(callbacks);
    }
}
