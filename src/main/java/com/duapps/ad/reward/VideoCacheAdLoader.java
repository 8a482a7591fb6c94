/*
 * Keeps a per-slot supply of downloadable video ads. It requests an ad list on a background
 * handler thread, keeps up to ten entries that have a video controller, and downloads their video
 * files one at a time through the file cache, posting each finished ad to the manager. Refresh and
 * ready-check work arrive as handler messages, while playback, click, dismissal and connectivity
 * events arrive through onEvent from StatsReporter. cachedAds holds the current batch, pendingAds
 * the entries still to download, adsById the live entries by key, and currentAd the single
 * download in flight.
 */
package com.duapps.ad.reward;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.duapps.ad.AdError;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.list.AdListArrivalListener;
import com.duapps.ad.video.AdResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONStringer;

public class VideoCacheAdLoader extends AdChannel<VideoAd> implements Handler.Callback, StatsReporter.Listener {
   private static final String TAG = "VideoCacheAdLoader";
   private static final String CHANNEL = "download";
   private final Handler handler;
   /**
    * Ads still waiting for a download. They are filled by checkReadyAds and taken from the front
    * by downloadNext.
    */
   private final List<DownloadAd> pendingAds = Collections.synchronizedList(new LinkedList<>());
   private final Map<String, DownloadAd> adsById = new ConcurrentHashMap<>();
   /**
    * The current batch. It is replaced wholesale on each successful list load and drives the
    * remaining-count arithmetic in onEvent.
    */
   private final List<DownloadAd> cachedAds = Collections.synchronizedList(new LinkedList<>());
   /**
    * readyEventCount counts playback start events and failedCount counts ads that gave up
    * downloading. Both are reset with each new batch.
    */
   private int readyEventCount = 0;
   private int failedCount = 0;
   /**
    * Limits refresh requests after download failures to ten. It is reset to 0 on each successful
    * download.
    */
   private int downloadErrorRetryCount;
   private AdListArrivalListener adLoadListener = new AdListArrivalListener() {
      @Override
      public final void onAdLoaded(List<NativeAd> adList) {
         refreshing = false;
         // An empty or null list retries after 20 s while retryCount is 0 to 5. After that it
         // reports NO_FILL to the manager.
         if (adList == null || adList.size() <= 0) {
            if (retryCount <= 5) {
               sendRefreshDelayed(20000L, "--> noAdsLoaded");
               retryCount++;
            } else {
               postToManager(4, new AdError(AdError.NO_FILL.getErrorCode(), slotId + "->No video ad available, please check your config."));
            }
         } else {
            List<DownloadAd> videoAds = new ArrayList<DownloadAd>();
            for (NativeAd nad : adList) {
               if (nad.getVideoController() != null) {
                  videoAds.add(new DownloadAd(nad, slotId));
               }
            }
            int availableSize = videoAds.size();
            // The batch is capped at ten. For example, 14 video-capable ads keep the first 10, and
            // 4 keep all 4.
            int limit = 10 > availableSize ? availableSize : 10;
            if (availableSize <= 0) {
               if (retryCount <= 5) {
                  sendRefreshDelayed(20000L, "--> noAdsLoaded");
                  retryCount++;
               } else {
                  postToManager(4, new AdError(AdError.NO_FILL.getErrorCode(), slotId + "->No video ad available, please check your config."));
               }
            } else {
               // The batch is swapped and the counters reset under a lock on adsById. Ads from
               // earlier batches stay in adsById and the registry until their dismissal event
               // removes them.
               synchronized (adsById) {
                  VideoCacheAdLoader.this.cachedAds.clear();
                  readyEventCount = 0;
                  failedCount = 0;
                  retryCount = 0;
                  for (int i = 0; i < limit; i++) {
                     DownloadAd state = videoAds.get(i);
                     adsById.put(state.getKey(), state);
                     DownloadAdRegistry.getInstance().ads.put(state.getKey(), state);
                     VideoCacheAdLoader.this.cachedAds.add(state);
                  }
               }
               // Any queued refresh is dropped because a fresh batch just arrived. The readiness
               // check then runs on the handler thread.
               handler.removeMessages(MSG_REFRESH);
               handler.sendEmptyMessage(MSG_CHECK);
            }
         }
      }

      @Override
      public final void onAdError(AdError adError) {
         // Clearing refreshing lets the next MSG_REFRESH through. Errors share the same retry
         // budget of six retries, 20 s apart, as empty loads.
         refreshing = false;
         if (adError != null) {
            Log.w("AD_LOAD_ERROR", slotId + "->" + adError.getErrorCode() + " ---> ad load error:" + adError.getErrorMessage());
         }
         if (VideoCacheAdLoader.this.retryCount <= 5) {
            VideoCacheAdLoader.this.sendRefreshDelayed(20000L, "--> noAdsLoaded");
            VideoCacheAdLoader.this.retryCount++;
         } else if (adError != null) {
            VideoCacheAdLoader.this.postToManager(4, adError);
         } else {
            VideoCacheAdLoader.this.postToManager(4, new AdError(AdError.NO_FILL.getErrorCode(), slotId + "->No video ad available, please check your config."));
         }
      }
   };
   private int retryCount = 0;
   private boolean refreshing;
   private DownloadAd currentAd;
   private boolean waitingForNetwork = false;
   private boolean waitingForConnection = false;
   private boolean waitingForConfig = false;
   private static final int MSG_REFRESH = 10;
   private static final int MSG_CHECK = 152;

