// Stand-in for AppLovin's ad click listener (obfuscated as c.b_2).
package com.applovin.c;

public interface b_2 {
    void adClicked(a_2 ad);
}
