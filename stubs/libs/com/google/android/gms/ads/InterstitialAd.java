/*
 * Stand-in for Google Mobile Ads' full-screen ad (com.google.android.gms:play-services-ads), which no
 * reachable registry serves. An ad service is not rebuilt: a load never serves an ad, so the
 * listener's onAdLoaded is never called and show has nothing to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest request) {
        // no ad is served
    }

    public void show() {
        // nothing was loaded, nothing is shown
    }
}
