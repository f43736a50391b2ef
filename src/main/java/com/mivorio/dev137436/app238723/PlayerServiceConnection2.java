/*
 * Handles the link to the playback service. On connect it stores the service, marks it as
 * connected and refreshes the now-playing display. It then reconciles playlists. If the service
 * holds a non-empty playlist that matches the activity's, the activity adopts the service's
 * instance and the list adapter shows it. If the service holds none or an empty one, the
 * activity's playlist is pushed to it. Both paths refresh the service and configure it.
 */
package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection2 implements ServiceConnection {
    final Radio19785 radio;

    PlayerServiceConnection2(Radio19785 r) {
        radio = r;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        LocalBinder binder = (LocalBinder)service;
        radio.audioService = (AudioService)binder.getReference();
        radio.serviceConnected = true;
        radio.updateNowPlaying();
        // If this activity's playlist is paused in the service, the time starts blinking.
        if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.spinnerHelper.start();
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist sp = radio.audioService.getPlaylist();
            if (sp != null && sp.size() != 0) {
                // A non-empty service playlist that does not match is left alone, and the activity
                // keeps its own list.
                if (radio.playlist.matches(sp)) {
                    radio.playlist = sp;
                    radio.audioService.refresh();
                    radio.audioService.configure(Radio19785.debugFlag);
                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(sp);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.configure(Radio19785.debugFlag);
            }

            // The flag is cleared after the first play, so track 0 is started only by the first
            // connection that gets here with both a playlist and a service.
            if (radio.initialSyncPending) {
                radio.playTrack(0);
                radio.initialSyncPending = false;
            }
        }

    }

    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceConnected = false;
    }
}
