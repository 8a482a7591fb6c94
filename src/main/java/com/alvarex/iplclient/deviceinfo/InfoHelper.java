package com.alvarex.iplclient.deviceinfo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.common.clock.ClockSource;
import com.daldato.DXStatService.stat.LcService;
import com.daldato.DXStatService.utils.BaseInfoHelper;
import com.daldato.library.notify.utils.PackageUtils;
import com.alvarex.iplclient.basic.IPLLib;
import com.alvarex.iplclient.data.LocalState;
import com.alvarex.iplclient.util.LogUtil;
import com.alvarex.iplclient.util.Settings;
import com.alvarex.iplclient.util.TaskExecutor;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoHelper {
    private static long startTime = -1;

    public static void collectAndReport(final Context context) {

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                collectInfo(context);
            }
        });
    }

    private static void putAppInfo(Context context, JSONObject out) throws JSONException {

        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if(Settings.DEBUG){
                LogUtil.debug("AFInfoHelper","not pkg",e);
            }
        }

        if (packageInfo != null) {
            out.put("t_in", packageInfo.firstInstallTime);
            out.put("t_lu", packageInfo.lastUpdateTime);
            out.put("t_rd", startTime - packageInfo.firstInstallTime);
            out.put("pkg_vn", packageInfo.versionName);
            out.put("pkg_vc", packageInfo.versionCode);
        }

        LocalState state = LocalState.getInstance(context);
        out.put("t_cu", ClockSource.getInstance().currentTimeMillis());
        out.put("t_lltn", startTime - IPLLib.getLaunchTime());
        out.put("cnt_af", state.getAfCount());
        out.put("cnt_lnch", state.getLaunchCount());
        String installer = PackageUtils.getPackageInstaller(context, packageName);
        out.put("v_in", installer == null ? "" : installer);

        out.put("v_sgn", state.getSigned());
        if (state.hasReferrer()) out.put("p_ref", state.getReferrer().getReferrerString());
        if (state.hasDeepLink()) out.put("p_dl", state.getDeepLink());

        out.put("pkg_lc", LcService.getLc(context));


    }

    private static void stringifyValues(JSONObject out) throws JSONException {
        Iterator<String> it = out.keys();
        while (it.hasNext()) {
            String k = it.next();
            Object v = out.get(k);
            if (v instanceof String) continue;
            out.put(k, String.valueOf(v));
        }
    }

    private static void putDeviceInfo(Context context, JSONObject out) throws JSONException {

        out.put("e_l", BaseInfoHelper.getLocale(context));
        out.put("e_n", Locale.getDefault().getCountry());

        LocalState state = LocalState.getInstance(context);
        out.put("osv_in", state.getOsVersion());
        out.put("osv_tg", state.getOsVersion());
        out.put("osv_n", Build.VERSION.SDK_INT);

        out.put("cnt_pkg", SystemInfo.getPackageCount(context));

        out.put("s_dm", SecurityStatus.getDmStatus(context));
        out.put("s_rt",SecurityStatus.getRtStatus());
        out.put("s_lgai",SecurityStatus.getLgaiStatus(context));
        out.put("s_inp",SecurityStatus.getInpStatus());

        out.put("i_ga", AdvertisingIdHelper.getAdvertisingId(context));
        out.put("i_a", SystemInfo.getAndroidId(context));
        out.put("i_fp", BaseInfoHelper.getFingerPrint());
        out.put("i_ei", BaseInfoHelper.getIMEI(context));
        out.put("i_si", BaseInfoHelper.getIMSI(context));
        out.put("i_sn", BaseInfoHelper.getSN(context));


    }


    private static void collectInfo(Context context) {

        startTime = System.currentTimeMillis();

        try {
            JSONObject kv = new JSONObject();
            putAppInfo(context, kv);
            putDeviceInfo(context, kv);
            putHardwareInfo(context, kv);
            stringifyValues(kv);
            if (Settings.DEBUG) {
                String fullInfo = kv.toString();
                LogUtil.debug("AFInfoHelper", "full json: %s", fullInfo);
                LogUtil.debug("AFInfoHelper", "Time cost: %d ms", System.currentTimeMillis() - startTime);
            }

            JSONObject report = new JSONObject();
            report.put("ipl_afc", kv);

            IPLLib.reportJson(report);

            LocalState.getInstance(context).onAfReported();

        } catch (JSONException e) {
            if (Settings.DEBUG) {
                LogUtil.debug("AFInfoHelper", "fill error", e);
            }
        }
    }

    private static void putHardwareInfo(Context context, JSONObject out) throws JSONException {
        out.put("hw_ma", BaseInfoHelper.getManufacturer(context));
        out.put("hw_mo", BaseInfoHelper.getModel(context));
        out.put("ba_l", HardwareInfo.getBatteryLevel(context));
        out.put("ba_t", HardwareInfo.getBatteryTemperature(context));
        out.put("ba_p", HardwareInfo.getBatteryPlugged(context));
        long total = HardwareInfo.getTotalStorage(context);
        long available = HardwareInfo.getAvailableStorage(context);
        out.put("sto_up", 100L  - ((100L * available) / total));
        out.put("sto_pg", ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE));
        out.put("d_h", BaseInfoHelper.getHeight(context));
        out.put("d_w", BaseInfoHelper.getWidth(context));
        out.put("d_dp", BaseInfoHelper.getDpi(context));
        out.put("n_s", BaseInfoHelper.getNetworkType(context));
        out.put("t_up", HardwareInfo.getUpTime(context));
    }

}
