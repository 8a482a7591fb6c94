package com.duapps.ad.entity.strategy;

import android.content.Context;

import com.duapps.ad.DuAdDataCallBack;

/**
 * A native-ad channel: loads ads of one sid into its cache.
 */
public abstract class AdStrategy {
    protected final Context context;
    protected final int sid;
    // load timeout in milliseconds
    protected final long timeout;
    protected volatile boolean refreshing;
    protected volatile boolean loading;
    protected volatile boolean mLastLoadFailed;

    public ChannelCallBack channelCallback;
    // the channel's place in the sid's order, handed back to the channel callback
    public int mAdPosition;
    // handed to each ad the channel makes
    public DuAdDataCallBack mDataCallback;

    public AdStrategy(Context context, int sid, long timeout) {
        this.context = context;
        this.sid = sid;
        this.timeout = timeout;
    }

    /** Tops the cache up to its size. */
    public abstract void refresh();

    public abstract void setCacheSize(int cacheSize);

    public abstract int getCacheSize();

    public abstract int getCachedCount();

    public abstract void clearCache();

    /** Takes one ad out of the cache, null when none. */
    public abstract Object fetchAd();
}
