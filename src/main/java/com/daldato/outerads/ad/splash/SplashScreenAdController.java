/*
 * Gates and drives a single splash-screen native ad. init stores the context and builds the ad
 * object, and loadAd resets the per-splash flags before running requestAd. requestAd checks, in
 * order, the ad id, two config switches, the network, an install-age protection window and a daily
 * show cap; the first check that fails reports a stats event (except the id check) and calls back
 * with state 0. Only when every check passes does it start a load and set waitingForAd, and a
 * successful load calls onReady. When the splash ends, setSplashFinished calls back with state 1
 * if a cached ad is usable, otherwise it destroys the ad and drops the callback.
 */
package com.daldato.outerads.ad.splash;

import android.content.Context;

import com.install.time.InstallTimeHelper;
import com.daldato.outerads.ADDataPipeMgr;
import com.daldato.outerads.ADLimitConfigMgr;
import com.daldato.outerads.Constant;
import com.daldato.outerads.StatsReportHelper;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.NetworkUtils;
import com.duapps.ad.entity.strategy.NativeAd;

public class SplashScreenAdController {
    private static SplashScreenAdController instance;
    private Context context;
    private DuNativeAd nativeAd;
    private ISplashCallback callback;
    private Class targetAct;
    //已发起广告请求标记
    private boolean loading = false;
    //广告展示标记
    private boolean adShown = false;
    //闪屏结束标记
    private volatile boolean finished;
    //是否等待广告
    private boolean waitingForAd = false;
    //展示类型
    private int showType = 1;

    /**
     * Load errors are ignored here, so waitingForAd stays true and the missing ad is only caught
     * later, when isAdReady finds no cached ad.
     */
    private DuAdListener adListener = new DuAdListener() {
        @Override
        public void onError(DuNativeAd dnAd, AdError e) {

        }

        @Override
        public void onAdLoaded(DuNativeAd dnAd) {
            if(null != callback) {
                callback.onReady();
            }
        }

        @Override
        public void onClick(DuNativeAd dnAd) {

        }
    };

    private SplashScreenAdController() {
    }

    /**
     * Needs init to have run first, since every check below reads the stored context and the load
     * uses the ad object built there.
     */
    private void requestAd() {
        loading = true;

        if(Constant.SPLASH_SID <= 0) {
            if(LogHelper.DEBUG) {
                LogHelper.d("SplashScreenAdController", "ad: sid is not init");
            }
            notifyCallback(0);
            return;
        }

        //闪屏开关
        boolean switchSP = ADLimitConfigMgr.getSPSwitch(context);

        //闪屏广告开关关闭时返回
        if(!(switchSP && ADDataPipeMgr.getSplashSwitch(context))) {
            if (LogHelper.DEBUG) {
                LogHelper.d("SplashScreenAdController", "ad: switch is off");
            }
            StatsReportHelper.reportEvent(context, "ssac", "sasf6");
            notifyCallback(0);
            return;
        }

        //如果网络不可用
        if(!NetworkUtils.isNetworkAvailable(context)) {
            //统计信息
            StatsReportHelper.reportEvent(context,
                    "ssac",
                    "sasf4");
            if(LogHelper.DEBUG) {
                LogHelper.d("SplashScreenAdController", "ad: no network");
            }
            notifyCallback(0);
            return;
        }

        //如果在保护时间内时返回
        int proTime = ADDataPipeMgr.getSplashProTime(context);
        long curTime = InstallTimeHelper.getInstance().getElapsedSinceInstall();
        // The limit is in hours and is converted to milliseconds with long arithmetic, because 60L
        // keeps the product from overflowing int. For example, proTime 24 gives 86,400,000 ms, so
        // any install younger than one day skips the ad.
        if(proTime * 60L * 60 * 1000 > curTime) {
            if(LogHelper.DEBUG) {
                LogHelper.d("SplashScreenAdController", "ad: in protect time, protime = " + proTime);
            }

            StatsReportHelper.reportEvent(context, "ssac", "sasf1");
            notifyCallback(0);
            return;
        }

        //如果每天显示广告超过最大数量时
        int showLimit = ADDataPipeMgr.getSplashShowLimit(context);

        if (LogHelper.DEBUG) {
            LogHelper.d("SplashScreenAdController", "showLimit " + showLimit);
        }

        // The stored daily count is cleared once more than 24 hours have passed since the stored
        // start of day; the start time itself is not changed here.
        if (System.currentTimeMillis() - ADLimitConfigMgr.getSPBeginTimeOfDay(context) > 24 * 60 * 60 * 1000) {
            ADLimitConfigMgr.setSPShowCounts(context, 0);
        }

        int showCount = ADLimitConfigMgr.getSPShowCounts(context);

        if (LogHelper.DEBUG) {
            LogHelper.d("SplashScreenAdController", "showCount " + showCount);
        }

        // With showLimit 3 and showCount 3, the request stops here; a limit of 0 or less always
        // blocks.
        if(showLimit <= showCount) {
            if(LogHelper.DEBUG) {
                LogHelper.d("SplashScreenAdController", "ad: in show limit, showLimit = " + showLimit + " ,showCount = " + showCount);
            }

            StatsReportHelper.reportEvent(context, "ssac", "sasf2");
            notifyCallback(0);
            return;
        }

        nativeAd.setMobulaAdListener(adListener);
        nativeAd.load();
        waitingForAd = true;
    }

