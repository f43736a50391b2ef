/*
 * Binds the screen to the audio service. On connect it stores the service, refreshes the
 * now-playing display, reconciles the two playlists and plays any first track requested while
 * unbound. On disconnect only the bound flag drops, and the service reference stays set.
 */
package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio19780's audio service connection: on binding, takes the audio service, blinks the time
 * when it is paused on this playlist, and syncs playlists with the service.
 */
final class Radio19780PlayerConnection implements ServiceConnection {
    final Radio19780 radio;

    Radio19780PlayerConnection(Radio19780 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        radio.audioService = (AudioService) ((LocalBinder) binder).getReference();
        radio.serviceBound = true;
        radio.updateNowPlayingUi();
        if (radio.audioService != null && radio.isPlayingCurrentPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            Radio19780.startBlinking(radio);
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // An empty or missing service playlist receives this screen's list. A matching
            // non-empty one replaces the screen's own, so both refer to one object. A non-matching
            // one is left untouched, with no refresh.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.configure(Playlist.checkState());
            } else if (radio.playlist.matches(servicePlaylist)) {
                radio.playlist = servicePlaylist;
                radio.audioService.refresh();
                radio.audioService.configure(Playlist.checkState());
                // The list adapter switches to the service's list too, so its rows show the same
                // object the service holds.
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // A first track asked for before the service was bound is played now.
            if (radio.listNeedsSync) {
                Radio19780.playFirstTrack(radio);
                Radio19780.clearListNeedsSync(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
