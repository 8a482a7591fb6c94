// Stand-in for Vungle's per-play ad settings: an empty holder, the stand-in's playAd ignores it.
package com.vungle.publisher;

public class AdConfig {
}