   public VideoCacheAdLoader(Context context, int slotId) {
      super(context, slotId, CHANNEL);
      // Each loader owns its own handler thread, so refreshes and ready checks run in order off
      // the caller's thread.
      HandlerThread handlerThread = new HandlerThread("dlVideo:" + slotId);
      handlerThread.start();
      this.handler = new Handler(handlerThread.getLooper(), this);
   }

   @Override
   public final void prepare(Context context, ChannelConfig channelConfig) {
      // A null config keeps the previously held one.
      if (channelConfig != null) {
         this.config = channelConfig;
      }
      if (!this.loaded) {
         if (!this.refreshing) {
            this.sendRefreshDelayed(0L, "init");
            // Slot-specific events are registered as slotId plus an offset, and onEvent subtracts
            // slotId to recover the offset.
            StatsReporter.instance.register(this.slotId + 0xFF01, this);
            StatsReporter.instance.register(this.slotId + 0xFFFF3, this);
            StatsReporter.instance.register(this.slotId + 0xF1, this);
            this.loaded = true;
         }
      }
   }

   @Override
   public boolean handleMessage(Message message) {
      int what = message.what;
      if (what != MSG_REFRESH) {
         if (what != MSG_CHECK) {
            return false;
         } else {
            // Duplicate checks queued meanwhile are dropped, so one run covers them.
            handler.removeMessages(MSG_CHECK);
            checkReadyAds();
            return false;
         }
      } else {
         handler.removeMessages(MSG_REFRESH);
         // refreshing is true from the AdConfig.refresh call until a listener callback clears it,
         // so only one list request is in flight.
         if (this.refreshing) {
            return false;
         } else if (!ClassUtil.isNetworkConnected(context)) {
            // Without a network the refresh is retried every 30 s. The loader also registers for
            // event 8, so a "CN_AVAILABLE" notice can trigger it sooner.
            this.handler.sendEmptyMessageDelayed(MSG_REFRESH, 30000L);
            this.waitingForConnection = true;
            StatsReporter.instance.register(8, this);
            return false;
         } else {
            String reason = (String) message.obj;
            this.refreshing = true;
            AdConfig.refresh(context, slotId, this.adLoadListener);
            return false;
         }
      }
   }

