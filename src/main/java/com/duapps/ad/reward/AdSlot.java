/*
 * Binds one ad slot to the shared VideoAdManager. At construction it reads the slot's channel
 * priority and keeps only supported names, or just "admobv" when none remain. It then has the
 * manager create and prepare those loaders and registers a forwarding callback for the slot.
 * Manager-thread events reach whatever VideoAdCallback is later stored in callback.
 */
package com.duapps.ad.reward;

import android.content.Context;

import com.duapps.ad.AdError;
import com.duapps.ad.video.AdResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 广告槽位
 */

public class AdSlot {
    public static final String TAG = "AdSlot";

    //广告槽位id
    public final int slotId;
    //广告槽位对应渠道
    public final List<String> channelNames = Collections.synchronizedList(new ArrayList<String>());
    private final Context context;
    /**
     * Set by VideoAdImpl.load; while it is null the forwarding callback drops every event.
     */
    public VideoAdCallback callback;
    // the slot's one load request to the manager's worker
    final AdMessage loadMessage;

    /**
     * Stored in the manager's callbacks under slotId, so a second AdSlot with the same id replaces
     * it; each method forwards only when callback is set.
     */
    private VideoAdCallback internalCallback = new VideoAdCallback() {
        @Override
        public final void onStart() {
            if (callback != null) {
                callback.onStart();
            }
        }

        @Override
        public final void onError(AdError error) {
            if (callback != null) {
                callback.onError(error);
            }
        }

        @Override
        public final void onEnd(AdResult result) {
            if (callback != null) {
                callback.onEnd(result);
            }
        }

        @Override
        public final void onPlayable() {
            if (callback != null) {
                callback.onPlayable();
            }
        }
    };

    /**
     * 广告加载降级处理, 当渠道优先级为空时, 默认加载admobv的广告
     */
    public boolean fallbackOnly = false;

    public AdSlot(Context ctx, int slotId) {
        this.context = ctx;
        this.slotId = slotId;
        loadMessage = new AdMessage(slotId, null, channelNames);
        initChannels();
    }

    /**
     * 初始化广告槽位对应渠道
     */
    public final void initChannels() {
        List<String> channelPriority = AdConfig.getChannelNames(slotId);
        channelNames.addAll(ChannelFactory.filterChannels(channelPriority));
        VideoAdManager manager = VideoAdManager.getInstance();
        // Only the first slot sets the manager's context, and it uses the application context so
        // the long-lived singleton holds no caller context.
        if (manager.context == null) {
            manager.context = context.getApplicationContext();
        }
        boolean fallback;
        if (channelNames.size() > 0) {
            fallback = false;
        } else {
            channelNames.add("admobv");
            fallback = true;
        }
        // Marks a slot running on the default channel only; VideoAdImpl.load calls initChannels
        // again in that case.
        this.fallbackOnly = fallback;
        VideoAdManager.getInstance().createChannels(slotId, channelNames);
        if (internalCallback != null) {
            manager.callbacks.put(slotId, internalCallback);
        }
        VideoAdManager.getInstance().loadChannels(slotId, channelNames);
    }
}
