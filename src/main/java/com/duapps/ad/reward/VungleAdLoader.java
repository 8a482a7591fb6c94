/*
 * Runs one Vungle placement as an ad channel; VungleManager routes SDK events to eventListener by
 * placement id. prepare registers with the manager once, and when the SDK reports a successful
 * init, the ReadyCallback schedules an immediate load through a main-looper handler. An
 * "available" update posts a VungleAdProvider to the manager. An "unavailable" update schedules
 * another load 20 seconds later, up to a retry limit. Play start, end and failure are posted as
 * codes 1, 2 and 4, with timing and click stats. startLoading and release forward resume and pause
 * to VunglePub.
 */
package com.duapps.ad.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.duapps.ad.video.AdResult;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VunglePub;

public class VungleAdLoader extends AdChannel<VideoAd> implements Handler.Callback {
    private static final String TAG = VungleAdLoader.class.getSimpleName();
    /**
     * The message code this class's handler uses for a pending load request.
     */
    private static final int MSG_LOAD = 1314;
    private String placementId;
    /**
     * Counts "unavailable" reports since the last "available" one, which resets it to zero.
     */
    private int retryCount;
    private long playStartMillis = -1;

    /**
     * Bound to the main looper with this class as callback, so every loadAd call runs on the main
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), this);

    VungleAdEventListener eventListener = new VungleAdEventListener() {
        @Override
        public final void onAdAvailabilityUpdate(String placementId, boolean isAdAvailable) {
            if (isAdAvailable) {
                //相应placementId的视频可以播放
                retryCount = 0;
                AdStats.recordLoadResultFrom(context, slotId, 200, "vge");
                postToManager(3, new VungleAdProvider(VungleAdLoader.this.placementId));
            } else {
                // The check comes before the increment, so counts 0 through 5 each schedule a
                // retry and the count reaches 6. At most six delayed loads follow until an
                // "available" update resets the count.
                if (retryCount <= 5) {
                    scheduleLoad(20 * 1000);
                    retryCount++;
                }
            }
        }

        //播放结束，或者是点击了广告
        @Override
        public final void onAdEnd(String placementId, boolean successView, boolean failOrClicked) {
            // Same timing as a start-to-end interval: a start at 10000 ms and an end at 25000 ms
            // give 15000; -1 if no start was seen.
            long duration = playStartMillis > 0 ? (SystemClock.elapsedRealtime() - playStartMillis) : -1;
            playStartMillis = -1;
            loading = false;
            AdStats.reportPlayEnd(context, "vungle", slotId, successView ? 2 : 3, duration);
            // failOrClicked is treated as a click: it goes to the click stats and the global click
            // listener, and into the AdResult.
            if (failOrClicked) {
                AdStats.reportClick(context, "vungle", slotId);
                if (null != AdConfig.clickListener) {
                    AdConfig.clickListener.onClick(slotId, "vungle");
                }
            }
            postToManager(2, new AdResult(successView, failOrClicked));
        }

        //视频开始播放
        @Override
        public final void onAdStart(String placementId) {
            playStartMillis = SystemClock.elapsedRealtime();
            loading = true;
            AdStats.recordVunglePlay(context, slotId, 1);
            postToManager(1, null);
        }

        //视频不可播放
        @Override
        public final void onUnableToPlayAd(String placementId, String reason) {
            postToManager(4, reason);
        }
    };

    public VungleAdLoader(Context context, int slot) {
        super(context, slot, "vungle");
        placementId = AdConfig.getVunglePlacementId(slot);
    }

    @Override
    public final void startLoading() {
        VunglePub.getInstance().onResume();
    }

    @Override
    public final void prepare(Context context, ChannelConfig config) {
        if (loaded) {
            return;
        }
        VungleManager.initialize(
                context,
                this,
                placementId,
                new ReadyCallback() {
                    @Override
                    public final void onReady() {
                        // A zero delay still goes through the handler, so the first load runs on
                        // the main looper.
                        scheduleLoad(0);
                    }
                }
        );
        loaded = true;
    }

    @Override
    public final void fetch() {
    }

    /**
     * Posts a load request delayed by delayMillis; handleMessage performs it.
     */
    private void scheduleLoad(long delayMillis) {
        handler.sendEmptyMessageDelayed(MSG_LOAD, delayMillis);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD:
                // Drops any other queued load requests, so overlapping retries collapse into this
                // single loadAd call.
                handler.removeMessages(MSG_LOAD);
                VunglePub.getInstance().loadAd(placementId);
                break;
        }
        // Returning false lets the Handler run its own handleMessage as well.
        return false;
    }

    @Override
    public final void release() {
        VunglePub.getInstance().onPause();
    }

    /**
     * Callback for vungle successful initialization
     * @see VungleManager#initialize(Context, VungleAdLoader, String, ReadyCallback)
     */
    public interface ReadyCallback {
        /**
         * Vungle init success
         */
        void onReady();
    }
}