   @Override
   public final boolean onEvent(int event, String key, Object data) {
      // Events 8 and 9 are matched by their raw value. Everything else is treated as a slot event
      // and matched by offset.
      switch (event) {
         default: {
            // slot events are registered as slotId + offset
            switch (event - slotId) {
               case 0xF1: {
                  if (!CHANNEL.equals(key)) {
                     break;
                  }

                  // Here data is the slot id as an Integer. A matching "download" notice requests
                  // a refresh after 1 s.
                  int slotId = (Integer) data;
                  if (VideoCacheAdLoader.this.slotId != slotId) {
                     break;
                  }
                  this.sendRefreshDelayed(1000L, VideoCacheAdLoader.this.slotId + "->" + "cache empty , trigger next");
                  break;
               }
               case 0xFF01: {
                  DownloadAd state = (DownloadAd) data;
                  if (state.slotId != VideoCacheAdLoader.this.slotId) {
                     break;
                  }

                  if ("RAC".equals(key)) {
                     VideoCacheAdLoader.this.postToManager(1, null);
                  }
                  if ("RVS".equals(key)) {
                     // Another download is started while fewer than three ads of this channel are
                     // ready in the manager.
                     int cacheVideoCount = VideoAdManager.getInstance().countAds(slotId, CHANNEL);
                     if (cacheVideoCount < 3) {
                        downloadNext();
                     }
                     DownloadAd ad = adsById.get(state.getKey());
                     if (ad != null) {
                        ad.state = DownloadAd.State.STARTED;
                     }
                     this.readyEventCount++;
                     // For example, a batch of 5 with 3 starts and 2 failures leaves 0 remaining,
                     // which forces an immediate refresh. A refresh also happens when nothing is
                     // ready and nothing is downloading.
                     int remainCount = cachedAds.size() - this.readyEventCount - this.failedCount;
                     if (cacheVideoCount <= 0 && currentAd == null || remainCount <= 0) {
                        this.sendRefreshDelayed(0L, new StringBuilder().append(slotId).append("->").append("triggerRequestAd by start event, remain count->").append(remainCount).append(",readyCount->").append(cacheVideoCount).append(",downloading:").append(currentAd != null).toString());
                     }
                  }
                  if ("RVE".equals(key)) {
                     DownloadAd ad = adsById.get(state.getKey());
                     if (ad != null) {
                        ad.state = DownloadAd.State.COMPLETED;
                     }
                  }
                  if ("RVC".equals(key)) {
                     DownloadAd ad = adsById.get(state.getKey());
                     if (ad != null) {
                        ad.clicked = true;
                     }
                     if (AdConfig.clickListener != null) {
                        AdConfig.clickListener.onClick(slotId, CHANNEL);
                     }
                  }
                  if ("RAD".equals(key)) {
                     // If the key is no longer in adsById, the manager still gets a result, with
                     // both flags false. Otherwise the ad is removed from both maps and reports
                     // completed only if an end event set COMPLETED.
                     boolean completed = false;
                     boolean clicked = false;
                     String adKey = state.getKey();
                     DownloadAd ad = adsById.get(adKey);
                     if (ad != null) {
                        adsById.remove(adKey);
                        DownloadAdRegistry.getInstance().ads.remove(adKey);
                        completed = ad.state == DownloadAd.State.COMPLETED;
                        clicked = ad.clicked;
                     }
                     postToManager(2, new AdResult(completed, clicked));
                  }
                  break;
               }
               case 0xFFFF3: {
                  if (data == null) {
                     break;
                  }
                  // This data is a playback event whose target is the ad entry. Each key is
                  // forwarded to reportEvent with its own code, and "RAC" forwards nothing.
                  StatsReporter.Event playback = (StatsReporter.Event) data;
                  if (playback.target == null) {
                     break;
                  }

                  DownloadAd adState = (DownloadAd) playback.target;
                  if (adState.slotId != slotId) {
                     break;
                  }

                  if ("RAC".equals(key)) {
                  }
                  if ("RVS".equals(key)) {
                     this.reportEvent(1, adState, playback.muted, playback.overtime);
                  }
                  if ("PKP".equals(key)) {
                     // The key point is measured in quarters. For example, 0.25 rounds to 1 and
                     // gives code 100, 0.5 gives 2 and code 101, and any other position, such as
                     // 0.75, gives 102.
                     int pos = Math.round(playback.keyPoint / 0.25F);
                     int code;
                     if(pos == 1) {
                        code = 100;
                     } else if (pos == 2) {
                        code = 101;
                     } else {
                        code = 102;
                     }
                     this.reportEvent(code, adState, playback.muted, playback.overtime);
                  }

                  if ("RVE".equals(key)) {
                     this.reportEvent(2, adState, playback.muted, playback.overtime);
                  }
                  if ("RVCC".equals(key)) {
                     this.reportEvent(3, adState, playback.muted, playback.overtime);
                  }

                  if ("RVR".equals(key)) {
                     this.reportEvent(4, adState, playback.muted, playback.overtime);
                  }

                  break;
               }
            }
            break;
         }
         case 8: {
            // A "CW_AVAILABLE" notice resumes downloads only while waitingForNetwork is set.
            // Otherwise a "CN_AVAILABLE" notice while waiting for a connection refreshes the list
            // at once.
            if (!this.waitingForNetwork || !"CW_AVAILABLE".equals(key)) {
               if (this.waitingForConnection && "CN_AVAILABLE".equals(key)) {
                  this.waitingForConnection = false;
                  this.sendRefreshDelayed(0L, "network coming");
               }
            } else {
               this.waitingForNetwork = false;
               this.downloadNext();
            }
            break;
         }
         case 9:
            // Event 9 resumes a download that was held back by the fallback config path.
            if (this.waitingForConfig) {
               this.waitingForConfig = false;
               this.downloadNext();
            }
            break;
      }
      return false;
   }

