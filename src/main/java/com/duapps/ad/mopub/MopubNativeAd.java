/*
 * Wraps one MoPub MPData as a NativeAd. The getters return its fields, or null or a fixed default
 * when there is no data. registerViewForInteraction puts one ClickTouchListener on every clickable
 * view and binds the root view to this ad in a static weak registry, which holds one ad per view.
 * It also reports an impression. Touches record the touch point within the ad, and clicks notify
 * the callback and send click reports. unregisterView and destroy remove the listeners and the
 * registry entry again.
 */
package com.duapps.ad.mopub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.base.TaskExecutor;
import com.duapps.ad.entity.strategy.NativeAd;
import com.duapps.ad.entity.video.DuVideoController;
import com.duapps.ad.mopub.model.MPData;
import com.duapps.ad.mopub.report2.MopubClickTask;
import com.duapps.ad.mopub.report2.MopubReportTask;
import com.duapps.ad.stats.AdEventStats;
import com.duapps.ad.stats.StatsEvent;
import com.duapps.ad.stats.StatsReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.WeakHashMap;

/**
 * 封装mopub Native ad to nativeAd.
 */
public class MopubNativeAd implements NativeAd {
    private static final String TAG = "MopubNativeAd";
    /**
     * Maps each bound view to the ad that owns it, with weak keys and weak values, so neither a
     * detached view nor a dropped ad is kept alive here; a new registration uses it to find and
     * unbind the ad already holding the same view.
     */
    private static WeakHashMap<View, WeakReference<MopubNativeAd>> viewRegistry = new WeakHashMap<>();
    /**
     * One instance per registration, set as both click and touch listener on every clickable view,
     * so geometry recorded on ACTION_DOWN is still there when onClick runs.
     */
    private ClickTouchListener clickListener;
    private DuAdDataCallBack callback;
    /**
     * Views currently carrying clickListener, kept so their listeners can be detached later;
     * emptied by clearClickListeners.
     */
    private List<View> clickableViews;
    private Context context;
    private MPData mpData;
    /**
     * Root view of the current registration, or null while unbound; it is the key this ad occupies
     * in viewRegistry.
     */
    private View registeredView;
    private View.OnTouchListener touchListener;
    private int sid;
    private StatsReporter statsReporter;

    public MopubNativeAd(Context context, int sid, MPData adData) {
        this.mpData = adData;
        this.context = context;
        this.sid = sid;
        this.clickableViews = new ArrayList<>();
    }

    private void addClickableView(View clickableView) {
        clickableViews.add(clickableView);
        clickableView.setOnClickListener(clickListener);
        clickableView.setOnTouchListener(clickListener);
    }

    /**
     * Adds the view itself and then every descendant, depth first, so a whole ad layout becomes
     * clickable; a container holding two buttons yields container, button, button.
     */
    private void collectClickableViews(List<View> result, View view) {
        result.add(view);
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup vg = (ViewGroup) view;
        int num = vg.getChildCount();
        for (int i = 0; i < num; i++) {
            collectClickableViews(result, vg.getChildAt(i));
        }
    }

    /**
     * The getters below check this and fall back to null, or to 4.5 for the star rating, when the
     * ad was built without data.
     */
    private boolean hasAdData() {
        return mpData != null;
    }

    private void clearClickListeners() {
        Iterator<View> iterator = clickableViews.iterator();
        while (iterator.hasNext()) {
            View clickableView = iterator.next();
            clickableView.setOnClickListener(null);
            clickableView.setOnTouchListener(null);
        }
        clickableViews.clear();
    }

    @Override
    public void destroy() {
        // Removes the registry entry directly, without the ownership check that unregisterView
        // makes, so destroy never throws.
        clearClickListeners();
        if (registeredView != null) {
            viewRegistry.remove(registeredView);
            registeredView = null;
        }
    }

    @Override
    public String getAdBody() {
        if (!hasAdData()) {
            return null;
        }
        return mpData.body;
    }

    @Override
    public String getAdCallToAction() {
        if (!hasAdData()) {
            return null;
        }
        return mpData.callToAction;
    }

    @Override
    public int getAdChannelType() {
        return 5;
    }

    @Override
    public String getAdCoverImageUrl() {
        if (!hasAdData()) {
            return null;
        }
        return mpData.coverImageUrl;
    }

    @Override
    public String getAdIconUrl() {
        if (!hasAdData()) {
            return null;
        }
        return mpData.iconUrl;
    }

    @Override
    public String getAdSocialContext() {
        return null;
    }

    @Override
    public String getAdSource() {
        return "mopub";
    }

    @Override
    public float getAdStarRating() {
        if (!hasAdData()) {
            return 4.5f;
        }
        return mpData.starRating;
    }

    @Override
    public String getAdTitle() {
        if (!hasAdData()) {
            return null;
        }
        return mpData.title;
    }

    @Override
    public int getAdmobAdType() {
        return 0;
    }

    @Override
    public String getBrand() {
        return null;
    }

    @Override
    public View getCardView() {
        return null;
    }

