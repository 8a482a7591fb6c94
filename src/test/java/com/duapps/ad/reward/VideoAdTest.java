package com.duapps.ad.reward;

import static com.duapps.ad.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.duapps.ad.AdError;
import com.duapps.ad.TestServer;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.video.AdResult;
import com.duapps.ad.video.DuVideoAdListener;
import com.duapps.ad.video.VideoFullScreenActivity;
import com.vungle.publisher.VunglePub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Each callback appends one entry, so tests can assert on the exact order of events.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private TestServer server;

    private final DuVideoAdListener listener = new DuVideoAdListener() {
        @Override
        public void onAdStart() {
            events.add("start");
        }

        @Override
        public void onAdError(AdError error) {
            // Recorded as "error:<code>", for example "error:1001" when a slot's server serves no
            // ads.
            events.add("error:" + error.getErrorCode());
        }

        @Override
        public void onAdEnd(AdResult result) {
            // Recorded as "end:true" or "end:false" by the reward; "clicked" is added after it
            // only when the result says so.
            events.add("end:" + result.rewarded);
            if (result.clicked) {
                events.add("clicked");
            }
        }

        @Override
        public void onAdPlayable() {
            events.add("playable");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // Slot 11 gets two ads, each pointing at a 60000-byte video on the test server; slot 12
        // gets an empty ad list.
        server.answers.put("/videos?sid=11", ("{\"ads\":[{\"id\":1,\"logid\":\"L1\",\"title\":\"One\",\"videoUrl\":\""
                + server.base + "/v1.mp4\"},{\"id\":2,\"logid\":\"L2\",\"videoUrl\":\"" + server.base + "/v2.mp4\"}]}").getBytes());
        server.answers.put("/v1.mp4", new byte[60000]);
        server.answers.put("/v2.mp4", new byte[60000]);
        server.answers.put("/videos?sid=12", "{\"ads\":[]}".getBytes());
        // Slot 14 names only an unknown channel yet has an admobv id, and slot 16 has an empty
        // unity id; tests below expect both to play. Slots 22 and 23 list no channels, and 24 is a
        // second vungle slot.
        DuAdNetwork.init(context, "{\"videoUrl\":\"" + server.base + "/videos\",\"unityGameId\":\"game\","
                + "\"vungleAppId\":\"app\",\"ironSourceAppKey\":\"key\",\"video\":{"
                + "\"11\":{\"channels\":[\"download\"],\"config\":{\"download\":{\"force\":0,\"connectEvi\":\"all\"}}},"
                + "\"12\":{\"channels\":[\"download\"],\"config\":{\"download\":{\"connectEvi\":\"all\"}}},"
                + "\"13\":{\"channels\":[\"admobv\"],\"admobv\":\"pid-13\"},"
                + "\"14\":{\"channels\":[\"bogus\"],\"admobv\":\"pid-14\"},"
                + "\"15\":{\"channels\":[\"facebook\"],\"facebook\":\"fb-15\"},"
                + "\"16\":{\"channels\":[\"unity\"],\"unity\":\"\"},"
                + "\"17\":{\"channels\":[\"vungle\"],\"vungle\":\"vg-17\"},"
                + "\"18\":{\"channels\":[\"intowow\"],\"intowow\":\"iw-18\"},"
                + "\"19\":{\"channels\":[\"ironsource\"],\"ironsource\":\"is-19\"},"
                + "\"20\":{\"channels\":[\"applovinvideo\"],\"applovinvideo\":\"zone-20\"},"
                + "\"21\":{\"channels\":[\"facebook\",\"admobv\"],\"facebook\":\"fb-21\",\"admobv\":\"pid-21\"},"
                + "\"22\":{\"config\":\"not json\"},"
                + "\"23\":{\"config\":{\"download\":{\"force\":1,\"connectEvi\":\"wifi\"}}},"
                + "\"24\":{\"channels\":[\"vungle\"],\"vungle\":\"vg-24\"}}}");
        // The manager is one shared instance, so its context is set again for every test.
        VideoAdManager.getInstance().context = context;
        // Clicks reported by channel, apart from the "clicked" entry that comes from the
        // listener's AdResult.
        AdConfig.clickListener = (sid, channel) -> events.add("click:" + channel);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The listener is attached before load so that no callback of this load is missed.
     */
    private VideoAdImpl start(int sid) {
        VideoAdImpl ad = new VideoAdImpl(context, sid);
        ad.addListener(listener);
        ad.load();
        return ad;
    }

    /**
     * Peeks at the head of the channel's queue without taking it; a channel with no queue throws
     * NullPointerException.
     */
    private static VideoAd cached(int sid, String channel) {
        return VideoAdManager.getInstance().getCache(sid).channelAds.get(channel).peek();
    }

    /**
     * Reads a field declared on the runtime class itself; inherited fields are not found.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private interface Click {
        void on(VideoAd ad) throws Exception;
    }

    /** Waits for the sid's ad, plays it through and clicks it while it plays (the SDK's own screen takes the click). */
    private void playsThrough(VideoAdImpl ad, int sid, String channel, Click click) throws Exception {
        waitFor(() -> events.contains("playable"));
        assertTrue(ad.isAdPlayable());
        // Taken before playAd, which hands the ad out of the cache, so the click reaches the ad
        // being shown.
        VideoAd shown = cached(sid, channel);
        ad.playAd(context);
        if (click != null) {
            click.on(shown);
        }
        // With a click, the reward alone is not enough: the channel's click must also have been
        // recorded.
        waitFor(() -> events.contains("end:true") && (click == null || events.contains("click:" + channel)));
        assertEquals("playable", events.get(0));
        assertTrue(events.indexOf("start") < events.indexOf("end:true"));
        assertTrue(click == null || events.contains("clicked"));
    }

    /** The ad plays again once the SDK has its next one ready. */
    private void playsAgain(VideoAdImpl ad) {
        waitFor(ad::isAdPlayable);
        ad.playAd(context);
        // True only once a second "end:true" has been recorded after the first.
        waitFor(() -> events.lastIndexOf("end:true") > events.indexOf("end:true"));
    }

    private ActivityController<VideoFullScreenActivity> playDownloaded(VideoAdImpl ad) {
        ad.playAd(context);
        // Robolectric records the started activity instead of launching it, so the player is built
        // here from that intent.
        Intent intent = shadowOf(context).getNextStartedActivity();
        ActivityController<VideoFullScreenActivity> player = Robolectric.buildActivity(VideoFullScreenActivity.class, intent).setup();
        ViewGroup root = (ViewGroup) player.get().findViewById(android.R.id.content);
        // Assumes the player's layout: a container whose child 0 is the VideoView and child 1 the
        // click target.
        ShadowVideoView video = shadowOf((VideoView) ((ViewGroup) root.getChildAt(0)).getChildAt(0));
        // Robolectric's VideoView never prepares on its own; without this the video never starts.
        video.getOnPreparedListener().onPrepared(null);
        return player;
    }

    @Test
    public void downloadChannelPlaysTheServedVideo() throws Exception {
        VideoAdImpl ad = start(11);
        waitFor(() -> events.contains("playable"));
        assertTrue(ad.isAdPlayable());
        ActivityController<VideoFullScreenActivity> player = playDownloaded(ad);
        ViewGroup root = (ViewGroup) ((ViewGroup) player.get().findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(1).performClick();
        shadowOf((VideoView) root.getChildAt(0)).getOnCompletionListener().onCompletion(null);
        player.pause().stop().destroy();
        waitFor(() -> events.contains("end:true"));
        // The click is recorded before "end:true", since the end comes only after completion and
        // closing.
        assertEquals("[playable, start, click:download, end:true]", events.subList(0, 4).toString());

        // the second video is fetched once the first starts; closed early, it is not rewarded
        waitFor(() -> events.lastIndexOf("playable") > 0 && ad.isAdPlayable());
        // Closed without a completion call, so this play gives "end:false".
        playDownloaded(ad).pause().stop().destroy();
        waitFor(() -> events.contains("end:false"));
        // Each video is downloaded exactly once, even though the first was played before the
        // second was fetched.
        assertEquals(1, server.hits("/v1.mp4"));
        assertEquals(1, server.hits("/v2.mp4"));
    }

    @Test
    public void serverWithNoAdsAnswersErrorAfterItsRetries() throws Exception {
        start(12);
        // Each round moves the main looper 21 seconds ahead and gives the server thread 30 ms; at
        // most 100 rounds.
        for (int i = 0; i < 100 && !events.contains("error:1001"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
            Thread.sleep(30);
        }
        assertEquals("[error:1001]", events.toString());
        // Seven requests in all before the error is reported.
        assertEquals(7, server.hits("/videos?sid=12"));
    }

    @Test
    public void admobChannelAndTheFallback() throws Exception {
        Click click = shown -> ((com.google.android.gms.ads.reward.RewardedVideoAd) field(shown, "rewardedVideoAd")).click();
        playsThrough(start(13), 13, "admobv", click);
        events.clear();
        // The unknown channel is dropped, and the slot still plays through its admobv id.
        playsThrough(start(14), 14, "admobv", null);
    }

    @Test
    public void facebookChannel() throws Exception {
        playsThrough(start(15), 15, "facebook", shown -> ((com.facebook.ads.RewardedVideoAd) field(shown, "rewardedAd")).click());
    }

    @Test
    public void unityChannel() throws Exception {
        VideoAdImpl ad = start(16);
        playsThrough(ad, 16, "unity", null);
        // Slot 16 plays even with an empty unity id, and again once the next ad is ready.
        playsAgain(ad);
    }

    @Test
    public void vungleChannel() throws Exception {
        // Armed before loading so that the ad shown next reports a click.
        VunglePub.getInstance().clickNextAd();
        VideoAdImpl ad = start(17);
        playsThrough(ad, 17, "vungle", null);
        assertTrue(events.contains("click:vungle"));
        playsAgain(ad);

        // a slot whose loader starts after the SDK's init has succeeded loads too
        events.clear();
        start(24);
        waitFor(() -> events.contains("playable"));
    }

    @Test
    public void intowowChannel() throws Exception {
        playsThrough(start(18), 18, "intowow", shown -> ((com.intowow.sdk.RewardedVideoAd) field(shown, "rewardedVideoAd")).click());
    }

    @Test
    public void ironSourceStartsWithTheFirstActivity() throws Exception {
        VideoAdImpl ad = start(19);
        // The ironsource ad becomes playable only after an Activity has been created.
        Robolectric.buildActivity(Activity.class).setup();
        playsThrough(ad, 19, "ironsource", shown -> com.ironsource.b.k.click("is-19"));
    }

    @Test
    public void applovinChannel() throws Exception {
        VideoAdImpl ad = start(20);
        waitFor(() -> events.contains("playable"));
        // Read before playAd, which takes the ad out of the cache.
        com.applovin.adview.d shown = (com.applovin.adview.d) field(cached(20, "applovinvideo"), "ad");
        ad.playAd(context);
        shown.click(); // AppLovin's screen takes clicks from the show on
        waitFor(() -> events.contains("end:true") && events.contains("click:applovinvideo"));
        assertTrue(events.indexOf("start") < events.indexOf("end:true"));
    }

    @Test
    public void firstChannelInOrderPlaysAndStaleAdsAreDropped() throws Exception {
        VideoAdImpl ad = start(21);
        VideoAdManager manager = VideoAdManager.getInstance();
        // Both channels hold an ad before playing, so only the channel order decides which one
        // plays.
        waitFor(() -> manager.countAds(21, "facebook") == 1 && manager.countAds(21, "admobv") == 1);
        ad.playAd(context);
        waitFor(() -> events.contains("end:true"));
        // Facebook, listed first for slot 21, is the one handed out.
        assertEquals(0, manager.countAds(21, "facebook"));

        waitFor(() -> events.lastIndexOf("playable") > events.indexOf("end:true"));
        ((com.google.android.gms.ads.reward.RewardedVideoAd) field(cached(21, "admobv"), "rewardedVideoAd")).destroy(context);
        assertFalse(ad.isAdPlayable());
        assertEquals(0, manager.countAds(21, "admobv"));
    }
}
