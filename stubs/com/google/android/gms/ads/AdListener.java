package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener: ads are not rebuilt here (see README). It holds only
 * the callbacks the app overrides, and does nothing by itself.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
