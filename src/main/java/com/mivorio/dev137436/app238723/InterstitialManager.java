package com.mivorio.dev137436.app238723;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads one interstitial ad at a time and shows it when asked, pausing the playing audio while it
 * shows (InterstitialHelperBase); when the ad is closed the next one is loaded.
 */
final class InterstitialManager {
    private final Context context;
    /** The ad loading or loaded now; null when there is none. */
    InterstitialAd interstitialAd;
    /**
     * True from loadAd until onLoadFinished; show() refuses while it is set.
     */
    private boolean loading;

    InterstitialManager(final Context context) {
        this.context = context;
    }

    /**
     * Asks the ad service for an ad, unless one is loading or loaded already.
     */
    void load() {
        // A non-null ad is either loading or loaded, so a second request is ignored.
        if (interstitialAd != null) {
            return;
        }
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdListener(new InterstitialAdListener(this));
        loading = true;
        interstitialAd.loadAd();
    }

    /**
     * Shows the loaded ad over the activity, the service's playing audio paused while it shows.
     *
     * @return false when no ad is loaded (one is asked for then).
     */
    boolean show(final Activity activity, final AudioService service) {
        // A still-loading ad is not shown, and load() then returns at once because the ad exists.
        if (interstitialAd == null || loading) {
            load();
            return false;
        }
        InterstitialHelperBase.pauseForAd(activity, service);
        // The pause is asked for before the ad appears.
        interstitialAd.show();
        return true;
    }

    void onLoadFinished() {
        loading = false;
    }

    void onLoadFailed() {
        // The ad is dropped already; the next show() asks for a new one.
    }

    void onAdDismissed() {
        load();
    }
}
