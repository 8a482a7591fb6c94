/*
 * Turns IronSource rewarded-video callbacks for one placement into manager events, AdStats reports
 * and click notifications. prepare registers the loader with RewardedVideoRouter under the
 * placement read in the constructor, and the router forwards callbacks to adListener. Availability
 * becomes a loaded event carrying an IronSourceRewardedAd. Open, reward and close build an
 * AdResult for the manager, and clicked, rewarded, playing and rewardBundle are per-show state
 * cleared on close.
 */
package com.duapps.ad.reward;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.duapps.ad.video.AdResult;

/**
 * IronSource激励广告加载器
 */
public class IronSourceAdLoader extends AdChannel<VideoAd> implements Handler.Callback {
    private static final String TAG = "IronSourceAdLoader";
    /**
     * -1 means no open has been recorded since the last close.
     */
    private long playStartTime = -1;
    private boolean clicked = false;
    private boolean rewarded = false;
    private boolean playing = false;
    private String placementName;
    private Handler handler;
    /**
     * Extras from the latest reward callback, or null when none arrived during this show.
     */
    private Bundle rewardBundle = null;

    public IronSourceAdLoader(Context context, int slotId) {
        super(context, slotId, "ironsource");
        // Fixed at construction; this is the key under which the router stores this loader.
        placementName = AdConfig.getIronSourcePlacement(slotId);
    }

    @Override
    public final void fetch() {
        //do nothing
    }

    @Override
    public final void prepare(Context context, ChannelConfig chConfig) {
        // Registration and the handler are set up only once.
        if (loaded) {
            return;
        }

        // A later loader registered with the same placement replaces this one in the router.
        RewardedVideoRouter.registerListener(this, placementName);
        handler = new Handler(Looper.getMainLooper(), this);
        handler.sendEmptyMessageDelayed(10, 0);
        loaded = true;
    }

    @Override
    public final void startLoading() {
        //do nothing
    }

    /**
     * Not handed to the SDK here; RewardedVideoRouter calls these methods from its own shared
     * listener.
     */
    com.ironsource.b.f.s adListener = new com.ironsource.b.f.s() {
        @Override
        public void onRewardedVideoAdShowFailed(com.ironsource.b.d.b ironSourceError) {
            int errorCode = ironSourceError.a();
            // 4: load failed
            postToManager(4, ironSourceError.b());
            AdStats.reportIronSourceLoad(context, slotId, errorCode);
        }

        @Override
        public void onRewardedVideoAdStarted() {

        }

        @Override
        public void onRewardedVideoAdEnded() {
            // Reaching the end of the video counts as rewarded even if no reward callback follows.
            rewarded = true;
        }

        @Override
        public void onRewardedVideoAdRewarded(com.ironsource.b.e.k placement) {
            // Stores the placement's c() value under "item" and d() under "amount" for the
            // AdResult on close.
            Bundle bundle = new Bundle();
            bundle.putString("item", placement.c());
            bundle.putInt("amount", placement.d());
            rewardBundle = bundle;
            rewarded = true;
        }

        @Override
        public void onRewardedVideoAdOpened() {
            playStartTime = SystemClock.elapsedRealtime();
            // The inherited loading flag stays true while the ad is on screen and is cleared on
            // close.
            loading = true;
            AdStats.reportIronSourcePlay(context, slotId, 1);
            // 1: playback started
            postToManager(1, null);
            playing = true;
        }

        @Override
        public void onRewardedVideoAdClosed() {
            // For example, opened at 10000 and closed at 40000 gives 30000 ms; a close with no
            // recorded open reports -1.
            long playTime = playStartTime > 0 ? SystemClock.elapsedRealtime() - playStartTime : -1;
            playStartTime = -1;
            loading = false;
            AdStats.reportPlayEnd(context, "ironsource", slotId, rewarded ? 2 : 3, playTime);
            // 2: playback finished
            postToManager(2, new AdResult(rewarded, clicked, rewardBundle));
            // Reset so the next show starts with no reward, click, playing state or extras.
            rewarded = false;
            clicked = false;
            playing = false;
            rewardBundle = null;
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            // Only a change to available posts an event, and each one posts a fresh
            // IronSourceRewardedAd; a change to unavailable is ignored.
            if (available) {
                AdStats.reportIronSourceLoad(context, slotId, 200);
                // 3: ad loaded
                postToManager(3, new IronSourceRewardedAd(placementName));
            }
        }

        @Override
        public void onRewardedVideoAdClicked(com.ironsource.b.e.k placement) {
            clicked = true;
            AdStats.reportClick(context, "ironsource", slotId);
            if (AdConfig.clickListener != null) {
                AdConfig.clickListener.onClick(slotId, "ironsource");
            }
        }
    };

    @Override
    public boolean handleMessage(Message message) {
        // Message 10 only clears queued copies of itself; no request is made here.
        if (message.what == 10) {
            handler.removeMessages(10);
        }
        return false;
    }

    @Override
    public final void release() {

    }
}