   @Override
   public final void fetch() {
   }

   @Override
   public final void startLoading() {
   }

   @Override
   public final void release() {
   }

   private void reportEvent(int event, DownloadAd adState, boolean muted, boolean overtime) {
      AdStats.reportVideo(this.context, CHANNEL, slotId, event, -1L, new AdStats.Param("logid", adState.logId), new AdStats.Param("ids", new long[]{adState.adId}), new AdStats.Param("mute", muted ? 1 : 0), new AdStats.Param("ot", overtime ? 1 : 0));
   }

   private void sendRefreshDelayed(long delay, String reason) {
      // The reason travels as the message object. Repeated sends are harmless because
      // handleMessage removes the other queued refreshes first.
      this.handler.sendMessageDelayed(this.handler.obtainMessage(MSG_REFRESH, reason), delay);
   }

   private void onAdReady(DownloadAd adState) {
      this.postToManager(3, new DownloadVideoAdapter(adState, slotId));
   }

   private boolean isNetworkSatisfied() {
      if (!ClassUtil.isNetworkConnected(this.context)) {
         return false;
      }
      // The config is reloaded on every call, so downloadNext and the download error path read
      // config.fallback fresh right after it. When the config demands connect evidence, only Wi-Fi
      // counts.
      this.config = ChannelConfig.loadFor(this.slotId);
      if (!this.config.needsConnectEvidence(CHANNEL)) {
         return true;
      } else {
         return ClassUtil.getNetworkType(this.context) == ConnectivityManager.TYPE_WIFI;
      }
   }

