package com.duapps.ad.reward;

/**
 * VideoAd的抽象基类
 * @see VideoAd
 *
 */

public abstract class BaseVideoAd implements VideoAd {
}
