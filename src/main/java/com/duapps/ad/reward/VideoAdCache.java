/*
 * Holds one slot's loaded ads as a FIFO queue per channel name, plus a running totalCount across
 * all queues. The manager thread appends ads, pollAd takes the next ad by channel priority for
 * playback, and clearInvalidAds drops ads that are no longer ready. notifyHasAd posts message 256
 * to the manager handler, which reports the slot as playable.
 */
package com.duapps.ad.reward;

import android.os.Handler;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 存储广告组对应的激励广告的数组
 */

public final class VideoAdCache {
    // slotId下各渠道对应的广告缓存
    public final Map<String, LinkedList<VideoAd>> channelAds = new ConcurrentHashMap<>();
    //广告组id
    final int slotId;
    /**
     * Incremented by VideoAdManager for each appended ad and decremented here for each ad polled
     * or removed.
     */
    int totalCount;
    private final Handler handler;
    // the slot's has-ad message while it waits: a newer one replaces it, other slots' stay
    private AdMessage hasAdMessage;

    public VideoAdCache(int slotId, Handler managerHandler) {
        this.slotId = slotId;
        this.handler = managerHandler;
    }

    /**
     * 按渠道优先级取出广告
     *
     * @param channelPriority 渠道优先级
     * @return 返回按优先级存在的第一个广告
     */
    public final VideoAd pollAd(List<String> channelPriority) {
        final Map<String, LinkedList<VideoAd>> ads = channelAds;
        synchronized (ads) {
            VideoAd videoAd = null;
            // Channels are tried in the given order, and the first non-empty queue gives up its
            // oldest ad; channels outside the list are never polled. Example: priority [facebook,
            // unity] with facebook empty and unity holding two ads returns unity's first ad and
            // leaves one.
            for (String channel : channelPriority) {
                LinkedList<VideoAd> adList = ads.get(channel);
                if (adList != null && adList.size() > 0) {
                    videoAd = adList.poll();
                    break;
                }
            }
            if (videoAd != null) {
                totalCount--;
            }
            return videoAd;
        }
    }

    /**
     * 通知管理线程该渠道有可用广告
     */
    final void notifyHasAd(String channelName) {
        // removeMessages matches on the message object, so only this slot's pending has-ad message
        // is dropped and at most one of its own waits at a time.
        if (hasAdMessage != null) {
            handler.removeMessages(256, hasAdMessage);
        }
        hasAdMessage = new AdMessage(slotId, channelName, null);
        handler.obtainMessage(256, hasAdMessage).sendToTarget();
    }

    /**
     * 缓存中有广告时发送通知
     *
     * @return 缓存中是否有广告
     */
    public final boolean notifyIfAvailable() {
        // Uses the map's iteration order, not channel priority, and stops at the first non-empty
        // queue, so one call posts at most one message.
        for (Map.Entry<String, LinkedList<VideoAd>> entry : channelAds.entrySet()) {
            LinkedList<VideoAd> videoAdList = entry.getValue();
            if (videoAdList == null || videoAdList.size() <= 0) {
                continue;
            }
            notifyHasAd(entry.getKey());
            return true;
        }
        return false;
    }

    /**
     * 清理渠道名对应的失效广告
     *
     * @return 该渠道缓存是否为空
     */
    final boolean clearInvalidAds(String channelName) {
        // Stays true when the channel has no queue or an empty one; an exception makes the result
        // false, so the caller reports nothing.
        boolean isEmpty = true;
        try {
            LinkedList<VideoAd> cacheList = channelAds.get(channelName);
            if (cacheList != null && !cacheList.isEmpty()) {
                synchronized (channelAds) {
                    VideoAd videoAd;
                    for (Iterator<VideoAd> iterator = cacheList.iterator(); iterator.hasNext(); ) {
                        videoAd = iterator.next();
                        if (videoAd != null && !videoAd.isReady()) {
                            iterator.remove();
                            videoAd.destroy();
                            totalCount--;
                        }
                    }
                }
                isEmpty = cacheList.size() <= 0;
            }
        } catch (Exception e) {
            AdLog.error("VideoAdCache", slotId + "-> clear Invalid CacheAd:", e);
            isEmpty = false;
        }
        return isEmpty;
    }

    @Override
    public final String toString() {
        String str = "VideoAdCache " + slotId + " : [";
        for (Map.Entry<String, LinkedList<VideoAd>> entry : channelAds.entrySet()) {
            str += entry.getKey();
            str = entry.getValue() == null ? str + " -> null" : str + " -> size:" + entry.getValue().size();
            str += "\t";
        }
        return str + " ,totalCount: " + totalCount + " ]";
    }
}
