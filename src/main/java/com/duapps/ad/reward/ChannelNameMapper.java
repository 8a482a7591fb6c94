package com.duapps.ad.reward;

public interface ChannelNameMapper {

    String resolveChannelName(String channelName);
}