    /**
     * A null callback, as left by destroy, makes this do nothing.
     */
    private void notifyCallback(int state) {
        if(null != callback){
            callback.callback(state);
        }
    }

    /**
     * An ad counts as usable only if at least one ad is cached and the network is still up at the
     * moment the splash ends.
     */
    private boolean isAdReady() {
        if (nativeAd != null && nativeAd.getTotal() > 0 && NetworkUtils.isNetworkAvailable(context)) {
            return true;
        }
        if(LogHelper.DEBUG) {
            LogHelper.d("SplashScreenAdController", "not fill, Caused by no validate ad");
        }
        return false;
    }

    public static SplashScreenAdController getInstance() {
        if (instance == null) {
            synchronized (SplashScreenAdController.class) {
                if (instance == null) {
                    instance = new SplashScreenAdController();
                }
            }
        }
        return instance;
    }

    /**
     * Dropping the callback first means no later notifyCallback reaches the caller.
     */
    public void destroy() {
        callback = null;
        if(null != nativeAd) {
            nativeAd.destroy();
        }
    }

    public NativeAd getCache() {
        if(null != nativeAd) {
            return nativeAd.getCacheAd();
        }
        return null;
    }

    public ISplashCallback getCallback() {
        return callback;
    }

    public int getShowType() {
        return showType;
    }

    public Class getTargetAct() {
        return targetAct;
    }

    /**
     * The ad object takes the id value present at this moment, so that id must be set before init.
     */
    public void init(Context context) {
        this.context = context;
        nativeAd = new DuNativeAd(this.context, Constant.SPLASH_SID);
    }

    /**
     * 开始拉取广告数据
     * @param callback - 拉取结果回调
     */
    public void loadAd(ISplashCallback callback) {
        this.callback = callback;
        loading = false;
        adShown = false;
        finished = false;
        waitingForAd = false;
        requestAd();
    }

    /**
     * 闪屏到主页，检查广告是否存活合法，如合法，展示；如非法，销毁
     */
    public void setSplashFinished(){
        // Only the first call after loadAd acts; later calls just reset the flags.
        if(!finished) {
            if(waitingForAd) {
                if (isAdReady()) {
                    showType = 1;
                    notifyCallback(1);
                    adShown = true;
                } else {
                    StatsReportHelper.reportEvent(context, "ssac", "sasf3");
                }
            }

            // An ad that was never shown is destroyed, which also covers every case where
            // requestAd stopped early.
            if(!adShown){
                destroy();
            }
        }
        waitingForAd = false;
        finished = true;
    }

    public void setTargetAct(Class targetAct) {
        this.targetAct = targetAct;
    }
}
