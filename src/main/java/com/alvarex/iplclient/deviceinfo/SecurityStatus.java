/*
 * Computes four 0/1 flags afresh on each call. They come from a global setting, the file system,
 * Play services reached by reflection, and a JVM system property. Nothing is cached, and a missing
 * source gives 0.
 */
package com.alvarex.iplclient.deviceinfo;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Device security flags, each 1 when set and 0 otherwise.
 */
public class SecurityStatus {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/data/local/xbin/su", "/data/local/bin/su"
    };

    /** Debug mode: adb enabled. */
    public static int getDmStatus(Context context) {
        // The setting defaults to 0 when absent.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1 ? 1 : 0;
    }

    /** Rooted: an su binary exists. */
    public static int getRtStatus() {
        // Returns at the first path that exists, so the order only changes how many checks run.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return 1;
            }
        }
        return 0;
    }

    /** Limit ad tracking, from Play services. */
    public static int getLgaiStatus(Context context) {
        // Found by reflection, so the code runs without Play services; a missing class or method
        // gives null and the flag 0.
        Method getInfo = AdvertisingIdHelper.findMethodByName(
                "com.google.android.gms.ads.identifier.AdvertisingIdClient", "getAdvertisingIdInfo",
                new Class<?>[]{Context.class});
        if (getInfo == null) {
            return 0;
        }
        // The receiver is null because getAdvertisingIdInfo is static; Play services needs this
        // call off the main thread, and TkHelper makes it on a TaskExecutor thread.
        Object info = AdvertisingIdHelper.invokeSafely(null, getInfo, new Object[]{context});
        if (info == null) {
            return 0;
        }
        Method isLimited = AdvertisingIdHelper.findMethod(info.getClass(), "isLimitAdTrackingEnabled", new Class<?>[]{});
        if (isLimited == null) {
            return 0;
        }
        // Boolean.TRUE.equals turns a null or non-Boolean result into 0.
        return Boolean.TRUE.equals(AdvertisingIdHelper.invokeSafely(info, isLimited, new Object[]{})) ? 1 : 0;
    }

    /** An HTTP proxy is set. */
    public static int getInpStatus() {
        // An unset or empty property gives 0.
        return TextUtils.isEmpty(System.getProperty("http.proxyHost")) ? 0 : 1;
    }
}
