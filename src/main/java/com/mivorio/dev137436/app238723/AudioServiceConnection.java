/*
 * Binds the Radio19767 activity to the playback service and reconciles the two playlists on
 * connect. The service reference and bound flag are stored and the now-playing display updated
 * first. If the service has no playlist or an empty one, the activity's playlist is handed to it.
 * If the two match, the activity adopts the service's instance and repoints the list adapter at
 * it. Otherwise neither side changes here. When playlistSyncPending is set, a full sync and a list
 * refresh follow. Disconnect clears only the bound flag and leaves audioService set.
 */
package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

    // --- Fields ---
    final Radio19767 radio;

    // --- Constructors (internal) ---
    AudioServiceConnection(Radio19767 r) {
        radio = r;
    }

    // --- Public instance methods ---
    @Override
    public final void onServiceConnected(ComponentName name, IBinder iService) {
        // The cast only succeeds for a LocalBinder, so the service must be bound within the same
        // process.
        LocalBinder binder = (LocalBinder) iService;
        radio.audioService = (AudioService) binder.getReference();
        radio.serviceBound = true;
        radio.updateNowPlaying();

        // While the service is paused on this playlist, the time blinks.
        if (radio.audioService != null && radio.isPlayingPlaylist()) {
            if (radio.audioService.getState() == PlaybackState.Paused) {
                radio.pausePositionTicker();
            }
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist asPlaylist = radio.audioService.getPlaylist();
            if (asPlaylist == null || asPlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.configure(Radio19767.sFirstRun);
            }
            else {
                boolean matched = radio.playlist.matches(asPlaylist);
                if (matched) {
                    // After this both sides hold the same Playlist object, so a change made
                    // through either one is visible to the other.
                    radio.playlist = asPlaylist;
                    radio.audioService.refresh();
                    radio.audioService.configure(Radio19767.sFirstRun);
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(asPlaylist);
                    }
                }
            }
            if (radio.playlistSyncPending) {
                radio.syncServicePlaylist(radio.playlist);
                radio.updateListView(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
