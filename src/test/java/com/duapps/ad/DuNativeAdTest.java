package com.duapps.ad;

import static com.duapps.ad.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.mobula.reportsdk.e;
import com.duapps.ad.admob.AdmobInterstitialLoader;
import com.duapps.ad.banner.AdmobBannerAdapter;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.entity.strategy.ChannelCallBack;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.mopub.load.MopubDataSource;
import com.duapps.ad.mopub.model.MPData;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Robolectric instruments these packages too, so shadows reach classes in them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.duapps.ad.admob", "com.duapps.ad.mopub.model"})
public class DuNativeAdTest {
    // %1$s takes the server base, so impression and click URLs hit TestServer and can be counted.
    private static final String AD = "{\"title\":\"Title\",\"body\":\"Body\",\"callToAction\":\"Go\","
            + "\"impressionUrls\":[\"%1$s/imp1\",\"%1$s/imp2\"],\"clickUrl\":\"%1$s/click\"}";

    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();
    private TestServer server;

    private final DuAdListener listener = new DuAdListener() {
        @Override
        public void onAdLoaded(DuNativeAd ad) {
            events.add("loaded:" + ad.getDuAdData().getSourceType());
        }

        @Override
        public void onError(DuNativeAd ad, AdError error) {
            events.add("error:" + error.getErrorCode());
        }

        @Override
        public void onClick(DuNativeAd ad) {
            events.add("click");
        }
    };

