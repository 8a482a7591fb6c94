// Stand-in for AppLovin's ad display listener (obfuscated as c.c).
package com.applovin.c;

public interface c {
    void adDisplayed(a_2 ad);

    void adHidden(a_2 ad);
}
