package com.alvarex.iplclient.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stores the referrer of the Play store's INSTALL_REFERRER broadcast.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LocalState.getInstance(context).setReferrer(intent.getStringExtra("referrer"));
    }
}
