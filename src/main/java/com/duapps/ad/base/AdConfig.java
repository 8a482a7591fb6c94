package com.duapps.ad.base;

import android.content.Context;

/**
 * The native-ad settings from the SDK's config.
 */
public class AdConfig {
    private static final AdConfig instance = new AdConfig();

    public static AdConfig getInstance(Context context) {
        return instance;
    }

    // a channel tops its cache up again after an ad is taken from it
    public boolean isRefreshAfterFetchEnabled() {
        return DuAdNetwork.getConfig().optBoolean("autoRefresh", true);
    }
}
