package com.duapps.ad.reward;

/**
 * The rewarded-video channels the SDK knows.
 */
public class SupportedChannels {
    public static final String[] names = {
            "download", "facebook", "admob", "admobv", "unity", "vungle", "intowow", "ironsource", "applovinvideo"
    };
}
