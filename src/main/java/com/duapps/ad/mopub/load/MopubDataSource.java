/*
 * Keeps a cache of up to cacheSize MoPub ads and refills it in rounds. refresh works out the
 * shortfall and stores it in pendingCount, then posts message 1001 to a main-looper handler. The
 * handler issues one request per missing ad, rotating through the ad unit ids from AdIdStore.
 * loadCallback caches each result and counts answers, and when the count reaches pendingCount both
 * counters reset so the next refresh may start a round. Each request also posts a delayed message
 * 3 that reports a timeout unless an answer removes it first. pollAd hands out cached ads wrapped
 * as MopubNativeAd.
 */
package com.duapps.ad.mopub.load;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.duapps.ad.AdError;
import com.duapps.ad.base.AdConfig;
import com.duapps.ad.base.AdIdStore;
import com.duapps.ad.base.AdLoadCallback;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.NetworkUtils;
import com.duapps.ad.entity.strategy.AdStrategy;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.mopub.MopubNativeAd;
import com.duapps.ad.base.AdCache;
import com.duapps.ad.mopub.model.MPData;
import com.duapps.ad.mopub.report2.MopubRequestTask;
import com.duapps.ad.stats.AdStats;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 广告管理器
 */
public class MopubDataSource extends AdStrategy {

    private static final String TAG ="MopubDataSource";
    /**
     * Filled by onSuccess and drained by pollAd; refresh and getCachedCount read its size.
     */
    private AdCache<MPData> adCache = null;
    /**
     * Never reset, so successive rounds keep walking round-robin through the ad unit ids.
     */
    private int rotateIndex = 0;
    private int cacheSize;
    /**
     * Number of requests in the current round; while it is nonzero, refresh starts no new round.
     */
    private int pendingCount = 0;
    private AtomicInteger completedCount = new AtomicInteger(0);
    // guards pendingCount and completedCount between refresh and the load callbacks
    private final Lock lock = new ReentrantLock();

    /**
     * 广告加载回调接口
     */
    private AdLoadCallback<MPData> loadCallback = new AdLoadCallback<MPData>() {

        @Override
        public void onStart() {
            // Runs once per request; setting refreshing makes refresh return early until an answer
            // clears it.
            LogHelper.d(TAG, "onStart");
            refreshing = true;
            loading = true;
            LogHelper.d(TAG, "开始拉取MoPub广告数据");
        }

        @Override
        public void onSuccess(int status, MPData data) {
            // Any success, even an empty one, clears refreshing, while onFail clears it only when
            // the last request of the round fails.
            refreshing = false;
            if (data == null) {
                LogHelper.d(TAG, "onSuccess status: " + status + ", MPData is null!");
            } else {
                // Removes every queued timeout message, so an answered load is not also reported
                // as timed out.
                handler.removeMessages(3);
                LogHelper.d(TAG, "mChannelCallBack: " + channelCallback);
                if (channelCallback != null) {
                    channelCallback.loadAdSuccess("mopub", mAdPosition);
                    LogHelper.d(TAG, "mChannelCallBack: loadAdSuccess ...");
                }
                LogHelper.d(TAG, "onSuccess status: " + status + ", MPData:" + data);
                adCache.add(data);
                mLastLoadFailed = false;
            }
            // an answer without data completes its request too
            try {
                lock.lock();
                // With pendingCount 2, the first answer brings completedCount to 1 and the second
                // to 2, which resets both and lets refresh start a new round.
                if (completedCount.incrementAndGet() == pendingCount) {
                    pendingCount = 0;
                    completedCount.set(0);
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onFail(int status, String message) {
            LogHelper.i(TAG, "onFail status:" + status + ", msg: " + message);
            mLastLoadFailed = true;
            LogHelper.d(TAG, "mChannelCallBack: " + channelCallback);
            if (channelCallback != null) {
                channelCallback.loadAdError("mopub", mAdPosition);
                LogHelper.d(TAG, "mChannelCallBack: loadAdError ...");
            }
            // Like onSuccess, the timeout is cancelled before the answer is counted.
            handler.removeMessages(3);

            try {
                lock.lock();
                if (completedCount.incrementAndGet() == pendingCount) {
                    refreshing = false;
                    pendingCount = 0;
                    completedCount.set(0);
                }
            } finally {
                lock.unlock();
            }
        }
    };
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            String mopubId = null;
            switch (msg.what) {
                // start requesting the missing ads
                case 1001:
                    int index = 0;
                    // Issues pendingCount requests in one pass, each with the next id in rotation;
                    // with ids [a,b,c], rotateIndex 4 and pendingCount 2, it requests b and then
                    // c.
                    while (index < pendingCount) {
                        List<String> adUnitIds = AdIdStore.getInstance(context).getIds(sid);
                        // With no ids, the counters reset so a later refresh can retry, the error
                        // is reported once, and the rest of the round is skipped.
                        if (adUnitIds == null || adUnitIds.size() == 0) {
                            pendingCount = 0;
                            completedCount.set(0);

                            LogHelper.d(TAG, "MoPubDataSource  mopubId is NULL.");
                            if (channelCallback != null) {
                                channelCallback.loadAdError("mopub", mAdPosition);
                            }
                            return;
                        } else {
                            int size = adUnitIds.size();
                            mopubId = adUnitIds.get(rotateIndex++ % size);
                            LogHelper.d(TAG, "MoPubDataSource  mopubId = " + mopubId);
                            requestMopubAd(mopubId);
                            index++;
                        }
                    }
                    break;
                // load timeout
                case 3:
                    // Reached only when no success or failure removed the message within timeout
                    // of a request.
                    LogHelper.d(TAG, "mChannelCallBack: " + channelCallback);
                    if (channelCallback != null) {
                        channelCallback.loadAdTimeout("mopub", mAdPosition);
                        LogHelper.d(TAG, "mChannelCallBack: loadAdTimeout ...");
                    }
                    break;
            }
        }
    };

    /**
     * @param context        上下文对象
     * @param sid            应用对应的slotId
     * @param cacheSize      广告缓存个数
     */

    public MopubDataSource(Context context, int sid, long loadAdTimeoutInMillisecond, int cacheSize) {
        super(context, sid, loadAdTimeoutInMillisecond);
        this.cacheSize = cacheSize;
        adCache = new AdCache<>();
    }

    /**
     * 请求远程服务器获取数据
     */
    private void requestMopubAd(String adUnitId) {
        // onStart runs before the network check, so a request that fails at once still goes
        // through onFail and counts as an answer in the round.
        loadCallback.onStart();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            loadCallback.onFail(AdError.NETWORK_ERROR.getErrorCode(), AdError.NETWORK_ERROR.getErrorMessage());
            LogHelper.d(TAG, "doRefresh: if (!Utils.checkNetWork(mContext))");
            return;
        }
        Message msg = handler.obtainMessage();
        msg.what = 3;
        handler.sendMessageDelayed(msg, timeout);
        // run() is called directly, so the task starts on the handler's main-looper thread, not on
        // TaskExecutor.
        new MopubRequestTask(context, adUnitId, sid, loadCallback).run();
    }

