/*
 * Keeps a queue of loaded AdMob interstitial ads topped up to cacheSize and hands them out through
 * fetchAd. refresh() works out the shortfall and posts a message to a main-thread handler, which
 * starts that many loads, rotating through the ad unit ids stored for the sid. Each load attaches
 * its own listener, which wraps a loaded ad, passes it to loadCallback for caching and forwards
 * results to the channel callback. pendingCount and completedCount, guarded by the lock, track a
 * batch so the refreshing flag clears only when every load in it has reported. A delayed message
 * per load reports a timeout to the channel if no result arrives first.
 */
package com.duapps.ad.admob;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.duapps.ad.AdError;
import com.duapps.ad.base.AdCache;
import com.duapps.ad.base.AdConfig;
import com.duapps.ad.base.AdIdStore;
import com.duapps.ad.base.AdLoadCallback;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.NetworkUtils;
import com.duapps.ad.entity.strategy.AdStrategy;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.reward.StatsReporter;
import com.duapps.ad.stats.AdStats;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AdmobInterstitialLoader extends AdStrategy {
    private static final String LOG_TAG = "AdmobInterstitialLoader";
    /**
     * Loaded ads waiting to be fetched; pollCachedAd drops entries that are no longer fresh.
     */
    private AdCache<AdmobInterstitialAd> cache = null;
    InterstitialAd interstitialAd;
    private long loadStartTime;
    /**
     * Not reset between batches, so rotation continues across refreshes: with 2 ids and index 3,
     * the next load uses id 1.
     */
    private int rotationIndex = 0;
    /**
     * Number of loads in the current batch. It is set by refresh() and is zero when no batch is
     * running.
     */
    private int pendingCount = 0;
    private int cacheSize;
    /**
     * Counts results reported in the current batch. When it reaches pendingCount, both counters go
     * back to zero.
     */
    private AtomicInteger completedCount = new AtomicInteger(0);
    // guards pendingCount and completedCount between refresh and the load callbacks
    private final Lock lock = new ReentrantLock();

    public AdmobInterstitialLoader(Context context, int sid, long loadAdTimeoutInMillisecond) {
        this(context, sid, loadAdTimeoutInMillisecond, 1);
    }

    public AdmobInterstitialLoader(Context context, int sid, long loadAdTimeoutInMillisecond, int cacheSize) {
        super(context, sid, loadAdTimeoutInMillisecond);
        this.cacheSize = cacheSize;
        this.cache = new AdCache<>();
    }

    /**
     * Gathers the outcome of each load into the cache and the batch counters. Only onSuccess with
     * non-null data adds to the cache.
     */
    private AdLoadCallback<AdmobInterstitialAd> loadCallback = new AdLoadCallback<AdmobInterstitialAd>() {
        @Override
        public void onStart() {
            LogHelper.d(LOG_TAG, "onStart");
        }

        @Override
        public void onSuccess(int statusCode, AdmobInterstitialAd data) {
            if (data == null) {
                LogHelper.d(LOG_TAG, "onSuccess status: " + statusCode + ", AdmobInterstitialWrapper is null!");
            } else {
                LogHelper.d(LOG_TAG, "onSuccess status: " + statusCode + ", AdmobInterstitialWrapper: " + data);
                cache.add(data);
                mLastLoadFailed = false;
                try {
                    lock.lock();
                    // For a batch of 3, the third reported result ends the batch, which lets the
                    // next refresh() start a new one.
                    if (completedCount.incrementAndGet() == pendingCount) {
                        refreshing = false;
                        pendingCount = 0;
                        completedCount.set(0);
                    }
                } finally {
                    lock.unlock();
                }
            }

        }

        @Override
        public void onFail(int errorCode, String msg) {
            LogHelper.i(LOG_TAG, "onFail status:" + errorCode + ", msg: " +msg);
            // A failure still counts toward finishing the batch, so failed loads do not leave
            // refreshing stuck at true.
            mLastLoadFailed = true;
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


    /**
     * Both message kinds are handled on the main thread, so the loads and the timeout notices run
     * there.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                // refresh request
                case 1001:
                    refreshing = true;
                    // The id list is read again on every iteration. If it is empty, the whole
                    // batch is abandoned: counters and the flag are cleared and one error goes to
                    // the channel.
                    for (int i = 0; i < pendingCount; i++) {
                        List<String> amisIds = AdIdStore.getInstance(context).getAdmobInterstitialIds(sid);
                        if (amisIds == null || amisIds.size() == 0) {
                            pendingCount = 0;
                            refreshing = false;
                            mLastLoadFailed = true;
                            completedCount.set(0);
                            LogHelper.d(LOG_TAG, "mChannelCallBack: " + channelCallback);
                            if (channelCallback != null) {
                                channelCallback.loadAdError("admobis", mAdPosition);
                                LogHelper.d(LOG_TAG, "mChannelCallBack: loadAdError ...");
                            }
                            return;
                        }
                        LogHelper.d(LOG_TAG, "开始拉取AdmobInterstitial广告数据 SID = " + sid);
                        String amisId = amisIds.get(rotationIndex++ % amisIds.size());
                        LogHelper.d(LOG_TAG, "AdmobInterstitial  DataSource  AdmobInterstitialId = " + amisId);
                        loadAdmob(amisId);
                    }
                    break;
                // load timeout
                case 3:
                    LogHelper.d(LOG_TAG, "mChannelCallBack: " + channelCallback);
                    if (channelCallback == null) return;
                    channelCallback.loadAdTimeout("admobis", mAdPosition);
                    LogHelper.d(LOG_TAG, "mChannelCallBack: loadAdTimeout ...");
                    break;
            }
        }
    };
    private void loadAdmob(String amisId) {
        loadCallback.onStart();


        // With no network, the load fails at once through loadCallback, so it still counts toward
        // completing the batch.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            loadCallback.onFail(AdError.NETWORK_ERROR.getErrorCode(), AdError.NETWORK_ERROR.getErrorMessage());
            LogHelper.d(LOG_TAG, "doRefresh: if (!Utils.checkNetWork(mContext))");
            return;
        }
        LogHelper.d(LOG_TAG, "amisId:" + amisId);
        // each listener wraps the ad it is set on: the next load replaces the field
        final InterstitialAd loadingAd = new InterstitialAd(context);
        interstitialAd = loadingAd;
        interstitialAd.setAdUnitId(amisId);

        interstitialAd.setAdListener(new AdListener() {
            private AdmobInterstitialAd currentAd = null;

            @Override
            public void onAdLoaded() {
                // interstitialAd is the shared field, which a later load may have replaced; the
                // wrapper below is built from this load's own loadingAd.
                if (interstitialAd == null) {
                    LogHelper.d(LOG_TAG, "拉取AdmobInterstitial广告数据失败, mInterstitialAd is NULL!, mSID = " + sid);
                    AdStats.reportLoadResult(context, sid, 2001, SystemClock.elapsedRealtime() - loadStartTime);
                    loadCallback.onFail(AdError.UNKNOW_ERROR.getErrorCode(), AdError.UNKNOW_ERROR.getErrorMessage());
                    return;
                }
                currentAd = new AdmobInterstitialAd(context, sid, loadingAd);
                currentAd.setMobulaAdListener(mDataCallback);
                loadCallback.onSuccess(200, currentAd);
                LogHelper.d(LOG_TAG, "拉取AdmobInterstitial广告数据成功!, mSID = " + sid);
                AdStats.reportLoadResult(context, sid, 200, SystemClock.elapsedRealtime() - loadStartTime);
                // Removes every pending timeout message on this handler, not only this load's, so
                // a success or failure stops all outstanding timeout notices.
                handler.removeMessages(3);

                LogHelper.d(LOG_TAG, "mChannelCallBack: " + channelCallback);
                if (channelCallback != null) {
                    channelCallback.loadAdSuccess("admobis", mAdPosition);
                    LogHelper.d(LOG_TAG, "mChannelCallBack: loadAdSuccess ...");
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                LogHelper.d(LOG_TAG, "拉取AdmobInterstitial广告数据失败!, mSID = " + sid + ",errorCode:" + errorCode);
                AdStats.reportLoadResult(context, sid, errorCode, SystemClock.elapsedRealtime() - loadStartTime);
                loadCallback.onFail(errorCode, String.valueOf(errorCode));
                handler.removeMessages(3);

                LogHelper.d(LOG_TAG, "mChannelCallBack: " + channelCallback);
                if (channelCallback != null) {
                    channelCallback.loadAdError("admobis", mAdPosition);
                    LogHelper.d(LOG_TAG, "mChannelCallBack: loadAdError ...");
                }


            }

            // Display, click and dismiss events are forwarded only after this load has produced a
            // wrapper; before that, currentAd is null and they are ignored.
            @Override
            public void onAdOpened() {
                LogHelper.d(LOG_TAG, "onAdmobInterstitialClicked: AdmobInterstitialCacheManager onAdOpened()");
                if (currentAd != null)
                    currentAd.handleDisplayed();
            }

            @Override
            public void onAdLeftApplication() {
                LogHelper.d(LOG_TAG, "onAdLeftApplication--click");
                StatsReporter.instance.report(65281, "com.du.clc_suc", null);

                if (currentAd != null)
                    currentAd.handleClick();
            }

            @Override
            public void onAdClosed() {
                LogHelper.d(LOG_TAG,"onAdClosed");
                if (currentAd != null)
                    currentAd.handleDismissed();
            }
        });

        // The timeout message is queued before the request is sent, so a load that never calls
        // back is still reported after the timeout delay.
        Message msg = handler.obtainMessage();
        msg.what = 3;
        handler.sendMessageDelayed(msg, timeout);

        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        if (!TextUtils.isEmpty(DuAdNetwork.getAdmobTestDeviceId())) {
            adRequestBuilder.addTestDevice(DuAdNetwork.getAdmobTestDeviceId());
        }
        interstitialAd.loadAd(adRequestBuilder.build());
        // loadStartTime is a single field, so with several loads running the reported load time is
        // measured from the most recently started one.
        loadStartTime = SystemClock.elapsedRealtime();
        loadCallback.onStart();

    }

    @Override
    public void refresh() {
        // A cache size of zero disables refreshing.
        if (cacheSize == 0) {
            LogHelper.d(LOG_TAG, "refresh: cacheSize is zero");
           return;
        }
        if (refreshing || !NetworkUtils.isNetworkAvailable(context)) {
            LogHelper.d(LOG_TAG, "doRefresh: if (isRefreshing || !Utils.checkNetWork(mContext))");
            return;
        }
        try {
            lock.lock();
            // A new batch starts only when none is outstanding. For cacheSize 3 with 1 cached ad,
            // nextCount is 2 and two loads are queued.
            if (pendingCount == 0 && completedCount.intValue() == 0)  {
                int nextCount = cacheSize - cache.size();
                if (nextCount <= 0) {
                    return;
                }

                pendingCount = nextCount;

                Message msg = handler.obtainMessage();
                msg.what = 1001;
                handler.sendMessage(msg);
            }
        } finally {
            lock.unlock();
        }

    }

    @Override
    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    /**
     * Stale ads are discarded until a fresh one is found or the queue is empty, in which case null
     * is returned and FAIL is reported.
     */
    public NativeAd pollCachedAd() {
        AdmobInterstitialAd ad = null;
        while (true) {
            ad = cache.poll();
            if (ad != null && !ad.isFresh())
                continue;
            break;
        }
        LogHelper.d(LOG_TAG, "上报获取admob插屏广告数据结果 SID = " + sid);
        AdStats.reportFetchResult(context, ad == null ? "FAIL" : "OK", sid);
        // When the config allows it, each fetch triggers a refresh to replace the ad just taken.
        if (AdConfig.getInstance(context).isRefreshAfterFetchEnabled()) {
            refresh();
        }
        return ad;
    }

    @Override
    public int getCachedCount() {
        return cache.size();
    }

    @Override
    public int getCacheSize() {
        return cacheSize;
    }

    @Override
    public void clearCache() {
        cache.clear();
    }

    @Override
    public Object fetchAd() {
        return pollCachedAd();
    }
}
