// Stand-in for Intowow's SDK entry point: init and the activity in front, with nothing to start without a network.
package com.intowow.sdk;

import android.app.Activity;
import android.content.Context;

public final class I2WAPI {
    private static Context appContext;
    private static Activity frontActivity;

    private I2WAPI() {
    }

    public static synchronized void init(Context context, boolean testMode, boolean verbose) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static synchronized void onActivityResume(Activity activity) {
        frontActivity = activity;
    }

    public static synchronized void onActivityPause(Activity activity) {
        if (frontActivity == activity) {
            frontActivity = null;
        }
    }
}
