/*
 * Relays interstitial ad events from the Google Mobile Ads AdListener to InterstitialManager.
 * After an ad closes, it restores the audio state kept in InterstitialHelperBase.
 */
package com.mivorio.dev137436.app238723;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
    final InterstitialManager owner;

    InterstitialAdListener(final InterstitialManager mgr) {
        super();
        owner = mgr;
    }

    @Override
    public final void onAdFailedToLoad(int i) {
        final String message = "onAdFailedToLoad " + i;
        // The load is marked finished before the ad is dropped and the failure is reported.
        owner.onLoadFinished();
        owner.interstitialAd = null;
        owner.onLoadFailed();
    }

    @Override
    public final void onAdLoaded() {
        owner.onLoadFinished();
    }

    @Override
    public final void onAdClosed() {
        owner.interstitialAd = null;
        // Audio resumes only when an ad context exists and resumeAudioAfterAd is set. A stored
        // paused item is sent to AudioService with the play-if-paused action and then cleared;
        // otherwise audioPaused is reset.
        final Context c = InterstitialHelperBase.adContext;
        if (c != null && InterstitialHelperBase.resumeAudioAfterAd) {
            InterstitialHelperBase.resumeAfterAd(c);
            if (InterstitialHelperBase.pausedAudioItem != null) {
                final Intent mediaIntent = new Intent("com.mivorio.dev137436.app238723.audio.action.PLAY_IF_PAUSED", null, c, AudioService.class);
                mediaIntent.putExtra("com.mivorio.dev137436.app238723.extra.AUDIO_ITEM", InterstitialHelperBase.pausedAudioItem);
                c.startService(mediaIntent);
                InterstitialHelperBase.pausedAudioItem = null;
            }
            else {
                InterstitialHelperBase.audioPaused = false;
            }
        }
        // adContext is cleared whether or not audio resumed, before the manager is told the ad was
        // dismissed.
        InterstitialHelperBase.adContext = null;
        owner.onAdDismissed();
    }
}
