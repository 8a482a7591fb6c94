package com.duapps.ad.entity.video;

/**
 * The video part of a native ad.
 */
public class DuVideoController {
}
