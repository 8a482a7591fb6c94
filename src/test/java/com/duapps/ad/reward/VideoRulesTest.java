package com.duapps.ad.reward;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.duapps.ad.AdError;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.video.AdResult;
import com.duapps.ad.video.DuVideoAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void channelConfigParsesForceAndConnectEvidence() {
        // Slot 1 has a config but no channels, slot 2's config is not JSON, and slot 3 is absent.
        DuAdNetwork.init(context, "{\"video\":{"
                + "\"1\":{\"config\":{\"download\":{\"force\":1,\"connectEvi\":\"wifi\"},\"facebook\":{\"connectEvi\":\"all\"}}},"
                + "\"2\":{\"config\":\"not json\"}}}");
        ChannelConfig config = ChannelConfig.loadFor(1);
        // A force of 1 marks a channel as forced, and connectEvi "wifi" asks for connect evidence
        // while "all" does not.
        assertFalse(config.fallback);
        assertTrue(config.isForced("download"));
        assertTrue(config.needsConnectEvidence("download"));
        assertFalse(config.isForced("facebook"));
        assertFalse(config.needsConnectEvidence("facebook"));
        assertFalse(config.isForced("admobv"));

        // An unparsable or missing config falls back to a forced download channel that needs
        // connect evidence.
        for (int sid : new int[] {2, 3}) {
            ChannelConfig fallback = ChannelConfig.loadFor(sid);
            assertTrue(fallback.fallback);
            assertTrue(fallback.isForced("download") && fallback.needsConnectEvidence("download"));
        }
    }

    @Test
    public void factoryKeepsKnownChannelsOnly() {
        // "admob" becomes "admobv", unknown names are dropped, and the order is kept.
        assertEquals(Arrays.asList("admobv", "download", "vungle"),
                ChannelFactory.filterChannels(Arrays.asList("admob", "bogus", "download", "vungle")));
        assertNull(ChannelFactory.createChannel(1, "bogus", context));
    }

    @Test
    public void dailyLimitCountsPullsOfTheLastDay() {
        DuAdNetwork.init(context, "{}");
        // The file and key names must match those AdLimitChecker reads.
        SharedPreferences prefs = context.getSharedPreferences("_toolbox_prefs", Context.MODE_PRIVATE);
        assertTrue(AdLimitChecker.isWithinLimit(context)); // no limit set
        // A limit of 2 with 2 pulls counted a second ago is reached, so the check fails.
        prefs.edit().putInt("impl_limit", 2).putInt("impl_limit_native_", 2)
                .putLong("impl_limit_native__pull_time", System.currentTimeMillis() - 1000).commit();
        assertFalse(AdLimitChecker.isWithinLimit(context));
        prefs.edit().putInt("impl_limit_native_", 1).commit();
        assertTrue(AdLimitChecker.isWithinLimit(context));
        // The same 2 pulls, but the last was 25 hours ago, fall outside the day and no longer
        // count.
        prefs.edit().putInt("impl_limit_native_", 2)
                .putLong("impl_limit_native__pull_time", System.currentTimeMillis() - 25 * 3600000L).commit();
        assertTrue(AdLimitChecker.isWithinLimit(context));
    }

    /**
     * An ad whose readiness is fixed, for tests that fill caches and channels by hand; show does
     * nothing.
     */
    private static VideoAd ad(String channel, boolean ready) {
        return new BaseVideoAd() {
            @Override
            public boolean isReady() {
                return ready;
            }

            @Override
            public void show(Context context, int slotId) {
            }

            @Override
            public boolean destroy() {
                return true;
            }

            @Override
            public String getChannelName() {
                return channel;
            }
        };
    }

    /**
     * Parks the handler's thread on the latch, so that later posts queue up behind it until the
     * latch opens.
     */
    private static void block(Handler handler, CountDownLatch latch) {
        handler.post(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    /**
     * The handler runs posts in order, so once this one runs every earlier post has run; gives up
     * after 10 seconds.
     */
    private static void drain(Handler handler) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        handler.post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void slotsLoadingTogetherEachStartAndBecomePlayable() throws Exception {
        DuAdNetwork.init(context, "{\"video\":{\"31\":{\"channels\":[\"facebook\"],\"facebook\":\"\"},"
                + "\"32\":{\"channels\":[\"facebook\"],\"facebook\":\"\"}}}");
        VideoAdManager manager = VideoAdManager.getInstance();
        List<Integer> started = Collections.synchronizedList(new ArrayList<>());
        List<String> playable = new ArrayList<>();
        VideoAdImpl[] ads = new VideoAdImpl[2];
        for (int i = 0; i < 2; i++) {
            int sid = 31 + i;
            ads[i] = new VideoAdImpl(context, sid);
            ads[i].setListener(new DuVideoAdListener() {
                public void onAdPlayable() {
                    playable.add("playable:" + sid);
                }

                public void onAdStart() {
                }

                public void onAdEnd(AdResult result) {
                }

                public void onAdError(AdError error) {
                }
            });
            // the slot's channel: a load started by the manager's worker brings one ad
            manager.channels.put(VideoAdManager.channelKey(sid, "facebook"), new AdChannel<VideoAd>(context, sid, "facebook") {
                {
                    loaded = true;
                }

                public void startLoading() {
                    started.add(slotId);
                    // Hands a ready ad to the manager's thread, as a finished load would.
                    postToManager(3, ad("facebook", true));
                }

                public void prepare(Context context, ChannelConfig config) {
                }

                public void fetch() {
                }

                public void release() {
                }
            });
        }
        CountDownLatch worker = new CountDownLatch(1);
        CountDownLatch managerThread = new CountDownLatch(1);
        // Both threads are held so that all three loads queue up before any of them runs.
        block(manager.workerHandler, worker);
        block(manager.managerHandler, managerThread);
        ads[0].load();
        // A second load of slot 31 while the first is still queued; only one start is expected for
        // it.
        ads[0].load();
        ads[1].load();
        worker.countDown();
        drain(manager.workerHandler);
        // One start per slot, in the order the slots were loaded.
        assertEquals(Arrays.asList(31, 32), started);

        managerThread.countDown();
        drain(manager.managerHandler);
        drain(manager.managerHandler); // the has-ad messages that the new ads posted
        // The listener's callbacks come on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("playable:31", "playable:32"), playable);
    }

    @Test
    public void cacheHandsOutInChannelOrderAndClearsStaleAds() {
        VideoAdCache cache = new VideoAdCache(1, new Handler(Looper.getMainLooper()));
        VideoAd first = ad("facebook", true);
        VideoAd stale = ad("admobv", false);
        VideoAd ready = ad("admobv", true);
        cache.channelAds.put("admobv", new LinkedList<>(Arrays.asList(stale, ready)));
        cache.channelAds.put("facebook", new LinkedList<>(Arrays.asList(first)));
        // Set by hand to match the three queued ads, since the queues were filled directly.
        cache.totalCount = 3;

        // Facebook comes first in the given order, so its ad is handed out although admobv's queue
        // was filled first.
        assertSame(first, cache.pollAd(Arrays.asList("facebook", "admobv")));
        // Drops the stale head; false here while a ready ad is still queued, true below once the
        // queue is empty.
        assertFalse(cache.clearInvalidAds("admobv"));
        assertSame(ready, cache.pollAd(Arrays.asList("facebook", "admobv")));
        assertTrue(cache.clearInvalidAds("admobv"));
        // Three ads counted out: two handed out and one stale ad cleared.
        assertEquals(0, cache.totalCount);
        assertNull(cache.pollAd(Arrays.asList("facebook", "admobv")));
    }
}
