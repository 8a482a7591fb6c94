/*
 * Presents a downloaded video ad by launching VideoFullScreenActivity with the ad's data, but only
 * once its media file is cached and the limit check passes. isReady combines that limit check, the
 * READY state and a size test on the cached file. show falls back to AdConfig.reportError when the
 * ad is not ready.
 */
package com.duapps.ad.reward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.duapps.ad.video.VideoFullScreenActivity;

import java.io.File;

public class DownloadVideoAdapter extends BaseVideoAd {
    private final static String TAG = "DownloadVideoAdapter";
    private DownloadAd downloadAd;
    private final int adPosition;

    public DownloadVideoAdapter(DownloadAd injectedAd, int position) {
        downloadAd = injectedAd;
        adPosition = position;
    }

    @Override
    public final String getChannelName() {
        return "download";
    }

    @Override
    public final void show(Context context, int slotId) {
        if (isReady()) {
            // Per-slot config decides whether the player forces watching for the "download"
            // channel.
            ChannelConfig cfg = ChannelConfig.loadFor(slotId);
            Intent intent = new Intent(context, VideoFullScreenActivity.class);
            if (!(context instanceof Activity)) {
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Keeps the player in landscape when the caller is in landscape; a portrait caller
                // passes no orientation extra.
                intent.putExtra("predefinedOrientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
            intent.putExtra("adData", downloadAd.getAdData());
            intent.putExtra("FORCE_WATCHING", cfg.isForced("download"));
            intent.putExtra("MUTE_DEFAULT", AdPrefs.getBoolPref("MUTE_DEFAULT"));
            context.startActivity(intent);
        } else {
            AdConfig.reportError();
        }
    }

    @Override
    public final boolean isReady() {
        if(!AdLimitChecker.isWithinLimit(AdConfig.getContext())){
            return false;
        }
        if (downloadAd != null && downloadAd.state == DownloadAd.State.READY) {
            final File mediaFile = AdFileCache.getInstance().getFile(downloadAd.fileName);
            // The file must exist and exceed 50000 bytes, so a 40000-byte file keeps the ad not
            // ready.
            return mediaFile != null && mediaFile.exists() && mediaFile.length() > 50000;
        }
        return false;
    }

    @Override
    public final boolean destroy() {
        // Afterwards isReady returns false and show reports an error.
        downloadAd = null;
        return true;
    }
}
