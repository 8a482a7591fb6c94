/*
 * Singleton that owns every slot's channel loaders, ad caches and callbacks, and runs two
 * background HandlerThreads. The worker thread handles message 11 by calling startLoading on each
 * of a slot's channels. The manager thread handles start, end, new-ad, error and has-ad messages
 * in handleMessage and turns them into calls on the slot's VideoAdCallback. Loaders are keyed by
 * channelKey, caches and callbacks by slot id.
 */
package com.duapps.ad.reward;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.SparseArray;

import com.duapps.ad.AdError;
import com.duapps.ad.video.AdResult;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 管理视频广告广告对应渠道信息、状态
 *
 */

public class VideoAdManager extends Observable implements Handler.Callback {

    public static final String TAG = "VideoAdManager";
    private static volatile VideoAdManager instance;
    // 广告组对应当前播放渠道广告
    public SparseArray<String> currentChannels = new SparseArray<>();
    // 广告组管理中的渠道表
    public Map<String, AdChannel<VideoAd>> channels = new ConcurrentHashMap<>();
    // 广告组回调的数组
    SparseArray<VideoAdCallback> callbacks = new SparseArray<>();
    public final Handler workerHandler;
    final Handler managerHandler;
    public Context context;
    //广告组缓存的数组
    public final SparseArray<VideoAdCache> caches;
    private Handler.Callback workerCallback = new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 11:
                    // repeats of this slot's request that wait behind it; other slots' stay
                    workerHandler.removeMessages(11, msg.obj);
                    //用于数据传输
                    AdMessage data = (AdMessage) msg.obj;
                    @SuppressWarnings("unchecked")
                    List<String> channels = (List<String>) (data.data);
                    int slotId = data.slotId;

                    for (String channelName : channels) {
                        AdChannel<VideoAd> channel = VideoAdManager.this.channels.get(VideoAdManager.channelKey(slotId, channelName));
                        if (channel != null) {
                            channel.startLoading();
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well; the base one does
            // nothing.
            return false;
        }
    };

    private VideoAdManager() {
        //工作线程、管理线程优先级都设为THREAD_PRIORITY_BACKGROUND(10)
        HandlerThread managerThread = new HandlerThread("vcMgr", Process.THREAD_PRIORITY_BACKGROUND);
        HandlerThread workerThread = new HandlerThread("vcMgr", Process.THREAD_PRIORITY_BACKGROUND);
        managerThread.start();
        workerThread.start();
        // This object is the manager handler's callback, so has-ad messages from
        // VideoAdCache.notifyHasAd arrive in handleMessage on the manager thread.
        managerHandler = new Handler(managerThread.getLooper(), this);
        caches = new SparseArray<>();
        workerHandler = new Handler(workerThread.getLooper(), workerCallback);
    }

    /**
     * 通过单例模式创建视频广告管理对象
     */
    public static VideoAdManager getInstance() {
        // Double-checked locking on the volatile field creates exactly one instance and its two
        // threads.
        if (instance == null) {
            synchronized (VideoAdManager.class) {
                if (instance == null) {
                    instance = new VideoAdManager();
                }
            }
        }
        return instance;
    }

    public static String channelKey(int slotId, String channelName) {
        // Example: channelKey(7, "unity") gives "unity:7".
        return channelName + ":" + slotId;
    }

    /**
     * 获取某个渠道缓存的广告数
     */
    public final int countAds(int slotId, String channelName) {
        // Returns 0 when the channel has no queue or it is empty; the call also creates the slot's
        // cache if it is absent.
        VideoAdCache cache = getCache(slotId);
        List<VideoAd> channelList = cache.channelAds.get(channelName);
        if (channelList != null && !channelList.isEmpty()) {
            return channelList.size();
        }
        return 0;
    }

