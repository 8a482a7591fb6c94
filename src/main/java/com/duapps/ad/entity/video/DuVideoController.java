package com.duapps.ad.entity.video;

/**
 * The video part of a native ad.
 */
public class DuVideoController {
    private final String videoUrl;

    public DuVideoController(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }
}