    private final DuAdDataCallBack dataCallback = new DuAdDataCallBack() {
        @Override
        public void onAdDisplayed() {
            events.add("displayed");
        }

        @Override
        public void onAdDismissed() {
            events.add("dismissed");
        }

        @Override
        public void onAdClick() {
            events.add("adClick");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        for (String unit : new String[] {"u1", "u2"}) {
            // Keyed with the query, as TestServer counts by path and query.
            server.answers.put("/mopub?id=" + unit, String.format(AD, server.base).getBytes());
        }
        for (String path : new String[] {"/imp1", "/imp2", "/click"}) {
            server.answers.put(path, "ok".getBytes());
        }
        e.reports.clear();
        // Placements by id: 4 and 5 list the same ids in opposite channel order. 6 has channels
        // but no ids. 7 and 9 have an empty id. 10 asks for an id the server answers with 404. 8
        // has two interstitial ids.
        DuAdNetwork.init(context, "{\"mopubUrl\":\"" + server.base + "/mopub\",\"native\":{"
                + "\"1\":{\"channels\":[\"admobis\"],\"admobis\":[\"is-1\"]},"
                + "\"2\":{\"channels\":[\"admobb\"],\"admobb\":[\"b-1\"]},"
                + "\"3\":{\"channels\":[\"mopub\"],\"mopub\":[\"u1\",\"u2\"]},"
                + "\"4\":{\"channels\":[\"mopub\",\"admobis\"],\"mopub\":[\"u1\"],\"admobis\":[\"is-1\"]},"
                + "\"5\":{\"channels\":[\"admobis\",\"mopub\"],\"mopub\":[\"u1\"],\"admobis\":[\"is-1\"]},"
                + "\"6\":{\"channels\":[\"admobis\",\"mopub\"]},"
                + "\"7\":{\"channels\":[\"admobis\"],\"admobis\":[\"\"]},"
                + "\"8\":{\"channels\":[\"admobis\"],\"admobis\":[\"is-1\",\"is-2\"]},"
                + "\"9\":{\"channels\":[\"admobb\"],\"admobb\":[\"\"]},"
                + "\"10\":{\"channels\":[\"mopub\"],\"mopub\":[\"none\"]}}}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private DuNativeAd load(int sid) {
        DuNativeAd ad = new DuNativeAd(context, sid);
        ad.setMobulaAdListener(listener);
        ad.load();
        // Returns as soon as any event has been recorded.
        waitFor(() -> !events.isEmpty());
        return ad;
    }

    private boolean reported(String text) {
        return e.reports.stream().anyMatch(r -> r.content.contains(text));
    }

    @Test
    public void admobInterstitialShowsAndReports() {
        NativeAd data = load(1).getDuAdData();
        assertEquals("[loaded:admobis]", events.toString());

        data.setMobulaAdListener(dataCallback);
        data.registerViewForInteraction(new View(context));
        ((InterstitialAd) data.getRealData()).click();
        // The listener events arrive through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded:admobis, displayed, dismissed, adClick]", events.toString());
        assertTrue(reported("\"key\":\"show\"") && reported("\"key\":\"close\"") && reported("\"key\":\"click\""));
        // A click also broadcasts "<channel>_click".
        assertEquals("admobis_click", shadowOf(context).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void staleAdsAreNotHandedOut() throws Exception {
        DuNativeAd ad = new DuNativeAd(context, 1);
        ad.fill();
        waitFor(() -> ad.getTotal() == 1);
        MPData fresh = new MPData("u1", new JSONObject("{\"title\":\"T\"}"));
        assertTrue(fresh.isValid());
        assertTrue(!new MPData("u1", new JSONObject("{\"body\":\"B\"}")).isValid());

        // 61 minutes later, neither the cached ad nor the fresh MPData counts as valid.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + Duration.ofMinutes(61).toMillis());
        assertNull(ad.getCacheAd());
        assertTrue(!fresh.isValid());
    }

    @Test
    public void admobBannerShowsInTheRegisteredView() {
        NativeAd data = load(2).getDuAdData();
        assertEquals("[loaded:admobb]", events.toString());

        FrameLayout container = new FrameLayout(context);
        data.setMobulaAdListener(dataCallback);
        data.registerViewForInteraction(container);
        // The banner view itself goes into the registered container, and unregisterView takes it
        // out again.
        assertSame(data.getRealData(), container.getChildAt(0));
        ((AdView) data.getRealData()).click();
        shadowOf(Looper.getMainLooper()).idle();
        data.unregisterView();
        // For a banner, adClick comes before dismissed, the reverse of the interstitial.
        assertEquals("[loaded:admobb, displayed, adClick, dismissed]", events.toString());
        assertEquals(0, container.getChildCount());
        assertEquals("admobb_click", shadowOf(context).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void mopubAdReportsImpressionsAndClicks() {
        NativeAd data = load(3).getDuAdData();
        assertEquals("[loaded:mopub]", events.toString());
        assertEquals("Title", data.getAdTitle());

        FrameLayout card = new FrameLayout(context);
        View button = new View(context);
        card.addView(button);
        data.registerViewForInteraction(card);
        // Registering fires both impression URLs once. Clicking a child of the card fires the
        // click URL, and registering again fires the impressions again.
        waitFor(() -> server.hits("/imp1") == 1 && server.hits("/imp2") == 1);
        button.performClick();
        waitFor(() -> server.hits("/click") == 1);
        assertEquals("[loaded:mopub, click]", events.toString());
        assertEquals(1, server.hits("/imp1"));
        data.unregisterView();
        data.registerViewForInteraction(card);
        waitFor(() -> server.hits("/imp1") == 2);
        assertTrue(reported("{\"key\":\"show\",\"channel\":\"mopub\",\"unit\":\"u1\",\"title\":\"Title\""));
        assertTrue(reported("{\"key\":\"click\",\"channel\":\"mopub\",\"unit\":\"u1\",\"title\":\"Title\""));
    }

    @Test
    public void channelOrderDecidesAndFailuresAnswerError() {
        load(4);
        load(5);
        load(6);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        load(4);
        // 4 tries mopub first and 5 tries admobis first; 6 has no ids and fails, and 4 fails again
        // without network.
        assertEquals("[loaded:mopub, loaded:admobis, error:1001, error:1000]", events.toString());
    }

    @Test
    public void refreshTopsUpToTheCacheSizeRotatingIds() {
        // Cache size 2 with two ids: the first fill fetches one from each. A fill at full size
        // fetches nothing, and taking an ad tops up again from u1.
        DuNativeAd ad = new DuNativeAd(context, 3, 2);
        ad.fill();
        waitFor(() -> ad.getTotal() == 2);
        ad.fill();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.hits("/mopub?id=u1"));
        assertEquals(1, server.hits("/mopub?id=u2"));

        ad.getCacheAd();
        waitFor(() -> ad.getTotal() == 2);
        assertEquals(2, server.hits("/mopub?id=u1"));

        // each cached interstitial keeps the ad it loaded
        DuNativeAd interstitials = new DuNativeAd(context, 8, 2);
        interstitials.fill();
        waitFor(() -> interstitials.getTotal() == 2);
        InterstitialAd first = (InterstitialAd) interstitials.getCacheAd().getRealData();
        InterstitialAd second = (InterstitialAd) interstitials.getCacheAd().getRealData();
        assertNotSame(first, second);
        assertTrue(first.isLoaded() && second.isLoaded());
    }

    @Test
    public void failedLoadsAndTimeoutsReachTheChannelCallback() {
        // The callbacks below report position 0 whatever the last argument is; the reported
        // position comes from mAdPosition.
        AdmobInterstitialLoader admob = new AdmobInterstitialLoader(context, 7, 5000, 1);
        admob.channelCallback = recorder;
        admob.refresh();
        AdmobBannerAdapter banner = new AdmobBannerAdapter(context, 9, 5000, 0);
        banner.channelCallback = recorder;
        banner.refresh();
        MopubDataSource missing = new MopubDataSource(context, 10, 5000, 1);
        missing.channelCallback = recorder;
        missing.refresh();
        waitFor(() -> events.size() == 3);
        // The three loaders run independently, so their order is not fixed.
        assertTrue(events.containsAll(List.of("error:admobis@0", "error:admobb@0", "error:mopub@0")));

        // Holds the mopub answer open so the 5000 ms timeout can pass on the main looper's clock.
        server.hold = new CountDownLatch(1);
        MopubDataSource mopub = new MopubDataSource(context, 3, 5000, 1);
        mopub.channelCallback = recorder;
        mopub.mAdPosition = 2;
        mopub.refresh();
        waitFor(() -> server.hits("/mopub?id=u1") == 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // a failed load's timeout is dropped: only the held request times out
        assertEquals(List.of("timeout:mopub@2"), events.subList(3, events.size()));
    }

    private final ChannelCallBack recorder = new ChannelCallBack() {
        @Override
        public void loadAdTimeout(String channel, int position) {
            events.add("timeout:" + channel + "@" + position);
        }

        @Override
        public void loadAdSuccess(String channel, int position) {
            events.add("success:" + channel + "@" + position);
        }

        @Override
        public void loadAdError(String channel, int position) {
            events.add("error:" + channel + "@" + position);
        }
    };
}
