/*
 * Connects Unity Ads callbacks to this channel's manager, posting code 1 when a play starts, 2
 * with an AdResult when it finishes, 3 with a UnityAdProvider when a placement is ready, and 4
 * with the message on error. Each callback also records stats through AdStats. Setup happens only
 * in prepare, which hands this loader to UnityManager once. startLoading, fetch, handleMessage and
 * release do nothing. playStartMillis and the inherited loading flag hold the state of a play
 * between its start and finish callbacks.
 */
package com.duapps.ad.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.duapps.ad.video.AdResult;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class UnityAdLoader extends AdChannel<VideoAd> implements Handler.Callback {
    private static final String TAG = UnityAdLoader.class.getSimpleName();
    /**
     * -1 means no play is being timed, so a finish without a start reports a duration of -1.
     */
    private long playStartMillis = -1;

    IUnityAdsListener unityListener = new IUnityAdsListener() {
        @Override
        public final void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
            postToManager(4, message);
            AdStats.recordLoadResult(context, slotId, 1001);
        }

        @Override
        public final void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            boolean watchCompleted;
            // Elapsed play time: a start at 10000 ms and a finish at 25000 ms report 15000.
            long duration = playStartMillis > 0 ? (SystemClock.elapsedRealtime() - playStartMillis) : -1;
            playStartMillis = -1;
            loading = false;
            // Only COMPLETED counts as watched; any other finish state reports stats code 3 and a
            // false result.
            watchCompleted = (finishState == UnityAds.FinishState.COMPLETED);
            AdStats.reportPlayEnd(context, "unity", slotId, watchCompleted ? 2 : 3, duration);
            postToManager(2, new AdResult(watchCompleted, false));
        }

        @Override
        public final void onUnityAdsReady(String placementId) {
            AdStats.recordLoadResult(context, slotId, 200);
            postToManager(3, new UnityAdProvider(placementId));
        }

        @Override
        public final void onUnityAdsStart(String placementId) {
            playStartMillis = SystemClock.elapsedRealtime();
            loading = true;
            AdStats.recordPlay(context, slotId, 1);
            postToManager(1, null);
        }
    };

    private String placementId;

    public UnityAdLoader(Context context, int slot) {
        super(context, slot, "unity");
        placementId = AdConfig.getUnityPlacementId(slot);
    }

    @Override
    public final void startLoading() {
    }

    @Override
    public final void prepare(Context context, ChannelConfig config) {
        // The loaded flag makes UnityManager setup run at most once per loader.
        if (loaded) {
            return;
        }
        UnityManager.initialize(context, this, placementId);
        loaded = true;
    }

    @Override
    public final void fetch() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public final void release() {

    }
}
