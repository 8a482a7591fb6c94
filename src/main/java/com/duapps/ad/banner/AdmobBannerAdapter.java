/*
 * Keeps a small cache of AdMob banner views filled for one sid and hands them out on request.
 * refresh() works out how many banners are missing from the target cacheSize, records that count
 * as pendingLoads under the lock and posts a message to a main-looper Handler. That Handler starts
 * one loadBanner per missing slot, rotating through the configured ad unit ids. Each AdView
 * listener result goes through loadCallback, which caches successful wrappers and counts
 * completions; when the count reaches pendingLoads the batch ends and refreshing is cleared so
 * another refresh can start. pollAd() and fetchAd() take the next fresh banner, report the outcome
 * and may trigger a new refresh.
 */
package com.duapps.ad.banner;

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
import com.duapps.ad.base.TaskExecutor;
import com.duapps.ad.entity.strategy.AdStrategy;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.stats.AdStats;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AdmobBannerAdapter extends AdStrategy {
    private final static String TAG = "AdmobBannerAdapter";
    /**
     * Set each time loadBanner issues a request; every load result measures its elapsed time from
     * the latest value, so with several loads in flight durations are taken from the last one
     * started.
     */
    private long requestStartTime;
    private AdCache<AdmobBannerWrapper> cache = null;
    private int adIdIndex = 0;// 当前轮询的adId的下标
    private int pendingLoads = 0;// 等待拉取的广告数量
    private AtomicInteger completedLoads = new AtomicInteger(0);// 已完成的广告数量
    /**
     * Target number of cached banners; refresh tops the cache up to this count, and 0 turns
     * refreshing off entirely.
     */
    private int cacheSize = 1;
    // guards pendingLoads and completedLoads between refresh and the load callbacks
    private final Lock lock = new ReentrantLock();

    public AdmobBannerAdapter(Context context, int sid, long loadAdTimeoutInMillisecond, int priority) {
        super(context, sid, loadAdTimeoutInMillisecond);
        cache = new AdCache<>();
    }


    /**
     * Single sink for every load outcome; success and failure both bump completedLoads so a batch
     * ends once each started load has reported either way.
     */
    private AdLoadCallback<AdmobBannerWrapper> loadCallback = new AdLoadCallback<AdmobBannerWrapper>() {

        @Override
        public void onStart() {
            LogHelper.d(TAG, "onStart");
        }

        @Override
        public void onSuccess(int statusCode, AdmobBannerWrapper bannerWrapper) {
            // A null wrapper is only logged, with nothing cached or counted.
            if (bannerWrapper == null) {
                LogHelper.d(TAG, "onSuccess status: " + statusCode + ", AdmobBannerWrapper is null!");
                return;
            }
            LogHelper.d(TAG, "onSuccess status: " + statusCode + ", AdmobBannerWrapper: " + bannerWrapper);
            cache.add(bannerWrapper);
            mLastLoadFailed = false;
            try {
                lock.lock();
                // Closes the batch on its last completion: with pendingLoads 2, the first result
                // gives 1 and changes nothing, the second gives 2 and resets both counters and the
                // refreshing flag.
                int completedCount = completedLoads.incrementAndGet();
                if (completedCount == pendingLoads) {
                    refreshing = false;
                    pendingLoads = 0;
                    completedLoads.set(0);
                }
            } finally {
                lock.unlock();
            }
        }

        @Override
        public void onFail(int statusCode, String msg) {
            LogHelper.i(TAG, "onFail status:" + statusCode + ", msg: " + msg);
            // Marks the failure, then counts the load as completed exactly like a success so the
            // batch can still close.
            mLastLoadFailed = true;
            try {
                lock.lock();
                int completedCount = completedLoads.incrementAndGet();
                if (completedCount == pendingLoads) {
                    refreshing = false;
                    pendingLoads = 0;
                    completedLoads.set(0);
                }
            } finally {
                lock.unlock();
            }
        }
    };


    public NativeAd pollAd() {
        AdmobBannerWrapper ad;
        // Discards cached banners that are no longer fresh until a fresh one is found or the cache
        // is empty, in which case null is returned.
        do {
            ad = cache.poll();
        } while ((ad != null) && (!ad.isFresh()));
        LogHelper.d(TAG, "上报获取AdmobBanner广告数据结果 SID = " + sid);
        // The fetch is reported as OK or FAIL before any refresh is started, so the stat reflects
        // only the cache state at this call.
        AdStats.reportFetchResult(context, ad == null ? "FAIL" : "OK", sid);

        // Topping up right after a fetch refills the slot just taken, when the config allows it.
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
    public Object fetchAd() {
        return pollAd();
    }

    @Override
    public void refresh() {
        // A cacheSize of 0 means nothing should be cached, so no loads are ever started.
        if (cacheSize == 0) {
            LogHelper.d(TAG, "refresh: cacheSize is zero");
            return;
        }
        // Returns early while a batch is running or the device is offline; refreshing is set in
        // the Handler and cleared when the batch finishes.
        if (refreshing || !NetworkUtils.isNetworkAvailable(context)) {
            LogHelper.d(TAG, "doRefresh: if (isRefreshing || !Utils.checkNetWork(mContext))");
            return;
        }

        try {
            lock.lock();
            // Non-zero counters mean a batch is already posted or running, so a second caller
            // cannot start overlapping loads.
            if (pendingLoads != 0 || completedLoads.intValue() != 0) {
                return;
            }
            // Example: cacheSize 3 with 1 banner cached gives 2 loads; a full or overfull cache
            // gives 0 or less and nothing is posted.
            int topUpSize = cacheSize - cache.size();

            if (topUpSize > 0) {
                pendingLoads = topUpSize;
                Message message = handler.obtainMessage();
                message.what = MSG_DO_REFRESH;
                handler.sendMessage(message);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void clearCache() {
        cache.clear();
    }

    @Override
    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }


    private static final int MSG_CHANNEL_TIMEOUT = 3;
    private static final int MSG_DO_REFRESH = 1001;
    /**
     * Runs on the main thread, so batch starts and timeout notices are handled there whatever
     * thread called refresh.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Fires timeout ms after a load starts unless a load result removes it first; it
                // only notifies the channel and does not count a completion.
                case MSG_CHANNEL_TIMEOUT:
                    LogHelper.d(TAG, "mChannelCallBack: " + channelCallback);
                    if (channelCallback != null) {
                        channelCallback.loadAdTimeout("admobb", mAdPosition);
                        LogHelper.d(TAG, "mChannelCallBack: loadAdTimeout ...");
                    }
                    break;
                case MSG_DO_REFRESH:
                    // The loop re-reads pendingLoads each pass, and ids are looked up again for
                    // every load.
                    refreshing = true;
                    for (int i = 0; i < pendingLoads; i++) {
                        List<String> adIds = AdIdStore.getInstance(context).getAdmobBannerIds(sid);

                        // With no ad unit ids configured the whole batch is abandoned: counters
                        // and flags are reset so a later refresh can try again, and the channel is
                        // told of the error.
                        if (adIds == null || adIds.size() == 0) {
                            pendingLoads = 0;
                            refreshing = false;
                            mLastLoadFailed = true;
                            completedLoads.set(0);
                            LogHelper.d(TAG, "mChannelCallBack: " + channelCallback);
                            if (channelCallback != null) {
                                channelCallback.loadAdError("admobb", mAdPosition);
                                LogHelper.d(TAG, "mChannelCallBack: loadAdError ...");
                            }
                            return;
                        }

                        LogHelper.d(TAG, "开始拉取AdmobBanner 广告数据 SID = " + sid);
                        // adIdIndex keeps growing across batches and is reduced modulo the list
                        // size, so ids [A, B] are used as A, B, A, B and so on.
                        String adUnitId = adIds.get(adIdIndex++ % adIds.size());
                        LogHelper.d(TAG, "AdmobBanner DataSource  admobId = " + adUnitId);
                        loadBanner(adUnitId);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    private void loadBanner(String adUnitId) {
        loadCallback.onStart();

        // Failing here goes through onFail, so an offline load still counts toward closing the
        // batch.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            loadCallback.onFail(AdError.NETWORK_ERROR.getErrorCode(), AdError.NETWORK_ERROR.getErrorMessage());
            LogHelper.d(TAG, "doRefresh: if (!Utils.checkNetWork(mContext))");
            return;
        }

        LogHelper.d(TAG, "Sid: " + sid + ",adUnitId_amb:" + adUnitId);

        // Each load gets its own AdView; the view becomes the cached banner once it loads.
        final AdView adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdListener(new AdListener() {

            private AdmobBannerWrapper banner = null;

            @Override
            public void onAdClosed() {
                LogHelper.d(TAG, "admobb onAdClosed");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                LogHelper.d(TAG, "拉取AdmobBanner广告数据失败!, mSID = " + sid + ",onAdFailedToLoad,errorCode:" + errorCode);

                // Load duration is the time since requestStartTime, reported with the AdMob error
                // code.
                AdStats.reportLoadResult(context, sid, errorCode, SystemClock.elapsedRealtime() - requestStartTime);

                // Code 1001 marks an AdMob load failure, with the AdMob error code passed as the
                // message.
                loadCallback.onFail(1001, String.valueOf(errorCode));
                // removeMessages drops every pending timeout message on this Handler, not only the
                // one posted for this load.
                handler.removeMessages(MSG_CHANNEL_TIMEOUT);

                LogHelper.d(TAG, "mChannelCallBack: " + channelCallback);

                if (channelCallback != null) {
                    channelCallback.loadAdError("admobb", mAdPosition);
                    LogHelper.d(TAG, "mChannelCallBack: loadAdError ...");
                }
            }

            @Override
            public void onAdLeftApplication() {
                LogHelper.d(TAG, "onAdLeftApplication");
            }

            @Override
            public void onAdLoaded() {
                LogHelper.d(TAG, "admobb onAdloaded");
                if (adView == null) {
                    LogHelper.d(TAG, "拉取AdmobBanner广告数据失败, AdmobbView is NULL!, mSID = " + sid);
                    AdStats.reportLoadResult(context, sid, 2001, SystemClock.elapsedRealtime() - requestStartTime);
                    loadCallback.onFail(AdError.UNKNOW_ERROR.getErrorCode(), AdError.UNKNOW_ERROR.getErrorMessage());
                    return;
                }

                // A view that already has a parent is in a layout, so a later onAdLoaded from it
                // adds no wrapper, caches nothing and counts no completion.
                if (adView.getParent() != null) {
                    return;
                }
                banner = new AdmobBannerWrapper(context, sid, adView);
                // Passes mDataCallback to the wrapper so its later events go to the same data
                // callback as the rest of the strategy.
                banner.setMobulaAdListener(mDataCallback);
                loadCallback.onSuccess(200, banner);
                LogHelper.d(TAG, "拉取AdmobBanner广告数据成功!, mSID = " + sid);

                AdStats.reportLoadResult(context, sid, 200, SystemClock.elapsedRealtime() - requestStartTime);

                handler.removeMessages(MSG_CHANNEL_TIMEOUT);
                LogHelper.d(TAG, "mChannelCallBack: " + channelCallback);

                if (channelCallback != null) {
                    channelCallback.loadAdSuccess("admobb", mAdPosition);
                    LogHelper.d(TAG, "mChannelCallBack: loadAdSuccess ...");
                }
            }

            @Override
            public void onAdOpened() {
                LogHelper.d(TAG, "admobb onAdOpened");
                // banner is only set after a successful load, so opening an ad that never produced
                // a wrapper records no click.
                if (banner != null) {
                    banner.handleClick();
                }
            }
        });

        // The timeout is posted before the request is issued, so a slow load is reported after
        // timeout ms.
        final Message msg = handler.obtainMessage();
        msg.what = MSG_CHANNEL_TIMEOUT;
        handler.sendMessageDelayed(msg, timeout);

        // Builds and sends the AdRequest through TaskExecutor instead of directly on the Handler's
        // thread, adding the test device id only when one is configured.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AdRequest.Builder builder = new AdRequest.Builder();
                if (!TextUtils.isEmpty(DuAdNetwork.getAdmobTestDeviceId())) {
                    // 添加测试设备的id
                    builder.addTestDevice(DuAdNetwork.getAdmobTestDeviceId());
                }
                adView.loadAd(builder.build());
            }
        });

        // Recorded after the request task is submitted; listener callbacks read this field to
        // compute load time.
        requestStartTime = SystemClock.elapsedRealtime();

        loadCallback.onStart();
    }
}
