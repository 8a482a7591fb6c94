package com.daldato.outerads.ad.splash;

/**
 * The splash ad's answers: onReady when loaded; callback(1) to show it, callback(0) when there is none.
 */
public interface ISplashCallback {
    void onReady();

    void callback(int state);
}
