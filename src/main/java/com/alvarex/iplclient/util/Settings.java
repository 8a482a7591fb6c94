package com.alvarex.iplclient.util;

public class Settings {

    public static final boolean DEBUG = false;

    /** The report mode handed to the Mobula report client. */
    public static final int MOBULA_MODE = 1;
}
