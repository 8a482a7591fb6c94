/*
 * Static lookups of locale, build, screen, telephony and network facts, each read fresh from the
 * platform on every call. The three identifier methods catch SecurityException and answer ""
 * instead. The others assume their resource or system service is present. Several methods take a
 * Context they do not use.
 */
package com.daldato.DXStatService.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Device facts; the ones the platform refuses without a permission come back "".
 */
public class BaseInfoHelper {

    public static String getLocale(Context context) {
        // Configuration.locale is deprecated but still set; it gives text such as "en_US".
        return context.getResources().getConfiguration().locale.toString();
    }

    public static String getFingerPrint() {
        return Build.FINGERPRINT;
    }

    public static String getIMEI(Context context) {
        try {
            // getDeviceId can also return null where no such ID is available, and that null is
            // passed through.
            return telephony(context).getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getIMSI(Context context) {
        try {
            return telephony(context).getSubscriberId();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getSN(Context context) {
        try {
            // Needs phone-state permission; without it the SecurityException becomes "".
            return Build.getSerial();
        } catch (SecurityException e) {
            return "";
        }
    }

    public static String getManufacturer(Context context) {
        return Build.MANUFACTURER;
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    public static int getHeight(Context context) {
        // Pixel sizes follow the current orientation, so height and width swap when the device
        // rotates.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDpi(Context context) {
        // densityDpi is the density bucket, for example 480 for xxhdpi.
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /** The active network's ConnectivityManager type, -1 when there is none. */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is connected, which becomes -1; otherwise a constant such as
        // TYPE_MOBILE (0) or TYPE_WIFI (1).
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
