// Stand-in for Vungle: loads the placements named at init and plays them through to their end without a network.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class VunglePub {

    private static final VunglePub INSTANCE = new VunglePub();

    private final Set<String> placements = new HashSet<String>();
    private final Set<String> playable = new HashSet<String>();
    private final List<VungleAdEventListener> listeners = new ArrayList<VungleAdEventListener>();
    private boolean initialized;
    private boolean clickNextAd;

    private VunglePub() {
    }

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String appId, String[] placementIds, final VungleInitListener listener) {
        if (appId == null || appId.isEmpty()) {
            post(() -> {
                if (listener != null) {
                    listener.onFailure(new IllegalArgumentException("empty app id"));
                }
            });
            return;
        }
        initialized = true;
        if (placementIds != null) {
            placements.addAll(Arrays.asList(placementIds));
        }
        post(() -> {
            if (listener != null) {
                listener.onSuccess();
            }
        });
    }

    public synchronized void clearAndSetEventListeners(VungleAdEventListener... eventListeners) {
        listeners.clear();
        if (eventListeners != null) {
            for (VungleAdEventListener l : eventListeners) {
                if (l != null) {
                    listeners.add(l);
                }
            }
        }
    }

    public synchronized void loadAd(final String placementId) {
        final boolean available = initialized && placementId != null && !placementId.isEmpty()
                && placements.contains(placementId);
        if (available) {
            playable.add(placementId);
        }
        fire(l -> l.onAdAvailabilityUpdate(placementId, available));
    }

    public synchronized boolean isAdPlayable(String placementId) {
        return placementId != null && playable.contains(placementId);
    }

    /**
     * Click of the stand-in: the next played ad is clicked, so its onAdEnd reports clicked = true.
     */
    public synchronized void clickNextAd() {
        clickNextAd = true;
    }

    public synchronized void playAd(final String placementId, AdConfig config) {
        if (!isAdPlayable(placementId)) {
            fire(l -> l.onUnableToPlayAd(placementId, "ad not playable"));
            return;
        }
        playable.remove(placementId);
        final boolean clicked = clickNextAd;
        clickNextAd = false;
        fire(l -> l.onAdStart(placementId));
        // The view is always reported as successful in this stub, whereas Vungle reports whether
        // the ad was watched enough to count.
        fire(l -> l.onAdEnd(placementId, true, clicked));
        // then the placement's next ad loads and is reported available
        post(() -> loadAd(placementId));
    }

    /**
     * These do nothing in this stub, whereas Vungle's SDK needs them called from the host
     * activity's onResume and onPause.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    private interface Call {
        void on(VungleAdEventListener listener);
    }

    private void fire(final Call call) {
        post(() -> {
            List<VungleAdEventListener> current;
            synchronized (VunglePub.this) {
                current = new ArrayList<VungleAdEventListener>(listeners);
            }
            for (VungleAdEventListener l : current) {
                call.on(l);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