    /**
     * 创建渠道对象, 并获取最长初始化渠道时长
     */
    final long createChannels(int slotId, List<String> channelNames) {
        if (context == null || channelNames == null || channelNames.size() == 0 || channels == null)
            return 0;
        long accTime, startTime = 0;
        int order = 0;
        // Each placed loader gets a start offset 2000 larger than the one before it, plus its
        // rank. Names whose loader cannot be created are skipped and take no place. Example:
        // [facebook, unity, admobv] with the Unity class absent gives facebook 0/order 0 and
        // admobv 2000/order 1, and returns 4000.
        for (String channelName : channelNames) {
            accTime = startTime;
            String key = channelKey(slotId, channelName);
            AdChannel<VideoAd> channel = channels.get(key);
            // An existing loader for the same key is reused, and only its offset and order are
            // rewritten.
            if (channel == null) {
                channel = ChannelFactory.createChannel(slotId, channelName, context);
                if (channel == null) {
                    continue;
                }
                channels.put(key, channel);
            }
            //设置渠道延时加载时间
            channel.startTime = accTime;
            channel.order = order++;
            startTime += 2000;
        }
        return startTime;
    }

    /**
     * 查询广告组对应激励视频广告缓存，如无该广告组的缓存，创建
     *
     * @return 广告组对应激励视频广告缓存
     */
    public final synchronized VideoAdCache getCache(int slotId) {
        // synchronized so that concurrent first calls for one slot from different threads get the
        // same cache.
        VideoAdCache adCache = caches.get(slotId);
        if (adCache == null) {
            adCache = new VideoAdCache(slotId, managerHandler);
            caches.put(slotId, adCache);
        }
        return adCache;
    }

    /**
     * 清理失效激励视频广告
     *
     */
    public final void clearInvalidAd(int slotId, String channelName) {
        VideoAdCache cache = getCache(slotId);
        // Reports only when the cleanup leaves that channel's queue empty.
        if (cache.clearInvalidAds(channelName)) {
            StatsReporter.instance.report(slotId + 0xF1, channelName, slotId);
        }
    }

    /**
     * 按渠道配置准备广告槽位的各渠道
     */
    final void loadChannels(int slotId, List<String> channels) {
        for (String channelName : channels) {
            AdChannel<VideoAd> channel = this.channels.get(channelKey(slotId, channelName));
            if (channel == null) {
                continue;
            }
            ChannelConfig limitCfg = ChannelConfig.loadFor(slotId);
            channel.prepare(context, limitCfg);
        }
    }

    /**
     * 处理管理线程的消息: 1 开始播放, 2 播放结束, 3 新广告加入缓存, 4 错误, 256 有广告可播放
     **/
    @Override
    public boolean handleMessage(Message msg) {
        int type = msg.what;
        //从消息中获取广告数据
        AdMessage data = (AdMessage) msg.obj;
        // Messages without an AdMessage, or for a slot with no registered callback, are ignored;
        // getCache has already created the slot's cache by then.
        if (data == null) {
            return false;
        }
        String channelName = data.channelName;
        int slotId = data.slotId;
        VideoAdCache adCache = getCache(slotId);
        Object payload = data.data;
        VideoAdCallback callback = callbacks.get(slotId);
        if (callback == null) {
            return false;
        }
        switch (type) {
            case 1:
                currentChannels.put(slotId, channelName);
                callback.onStart();
                break;
            case 2:
                currentChannels.remove(slotId);
                callback.onEnd((AdResult) payload);
                // Re-announces any remaining cached ad, since currentChannels no longer blocks
                // onPlayable.
                adCache.notifyIfAvailable();
                break;
            case 3:
                VideoAd ad = (VideoAd) payload;
                if (ad == null) {
                    break;
                }
                String channel = ad.getChannelName();
                LinkedList<VideoAd> channelList = adCache.channelAds.get(channel);
                if (channelList == null) {
                    channelList = new LinkedList<>();
                    adCache.channelAds.put(channel, channelList);
                }
                channelList.add(ad);
                adCache.totalCount++;
                // A has-ad message is posted only while totalCount is at most 2; a third append
                // raises it to 3 and posts nothing.
                if (adCache.totalCount <= 2) {
                    adCache.notifyHasAd(ad.getChannelName());
                    break;
                } else {
                    break;
                }
            case 4:
                AdError error;
                if (payload instanceof AdError) {
                    error = (AdError) payload;
                } else {
                    // Any payload that is not an AdError is reported as NO_FILL.
                    error = AdError.NO_FILL;
                }
                callback.onError(error);
                break;
            //通知可播放
            case 256:
                // Suppressed while an ad of this slot is playing.
                if (currentChannels.get(slotId) == null) {
                    callback.onPlayable();
                }
                break;
            default:
                break;
        }
        return false;
    }
}
