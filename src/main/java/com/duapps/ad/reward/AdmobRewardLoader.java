/*
 * Runs one rewarded video slot through the Google Mobile Ads rewarded API. It loads on a
 * main-looper handler and reports each stage to the channel base class through postToManager.
 * prepare creates the handler and starts an immediate load, and every later load goes through
 * message 10, whose handler drops any other pending requests. The listener tracks clicked,
 * rewarded and started across one playback and wraps the loaded instance in AdmobRewardAd. On
 * close it destroys the shown instance, posts an AdResult and schedules a new load 500 ms later.
 */
package com.duapps.ad.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.video.AdResult;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.lang.reflect.Method;

public class AdmobRewardLoader extends AdChannel<VideoAd> implements Handler.Callback {
    private static final String TAG = "AdmobRewardLoader";
    /**
     * Instance from the most recent load request; onRewardedVideoAdOpened copies it into shownAd,
     * so a following load can replace this field without losing the one on screen.
     */
    private RewardedVideoAd loadingAd;
    private RewardedVideoAd shownAd;
    private Handler handler;

    private long loadStartTime;
    private int retryCount;

    /**
     * Per-playback flags, cleared on open and again after close, so each AdResult reflects only
     * the session that just ended.
     */
    private boolean clicked = false;
    private boolean rewarded = false;
    private boolean started = false;

    private RewardedVideoAdListener adListener = new RewardedVideoAdListener() {
        @Override
        public final void onRewarded(RewardItem item) {
            // A reward counts only once playback has started; clearing started sends a later
            // onRewardedVideoCompleted to its else branch, which schedules a refresh.
            if (started) {
                rewarded = true;
                started = false;
            }
        }

        @Override
        public final void onRewardedVideoAdClosed() {
            if (shownAd != null) {
                shownAd.destroy(context);
                shownAd = null;
            }
            // Posted before the flags are cleared below, so the result carries this session's
            // values.
            postToManager(2, new AdResult(rewarded, clicked));
            AdStats.recordPlay(context, slotId, rewarded ? 2 : 3);
            clicked = false;
            rewarded = false;
            scheduleRefresh(500);
        }

        @Override
        public final void onRewardedVideoAdFailedToLoad(int errorCode) {
            postToManager(4, null);
            // Retries run while retryCount is 0 to 5: six consecutive failures schedule six
            // retries 20 s apart, and the seventh schedules none; only a successful load resets
            // the count.
            if (retryCount <= 5) {
                scheduleRefresh(20000L);
                retryCount++;
            }
            AdStats.recordLoad(slotId, errorCode, -1);
        }

        @Override
        public final void onRewardedVideoAdLeftApplication() {
            clicked = true;
            AdStats.reportClick(context, "admobv", slotId);
            if(AdConfig.clickListener!=null){
                AdConfig.clickListener.onClick(slotId,"admobv");
            }
        }

        @Override
        public final void onRewardedVideoAdLoaded() {
            retryCount = 0;
            long loadTime = SystemClock.elapsedRealtime() - loadStartTime;
            postToManager(3, new AdmobRewardAd(loadingAd));
            AdStats.recordLoad(slotId, 200, loadTime);
        }

        @Override
        public final void onRewardedVideoAdOpened() {
            if (loadingAd != null) shownAd = loadingAd;
            clicked = false;
            rewarded = false;
        }

        @Override
        public final void onRewardedVideoCompleted() {
            if (started) {
                rewarded = true;
                started = false;
            } else {
                scheduleRefresh(500);
            }
        }

        @Override
        public final void onRewardedVideoStarted() {
            postToManager(1, null);
            started = true;
            AdStats.recordPlay(context, slotId, 1);
        }
    };

    public AdmobRewardLoader(Context ctx, int slotId) {
        super(ctx, slotId, "admobv");
    }

    private void scheduleRefresh(long delay) {
        // Needs prepare to have run first, since the handler is created there.
        handler.sendEmptyMessageDelayed(10, delay);
    }

    @Override
    public final void prepare(Context ctx, ChannelConfig cfg) {
        // loaded stops a second call from creating another handler and posting a duplicate initial
        // load.
        if (loaded) {
            return;
        }
        handler = new Handler(Looper.getMainLooper(), this);
        scheduleRefresh(0);
        loaded = true;
    }

    @Override
    public final void startLoading() {
        // Waits 10 s before loading, unlike the immediate load posted by prepare.
        scheduleRefresh(10000L);
    }

    @Override
    public final void fetch() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 10) {
            return false;
        }

        // Drops other pending refreshes, so a 500 ms refresh and a 20 s retry both queued lead to
        // one load, not two.
        handler.removeMessages(10);
        String pid = AdConfig.getPid(slotId);
        // Without a placement id nothing loads and nothing is rescheduled, so loading stops until
        // some other refresh is posted.
        if (TextUtils.isEmpty(pid)) {
            return false;
        }
        RewardedVideoAd adInstance = MobileAds.getRewardedVideoAdInstance(context);
        adInstance.setRewardedVideoAdListener(adListener);
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        try {
            // Looks up a static no-arg method by reflection, which is why invoke takes null; any
            // exception skips the test device and the request is built without it.
            Method method = DuAdNetwork.class.getMethod("getAdmobTestDeviceId");
            String admobTestDeviceId = (String) method.invoke(null);
            if (!TextUtils.isEmpty(admobTestDeviceId)) {
                AdLog.log("your admobTestDeviceId is successfully set to " + admobTestDeviceId);
                adRequestBuilder.addTestDevice(admobTestDeviceId);
            }
        } catch (Exception e) {
            // the test device id is optional; failures are ignored
        }

        adInstance.loadAd(pid, adRequestBuilder.build());
        loadingAd = adInstance;
        // Start of the load-latency measurement reported in onRewardedVideoAdLoaded.
        loadStartTime = SystemClock.elapsedRealtime();
        return false;
    }

    @Override
    public final void release() {
    }
}
