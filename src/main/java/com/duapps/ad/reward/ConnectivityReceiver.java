package com.duapps.ad.reward;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Reports event 8 when the network comes back: "CN_AVAILABLE", and "CW_AVAILABLE" when it is Wi-Fi.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ClassUtil.isNetworkConnected(context)) {
            return;
        }
        StatsReporter.instance.report(8, "CN_AVAILABLE", null);
        if (ClassUtil.getNetworkType(context) == ConnectivityManager.TYPE_WIFI) {
            StatsReporter.instance.report(8, "CW_AVAILABLE", null);
        }
    }
}
