package com.duapps.ad.reward;

public final class KeyHasher implements ChannelNameMapper {
    @Override
    public final String resolveChannelName(String key) {
        return String.valueOf(key.hashCode());
    }
}
