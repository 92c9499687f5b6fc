/*
 * Stand-in for Google Mobile Ads' ad listener (com.google.android.gms:play-services-ads), which no
 * reachable registry serves. The stand-in ads never load, so it is never called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
