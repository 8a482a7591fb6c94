/*
 * Implements the public DuVideoAd API for one slot on top of AdSlot and the shared VideoAdManager.
 * load prepares the slot's channels, then either re-announces cached ads or queues a load request
 * for the worker thread. Manager events come back through callback, which relays them to the
 * registered DuVideoAdListeners on the main thread. onPlayable sets the playable flag;
 * isAdPlayable checks it and the first cached ad; playAd takes that ad, shows it and clears the
 * flag.
 */
package com.duapps.ad.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.duapps.ad.AdError;
import com.duapps.ad.video.AdResult;
import com.duapps.ad.video.DuVideoAd;
import com.duapps.ad.video.DuVideoAdListener;

import java.util.LinkedList;
import java.util.List;

/**
 * du激励视频广告
 */

public final class VideoAdImpl implements DuVideoAd {
    private static final String TAG = "VideoAdImpl";
    private final Context context;
    private final int slotId;
    private final AdSlot slot;

    private final List<DuVideoAdListener> listeners = new LinkedList<>();
    private final Handler mainHandler;
    /**
     * Set on the manager thread when a has-ad message is handled and cleared by playAd, so
     * isAdPlayable answers false after each play until the next notification.
     */
    private boolean playable = false;

    //视频广告状态的回调
    private VideoAdCallback callback = new VideoAdCallback() {
        @Override
        public final void onStart() {
            // Skips the post when nobody listens, and checks again on the main thread because
            // listeners may be cleared before the post runs.
            if (listeners.size() <= 0) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (listeners.size() <= 0) {
                        return;
                    }
                    // Dispatches over an array snapshot, so a listener that adds or removes
                    // listeners in its callback does not disturb the loop.
                    DuVideoAdListener[] ls = new DuVideoAdListener[listeners.size()];
                    listeners.toArray(ls);
                    for (DuVideoAdListener l : ls) {
                        if (l != null) {
                            l.onAdStart();
                        }
                    }
                }
            });
        }

        @Override
        public final void onError(final AdError error) {
            if (listeners.size() <= 0) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (listeners.size() <= 0) {
                        return;
                    }
                    DuVideoAdListener[] ls = new DuVideoAdListener[listeners.size()];
                    listeners.toArray(ls);
                    for (DuVideoAdListener l : ls) {
                        if (l != null) {
                            l.onAdError(error);
                        }
                    }
                }
            });
        }

        @Override
        public final void onEnd(final AdResult result) {
            if (listeners.size() <= 0) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (listeners.size() <= 0) {
                        return;
                    }
                    DuVideoAdListener[] ls = new DuVideoAdListener[listeners.size()];
                    listeners.toArray(ls);
                    for (DuVideoAdListener l : ls) {
                        if (l != null) {
                            l.onAdEnd(result);
                        }
                    }
                }
            });
        }

        @Override
        public final void onPlayable() {
            // Set even when no listener is registered, so isAdPlayable still sees it.
            playable = true;
            if (listeners.size() <= 0) {
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public final void run() {
                    if (listeners.size() <= 0) {
                        return;
                    }
                    DuVideoAdListener[] ls = new DuVideoAdListener[listeners.size()];
                    listeners.toArray(ls);
                    for (DuVideoAdListener l : ls) {
                        if (l != null) {
                            l.onAdPlayable();
                        }
                    }
                }
            });
        }
    };

    public VideoAdImpl(Context context, int slotId) {
        this.slotId = slotId;
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
        slot = new AdSlot(context, slotId);
    }

    @Override
    public final void addListener(DuVideoAdListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public final void clearListener() {
        listeners.clear();
    }

    @Override
    public final boolean isAdPlayable() {
        // Without a prior onPlayable this answers false even when the cache holds ads.
        if (!playable) {
            return false;
        }
        AdSlot slot = this.slot;

        VideoAdManager manager = VideoAdManager.getInstance();
        int slotId = slot.slotId;
        List<String> channelOrder = slot.channelNames;
        VideoAdCache cache = manager.getCache(slotId);
        VideoAd videoAd = null;
        for (String c : channelOrder) {
            LinkedList<VideoAd> ads = cache.channelAds.get(c);
            if (ads != null && ads.size() > 0) {
                // peek leaves the ad in the cache; only playAd removes it.
                videoAd = ads.peek();
                break;
            }
        }

        if (videoAd == null) {
            return false;
        }

        // 对缓存的ad进行检查
        if (videoAd.isReady()) {
            return true;
        }
        // An ad that is no longer ready removes every unready ad of its channel, and this call
        // still answers false.
        VideoAdManager.getInstance().clearInvalidAd(this.slotId, videoAd.getChannelName());
        return false;
    }

    @Override
    public final void load() {
        final AdSlot slot = this.slot;
        slot.callback = callback;
        // A slot that fell back to "admobv" re-reads its configuration on every load.
        if (slot.fallbackOnly) {
            slot.initChannels();
        }
        VideoAdManager manager = VideoAdManager.getInstance();
        List<String> channels = slot.channelNames;
        for (String channelName : channels) {
            // Channels with no loader object, or whose loader already reports loaded, are skipped;
            // the rest are prepared with a freshly read config.
            AdChannel<VideoAd> ac = manager.channels.get(VideoAdManager.channelKey(slotId, channelName));
            if (ac == null || ac.isLoaded()) {
                continue;
            }
            ChannelConfig config = ChannelConfig.loadFor(slotId);
            ac.prepare(manager.context, config);
        }
        // Cached ads make the manager report onPlayable without a new request. Otherwise the
        // slot's one reusable loadMessage goes to the worker, which drops queued repeats of it.
        boolean hasAds = manager.getCache(slot.slotId).notifyIfAvailable();
        if (!hasAds) {
            AdMessage msg = slot.loadMessage;
            manager.workerHandler.obtainMessage(11, msg).sendToTarget();
        }
    }

    @Override
    public final void playAd(Context context) {
        if (!isAdPlayable()) {
            return;
        }
        AdSlot slot = this.slot;

        VideoAdManager manager = VideoAdManager.getInstance();
        int slotId = slot.slotId;
        List<String> channelOrder = slot.channelNames;
        VideoAdCache cache = manager.getCache(slotId);
        // isAdPlayable only peeked, so the ad is taken out here using the same priority.
        VideoAd videoAd = cache.pollAd(channelOrder);

        if (videoAd != null) {
            if (AdConfig.globalListener != null) {
                AdConfig.globalListener.onStartShow();
            }
            videoAd.show(context, this.slotId);
        }
        // Cleared whether or not an ad was shown; a later has-ad message, such as the one sent
        // after playback ends, sets it again.
        playable = false;
    }

    @Override
    public final void removeListener(DuVideoAdListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public final void setListener(DuVideoAdListener listener) {
        // Replaces all listeners; a null argument leaves none.
        listeners.clear();
        if (listener != null) {
            listeners.add(listener);
        }
    }
}
