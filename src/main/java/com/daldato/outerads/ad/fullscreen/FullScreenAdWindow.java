package com.daldato.outerads.ad.fullscreen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daldato.outerads.Constant;
import com.daldato.outerads.ad.view.BaseCardView;

/**
 * A full-screen overlay window with the full-screen ad's card and a close button.
 */
public class FullScreenAdWindow {
    private Context context;
    private WindowManager windowManager;
    private FrameLayout root;

    public FullScreenAdWindow(Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Each call builds a new root and adds it as a window of its own.
     */
    public void show() {
        root = new FrameLayout(context);
        // the window is opaque, as the app's own windows are, so the card's text reads over whatever is behind it
        TypedArray background = context.obtainStyledAttributes(new int[] {android.R.attr.windowBackground});
        root.setBackground(background.getDrawable(0));
        background.recycle();
        BaseCardView card = FullScreenADCardController.getInstance(context, Constant.FULL_SCREEN_SID).getFullscreenCard();
        // With no card ready the window still opens, showing only the background and the close
        // button.
        if (card != null) {
            root.addView(card);
        }
        TextView close = new TextView(context);
        close.setText("X");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing removes the whole overlay window, not just the card.
                windowManager.removeView(root);
            }
        });
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

        // TYPE_APPLICATION_OVERLAY needs the draw-over-other-apps permission and API 26 or later;
        // with flags 0 the window takes focus and touches.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 0, PixelFormat.TRANSLUCENT);
        windowManager.addView(root, params);
    }
}
