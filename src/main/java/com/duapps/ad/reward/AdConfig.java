package com.duapps.ad.reward;

import android.content.Context;

/**
 * The rewarded-video settings, read from the SDK's config.
 */
public class AdConfig {
    // the application context, stored by DuAdNetwork.init
    public static Context appContext;

    public static Context getContext() {
        return appContext;
    }
}
