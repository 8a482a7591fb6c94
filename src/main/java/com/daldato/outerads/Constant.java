package com.daldato.outerads;

/**
 * The outer-ad controllers' sids, set by the app; 0 or less means not set.
 */
public class Constant {
    public static int EXIT_PID;
    public static int FULL_SCREEN_SID;
    public static int INTERSTITIAL_SID;
    public static int POPUP_SID;
    public static int SPLASH_SID;
}
