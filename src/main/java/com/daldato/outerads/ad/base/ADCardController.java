package com.daldato.outerads.ad.base;

/**
 * The ad cards' kinds.
 */
public class ADCardController {
    public enum ADCardType {
        FULLSCREEN
    }
}
