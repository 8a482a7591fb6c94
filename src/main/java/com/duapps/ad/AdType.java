/*
 * Ad types, each carrying the string key getKey returns.
 */
package com.duapps.ad;

public enum AdType {
    INTERSITIAL("interstitial");

    private final String key;

    AdType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