   private void downloadAd(final DownloadAd adToLoad) {
      if (adToLoad != null) {
         // Setting currentAd blocks downloadNext from starting a parallel download until a
         // callback clears it.
         currentAd = adToLoad;
         adToLoad.state = DownloadAd.State.DOWNLOADING;
         final long startTs = SystemClock.elapsedRealtime();
         AdFileCache.getInstance().prepare(adToLoad.cacheKey, new AdFileCache.DownloadCallback() {
            @Override
            public final void onProgress(int i) {
               // Progress is logged only at values divisible by 20.
               if (i % 20 == 0) {
                  AdLog.log("cache res downloading progress: " + i);
               }
            }

            @Override
            public final void onSuccess(String path, int length, boolean hasCacheContent) {
               // Clearing currentAd allows the next download, which is started later by a start
               // event or a readiness check.
               currentAd = null;
               downloadErrorRetryCount = 0;
               adToLoad.videoPath = path;
               adToLoad.state = DownloadAd.State.READY;
               onAdReady(adToLoad);
               long useMills = SystemClock.elapsedRealtime() - startTs;
               // The download timing and size are reported only when the callback says no cached
               // content was present.
               if (!hasCacheContent) {
                  try {
                     String json = new JSONStringer().object().key("key").value("vde").key("id").value(adToLoad.adId)
                           .key("logid").value(adToLoad.logId).key("tsi").value(useMills).key("len").value(length)
                           .key("ts").value(System.currentTimeMillis()).endObject().toString();
                     AdStats.reportJson(AdConfig.appContext, json);
                  } catch (JSONException e) {
                  }
               }
            }

            @Override
            public final void onError(Object error) {
               currentAd = null;
               // An entry with downloadRetries at 0 or below gets one retry, either at once or,
               // without a suitable network, after waiting for event 8 or 9.
               if (adToLoad.downloadRetries <= 0) {
                  adToLoad.downloadRetries++;
                  if (!isNetworkSatisfied()) {
                     if (config.fallback) {
                        StatsReporter.instance.register(9, VideoCacheAdLoader.this);
                        waitingForConfig = true;
                     } else {
                        StatsReporter.instance.register(8, VideoCacheAdLoader.this);
                        waitingForNetwork = true;
                     }
                  } else {
                     VideoCacheAdLoader.this.downloadAd(adToLoad);
                  }
               } else {
                  // A second failure marks the ad FAILED. The loader then moves on to the next
                  // pending ad, or, with none left and at most one ready, asks for a new list
                  // after 3 s.
                  failedCount++;
                  adToLoad.state = DownloadAd.State.FAILED;
                  if (pendingAds.size() <= 0) {
                     int readyAdCount = VideoAdManager.getInstance().countAds(slotId, CHANNEL);
                     if (readyAdCount <= 1) {
                        if (downloadErrorRetryCount < 10) {
                           VideoCacheAdLoader.this.sendRefreshDelayed(3000L, "onError, downloadErrorRetryCount :" + downloadErrorRetryCount + ",readyAdCount :" + readyAdCount);
                        }
                        downloadErrorRetryCount++;
                     }
                  } else {
                     downloadNext();
                  }
               }
               if ((error instanceof RuntimeException)) {
                  RuntimeException ex = (RuntimeException) error;
                  AdLog.log("cache download error: " + ex + "\n" + ex.getMessage());
               }
            }
         });
      }
   }

   private boolean downloadNext() {
      // This returns true when a download starts or when it waits for event 8. It returns false
      // when nothing is pending, when it waits on the fallback event 9, or when a download is
      // already running.
      if (pendingAds.size() <= 0) {
         return false;
      } else if (!isNetworkSatisfied()) {
         if (this.config.fallback) {
            StatsReporter.instance.register(9, this);
            this.waitingForConfig = true;
            return false;
         } else {
            StatsReporter.instance.register(8, this);
            this.waitingForNetwork = true;
         }
         return true;
      } else {
         if (this.currentAd != null) {
            return false;
         }
         // The ad is taken from the front, so ads download in batch order.
         DownloadAd adToLoad = this.pendingAds.remove(0);
         this.downloadAd(adToLoad);
         return true;
      }
   }

   /**
    * 检查当前video缓存的资源文件是否已经下载完成，并及时通知
    */

   private void checkReadyAds() {
      // This runs after each batch load. Ads whose files are already cached become ready at once,
      // and the rest are queued for download.
      if (cachedAds == null || cachedAds.size() <= 0) {
         return;
      }
      int readyCount = 0;
      // Iterating a synchronizedList requires holding its lock, otherwise a concurrent add or
      // clear could break the loop.
      synchronized (cachedAds) {
         for (DownloadAd state : cachedAds) {
            if (state.state == DownloadAd.State.PENDING) {
               String resPath = AdFileCache.getInstance().getCachedPath(state.cacheKey);
               if (!TextUtils.isEmpty(resPath)) {
                  state.videoPath = resPath;
                  state.state = DownloadAd.State.READY;
                  this.onAdReady(state);
                  readyCount++;
               } else {
                  this.pendingAds.add(state);
               }
            }
         }
      }
      // Downloading starts whenever three or fewer ads were ready from the cache, including when
      // none were.
      if (readyCount <= 3) {
         this.downloadNext();
      }
   }
}
