// Stand-in for AppLovin's video playback listener (obfuscated as c.j).
package com.applovin.c;

public interface j {
    void videoPlaybackBegan(a_2 ad);

    void videoPlaybackEnded(a_2 ad, double percentViewed, boolean fullyWatched);
}
