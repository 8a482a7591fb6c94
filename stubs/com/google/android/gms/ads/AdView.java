// Stand-in for Google Mobile Ads' AdView: a banner view that loads a simulated ad, no network, and shows as a
// solid block of its size.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    // The SDK's "invalid request" error code, given when the ad unit id is empty.
    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    // The placeholder banner's colour, apart from light and dark app backgrounds alike.
    private static final int BANNER_COLOR = 0xFF3F51B5;

    private volatile String adUnitId;
    private volatile AdSize adSize;
    private volatile AdListener listener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(BANNER_COLOR);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        // Google Mobile Ads lets the size be set only once and throws on a second call; this stub
        // accepts any number.
        this.adSize = adSize;
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.width * density));
        setMinimumHeight((int) (adSize.height * density));
    }

    // The banner takes its ad size, whatever room its container gives it.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    // May be called from any thread; the answer comes on the main looper.
    public void loadAd(AdRequest request) {
        final boolean ok = !TextUtils.isEmpty(adUnitId);
        postMain(() -> {
            AdListener l = listener;
            if (l == null) {
                return;
            }
            if (ok) {
                l.onAdLoaded();
            } else {
                l.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    // A click on the banner: onAdOpened, then onAdLeftApplication.
    public void click() {
        postMain(() -> {
            AdListener l = listener;
            if (l != null) {
                l.onAdOpened();
            }
        });
        postMain(() -> {
            AdListener l = listener;
            if (l != null) {
                l.onAdLeftApplication();
            }
        });
    }

    private static void postMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
