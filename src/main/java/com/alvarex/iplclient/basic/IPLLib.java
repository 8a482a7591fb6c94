/*
 * Keeps the client's process-wide state in static fields. init stores the application context,
 * builds a DefaultSender from the config, records the launch time and counts the launch in
 * LocalState. Every other method reads those fields, so init must run first; before it, sender and
 * appContext are null. Reports go through the sender, while the period check and the organic test
 * read LocalState.
 */
package com.alvarex.iplclient.basic;

import android.content.Context;

import com.alvarex.iplclient.data.LocalState;
import com.alvarex.iplclient.sender.DefaultSender;
import com.alvarex.iplclient.sender.Sender;

import org.json.JSONObject;

/**
 * The install-info client's start: init creates the sender every report goes through.
 */
public class IPLLib {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long PERIOD = 24 * 60 * 60 * 1000L;

    private static Context appContext;
    private static Sender sender;
    private static long launchTime;

    public static class Config {
        public String channel;
    }

    public interface Callback<T> {
        void onResult(T result);
    }

    public static void init(Context context, Config config) {
        appContext = context.getApplicationContext();
        sender = new DefaultSender(appContext, config);
        launchTime = System.currentTimeMillis();
        LocalState.getInstance(appContext).onLaunch();
    }

    public static Sender getSender() {
        return sender;
    }

    public static long getLaunchTime() {
        return launchTime;
    }

    public static void reportJson(JSONObject json) {
        sender.reportJson(json);
    }

    /**
     * Reports alive at most once a period.
     */
    public static void tryReportPeriodStatus() {
        LocalState state = LocalState.getInstance(appContext);
        long now = System.currentTimeMillis();
        // With no stored time the getter returns 0, so the first call reports; after a report at
        // time T, the next one waits until T + 86,400,000 or later.
        if (now - state.getPeriodReportTime() >= PERIOD) {
            // The time is saved before reportAlive runs, so another call in the same period is
            // skipped even if it comes while this report is still being sent.
            state.setPeriodReportTime(now);
            sender.reportAlive();
        }
    }

    /**
     * Organic when no referrer is stored or the referrer says utm_medium=organic.
     */
    public static boolean isOrganicUser() {
        LocalState state = LocalState.getInstance(appContext);
        // A stored but empty referrer counts as non-organic, because it exists and does not
        // contain the marker.
        return !state.hasReferrer() || state.getReferrer().getReferrerString().contains("utm_medium=organic");
    }

    public static void confirmIsOrganicUser(Callback<Boolean> callback) {
        // The answer is given at once, on the caller's thread.
        callback.onResult(isOrganicUser());
    }
}
