/*
 * Content provider whose authority is the app's package name plus ".provider.toolbox.configs". The
 * authority is set before the base provider initializes.
 */
package com.duapps.ad.stats;

import android.content.Context;

import com.daldato.common.prefs.SharedPrefsProvider;

/**
 * SharedPrefsProvider whose authority is derived from the package name.
 */

public class SharedPrefsProviderToolbox extends SharedPrefsProvider {

    static public void configureAuthority(Context context) {
        // For example, package com.example.app gives com.example.app.provider.toolbox.configs.
        String authority = context.getPackageName() + ".provider.toolbox.configs";
        setProviderAuthorities(authority);
    }


    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Runs before super.onCreate(), so the base provider starts with the authority already
        // set.
        configureAuthority(context);
        return super.onCreate();
    }
}
