/*
 * Loads Applovin incentivized video ads for one slot on a main-looper handler and posts each stage
 * to the channel base class. A load creates an ad object, zone-specific when a zone id is
 * configured, and registers loadListener. On success, loadListener hands the object and the four
 * listeners to an ApplovinVideoAdapter. The reward, playback, display and click listeners share
 * the clicked, rewarded and started flags and the reward Bundle during one playback. adHidden
 * posts them in an AdResult, resets them and schedules the next load.
 */
package com.duapps.ad.reward;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.duapps.ad.video.AdResult;

import java.util.Map;

public class ApplovinVideoLoader extends AdChannel<VideoAd> implements Handler.Callback {
    private static final String TAG = "ApplovinVideoLoader";
    private Handler handler;
    private int retryCount;

    private com.applovin.adview.d incentivizedAd;
    private long loadStartTime;

    private boolean clicked = false, rewarded = false, started = false;
    /**
     * Copy of the verified reward parameters, passed in the closing AdResult and then cleared.
     */
    private Bundle rewardParams;

    private final com.applovin.c.e rewardListener = new com.applovin.c.e() {
        @Override
        public final void userDeclinedToViewAd(com.applovin.c.a ad) {
        }

        @Override
        public final void userOverQuota(com.applovin.c.a ad, Map<String, String> params) {
        }

        @Override
        public final void userRewardRejected(com.applovin.c.a ad, Map<String, String> params) {
        }

        @Override
        public final void userRewardVerified(com.applovin.c.a ad, Map<String, String> params) {
            // Null or empty params leave any earlier bundle in place; adHidden resets it to null
            // after each playback.
            if(params==null||params.isEmpty()){
                return;
            }
            rewardParams = new Bundle();
            // Entries with a null key are skipped; null values are stored as they come.
            for (Map.Entry<String, String> item:params.entrySet()){
                String key = item.getKey();
                if(key!=null){
                    rewardParams.putString(key,item.getValue());
                }
            }
        }

        @Override
        public final void validationRequestFailed(com.applovin.c.a ad, int errorCode) {
        }
    };

    private final com.applovin.c.j videoListener = new com.applovin.c.j() {
        @Override
        public final void videoPlaybackBegan(com.applovin.c.a ad) {
            postToManager(1, null);
            started = true;
            AdStats.recordApplovinPlay(context, slotId, 1);
        }

        @Override
        public final void videoPlaybackEnded(com.applovin.c.a ad, double percentViewed, boolean fullyWatched) {
            // A reward needs both a started playback and a full view, so a video that ends 80%
            // watched leaves rewarded false.
            if (started && fullyWatched) {
                rewarded = true;
            }
            // If the ad is hidden within a second, adHidden's 500 ms refresh fires first and
            // handleMessage removes this one, giving a single load.
            scheduleRefresh(1500);
        }
    };

    private final com.applovin.c.c displayListener = new com.applovin.c.c() {
        @Override
        public final void adDisplayed(com.applovin.c.a ad) {
            clicked = false;
            rewarded = false;
        }

        @Override
        public final void adHidden(com.applovin.c.a ad) {
            AdStats.recordApplovinPlay(context, slotId, rewarded ? 2 : 3);
            // Posted before the reset below, so the result holds this playback's flags and
            // parameters.
            postToManager(2, new AdResult(rewarded, clicked, rewardParams));
            clicked = false;
            rewarded = false;
            started = false;
            rewardParams = null;
            scheduleRefresh(500);
        }
    };

    private final com.applovin.c.b clickListener = new com.applovin.c.b() {
        @Override
        public final void adClicked(com.applovin.c.a ad) {
            clicked = true;
            AdStats.reportClick(context, "applovin", slotId);
            if(AdConfig.clickListener!=null){
                AdConfig.clickListener.onClick(slotId,"applovinvideo");
            }
        }
    };

    private final com.applovin.c.d loadListener = new com.applovin.c.d() {
        @Override
        public final void adReceived(com.applovin.c.a ad) {
            retryCount = 0;
            long loadTime = SystemClock.elapsedRealtime() - loadStartTime;
            // The adapter takes ownership of the ad object; the field is nulled so the loader
            // keeps no reference after the handoff.
            postToManager(3, new ApplovinVideoAdapter(incentivizedAd,
                    rewardListener, videoListener, displayListener, clickListener));
            AdStats.recordApplovinLoad(slotId, 200, loadTime);
            incentivizedAd = null;
        }

        @Override
        public final void failedToReceiveAd(int errorCode) {
            postToManager(4, null);
            // Same limit as the other loaders: six consecutive failures schedule retries 20 s
            // apart, and later failures schedule none until a load succeeds.
            if (retryCount <= 5) {
                scheduleRefresh(20000L);
                retryCount++;
            }
            AdStats.recordApplovinLoad(slotId, errorCode, -1);
        }
    };

    public ApplovinVideoLoader(Context ctx, int slotId) {
        super(ctx, slotId, "applovinvideo");
    }

    private void scheduleRefresh(long delay) {
        handler.sendEmptyMessageDelayed(10, delay);
    }

    @Override
    public final void prepare(Context ctx, ChannelConfig cfg) {
        if (loaded) return;

        // Called before the handler exists, so it always precedes the first load.
        com.applovin.c.n.b(ctx);

        handler = new Handler(Looper.getMainLooper(), this);
        scheduleRefresh(0);
        loaded = true;
    }

    @Override
    public final void startLoading() {
        // Loads at once, unlike the 10 s delay in the Admob loader.
        scheduleRefresh(0);
    }

    @Override
    public final void fetch() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what != 10) {
            return false;
        }
        // Collapses queued refreshes into this single load.
        handler.removeMessages(10);
        String zoneId = AdConfig.getZoneId(slotId);
        com.applovin.adview.d ad;
        // An empty zone id selects the context-only factory; otherwise the zone id and the value
        // from n.c are used.
        if (TextUtils.isEmpty(zoneId)) {
            ad = com.applovin.adview.d.a(context);
        } else {
            ad = com.applovin.adview.d.a(zoneId, com.applovin.c.n.c(context));
        }
        ad.a(loadListener);
        incentivizedAd = ad;
        loadStartTime = SystemClock.elapsedRealtime();
        return false;
    }

    @Override
    public final void release() {
    }
}
