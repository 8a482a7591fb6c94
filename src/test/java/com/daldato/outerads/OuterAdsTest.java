package com.daldato.outerads;

import static com.duapps.ad.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.ViewGroup;

import com.alvarex.iplclient.basic.IPLLib;
import com.baidu.mobula.reportsdk.e;
import com.daldato.outerads.ad.exit.ExitAdController;
import com.daldato.outerads.ad.fullscreen.FullScreenADCardController;
import com.daldato.outerads.ad.fullscreen.FullScreenAdController;
import com.daldato.outerads.ad.interstitial.InterstitialAdActivity;
import com.daldato.outerads.ad.interstitial.InterstitialAdController;
import com.daldato.outerads.ad.popup.PopupAdActivity;
import com.daldato.outerads.ad.popup.PopupAdController;
import com.daldato.outerads.ad.splash.ISplashCallback;
import com.daldato.outerads.ad.splash.SplashScreenAdController;
import com.daldato.outerads.ad.view.BaseCardView;
import com.duapps.ad.base.DuAdNetwork;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.reward.ActivityTracker;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Each outer ad kind is driven through its gates in turn: local switch, pipe switch, install
 * protection time, daily limit, then screen and network.
 */
@RunWith(RobolectricTestRunner.class)
public class OuterAdsTest {
    /**
     * One day in milliseconds. A begin time of now - DAY - 1000 lies just over a day back, so that
     * day's count no longer holds.
     */
    private static final long DAY = 86400000L;

    private final Application context = RuntimeEnvironment.getApplication();
    private final List<String> answers = new ArrayList<>();
    /**
     * Taken once so installedNow() and day() use the same instant.
     */
    private final long now = System.currentTimeMillis();

    private final ISplashCallback splashCallback = new ISplashCallback() {
        @Override
        public void onReady() {
            answers.add("ready");
        }

        @Override
        public void callback(int state) {
            answers.add(String.valueOf(state));
        }
    };

    @Before
    public void setUp() throws Exception {
        // The controllers are singletons. Clearing "instance" gives each test a new one, with no
        // cache or state left from an earlier test.
        for (Class<?> c : new Class<?>[] {ExitAdController.class, FullScreenAdController.class, FullScreenADCardController.class,
                InterstitialAdController.class, PopupAdController.class, SplashScreenAdController.class}) {
            field(c, "instance").set(null, null);
        }
        // Every placement uses id 1, the only native id in the config below, so all of them load
        // from "admobis".
        Constant.EXIT_PID = Constant.FULL_SCREEN_SID = Constant.INTERSTITIAL_SID = Constant.POPUP_SID = Constant.SPLASH_SID = 1;
        DuAdNetwork.init(context, "{\"native\":{\"1\":{\"channels\":[\"admobis\"],\"admobis\":[\"is-1\"]}},"
                + "\"outerads\":{\"organic\":{},\"nonorganic\":{}}}");
        IPLLib.init(context, new IPLLib.Config());
        // Keeps an activity from an earlier test from staying tracked.
        ActivityTracker.getInstance().activityRef = null;
        // Reports would otherwise carry over between tests.
        e.reports.clear();
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** A data-pipe setting: the splash ones in "outerads", the others for organic and non-organic users alike. */
    private static void pipe(String key, Object value) throws Exception {
        JSONObject outerads = DuAdNetwork.getConfig().getJSONObject("outerads");
        if (key.startsWith("splash")) {
            outerads.put(key, value);
        } else {
            outerads.getJSONObject("organic").put(key, value);
            outerads.getJSONObject("nonorganic").put(key, value);
        }
    }

    private void localSwitch(String name, boolean on) {
        context.getSharedPreferences("outer_ad_limit", Context.MODE_PRIVATE).edit().putBoolean(name + "_switch", on).commit();
    }

    /** The day's show count of an ad and the begin time of its day. */
    private void day(String name, int count, long begin) {
        context.getSharedPreferences("outer_ad_limit", Context.MODE_PRIVATE).edit()
                .putInt(name + "_show_counts", count).putLong(name + "_begin_time", begin).commit();
    }

    /**
     * With install time at now, the app is inside the protection time until the matching
     * ...ProTime is set to 0.
     */
    private void installedNow() {
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).firstInstallTime = now;
    }

