package com.daldato.outerads.ad.fullscreen;

/**
 * The full-screen ad's load answer: 200 when loaded, else the error code.
 */
public interface FullscreenADListener {
    void onResposed(int state);
}
