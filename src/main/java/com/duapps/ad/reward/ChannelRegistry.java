package com.duapps.ad.reward;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 存储渠道名对应的状态
 */

public enum ChannelRegistry {
    INSTANCE;
    public final Map<String, ChannelState> callbacks = new ConcurrentHashMap<>();
    private static final String TAG = "bc";

    public static ChannelRegistry getInstance() {
        return INSTANCE;
    }
}
