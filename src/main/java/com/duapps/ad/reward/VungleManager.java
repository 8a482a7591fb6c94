/*
 * Shares one Vungle SDK setup among all Vungle loaders. The first initialize call that finds
 * placement ids starts the SDK with initListener and installs eventListener. eventListener sends
 * each SDK event to the loader registered under its placement id, or to fallbackLoader when none
 * matches. Ready callbacks are kept in pendingCallbacks: all of them run when init succeeds, and
 * any added after that also run at once. All state is static, so every loader sees the same
 * registry and init flags.
 */
package com.duapps.ad.reward;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VungleManager {
    private static final String TAG = VungleManager.class.getSimpleName();

    /**
     * Maps a placement id to its loader; registering the same id again replaces the earlier
     * loader.
     */
    private static Map<String, VungleAdLoader> loaders = new HashMap<String, VungleAdLoader>();
    /**
     * The last non-null loader registered with an empty or null placement id; it gets events for
     * ids not in the map.
     */
    private static VungleAdLoader fallbackLoader;

    private static VungleAdEventListener eventListener = new VungleAdEventListener() {

        @Override
        public final void onAdAvailabilityUpdate(String placementReferenceId, boolean available) {
            // Dispatch pattern shared by all four callbacks: exact placement match first, then the
            // fallback, else the event is dropped.
            VungleAdLoader loader = loaders.get(placementReferenceId);
            if (null != loader) {
                loader.eventListener.onAdAvailabilityUpdate(placementReferenceId, available);
            } else {
                if (null != fallbackLoader) {
                    fallbackLoader.eventListener.onAdAvailabilityUpdate(placementReferenceId, available);
                }
            }
        }

        @Override
        public final void onAdEnd(String placementReferenceId, boolean success, boolean fullyWatched) {
            VungleAdLoader loader = loaders.get(placementReferenceId);
            if (null != loader) {
                loader.eventListener.onAdEnd(placementReferenceId, success, fullyWatched);
            } else {
                if (null != fallbackLoader) {
                    fallbackLoader.eventListener.onAdEnd(placementReferenceId, success, fullyWatched);
                }
            }
        }

        @Override
        public final void onAdStart(String placementReferenceId) {
            VungleAdLoader loader = loaders.get(placementReferenceId);
            if (null != loader) {
                loader.eventListener.onAdStart(placementReferenceId);
            } else {
                if (null != fallbackLoader) {
                    fallbackLoader.eventListener.onAdStart(placementReferenceId);
                }
            }
        }

        @Override
        public final void onUnableToPlayAd(String placementReferenceId, String reason) {
            VungleAdLoader loader = loaders.get(placementReferenceId);
            if (null != loader) {
                loader.eventListener.onUnableToPlayAd(placementReferenceId, reason);
            } else {
                if (null != fallbackLoader) {
                    fallbackLoader.eventListener.onUnableToPlayAd(placementReferenceId, reason);
                }
            }
        }
    };

    private static VungleInitListener initListener = new VungleInitListener() {
        @Override
        public final void onSuccess() {
            // Set before running callbacks so that loaders registering later get onReady directly
            // in initialize.
            initSucceeded = true;
            VungleAdLoader.ReadyCallback callback;
            // The list is never cleared, so each stored callback runs again on every success
            // report.
            for (Iterator<VungleAdLoader.ReadyCallback> iterator = pendingCallbacks.iterator();
                 iterator.hasNext();
                    ) {
                callback = iterator.next();
                callback.onReady();
            }
        }

        @Override
        public final void onFailure(Throwable throwable) {
            // On failure only a log is written; initSucceeded stays false, so stored callbacks
            // keep waiting.
            Log.e(TAG, "vungle init fail!!");
            throwable.printStackTrace();
        }
    };

    /**
     * Marks that SDK init was requested, not that it succeeded.
     */
    private static boolean initialized = false;
    // a loader that comes after the init's success is ready at once
    private static boolean initSucceeded = false;

    private static List<VungleAdLoader.ReadyCallback> pendingCallbacks = new ArrayList<VungleAdLoader.ReadyCallback>();

    public static void initialize(Context context, VungleAdLoader loader, String placementId, VungleAdLoader.ReadyCallback readyCallback) {
        if (!initialized) {
            //初始化vungle
            String appId = AdConfig.getVungleAppId();
            String[] placementIds = AdConfig.getVunglePlacementIds();
            // Without placement ids, initialized stays false, so the next initialize call tries
            // the SDK setup again.
            if (null == placementIds) {
                Log.e(TAG, "no vungle placement id found!");
            } else {
                initialized = true;
                VunglePub.getInstance().init(context, appId, placementIds, initListener);
                VunglePub.getInstance().clearAndSetEventListeners(eventListener);
            }
        }

        // Stored even after success; if init already succeeded, the callback is also invoked
        // immediately.
        pendingCallbacks.add(readyCallback);
        if (initSucceeded) {
            readyCallback.onReady();
        }

        // A null or empty id makes the loader the fallback instead of a map entry.
        if (!TextUtils.isEmpty(placementId)) {
            if (null != loader) {
                loaders.put(placementId, loader);
            }
        } else {
            if (null != loader) {
                fallbackLoader = loader;
            }
            // Logged for any empty id, even when loader is null.
            Log.e(TAG, "vungle placementId should not be null!!");
        }
    }
}
