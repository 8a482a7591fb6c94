package com.duapps.ad.video;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.duapps.ad.reward.DownloadAd;
import com.duapps.ad.reward.DownloadAdRegistry;
import com.duapps.ad.reward.StatsReporter;

/**
 * Plays a video of the download channel full screen and reports its course on StatsReporter: slot + 0xFF01 with
 * the ad's DownloadAd, slot + 0xFFFF3 with an Event.
 */
public class VideoFullScreenActivity extends Activity {
    /**
     * The main looper, so progressCheck reads the VideoView on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private DownloadAd adState;
    private VideoView videoView;
    private boolean forceWatching;
    private boolean muted;
    private boolean completed;
    /**
     * How many of the 25, 50 and 75 percent points were reported, from 0 to 3.
     */
    private int keyPointsReported;

    private final Runnable progressCheck = new Runnable() {
        @Override
        public void run() {
            int duration = videoView.getDuration();
            int position = videoView.getCurrentPosition();
            // A while, not an if, so one pass catches up on several points: 60 s into a 100 s
            // video, with none reported yet, it sends 0.25 and 0.5. Duration is not positive
            // before preparation, so nothing is sent then.
            while (duration > 0 && keyPointsReported < 3 && position >= duration * (keyPointsReported + 1) / 4) {
                keyPointsReported++;
                reportEvent("PKP", keyPointsReported * 0.25f);
            }
            // Polling stops once the video has ended; onDestroy also removes the callback.
            if (!completed) {
                handler.postDelayed(this, 250);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle adData = getIntent().getBundleExtra("adData");
        // The ad must still be in the registry under the key its adData carries.
        adState = adData == null ? null : DownloadAdRegistry.getInstance().ads.get(adData.getString("key"));
        if (adState == null) {
            finish();
            return;
        }
        if (getIntent().hasExtra("predefinedOrientation")) {
            // Set only when the extra is given, so the activity's declared orientation holds
            // otherwise.
            setRequestedOrientation(getIntent().getIntExtra("predefinedOrientation", 0));
        }
        forceWatching = getIntent().getBooleanExtra("FORCE_WATCHING", false);
        muted = getIntent().getBooleanExtra("MUTE_DEFAULT", false);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        TextView action = new TextView(this);
        action.setText(adData.getString("title"));
        action.setTextColor(Color.WHITE);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                report("RVC");
            }
        });
        root.addView(action, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        TextView close = new TextView(this);
        close.setText("\u2715");
        close.setTextColor(Color.WHITE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);

        // Playback and progress polling start only once the file is prepared.
        videoView.setOnPreparedListener(mp -> {
            videoView.start();
            report("RVS");
            reportEvent("RVS", 0);
            handler.post(progressCheck);
        });
        videoView.setOnCompletionListener(mp -> {
            // Set before the reports, so the next progress check stops and back is allowed again.
            completed = true;
            report("RVE");
            reportEvent("RVE", 1);
            reportEvent("RVR", 1);
        });
        // The video plays from the local file that adState.videoPath names.
        videoView.setVideoPath(adState.videoPath);
        report("RAC");
    }

    @Override
    public void onBackPressed() {
        // a forced video is watched to its end
        if (forceWatching && !completed) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling so no check runs against a destroyed view.
        handler.removeCallbacks(progressCheck);
        // adState is null when onCreate finished early, and then nothing is reported.
        if (adState != null) {
            // 1 when the video reached its end, else 0.
            reportEvent("RVCC", completed ? 1 : 0);
            report("RAD");
        }
    }

    private void report(String key) {
        StatsReporter.instance.report(adState.slotId + 0xFF01, key, adState);
    }

    private void reportEvent(String key, float keyPoint) {
        StatsReporter.Event event = new StatsReporter.Event();
        event.target = adState;
        event.muted = muted;
        event.keyPoint = keyPoint;
        // Position and duration are read when the event is sent, so RVE carries the end state.
        event.position = videoView.getCurrentPosition();
        event.duration = videoView.getDuration();
        StatsReporter.instance.report(adState.slotId + 0xFFFF3, key, event);
    }
}