    @Override
    public String getGifUrl() {
        return null;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getPkgName() {
        return null;
    }

    @Override
    public Object getRealData() {
        // Returns the wrapped MPData itself, which may be null.
        return mpData;
    }

    @Override
    public int getSid() {
        return sid;
    }

    @Override
    public String getSourceType() {
        return "mopub";
    }

    @Override
    public DuVideoController getVideoController() {
        return null;
    }

    @Override
    public void registerViewForInteraction(View view) {
        // Makes the given view and all its descendants clickable, then hands off to the
        // two-argument form, which does the checks and reporting.
        List<View> clickableViews = new ArrayList<>();
        collectClickableViews(clickableViews, view);
        registerViewForInteraction(view, clickableViews);
    }

    @Override
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        // A null view or an empty list is rejected before any state changes; a missing ad is only
        // logged, and registration goes on with null data passed to the reporters.
        if (view == null) {
            throw new IllegalArgumentException("Must provide a view");
        } else if (clickableViews == null || clickableViews.size() == 0) {
            throw new IllegalArgumentException("Invalid set of clickable views");
        } else {
            if (!hasAdData()) {
                LogHelper.e(TAG, "Ad not loaded");
            }
            // Re-registering the same ad first drops its old listeners and registry entry.
            if (registeredView != null) {
                LogHelper.w(TAG, "Native Ad was already registered with a View, Auto unregistering and proceeding");
                unregisterView();
            }
            // If another live ad owns this view, it is unbound, so the registry and listeners end
            // up pointing only at this ad.
            if (viewRegistry.containsKey(view) && viewRegistry.get(view).get() != null) {
                viewRegistry.get(view).get().unregisterView();
            }
            // A fresh listener means hasTouch and the stored geometry start empty for each
            // registration.
            clickListener = new ClickTouchListener();
            registeredView = view;
            Iterator<View> iterator = clickableViews.iterator();
            while (iterator.hasNext()) {
                addClickableView(iterator.next());
            }
            viewRegistry.put(view, new WeakReference<>(this));
            if (LogHelper.isLogEnabled()) {
                LogHelper.d(TAG, "Mopub 上报展示数据");
            }
            // Every successful registration, including a repeat one, logs an impression event and
            // queues a MopubReportTask on TaskExecutor.
            AdEventStats.report(context, new StatsEvent(mpData));
            TaskExecutor.execute(new MopubReportTask(context, mpData));
        }
    }

    @Override
    public void setMobulaAdListener(DuAdDataCallBack mobulaAdListener) {
        callback = mobulaAdListener;
    }

    @Override
    public void unregisterView() {
        if (registeredView == null) {
            return;
        }
        // Throws when the registry has no entry for the view or the entry names another ad;
        // otherwise it clears the entry and then the listeners.
        if (!viewRegistry.containsKey(registeredView) || viewRegistry.get(registeredView).get() != this) {
            throw new IllegalArgumentException("View not regitered with this NativeAd");
        }
        viewRegistry.remove(registeredView);
        registeredView = null;
        clearClickListeners();
    }


    class ClickTouchListener implements View.OnClickListener, View.OnTouchListener {
        /**
         * Written only on ACTION_DOWN: the registered view's size, window position and visible
         * size, plus the touch point relative to that view.
         */
        private boolean hasTouch;
        private int touchOffsetX;
        private int touchOffsetY;
        private int viewHeight;
        private int viewWidth;
        private int visibleHeight;
        private int visibleWidth;
        private float windowX;
        private float windowY;

        ClickTouchListener() {
        }

        @Override
        public void onClick(View view) {
            if (callback != null) {
                callback.onAdClick();
            }
            // A click without a recorded ACTION_DOWN only logs an error; the callback and the
            // reports still go out.
            if (!hasTouch) {
                LogHelper.e(TAG, "No touch data recorded,please ensure touch events reach the ad View by returing false if you intercept the event.");
            }

            // Created on the first click and reused for every later click on this ad.
            if (statsReporter == null) {
                statsReporter = new StatsReporter(context);
            }
            // Clicks on an ad without data still reach the callback but send no reports.
            if (hasAdData()) {
                if (LogHelper.isLogEnabled()) {
                    LogHelper.d(TAG, "Mopub 上报点击数据");
                }
                statsReporter.report(new StatsEvent(mpData));
                TaskExecutor.execute(new MopubClickTask(context, mpData));
            }
        }

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Only ACTION_DOWN is sampled, and only while a view is registered.
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && registeredView != null) {
                viewWidth = registeredView.getWidth();
                viewHeight = registeredView.getHeight();
                int[] position = new int[2];
                registeredView.getLocationInWindow(position);
                windowX = position[0];
                windowY = position[1];
                Rect rect = new Rect();
                registeredView.getGlobalVisibleRect(rect);
                visibleWidth = rect.width();
                visibleHeight = rect.height();
                int[] touchPosition = new int[2];
                view.getLocationInWindow(touchPosition);
                // Touch point in window coordinates minus the ad view's window origin: a child at
                // window (100,200) touched at local (10,5), inside an ad view at (40,50), gives an
                // offset of (70,155).
                touchOffsetX = (touchPosition[0] + ((int) motionEvent.getX())) - position[0];
                touchOffsetY = (touchPosition[1] + ((int) motionEvent.getY())) - position[1];
                hasTouch = true;
            }
            // Returning false lets the touched view handle the event itself, so its click listener
            // still fires onClick.
            if (touchListener != null) {
                return touchListener.onTouch(view, motionEvent);
            }
            return false;
        }
    }

}
