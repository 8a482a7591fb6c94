// Stand-in for AppLovin's ad click listener (obfuscated as c.b).
package com.applovin.c;

public interface b {
    void adClicked(a ad);
}
