/*
 * Singleton over the client's counters, referrer, deep link and last periodic-report time. Every
 * accessor reopens the same private preferences file through prefs(), so no value is cached in a
 * field. Writes use apply(), which updates the in-memory copy at once and writes to disk in the
 * background.
 */
package com.alvarex.iplclient.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * The client's state, kept in one SharedPreferences file.
 */
public class LocalState {

    /**
     * Created by the first getInstance call and kept for the life of the process; synchronized
     * getInstance stops two threads from each creating one.
     */
    private static LocalState instance;

    private final Context context;

    private LocalState(Context context) {
        this.context = context;
    }

    public static synchronized LocalState getInstance(Context context) {
        if (instance == null) {
            // Holds the application context so the singleton keeps no Activity alive; later calls
            // ignore their context argument.
            instance = new LocalState(context.getApplicationContext());
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("ipl_local_state", Context.MODE_PRIVATE);
    }

    public int getAfCount() {
        return prefs().getInt("af_count", 0);
    }

    public void onAfReported() {
        // The count starts from 0 when absent, so the first report stores 1.
        prefs().edit().putInt("af_count", getAfCount() + 1).apply();
    }

    public int getLaunchCount() {
        return prefs().getInt("launch_count", 0);
    }

    /**
     * Counts a launch; the first one records the OS version.
     */
    public void onLaunch() {
        SharedPreferences.Editor editor = prefs().edit();
        // Written only when absent, so the value keeps the SDK level of the first launch even
        // after an OS upgrade.
        if (!prefs().contains("os_version")) {
            editor.putInt("os_version", Build.VERSION.SDK_INT);
        }
        // Both puts share one editor, so the first launch stores os_version and launch_count = 1
        // in one apply.
        editor.putInt("launch_count", getLaunchCount() + 1).apply();
    }

    public int getOsVersion() {
        // Before any onLaunch, this falls back to the current SDK level.
        return prefs().getInt("os_version", Build.VERSION.SDK_INT);
    }

    public String getSigned() {
        return prefs().getString("signed", "");
    }

    public boolean hasReferrer() {
        return prefs().contains("referrer");
    }

    public InstallReferrer getReferrer() {
        // Gives "" when no referrer is stored, so callers use hasReferrer to tell absence apart
        // from an empty value.
        return new InstallReferrer(prefs().getString("referrer", ""));
    }

    public void setReferrer(String referrer) {
        prefs().edit().putString("referrer", referrer).apply();
    }

    public boolean hasDeepLink() {
        return prefs().contains("deep_link");
    }

    public String getDeepLink() {
        return prefs().getString("deep_link", "");
    }

    public long getPeriodReportTime() {
        // 0 when never set, which makes the first period check in IPLLib pass.
        return prefs().getLong("period_report_time", 0);
    }

    public void setPeriodReportTime(long time) {
        prefs().edit().putLong("period_report_time", time).apply();
    }
}
