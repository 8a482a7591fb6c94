/*
 * Decides whether to fetch and later show a native popup ad for a given scene, then starts
 * PopupAdActivity once the ad has loaded. loadAd runs a chain of gates (sid, switch, network,
 * protection time since install, daily show cap) and reports a reason code on each rejection
 * before it loads the shared DuNativeAd. The load listener waits out whatever remains of the
 * requested delay on the main thread, then re-checks cancel() and canShowAd() before launching the
 * activity. init() must run before loadAd, and the activity reads the ad and scene back through
 * getDuNativeAd and getScene.
 */
package com.daldato.outerads.ad.popup;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import com.install.time.InstallTimeHelper;
import com.daldato.outerads.ADDataPipeMgr;
import com.daldato.outerads.ADLimitConfigMgr;
import com.daldato.outerads.Constant;
import com.daldato.outerads.StatsReportHelper;
import com.daldato.outerads.utils.Utils;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.NetworkUtils;

public class PopupAdController {
    private static PopupAdController instance;
    private Context context;
    private DuNativeAd nativeAd;
    private boolean cancelled;
    private Handler handler;
    private String scene;

    private PopupAdController(Context context) {
        // The application context is kept so the process-wide singleton never holds on to an
        // activity.
        this.context = context.getApplicationContext();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 当前是否可以显示弹窗广告
     * 无网络、屏灭、锁屏或不在本应用内时，不显示广告
     */
    private boolean canShowAd() {
        if(!NetworkUtils.isNetworkAvailable(context)) {
            if(LogHelper.DEBUG) {
                LogHelper.d("PopupAdController", "ad: no network");
            }
            StatsReportHelper.reportPopAdFailedReason(context, "pasf1", scene);
            return false;
        }

        final PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        final KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

        // A screen that is on but locked counts as not showable.
        if(!pm.isScreenOn() || km.inKeyguardRestrictedInputMode()) {
            if(LogHelper.DEBUG) {
                LogHelper.d("PopupAdController", "ad: not screen on");
            }

            return false;
        }

        // On API 21 and lower, being on the home screen is also rejected. Only the no-network
        // branch reports a reason here; the caller reports its own code when this returns false.
        if(!Utils.isInSelfApp() || Build.VERSION.SDK_INT <= 21 && Utils.isHome(context)) {
            if(LogHelper.DEBUG) {
                LogHelper.d("PopupAdController", "ad: not in SelfApp");
            }
            return false;
        }

        return true;
    }

    /**
     * Only the context from the first call is used; later calls return the existing instance
     * whatever context they pass.
     */
    public static PopupAdController getInstance(Context context) {
        if(instance == null) {
            synchronized(PopupAdController.class) {
                if(instance == null) {
                    instance = new PopupAdController(context);
                }
            }
        }
        return instance;
    }

    /**
     * Takes effect only if set before the delayed show runs; loadAd clears the flag again.
     */
    public void cancel() {
        cancelled = true;
    }

    public void destroy() {
        if(nativeAd != null) {
            nativeAd.setMobulaAdListener(null);
            nativeAd.destroy();
        }
    }

    public DuNativeAd getDuNativeAd() {
        return nativeAd;
    }

    public String getScene() {
        return scene;
    }

    public void init() {
        nativeAd = new DuNativeAd(context, Constant.POPUP_SID);
    }

    public void loadAd(String scene) {
        loadAd(scene, 0);
    }

    /**
     * 拉取并展示广告
     * @param scene - 场景
     * @param delay - 延时展示
     */
    public void loadAd(String scene, long delay) {
        // Clears any earlier cancel so this request can be shown, and records the scene that the
        // callbacks and the activity read later.
        cancelled = false;
        this.scene = scene;
        final long startTime = System.currentTimeMillis();

        // nativeAd is dereferenced below without a null check, so init() must have been called
        // before a request gets past these gates.
        if(Constant.POPUP_SID <= 0) {
            if(LogHelper.DEBUG) {
                LogHelper.d("PopupAdController", "ad: sid is not init");
            }
            return;
        }

        boolean isOrganicUser = ADLimitConfigMgr.isOrganicUser(context);
        //弹窗广告开关关闭时返回
        if(!ADDataPipeMgr.getInstance(context).getPopupAdSwitch(isOrganicUser)) {
            if (LogHelper.DEBUG) {
                LogHelper.d("PopupAdController", "ad: switch is off");
            }
            StatsReportHelper.reportPopAdFailedReason(context, "pasf4", this.scene);
            return;
        }

        //如果网络不可用
        if(!NetworkUtils.isNetworkAvailable(context)) {
            //统计信息
            StatsReportHelper.reportPopAdFailedReason(context,
                    "pasf1",
                    this.scene);
            if(LogHelper.DEBUG) {
                LogHelper.d("PopupAdController", "ad: no network");
            }
            return;
        }

        //如果在保护时间内时返回
        int proTime = ADDataPipeMgr.getInstance(context).getPopupAdProTime(isOrganicUser);
        long curTime = InstallTimeHelper.getInstance().getElapsedSinceInstall();

        // proTime is in hours and is compared as milliseconds: proTime 2 gives 7,200,000, so an
        // install only 1 hour old (3,600,000) is still blocked.
        if(proTime * 60L * 60 * 1000 > curTime) {
            if(LogHelper.DEBUG) {
                LogHelper.d("PopupAdController", "ad: in protect time, protime = " + proTime);
            }

            StatsReportHelper.reportPopAdFailedReason(context, "pasf5", this.scene);
            return;
        }

        //如果每天显示广告超过最大数量时
        int showLimit = ADDataPipeMgr.getPopupAdShowLimit(context, isOrganicUser);

        if (LogHelper.DEBUG) {
            LogHelper.d("PopupAdController", "showLimit " + showLimit);
        }

        // Once more than 86,400,000 ms have passed since the stored start of day, the counter is
        // zeroed. The start time itself is not moved here.
        if (System.currentTimeMillis() - ADLimitConfigMgr.getPopBeginTimeOfDay(context) > 24 * 60 * 60 * 1000) {
            ADLimitConfigMgr.setPopShowCounts(context, 0);
        }

        int showCount = ADLimitConfigMgr.getPopShowCounts(context);

        if (LogHelper.DEBUG) {
            LogHelper.d("PopupAdController", "showCount " + showCount);
        }

        // With a limit of 3, a stored count of 3 already blocks the request.
        if(showLimit <= showCount) {
            if(LogHelper.DEBUG) {
                LogHelper.d("PopupAdController", "ad: in show limit, showLimit = " + showLimit + " ,showCount = " + showCount);
            }

            StatsReportHelper.reportPopAdFailedReason(context, "pasf3", this.scene);
            return;
        }

        // Each request replaces the listener on the single shared ad. The callbacks read
        // this.scene when they fire, so a newer loadAd call changes the scene they report.
        nativeAd.setMobulaAdListener(new DuAdListener() {
            @Override
            public void onError(DuNativeAd duNativeAd, AdError adError) {
                StatsReportHelper.reportPopAdFailedReason(context, "pasf2", PopupAdController.this.scene);
            }

            @Override
            public void onAdLoaded(DuNativeAd duNativeAd) {
                // Load time counts against the requested delay: with delay 5000 and a 1200 ms
                // load, the show waits 3800 ms. A load slower than the delay gives a negative
                // value, which Handler treats as zero.
                final long leftTime = delay-(System.currentTimeMillis() - startTime);

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // The conditions are re-checked at show time because the screen,
                        // foreground app or a cancel() call may have changed during the wait.
                        if(cancelled || !canShowAd()) {
                            StatsReportHelper.reportPopAdFailedReason(context, "pasf6", PopupAdController.this.scene);
                            return;
                        }

                        Intent intent = new Intent(context, PopupAdActivity.class);
                        // NEW_TASK is required because the activity is started from the
                        // application context rather than from an activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }, leftTime);
            }

            @Override
            public void onClick(DuNativeAd duNativeAd) {
            }
        });

        nativeAd.load();
    }
}
