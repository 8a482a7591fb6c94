// Stand-in for AppLovin's ad (obfuscated as c.a): the loaded ad, with its zone id (null for the default zone).
package com.applovin.c;

public class a {

    private final String zoneId;

    public a(String zoneId) {
        this.zoneId = zoneId;
    }

    @Override
    public String toString() {
        return "ad[zone=" + (zoneId == null ? "default" : zoneId) + "]";
    }
}
