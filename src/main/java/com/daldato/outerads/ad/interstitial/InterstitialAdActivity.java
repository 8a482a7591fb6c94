/*
 * Builds a full-screen card from the ad cached in InterstitialAdController and shows it, or closes
 * at once when no card can be built. Only a card that is actually shown counts toward the "is"
 * daily limit kept by ADLimitConfigMgr.
 */
package com.daldato.outerads.ad.interstitial;

import android.app.Activity;
import android.os.Bundle;

import com.daldato.outerads.ADLimitConfigMgr;
import com.daldato.outerads.ad.base.ADCardController;
import com.daldato.outerads.ad.base.ADCardFactory;
import com.daldato.outerads.ad.view.BaseCardView;

/**
 * Shows the interstitial controller's cached ad and counts the show toward the day's limit.
 */
public class InterstitialAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseCardView card = ADCardFactory.createADCard(this, ADCardController.ADCardType.FULLSCREEN,
                InterstitialAdController.getInstance(this).getCache());
        // Finishing here skips both setContentView and the count, so a missing ad never uses up
        // the day's limit.
        if (card == null) {
            finish();
            return;
        }
        setContentView(card);

        // Each onCreate that reaches this line adds one to is_show_counts, or starts a new day
        // window at 1.
        ADLimitConfigMgr.countShow(this, "is");
    }
}