    private void noNetwork() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private void screenOff() {
        shadowOf((PowerManager) context.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
    }

    /**
     * Runs only tasks that are already due. Delayed posts need idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reasons reported, with the scene when there is one. */
    private static List<String> reasons() throws Exception {
        List<String> reasons = new ArrayList<>();
        // Iterates over a copy, so reports added meanwhile do not disturb the loop. Only
        // "outer_ad" entries count.
        for (e.Report report : new ArrayList<>(e.reports)) {
            if ("outer_ad".equals(report.stype)) {
                JSONObject record = new JSONObject(report.content);
                reasons.add(record.getString("value") + (record.has("scene") ? "@" + record.getString("scene") : ""));
            }
        }
        return reasons;
    }

    private NativeAd exitAd() {
        ExitAdController exit = ExitAdController.getInstance();
        exit.init(context);
        exit.fill();
        idle();
        return exit.getCache();
    }

    @Test
    public void exitPreCachesAndHandsTheAdOut() {
        assertEquals("admobis", exitAd().getSourceType());
    }

    @Test
    public void exitFillsNothingWhenOffProtectedOrAtItsLimit() throws Exception {
        localSwitch("ex", false);
        assertNull(exitAd());
        localSwitch("ex", true);
        pipe("exitSwitch", false);
        assertNull(exitAd());
        pipe("exitSwitch", true);
        installedNow();
        assertNull(exitAd());
        pipe("exitProTime", 0);
        // Three shows begun now keep exit from filling.
        day("ex", 3, now);
        assertNull(exitAd());
        day("ex", 3, now - DAY - 1000);
        assertEquals("admobis", exitAd().getSourceType());
        // The old count reads as 0 once its day has passed.
        assertEquals(0, ADLimitConfigMgr.getEXShowCounts(context));
    }

    /** Runs a full-screen request through the controller's worker thread. */
    private List<String> fullScreenRun() throws Exception {
        e.reports.clear();
        FullScreenAdController controller = FullScreenAdController.getInstance();
        controller.loadFullScreenAd(context);
        // The controller posts its work to its own looper, so idling only the main looper would
        // not run it.
        shadowOf(((Handler) field(FullScreenAdController.class, "workHandler").get(controller)).getLooper()).idle();
        return reasons();
    }

    @Test
    public void fullScreenShowsALoadedCardInTheWindowAndCountsIt() throws Exception {
        fullScreenRun();
        // The show follows the load, so the main looper is run until the count reaches 1.
        waitFor(() -> ADLimitConfigMgr.getFSShowCounts(context) == 1);
        assertEquals("[200]", reasons().toString());
        ShadowWindowManagerImpl windows = Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE));
        ViewGroup window = (ViewGroup) windows.getViews().get(0);
        assertTrue(window.getBackground() != null);
        assertTrue(window.getChildAt(0) instanceof BaseCardView);
        // Child 1 closes the card. The click must remove the window and leave a last show time
        // behind.
        window.getChildAt(1).performClick();
        assertTrue(windows.getViews().isEmpty());
        assertTrue(ADLimitConfigMgr.getFSLastShowTime(context) > 0);
    }

    @Test
    public void fullScreenSkipsReportTheirReason() throws Exception {
        // A local switch turned off reports nothing, unlike the other gates.
        localSwitch("fs", false);
        assertEquals("[]", fullScreenRun().toString());
        localSwitch("fs", true);
        pipe("fullScreenSwitch", false);
        assertEquals("[fsasf1]", fullScreenRun().toString());
        pipe("fullScreenSwitch", true);
        installedNow();
        assertEquals("[fsasf2]", fullScreenRun().toString());
        pipe("fullScreenProTime", 0);
        day("fs", 3, now);
        assertEquals("[fsasf3]", fullScreenRun().toString());
        day("fs", 3, now - DAY - 1000);
        screenOff();
        // A refusal still leaves the count at 0, although the day has rolled over.
        assertEquals("[fsasf5]", fullScreenRun().toString());
        assertEquals(0, ADLimitConfigMgr.getFSShowCounts(context));
        noNetwork();
        // With the screen still off and no network, fsasf4 is reported, so the network is checked
        // first.
        assertEquals("[fsasf4]", fullScreenRun().toString());
    }

    @Test
    public void interstitialStartsItsActivityWhichShowsAndCounts() {
        InterstitialAdController controller = InterstitialAdController.getInstance(context);
        controller.init();
        controller.loadAd(() -> answers.add("loaded"));
        idle();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // true means the activity was started from the host. The count rises only when that
        // activity is set up, not when the intent is sent.
        assertTrue(controller.notifyInterstitialAd(host));
        assertEquals("[loaded]", answers.toString());
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(InterstitialAdActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(InterstitialAdActivity.class, started).setup();
        assertEquals(1, ADLimitConfigMgr.getISShowCounts(context));
    }

    private boolean interstitialShown(Activity host) {
        InterstitialAdController controller = InterstitialAdController.getInstance(context);
        controller.init();
        controller.loadAd(null);
        idle();
        return controller.notifyInterstitialAd(host);
    }

    @Test
    public void interstitialRefusalsAnswerFalseAndReportTheirReason() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        pipe("interstitialAdSwitch", false);
        assertFalse(interstitialShown(host));
        pipe("interstitialAdSwitch", true);
        installedNow();
        assertFalse(interstitialShown(host));
        pipe("interstitialAdProTime", 0);
        day("is", 3, now);
        assertFalse(interstitialShown(host));
        day("is", 3, now - DAY - 1000);
        assertTrue(interstitialShown(host));
        assertEquals(0, ADLimitConfigMgr.getISShowCounts(context));
        // Loaded while the network is up, then asked without it. The next call loads with no
        // network, so these two refusals differ.
        InterstitialAdController.getInstance(context).loadAd(null);
        idle();
        noNetwork();
        assertFalse(InterstitialAdController.getInstance(context).notifyInterstitialAd(host));
        assertFalse(interstitialShown(host));
        // Reasons come in the order of the refusals above.
        assertEquals("[iasf4, iasf5, iasf3, iasf2, iasf1]", reasons().toString());
    }

    @Test
    public void popupStartsItsActivityAfterTheDelayUnlessCancelled() throws Exception {
        // An activity is set up first. In the next test, s4 passes every limit without one and is
        // still refused.
        Robolectric.buildActivity(Activity.class).setup();
        PopupAdController popup = PopupAdController.getInstance(context);
        popup.init();
        // Asks for a 1000 ms delay: nothing starts until the main looper's clock moves one second.
        popup.loadAd("home", 1000);
        idle();
        assertNull(shadowOf(context).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(PopupAdActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(PopupAdActivity.class, started).setup();
        assertEquals(1, ADLimitConfigMgr.getPopShowCounts(context));

        popup.loadAd("home", 1000);
        idle();
        // Cancelling inside the delay stops the start and reports, with the scene passed to
        // loadAd.
        popup.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(context).getNextStartedActivity());
        assertEquals("[pasf6@home]", reasons().toString());
    }

    @Test
    public void popupRefusalsReportTheirReasonWithTheScene() throws Exception {
        PopupAdController popup = PopupAdController.getInstance(context);
        popup.init();
        pipe("popupAdSwitch", false);
        popup.loadAd("s1", 0);
        pipe("popupAdSwitch", true);
        installedNow();
        popup.loadAd("s2", 0);
        pipe("popupAdProTime", 0);
        day("pop", 3, now);
        popup.loadAd("s3", 0);
        day("pop", 3, now - DAY - 1000);
        popup.loadAd("s4", 0);
        idle();
        assertEquals(0, ADLimitConfigMgr.getPopShowCounts(context));
        Robolectric.buildActivity(Activity.class).setup();
        screenOff();
        popup.loadAd("s5", 0);
        idle();
        noNetwork();
        popup.loadAd("s6", 0);
        assertNull(shadowOf(context).getNextStartedActivity());
        // Each reason carries the scene from its loadAd call.
        assertEquals("[pasf4@s1, pasf5@s2, pasf3@s3, pasf6@s4, pasf6@s5, pasf1@s6]", reasons().toString());
    }

    @Test
    public void splashAnswersReadyThenShowsOrReportsTheAdGone() throws Exception {
        DuAdNetwork.getConfig().put("autoRefresh", false);
        SplashScreenAdController splash = SplashScreenAdController.getInstance();
        splash.init(context);
        splash.loadAd(splashCallback);
        idle();
        splash.setSplashFinished();
        assertEquals("admobis", splash.getCache().getSourceType()); // the ad announced ready
        splash.loadAd(splashCallback);
        idle();
        noNetwork();
        splash.setSplashFinished();
        // The first finish answers 1 with an announced ad. After the network goes, the second
        // finish answers nothing and reports sasf3.
        assertEquals("[ready, 1, ready]", answers.toString());
        assertEquals("[sasf3]", reasons().toString());
    }

    @Test
    public void splashRefusalsAnswerZeroAndReportTheirReason() throws Exception {
        SplashScreenAdController splash = SplashScreenAdController.getInstance();
        splash.init(context);
        localSwitch("sp", false);
        // Unlike full screen, splash answers 0 and reports even for the local switch.
        splash.loadAd(splashCallback);
        localSwitch("sp", true);
        pipe("splashSwitch", false);
        splash.loadAd(splashCallback);
        pipe("splashSwitch", true);
        installedNow();
        splash.loadAd(splashCallback);
        pipe("splashProTime", 0);
        day("sp", 3, now);
        splash.loadAd(splashCallback);
        day("sp", 3, now - DAY - 1000);
        splash.loadAd(splashCallback);
        idle();
        assertEquals(0, ADLimitConfigMgr.getSPShowCounts(context));
        noNetwork();
        splash.loadAd(splashCallback);
        // Only the run past every gate answers "ready". The no-network refusal answers 0 as well.
        assertEquals("[0, 0, 0, 0, ready, 0]", answers.toString());
        assertEquals("[sasf6, sasf6, sasf1, sasf2, sasf4]", reasons().toString());
    }
}
