/*
 * Keeps one shared native ad request for a full-screen card. Callers set a listener and call
 * loadAdCard, then build the card view from the loaded ad data with getFullscreenCard. A volatile
 * flag lets only one load run at a time. Clicks on ads of one source type are reported as stats.
 */
package com.daldato.outerads.ad.fullscreen;

import android.content.Context;

import com.daldato.outerads.StatsReportHelper;
import com.daldato.outerads.ad.base.ADCardController;
import com.daldato.outerads.ad.base.ADCardFactory;
import com.daldato.outerads.ad.view.BaseCardView;
import com.duapps.ad.AdError;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.base.LogHelper;
import com.duapps.ad.entity.strategy.NativeAd;

import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenADCardController {

    private Context context;

    private static FullScreenADCardController instance;

    private DuNativeAd nativeAd;

    /**
     * Cleared when a load starts and set again on load, error or destroy, so repeated loadAdCard
     * calls return early while a request is pending.
     */
    private volatile boolean canLoad = true;

    private FullscreenADListener listener;

    private FullScreenADCardController(Context context, int sid) {
        this.context = context;
        nativeAd = new DuNativeAd(this.context, sid, 1);
    }

    public static FullScreenADCardController getInstance(Context context, int sid) {
        synchronized (FullScreenADCardController.class) {
            if (null == instance) {
                // The first call fixes the context and sid, and later calls get this instance even
                // with another sid. The application context is kept so the singleton holds no
                // activity.
                instance = new FullScreenADCardController(context.getApplicationContext(), sid);
            }
        }
        return instance;
    }

    public void destroy() {
        // Resets the flag so the next loadAdCard can start a request, and drops the listener so no
        // result reaches it.
        canLoad = true;
        listener = null;
        nativeAd.destroy();
    }

    public DuNativeAd getDuNativeAd() {
        return nativeAd;
    }

    public BaseCardView getFullscreenCard() {
        return ADCardFactory.createADCard(context, ADCardController.ADCardType.FULLSCREEN, nativeAd.getDuAdData());
    }

    public void loadAdCard() {

        if (!canLoad) {
            return;
        }
        canLoad = false;

        // The ad listener is replaced on each load. Success reports 200 to the outer listener and
        // failure passes the ad error code.
        nativeAd.setMobulaAdListener(new DuAdListener() {
            @Override
            public void onAdLoaded(DuNativeAd ad) {
                canLoad = true;
                if (listener != null) {
                    listener.onResposed(200);
                }
            }

            @Override
            public void onError(DuNativeAd ad, AdError error) {
                canLoad = true;
                if (listener != null) {
                    listener.onResposed(error.getErrorCode());
                }
            }

            @Override
            public void onClick(DuNativeAd ad) {
                LogHelper.d("FullScreenADCardController", "onClick");

                NativeAd nativeAd = ad.getDuAdData();
                // Only clicks whose ad data has this source type send a stats event. A JSON error
                // skips the report.
                if (nativeAd != null && nativeAd.getSourceType().equals("admobis")) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("fsacs", "admobis");
                        StatsReportHelper.reportJson(context, "fsac", json);
                    } catch (JSONException e) {
                    }
                }
            }
        });
        nativeAd.load();
    }

    public void setADFullscreenListener(FullscreenADListener listener) {
        this.listener = listener;
    }
}
