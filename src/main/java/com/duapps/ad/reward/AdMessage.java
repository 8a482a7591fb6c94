package com.duapps.ad.reward;

/**
 * A message to the video ad manager: what a channel of a slot reports.
 */
public class AdMessage {
    public final int slotId;
    public final String channelName;
    public final Object data;

    public AdMessage(int slotId, String channelName, Object data) {
        this.slotId = slotId;
        this.channelName = channelName;
        this.data = data;
    }
}
