package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's full-screen ad: ads are not rebuilt here (see README). It never has
 * an ad: every load is answered at once with "no fill", so there is never an ad to show.
 */
public final class InterstitialAd {
    /** The ad service's error code for a request that found no ad. */
    private static final int ERROR_CODE_NO_FILL = 3;

    private AdListener adListener;

    public InterstitialAd(final Context context) {
    }

    public void setAdListener(final AdListener listener) {
        adListener = listener;
    }

    /**
     * The real class reports the outcome later, not inside loadAd.
     */
    public void loadAd() {
        if (adListener != null) {
            adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
        }
    }

    public void show() {
    }
}