    /**
     * 有数据的时候不请求远端数据，没数据的时候刷新
     */
    @Override
    public void refresh() {
        // A cache size of zero turns loading off.
        if (cacheSize == 0) {
            LogHelper.d(TAG, "refresh: cacheSize is zero");
            return;
        }
        if (refreshing || !NetworkUtils.isNetworkAvailable(context)) {
            LogHelper.d(TAG, "doRefresh: if (isRefreshing || !Utils.checkNetWork(mContext))");
            return;
        }
        try {
            lock.lock();
            // A round starts only when none is outstanding; cacheSize minus the cached count
            // becomes pendingCount, so cacheSize 3 with 1 cached gives 2 requests, and a full
            // cache starts nothing.
            if (pendingCount == 0 && completedCount.intValue() == 0) {
                int count = cacheSize - adCache.size();
                if (count > 0) {
                    pendingCount = count;
                    Message msg = handler.obtainMessage();
                    msg.what = 1001;
                    handler.sendMessage(msg);
                    return;
                }
                return;
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public NativeAd pollAd() {
        MPData mpData;
        // Discards cached entries that fail isValid until a valid one is found or the cache is
        // empty.
        do {
            mpData = adCache.poll();
            if (mpData == null)
                break;
        } while (!mpData.isValid());
        {
            LogHelper.d(TAG, "上报获取Mopub广告数据结果");
            // Every poll reports OK or FAIL, then may refill the cache before returning.
            AdStats.reportFetchResult(context, null == mpData ? "FAIL" : "OK", sid);
            if (AdConfig.getInstance(context).isRefreshAfterFetchEnabled()) {
                refresh();
            }
            if (null != mpData) {

                // Each poll builds a new wrapper, with this strategy's mDataCallback as its click
                // listener.
                MopubNativeAd mpNativeAd = new MopubNativeAd(context, sid, mpData);
                mpNativeAd.setMobulaAdListener(mDataCallback);
                return mpNativeAd;
            }
            return null;
        }
    }

    @Override
    public int getCachedCount() {
        return adCache.size();
    }

    @Override
    public int getCacheSize() {
        return cacheSize;
    }

    @Override
    public void clearCache() {
        adCache.clear();
    }

    @Override
    public Object fetchAd() {
        return pollAd();
    }

}
