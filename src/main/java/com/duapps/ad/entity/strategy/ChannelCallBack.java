package com.duapps.ad.entity.strategy;

/**
 * How a channel's load ended; position is the channel's place in the sid's order.
 */
public interface ChannelCallBack {
    void loadAdTimeout(String channel, int position);

    void loadAdSuccess(String channel, int position);

    void loadAdError(String channel, int position);
}
