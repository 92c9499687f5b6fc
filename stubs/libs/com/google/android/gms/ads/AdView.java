/*
 * Stand-in for Google Mobile Ads' banner view (com.google.android.gms:play-services-ads), which no
 * reachable registry serves. An ad service is not rebuilt: this view takes its place in the layouts
 * and never serves an ad, so it stays empty.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here; Google's AdView loads an ad.
     */
    public void loadAd(AdRequest request) {
        // no ad is served
    }
}
