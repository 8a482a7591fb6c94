package com.duapps.ad.reward;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 存储下载渠道的广告, 以其key为键
 */

public enum DownloadAdRegistry {
    INSTANCE;
    /**
     * ConcurrentHashMap throws on a null key or value, even for get.
     */
    public final Map<String, DownloadAd> ads = new ConcurrentHashMap<>();
    private static final String TAG = "DownloadAdRegistry";

    public static DownloadAdRegistry getInstance() {
        return INSTANCE;
    }
}
