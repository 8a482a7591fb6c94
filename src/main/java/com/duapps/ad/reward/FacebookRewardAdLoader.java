/*
 * Loads Facebook rewarded video ads for one slot on a dedicated handler thread and forwards load,
 * impression, close and error events to the manager through postToManager. prepare must run first,
 * because it creates the handler that every scheduleLoad call posts to. After each impression a
 * new load is scheduled, so the next ad is fetched while the current one plays. The click, reward
 * and current-ad fields are shared between listener callbacks and describe only the ad shown last.
 */
package com.duapps.ad.reward;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.duapps.ad.video.AdResult;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

public class FacebookRewardAdLoader extends AdChannel<VideoAd> implements Handler.Callback {

   private static final String TAG = "FacebookRewardAdLoader";

   private static final int MSG_FETCH = 10;

   private Handler handler;

   private long loadStartTime;
   private int retryCount;
   private boolean clicked = false;
   private boolean rewarded = false;
   private RewardedVideoAd currentAd;
   /**
    * Set at each impression so that the first completion callback afterwards counts as the reward.
    * Any other completion schedules a reload instead.
    */
   private boolean skipNextComplete = false;

   public FacebookRewardAdLoader(Context context, int slotId) {
      super(context, slotId, "facebook");
   }

   @Override
   public boolean handleMessage(Message message) {
      // The pending fetch messages are removed first, so overlapping schedules collapse into a
      // single load. Nothing is loaded when the slot has no placement id.
      if (message.what == MSG_FETCH) {
         handler.removeMessages(MSG_FETCH);
         String placementId = AdConfig.getPlacementId(slotId);
         if (!TextUtils.isEmpty(placementId)) {
            RewardedVideoAd rewardedAd = new RewardedVideoAd(context, placementId);
            rewardedAd.setAdListener(adListener);
            rewardedAd.loadAd();
            loadStartTime = SystemClock.elapsedRealtime();
         }
      }
      return false;
   }

   @Override
   public final void prepare(Context context, ChannelConfig config) {
      // The loaded guard keeps repeated prepare calls from starting a second thread and handler.
      if (loaded) {
         return;
      }
      HandlerThread fetchThread = new HandlerThread("fbVideo:" + slotId);
      fetchThread.start();
      handler = new Handler(fetchThread.getLooper(), this);
      scheduleLoad(0);
      loaded = true;
   }

   @Override
   public final void fetch() {

   }

   @Override
   public final void startLoading() {

   }

   @Override
   public final void release() {
      if (handler != null) {
         // quitSafely lets messages that are already due run, but drops delayed fetches.
         handler.getLooper().quitSafely();
      }
      loaded = false;
   }



   private RewardedVideoAdListener adListener = new RewardedVideoAdListener() {
      @Override
      public void onError(Ad ad, AdError error) {
         // After a failure the loader retries every 20 s while retryCount is 0 through 5, which is
         // six more tries. retryCount goes back to 0 only in onAdLoaded.
         postToManager(4, null);
         if (retryCount <= 5) {
            scheduleLoad(20000);
            retryCount++;
         }
         AdStats.reportLoad(slotId, error.getErrorCode(), -1L);
      }

      @Override
      public void onAdLoaded(Ad ad) {
         retryCount = 0;
         if (!(ad instanceof RewardedVideoAd)) {
            return;
         }
         RewardedVideoAd playAd = (RewardedVideoAd) ad;
         long loadTs = SystemClock.elapsedRealtime() - loadStartTime;
         // The measured time runs from the last loadAd call, because loadStartTime is overwritten
         // on every fetch.
         postToManager(3, new FacebookRewardAd(playAd));
         AdStats.reportLoad(slotId, 200, loadTs);
      }

      @Override
      public void onAdClicked(Ad ad) {
         // The click flag is recorded only for the ad whose impression was logged, but the click
         // is reported for any ad.
         if (ad == currentAd) {
            clicked = true;
         }
         AdStats.reportClick(context, "facebook", slotId);
         if (AdConfig.clickListener != null) {
            AdConfig.clickListener.onClick(slotId, "facebook");
         }
      }

      @Override
      public void onLoggingImpression(Ad ad) {
         // The clicked and rewarded flags are cleared here, so values left over from an earlier ad
         // cannot reach the next close result.
         postToManager(1, null);
         if (ad instanceof RewardedVideoAd) {
            currentAd = (RewardedVideoAd) ad;
            clicked = false;
            rewarded = false;
            skipNextComplete = true;
         }
         scheduleLoad(1000);
         AdStats.reportShow(context, slotId, 1);
      }

      @Override
      public void onRewardedVideoCompleted() {
         if (skipNextComplete) {
            rewarded = true;
            skipNextComplete = false;
         } else {
            scheduleLoad(500);
         }
      }

      @Override
      public void onRewardedVideoClosed() {
         if (currentAd != null) {
            currentAd.destroy();
            currentAd = null;
         }
         // The result carries whether the completion arrived and whether the ad was clicked. The
         // show is reported as 2 when rewarded and 3 otherwise.
         postToManager(2, new AdResult(rewarded, clicked));
         AdStats.reportShow(context, slotId, rewarded ? 2 : 3);
         clicked = false;
         rewarded = false;
      }
   };

   private void scheduleLoad(long delay) {
      handler.sendEmptyMessageDelayed(MSG_FETCH, delay);
   }

}
