// Stand-in for AppLovin's SDK initialiser (obfuscated as c.n): holds the one SDK handle.
package com.applovin.c;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public final class n {

    private static AppLovinSdk sdk;

    private n() {
    }

    public static synchronized void b(Context context) {
        if (sdk == null) {
            sdk = new AppLovinSdk();
        }
    }

    public static synchronized AppLovinSdk c(Context context) {
        b(context);
        return sdk;
    }
}
