// Stand-in for AppLovin's video playback listener (obfuscated as c.j).
package com.applovin.c;

public interface j {
    void videoPlaybackBegan(a ad);

    void videoPlaybackEnded(a ad, double percentViewed, boolean fullyWatched);
}
