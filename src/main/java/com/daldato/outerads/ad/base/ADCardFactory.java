package com.daldato.outerads.ad.base;

import android.content.Context;

import com.daldato.outerads.ad.view.BaseCardView;
import com.duapps.ad.entity.strategy.NativeAd;

public class ADCardFactory {

    /** The card showing the ad, null when there is no ad. */
    public static BaseCardView createADCard(Context context, ADCardController.ADCardType type, NativeAd nativeAd) {
        // Callers must check for null: no placeholder card is built when there is no ad.
        if (nativeAd == null) {
            return null;
        }
        return new BaseCardView(context, nativeAd);
    }
}
