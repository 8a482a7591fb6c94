/*
 * Builds a full-screen card from the native ad data held by PopupAdController and shows it, or
 * closes at once when no card can be built. Only a card that is actually shown counts toward the
 * "pop" daily limit kept by ADLimitConfigMgr.
 */
package com.daldato.outerads.ad.popup;

import android.app.Activity;
import android.os.Bundle;

import com.daldato.outerads.ADLimitConfigMgr;
import com.daldato.outerads.ad.base.ADCardController;
import com.daldato.outerads.ad.base.ADCardFactory;
import com.daldato.outerads.ad.view.BaseCardView;

/**
 * Shows the pop-up controller's loaded ad and counts the show toward the day's limit.
 */
public class PopupAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The card takes whatever native ad data the controller holds at the moment of creation.
        BaseCardView card = ADCardFactory.createADCard(this, ADCardController.ADCardType.FULLSCREEN,
                PopupAdController.getInstance(this).getDuNativeAd().getDuAdData());
        if (card == null) {
            // Finishing here leaves no card on screen and no count added.
            finish();
            return;
        }
        setContentView(card);

        // Each onCreate that reaches this line adds one to pop_show_counts, or starts a new day
        // window at 1.
        ADLimitConfigMgr.countShow(this, "pop");
    }
}
