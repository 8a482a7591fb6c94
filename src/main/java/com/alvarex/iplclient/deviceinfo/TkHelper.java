/*
 * Caches the security flags from SecurityStatus in a static JSON object that one background task
 * fills. fetchStatus answers with the cache at once and, while the cache is empty, makes sure that
 * task has been started. The collecting flag, set under the class lock, keeps the task from being
 * submitted twice. The volatile status field publishes the finished object to callers on other
 * threads.
 */
package com.alvarex.iplclient.deviceinfo;

import android.content.Context;

import com.alvarex.iplclient.basic.IPLLib;
import com.alvarex.iplclient.util.LogUtil;
import com.alvarex.iplclient.util.Settings;
import com.alvarex.iplclient.util.TaskExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The security status, collected once in the background.
 */
public class TkHelper {

    private static volatile JSONObject status;
    private static boolean collecting;

    /**
     * Answers the status, or null while it is not collected yet (and starts collecting it).
     */
    public static void fetchStatus(Context context, IPLLib.Callback<JSONObject> callback) {
        // Read once, so the null check and the answer see the same value.
        JSONObject ready = status;
        if (ready == null) {
            startCollecting(context);
        }
        callback.onResult(ready);
    }

    private static synchronized void startCollecting(final Context context) {
        // collecting is never cleared, so the task is submitted at most once per process, whatever
        // its outcome.
        if (collecting) {
            return;
        }
        collecting = true;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();
                    json.put("s_dm", SecurityStatus.getDmStatus(context));
                    json.put("s_rt", SecurityStatus.getRtStatus());
                    json.put("s_lgai", SecurityStatus.getLgaiStatus(context));
                    json.put("s_inp", SecurityStatus.getInpStatus());
                    // Assigned only after all four keys are in place, so readers never see a
                    // partly filled object.
                    status = json;
                } catch (JSONException e) {
                    if (Settings.DEBUG) {
                        LogUtil.debug("IPLTkHelper", "status error", e);
                    }
                }
            }
        });
    }
}
