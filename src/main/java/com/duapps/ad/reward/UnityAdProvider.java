/*
 * Shows Unity video ads through the UnityAds SDK for one placement id, or through the SDK's
 * no-placement calls when the id is null or empty. show first settles on an Activity: the given
 * context if it is one, then the tracker's current Activity, and otherwise a wrapper built around
 * the context. It then records the play in AdStats.
 */
package com.duapps.ad.reward;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.unity3d.ads.UnityAds;

public class UnityAdProvider extends BaseVideoAd {

    private static final String TAG = UnityAdProvider.class.getSimpleName();

    private final String placementId;

    public UnityAdProvider(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public final String getChannelName() {
        return "unity";
    }

    @Override
    public final void show(Context context, int slot) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            ActivityTracker tracker = ActivityTracker.getInstance();
            if (tracker.activityRef == null) {
                activity = null;
            } else {
                activity = tracker.activityRef.get();
            }
            // The tracker may hold no reference or an empty one; the wrapper makes sure the SDK
            // still gets a non-null Activity.
            if (null == activity) {
                activity = new UnityManager.ActivityContextWrapper(context);
            }
        }
        if (TextUtils.isEmpty(placementId)) {
            UnityAds.show(activity);
        } else {
            UnityAds.show(activity, placementId);
        }
        // Runs right after the SDK call returns, whether or not an ad played, and gets the
        // caller's context rather than the resolved Activity.
        AdStats.recordPlay(context, slot, 0);
    }

    @Override
    public final boolean isReady() {
        if (TextUtils.isEmpty(placementId)) {
            return UnityAds.isReady();
        } else {
            return UnityAds.isReady(placementId);
        }
    }

    /**
     * Only the placement id is held, so there is nothing to release and false is returned.
     */
    @Override
    public final boolean destroy() {
        return false;
    }
}
