// Stand-in for AppLovin's ad (obfuscated as c.a_2): the loaded ad, with its zone id (null for the default zone).
package com.applovin.c;

public class a_2 {

    private final String zoneId;

    public a_2(String zoneId) {
        this.zoneId = zoneId;
    }

    @Override
    public String toString() {
        return "ad[zone=" + (zoneId == null ? "default" : zoneId) + "]";
    }
}
