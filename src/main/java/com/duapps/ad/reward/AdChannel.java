/*
 * Base class for one reward-video ad channel tied to a slot. Subclasses implement the lifecycle
 * prepare, startLoading, fetch and release, and track progress in the loading and loaded flags.
 * They report results through postToManager. It wraps the data with the slot id and channel name
 * in an AdMessage and posts it to VideoAdManager's manager handler.
 */
package com.duapps.ad.reward;

import android.content.Context;
import android.os.Handler;

public abstract class AdChannel<T extends VideoAd> {

    protected final Context context;
    // 延时加载的时间间隔
    public long startTime;
    // 广告组优先级
    public int order;
    protected final int slotId;
    //请求超时时间, 默认2000
    private final long timeoutMillis;
    // 渠道名
    private final String channelName;

    /**
     * Starts as a ChannelConfig built with -1; the field is public and can be reassigned.
     */
    public ChannelConfig config = new ChannelConfig(-1);
    //是否正在loading
    protected boolean loading = false;
    //是否已经load过
    protected boolean loaded = false;

    public AdChannel(Context context, int slotId, String channelName) {
        // The application context is kept in place of the caller's context, so a passed Activity
        // is not stored.
        this.context = context.getApplicationContext();
        this.slotId = slotId;
        // Fixed at 2000 ms whatever the caller passes.
        timeoutMillis = 2000;
        this.channelName = channelName;
    }


    public abstract void fetch();

    //将消息发送给管理线程
    protected final void postToManager(int type, Object data) {
        Handler handler = VideoAdManager.getInstance().managerHandler;
        // If the manager handler is not set yet, the message is dropped with no error or retry.
        if (handler == null) {
            return;
        }
        handler.obtainMessage(type, new AdMessage(slotId, channelName, data)).sendToTarget();
    }

    /**
     * 渠道是否已经load过
     */
    public final boolean isLoaded() {
        return loaded;
    }

    /**
     * 按渠道配置准备渠道
     **/
    public abstract void prepare(Context context, ChannelConfig config);

    /**
     * 开始加载广告
     */
    public abstract void startLoading();


    /**
     * 释放资源
     */
    public abstract void release();
}
