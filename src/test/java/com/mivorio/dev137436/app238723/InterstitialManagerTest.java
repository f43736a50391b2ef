package com.mivorio.dev137436.app238723;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * InterstitialManager, InterstitialHelperBase and InterstitialAdListener: the playing audio is
 * paused while an interstitial shows and resumed when it closes. The test plays the ad service
 * (which is not rebuilt): it hands the manager a loaded ad and calls the listener back.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialManagerTest {

    /** The next intent started for AudioService (the cache service's are passed over), or null. */
    private static Intent nextAudioIntent(final ShadowApplication app) {
        // Each call takes one started intent off the queue, so intents for other services are
        // dropped, and null means none is left.
        Intent intent;
        do {
            intent = app.getNextStartedService();
        } while (intent != null && !AudioService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Delivers the next intent started for AudioService to the service, as the system would. */
    private static void deliver(final ShadowApplication app, final AudioService service) {
        // Robolectric records started service intents without delivering them, so the call is made
        // by hand. The main looper is then drained so the work it posts runs.
        service.onStartCommand(nextAudioIntent(app), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void closingTheAdResumesTheAudioPausedForIt() {
        final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final ShadowApplication app = shadowOf(screen.getApplication());
        final AudioService service = Robolectric.buildService(AudioService.class).create().get();
        final Playlist playlist = new Playlist();
        playlist.items.add(new AudioItem("http://localhost/a.mp3", "A", null, null, null, null, TrackType.FILE));
        // Registers a 60-second track that prepares with no delay, so the shadow player can reach
        // the playing state.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost/a.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        service.setPlaylist(playlist);
        service.onStartCommand(new Intent(AudioService.ACTION_PLAY).putExtra(AudioService.EXTRA_TRACK_INDEX, 0), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.isPlaying());

        final InterstitialManager manager = new InterstitialManager(screen);
        // Without a loaded ad nothing shows and the audio plays on (the stand-in never has one).
        assertFalse(manager.show(screen, service));
        // Not showing must send no intent at all to AudioService.
        assertNull(nextAudioIntent(app));

        // Setting the field gives the manager an ad to show, so show() returns true and sends a
        // pause.
        manager.interstitialAd = new InterstitialAd(screen);
        assertTrue(manager.show(screen, service));
        deliver(app, service);
        assertEquals(PlaybackState.Paused, service.getState());

        final InterstitialAdListener listener = new InterstitialAdListener(manager);
        // Called directly, as the ad service would call it when the ad closes.
        listener.onAdClosed();
        deliver(app, service);
        assertEquals(PlaybackState.Playing, service.getState());
        // The closed ad is dropped, so the second close below has nothing to resume.
        assertNull(manager.interstitialAd);

        // A second close finds no ad open and resumes nothing.
        listener.onAdClosed();
        assertNull(nextAudioIntent(app));
    }
}
