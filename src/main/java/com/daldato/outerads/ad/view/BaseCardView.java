package com.daldato.outerads.ad.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duapps.ad.entity.strategy.NativeAd;

/**
 * An ad card: the ad's title, body and call to action; the ad takes the card for interaction.
 */
public class BaseCardView extends LinearLayout {

    public BaseCardView(Context context, NativeAd nativeAd) {
        super(context);
        setOrientation(VERTICAL);
        addText(nativeAd.getAdTitle());
        addText(nativeAd.getAdBody());
        addText(nativeAd.getAdCallToAction());
        nativeAd.registerViewForInteraction(this);
    }

    private void addText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        addView(view);
    }
}
