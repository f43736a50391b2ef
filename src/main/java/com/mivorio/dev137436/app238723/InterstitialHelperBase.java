package com.mivorio.dev137436.app238723;

import android.content.Context;
import android.content.Intent;

/**
 * What the app remembers while an interstitial ad shows: the context it opened from and the audio
 * that was paused for it, so that closing the ad (InterstitialAdListener) resumes that audio once.
 */
abstract class InterstitialHelperBase {
    /** The context the showing ad opened from; null when no ad shows. */
    static Context adContext;
    /** True while the audio paused for the showing ad is still to be resumed. */
    static boolean resumeAudioAfterAd;
    /** Set when the audio is paused for an ad. */
    static boolean audioPaused;
    /** The item that was playing when the ad opened. */
    static AudioItem pausedAudioItem;

    /**
     * Before an ad shows over the given context: pauses the service's audio if it is playing and
     * remembers its item.
     */
    static void pauseForAd(final Context c, final AudioService service) {
        // Recorded even when nothing is playing.
        adContext = c;
        // A null service counts as not playing, and nothing is paused then.
        resumeAudioAfterAd = service != null && service.isPlaying();
        if (resumeAudioAfterAd) {
            audioPaused = true;
            pausedAudioItem = service.getCurrentItem();
            // The pause is sent as a start intent, so it takes effect when the service handles it,
            // not before this returns.
            c.startService(new Intent(AudioService.ACTION_PAUSE_IF_PLAYING, null, c, AudioService.class));
        }
    }

    /**
     * The ad is closed and its caller resumes the audio paused for it: the flag is cleared, so
     * that happens this once.
     */
    static void resumeAfterAd(final Context c) {
        // Only this flag is reset; audioPaused, pausedAudioItem and adContext keep their values.
        resumeAudioAfterAd = false;
    }
}
