package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio19783's connection to the audio service: on connect it shows what the service plays and
 * shares this screen's playlist with the service.
 */
final class Radio19783ServiceConnection implements ServiceConnection {
    final Radio19783 radio;

    Radio19783ServiceConnection(Radio19783 radio) {
        this.radio = radio;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a LocalBinder holding an AudioService, or these casts throw.
        radio.audioService = (AudioService) ((LocalBinder) service).getReference();
        radio.serviceBound = true;
        // Now-playing is refreshed before the blink check and the playlist sync.
        radio.refreshNowPlaying();
        // A service paused on this playlist makes the time blink at once.
        if (radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.startBlinking();
        }
        if (radio.playlist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            // An empty or missing service playlist is given this screen's playlist; the same
            // playlist in the service is taken over, so both share one list.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.configure(Radio19783.isDebugEnabled());
            } else if (radio.playlist.matches(servicePlaylist)) {
                // From here this screen, its adapter and the service all share the service's
                // playlist object.
                radio.playlist = servicePlaylist;
                radio.audioService.refresh();
                radio.audioService.configure(Radio19783.isDebugEnabled());
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // A pending cache sync is restarted now that the playback state is known.
            if (radio.needsReload) {
                // Any sync in progress is cancelled before a new one starts, so two do not run at
                // once.
                radio.cancelCacheSync();
                radio.startCacheSync();
            }
        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.serviceBound = false;
    }
}
