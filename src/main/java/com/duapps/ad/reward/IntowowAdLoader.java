/*
 * Loads and plays Intowow rewarded videos for one slot, keeping one request in flight and
 * requesting again after each show or failure. prepare sets up the SDK and posts message 10 on a
 * main-looper handler, and handleMessage then builds a RewardedVideoAd, stores it as pendingAd and
 * starts the load. The listener turns SDK callbacks into manager events and AdStats reports. A
 * displayed ad moves from pendingAd to playAd, and dismissal destroys it and schedules the next
 * request. The per-show flags are reset both on display and on dismissal.
 */
package com.duapps.ad.reward;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.duapps.ad.video.AdResult;
import com.intowow.sdk.Ad;
import com.intowow.sdk.AdError;
import com.intowow.sdk.I2WAPI;
import com.intowow.sdk.RequestInfo;
import com.intowow.sdk.RewardedVideoAd;

/**
 * intowow激励广告加载器
 */
public class IntowowAdLoader extends AdChannel<VideoAd> implements Handler.Callback {
    private static final String TAG = "IntowowAdLoader";
    /**
     * Ad currently on screen: copied from pendingAd when display is reported, then destroyed and
     * cleared on dismissal.
     */
    private RewardedVideoAd playAd;
    /**
     * Most recent ad requested in handleMessage, replaced on every new request.
     */
    private RewardedVideoAd pendingAd;
    /**
     * Consecutive load failures since the last successful load.
     */
    private int retryCount;
    /**
     * elapsedRealtime when the latest request started, used by onAdLoaded to measure load time.
     */
    private long loadStartTime;
    private Handler handler;
    private boolean clicked = false;
    private boolean rewarded = false;
    /**
     * True from onVideoStart until onRewarded consumes it, so a reward only counts during a
     * started playback.
     */
    private boolean playing = false;
    /**
     * Each milestone is reported at most once per show, because onRewardedVideoDisplayed clears
     * all three flags.
     */
    private boolean progress25Reported = false;
    private boolean progress50Reported = false;
    private boolean progress75Reported = false;
    private RewardedVideoAd.RewardedVideoAdListener adListener = new RewardedVideoAd.RewardedVideoAdListener() {
        @Override
        public void onAdLoaded(Ad ad) {
            retryCount = 0;
            // For example, a request started at elapsedRealtime 5000 and loaded at 7300 reports
            // 2300 ms with status 200.
            long time = SystemClock.elapsedRealtime() - loadStartTime;
            // 3: ad loaded
            postToManager(3, new IntowowRewardedAd(pendingAd));
            AdStats.reportIntowowLoad(slotId, 200, time);
        }

        @Override
        public void onAdImpression(Ad ad) {

        }

        @Override
        public void onAdClicked(Ad ad) {
            clicked = true;
            AdStats.reportClick(context, "intowow", slotId);
            if (AdConfig.clickListener != null) {
                AdConfig.clickListener.onClick(slotId, "intowow");
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            int errorCode = adError.getErrorCode();
            // 4: load failed
            postToManager(4, null);
            // retryCount runs 0 through 5, so a run of failures schedules six retries 20 s apart.
            // The seventh failure in a row schedules nothing, and the count only returns to 0 on a
            // successful load.
            if (retryCount <= 5) {
                scheduleRefresh(20000);
                retryCount += 1;
            }
            // Reports the SDK error code with -1 in place of a load time.
            AdStats.reportIntowowLoad(slotId, errorCode, -1);
        }

        @Override
        public void onAdMute(Ad ad) {

        }

        @Override
        public void onAdUnmute(Ad ad) {

        }

        @Override
        public void onVideoStart(Ad ad) {
            // 1: playback started
            postToManager(1, null);
            // Marks playback as started so the next onRewarded grants the reward.
            playing = true;
            AdStats.reportIntowowPlay(context, slotId, 1);
        }

        @Override
        public void onRewarded(Ad ad) {
            // Without a preceding onVideoStart no reward is recorded, and a new request is queued
            // 1.5 s later instead.
            if (playing) {
                playing = false;
                rewarded = true;
            } else {
                scheduleRefresh(1500);
            }
        }

        @Override
        public void onVideoEnd(Ad ad) {

        }

        @Override
        public void onVideoProgress(Ad ad, int percentage, int totalMillSec) {
            // report the 25%, 50% and 75% playback milestones once each
            if (!progress25Reported && percentage >= 25) {
                AdStats.reportIntowowPlay(context, slotId, 100);
                progress25Reported = true;
            }
            // The checks are independent: a first callback at 60 percent reports both 100 and 101
            // in the same call.
            if (!progress50Reported && percentage >= 50) {
                AdStats.reportIntowowPlay(context, slotId, 101);
                progress50Reported = true;
            }
            if (!progress75Reported && percentage >= 75) {
                AdStats.reportIntowowPlay(context, slotId, 102);
                progress75Reported = true;
            }
        }

        @Override
        public void onRewardedVideoDisplayed(Ad ad) {
            // Promotes the shown ad to playAd so dismissal can destroy it while pendingAd is
            // reused by the next request. It also clears click, reward and progress state left
            // from an earlier show.
            if (pendingAd != null) {
                playAd = pendingAd;
            }
            clicked = false;
            rewarded = false;
            progress25Reported = false;
            progress50Reported = false;
            progress75Reported = false;
        }

        @Override
        public void onRewardedVideoDismissed(Ad ad) {
            // Nulling after destroy keeps a second dismissal from destroying the same ad twice.
            if (playAd != null) {
                playAd.destroy();
                playAd = null;
            }
            // Stats code 2 for a rewarded show, 3 otherwise.
            AdStats.reportIntowowPlay(context, slotId, rewarded ? 2 : 3);
            // 2: playback finished
            postToManager(2, new AdResult(rewarded, clicked));
            // Cleared so the next show starts unflagged. playing is left as it is.
            clicked = false;
            rewarded = false;
            // Queues the next request 500 ms later so an ad can be ready for the following show.
            scheduleRefresh(500);
        }

    };

    // message 10 triggers a new ad request
    private void scheduleRefresh(long delay) {
        // handleMessage removes every queued copy of message 10 when one fires, so overlapping
        // schedules, such as a 20 s retry and a 500 ms refresh, produce a single request.
        handler.sendEmptyMessageDelayed(10, delay);
    }

    public IntowowAdLoader(Context context, int slotId) {
        super(context, slotId, "intowow");
    }

    @Override
    public final void fetch() {
        //do nothing
    }

    @Override
    public final void prepare(Context context, ChannelConfig chConfig) {
        // Setup runs once until release clears loaded.
        if (loaded) {
            return;
        }

        // The SDK is set up before the first ad object is built in handleMessage.
        I2WAPI.init(context, true, true);
        LifecycleDispatcher.getInstance().registerCallbacks(lifecycleCallbacks);
        // Because the handler is on the main looper, ad creation and loading in handleMessage run
        // on the main thread.
        handler = new Handler(Looper.getMainLooper(), this);
        // First request goes out right away.
        scheduleRefresh(0);
        loaded = true;
    }

    @Override
    public final void startLoading() {
        //do nothing
    }


    private final android.app.Application.ActivityLifecycleCallbacks lifecycleCallbacks = new android.app.Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Resume and pause of every activity are forwarded to the Intowow SDK.
            I2WAPI.onActivityResume(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            I2WAPI.onActivityPause(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    @Override
    public boolean handleMessage(Message message) {
        if (message.what == 10) {
            handler.removeMessages(10);
            String pid = AdConfig.getIntowowPid(slotId);
            // With an empty pid no request is made and nothing is rescheduled, so loading stops
            // until something calls scheduleRefresh again.
            if (!TextUtils.isEmpty(pid)) {
                RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(context, pid);
                rewardedVideoAd.setAdListener(adListener);
                RequestInfo requestInfo = new RequestInfo();
                requestInfo.setPlacement(pid);
                // 30000 ms is passed with the request, and the outcome arrives through adListener
                // as onAdLoaded or onError.
                rewardedVideoAd.loadAd(30000L, requestInfo);
                this.pendingAd = rewardedVideoAd;
                this.loadStartTime = SystemClock.elapsedRealtime();
            }
        }
        // Returning false lets the Handler run its own handleMessage too.
        return false;
    }

    @Override
    public final void release() {
        ((Application) AdConfig.getContext()).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        // Clearing loaded lets the next prepare repeat the whole setup.
        loaded = false;
    }
}
