/*
 * Stand-in for Google Mobile Ads' ad request (com.google.android.gms:play-services-ads), which no
 * reachable registry serves. An ad service is not rebuilt: a request asks for nothing, and no ad
 * is served.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
