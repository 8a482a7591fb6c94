package com.alvarex.iplclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.alvarex.iplclient.basic.IPLLib;
import com.alvarex.iplclient.data.InstallInfo;
import com.alvarex.iplclient.data.InstallReferrer;
import com.alvarex.iplclient.data.LocalState;
import com.alvarex.iplclient.deviceinfo.AdvertisingIdHelper;
import com.alvarex.iplclient.deviceinfo.InfoHelper;
import com.alvarex.iplclient.deviceinfo.TkHelper;
import com.alvarex.iplclient.sender.DefaultSender;
import com.alvarex.iplclient.sender.Sender;
import com.baidu.mobula.reportsdk.e;
import com.daldato.dxservice.stat.EventConfig;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs on Robolectric, so the package manager, telephony and main looper are shadows each test can
 * set up.
 */
@RunWith(RobolectricTestRunner.class)
public class IplClientTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private Sender sender;

    /**
     * Each test starts with no cached advertising id, a new LocalState and an empty report list.
     */
    @Before
    public void setUp() throws Exception {
        clearStatic(AdvertisingIdHelper.class, "cachedAdId");
        clearStatic(LocalState.class, "instance");
        IPLLib.Config config = new IPLLib.Config();
        config.channel = "test";
        IPLLib.init(context, config);
        sender = IPLLib.getSender();
        // Cleared so the indexes in decrypted() count from this test's first report.
        e.reports.clear();
    }

    /** Statics outlive the application of the test before. */
    private static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // A null receiver, since the field is static.
        field.set(null, null);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Polls up to 100 times at 50 ms, about 5 s, then asserts once more so a late finish still
        // passes.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue("timed out", done.call());
    }

    /** Decrypts part "c" of each report with the AES key in its part "b". */
    private static String[] decrypted() throws Exception {
        String[] out = new String[e.reports.size()];
        for (int i = 0; i < out.length; i++) {
            assertEquals("ipl_ua", e.reports.get(i).stype);
            JSONObject parts = new JSONObject(e.reports.get(i).content);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Part "b" holds the Base64 key and part "c" the hex ciphertext.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(parts.getString("b"), 0), "AES"));
            JSONObject json = new JSONObject(new String(cipher.doFinal(HexFormat.of().parseHex(parts.getString("c"))), "UTF-8"));
            // The version and event time are removed so the rest compares as fixed text.
            assertEquals("2.4.0.1", json.remove("v"));
            assertTrue(json.remove("et") instanceof Long);
            out[i] = json.toString();
        }
        return out;
    }

    @Test
    public void collectAndReportSendsTheDeviceAndInstallInfo() throws Exception {
        // The versionName that pkg_vn must report.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "1.0";
        // Without READ_PHONE_STATE, i_ei must come back empty, as checked below.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "aid");
        LocalState state = LocalState.getInstance(context);
        state.setReferrer("utm_source=test");
        InfoHelper.collectAndReport(context);
        // Reporting runs in the background; the af count reaching 1 marks the report as sent.
        await(() -> state.getAfCount() == 1);

        JSONObject afc = new JSONObject(decrypted()[0]).getJSONObject("ipl_afc");
        String keys = "t_in t_lu t_rd pkg_vn pkg_vc t_cu t_lltn cnt_af cnt_lnch v_in v_sgn p_ref pkg_lc e_l e_n osv_in osv_tg"
                + " osv_n cnt_pkg s_dm s_rt s_lgai s_inp i_ga i_a i_fp i_ei i_si i_sn hw_ma hw_mo ba_l ba_t ba_p sto_up"
                + " sto_pg d_h d_w d_dp n_s t_up";
        // Matching the count as well as each key catches keys that should not be there.
        assertEquals(keys.split(" ").length, afc.length());
        for (String key : keys.split(" ")) {
            assertTrue(key, afc.get(key) instanceof String);
        }
        assertEquals("test", e.reports.get(0).channel);
        assertEquals("1.0", afc.getString("pkg_vn"));
        assertEquals("0", afc.getString("cnt_af")); // counted once reported
        assertEquals("1", afc.getString("cnt_lnch"));
        assertEquals("utm_source=test", afc.getString("p_ref"));
        assertEquals("aid", afc.getString("i_a"));
        assertEquals("", afc.getString("i_ei")); // refused without READ_PHONE_STATE
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(context).getId(), afc.getString("i_ga"));
    }

    @Test
    public void eachSenderReportDecryptsToWhatItWasGiven() throws Exception {
        // the TK status is collected in the background; reportOrganicStatus adds ipl_tk once it is ready
        await(() -> {
            JSONObject[] status = new JSONObject[1];
            // Asks again on each poll until a status comes back.
            TkHelper.fetchStatus(context, json -> status[0] = json);
            return status[0] != null;
        });
        // Set first so that the installer report and the install info carry it.
        context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.android.vending");
        JSONObject custom = new JSONObject().put("custom", 1);

        sender.reportActive(Sender.ActiveLevel.LEVEL_1);
        sender.reportActive(Sender.ActiveLevel.LEVEL_6);
        sender.reportAlive();
        sender.reportInstaller(context);
        sender.reportInstallInfo(new InstallInfo(1, "sig", "lc", "ref", "dl", 2, 3, "aid", "gaid"));
        sender.reportInstallReferrer(new InstallReferrer("utm_source=x"));
        sender.reportReferrer("utm_source=r");
        sender.reportSigned("signed");
        sender.report("key", "value");
        IPLLib.reportJson(custom);
        sender.reportOrganicStatus();

        // Reports come in send order: LEVEL_1 also sends ipl_start and an alive, LEVEL_6 an alive,
        // and reportOrganicStatus sends ipl_org, then ipl_tk at index 13.
        String[] d = decrypted();
        // The install info gains the installer set above.
        assertEquals(new JSONObject().put("install_time", 1).put("sign", "sig").put("lc", "lc").put("referrer", "ref")
                        .put("deep_link", "dl").put("deep_link_time", 2).put("deep_link_retry", 3).put("aid", "aid")
                        .put("gaid", "gaid").put("installer", "com.android.vending").toString(),
                new JSONObject(d[6]).getString("ipl_install_info"));
        d[6] = ""; // checked above
        assertTrue(new JSONObject(d[13]).getJSONObject("ipl_tk").has("s_rt"));
        d[13] = ""; // the device's own status
        assertEquals(String.join("\n", "{\"ipl_active\":\"LEVEL_1\"}", "{\"ipl_start\":\"start\"}", "{\"ipl_alive\":\"alive\"}",
                "{\"ipl_active\":\"LEVEL_6\"}", "{\"ipl_alive\":\"alive\"}", "{\"ipl_installer\":\"com.android.vending\"}", "",
                "{\"ipl_install_referrer\":\"utm_source=x\"}", "{\"ipl_referrer\":\"utm_source=r\"}",
                "{\"ipl_sign\":\"signed\"}", "{\"key\":\"value\"}",
                "{\"custom\":1}", "{\"ipl_org\":\"isorg\"}", ""),
                String.join("\n", d));
    }

    @Test
    public void advertisingIdIsPlayServicesIdAndIsKept() throws Exception {
        // Fetched off the main thread, where the call throws, as the last test shows.
        FutureTask<String> offMain = new FutureTask<>(() -> AdvertisingIdHelper.getAdvertisingId(context));
        new Thread(offMain).start();
        String id = offMain.get(5, TimeUnit.SECONDS);
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(context).getId(), id);
        assertEquals(id, AdvertisingIdHelper.getAdvertisingId(context)); // kept: now answered on the main thread too
    }

    @Test
    public void installReferrerBroadcastDecidesTheOrganicStatus() throws Exception {
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(context.getPackageName());
        context.sendBroadcast(intent.putExtra("referrer", "utm_source=ads&utm_medium=cpc"));
        // Runs the queued receiver before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("utm_source=ads&utm_medium=cpc", LocalState.getInstance(context).getReferrer().getReferrerString());
        assertFalse(IPLLib.isOrganicUser());
        sender.reportOrganicStatus();
        assertEquals("{\"ipl_org\":\"notorg\"}", decrypted()[0]);
    }

    @Test
    public void encryptAesRoundTripsAndLeavesEmptyContentAsItIs() throws Exception {
        String key = EventConfig.getAESKeyStr();
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(key, 0), "AES"));
        byte[] plain = cipher.doFinal(HexFormat.of().parseHex(DefaultSender.encryptAes("{\"a\":\"é\"}", key)));
        assertEquals("{\"a\":\"é\"}", new String(plain, "UTF-8"));
        assertNull(DefaultSender.encryptAes(null, key));
        // Empty and blank content come back unchanged, not encrypted.
        assertEquals("", DefaultSender.encryptAes("", key));
        assertEquals("  ", DefaultSender.encryptAes("  ", key));
        // the fallback key is made anew, not built into the app
        assertNotEquals(key, EventConfig.getAESKeyStr());
    }

    @Test
    public void periodStatusIsReportedOncePerPeriod() throws Exception {
        IPLLib.tryReportPeriodStatus();
        // The second call in the same period sends nothing.
        IPLLib.tryReportPeriodStatus();
        assertEquals(1, e.reports.size());
        // Moving the last report back 86,400,000 ms, one day, opens a new period.
        LocalState.getInstance(context).setPeriodReportTime(System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        IPLLib.tryReportPeriodStatus();
        assertEquals("{\"ipl_alive\":\"alive\"} {\"ipl_alive\":\"alive\"}", String.join(" ", decrypted()));
    }

    @Test
    public void organicUnlessTheReferrerNamesAnotherMedium() {
        List<Boolean> answers = new ArrayList<>();
        // With no referrer stored, the user counts as organic.
        IPLLib.confirmIsOrganicUser(answers::add);
        LocalState.getInstance(context).setReferrer("utm_source=google-play&utm_medium=organic");
        IPLLib.confirmIsOrganicUser(answers::add);
        // A referrer naming a medium other than organic makes the user non-organic.
        LocalState.getInstance(context).setReferrer("utm_source=partner&utm_medium=banner");
        IPLLib.confirmIsOrganicUser(answers::add);
        assertEquals(Arrays.asList(true, true, false), answers);
    }

    /**
     * Getting the id on the main thread is refused with IllegalStateException.
     */
    @Test(expected = IllegalStateException.class)
    public void advertisingIdOnTheMainThreadThrows() {
        AdvertisingIdHelper.getAdvertisingId(context);
    }
}
