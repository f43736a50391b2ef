/*
 * Connects the radio screen to the playback service once it is bound. On connect it stores the
 * service, refreshes the controls and starts blinking if the screen is in front and playback is
 * paused. It then reconciles playlists: an empty service takes the screen's playlist, a matching
 * one replaces the screen's copy so both use one object, and any other playlist is left alone. A
 * play request saved for connect then starts track 0.
 */
package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class RadioServiceConnectionB implements ServiceConnection {
    final Radio19777 radio;

    RadioServiceConnectionB(Radio19777 radio2) {
        radio = radio2;
    }

    @Override
    public final void onServiceConnected(ComponentName classname, IBinder localBinder) {
        radio.audioService = (AudioService) ((LocalBinder) localBinder).getReference();
        radio.audioServiceBound = true;
        radio.updateControls();
        if (radio.audioService != null && radio.isInForeground() && radio.audioService.getState() == PlaybackState.Paused) {
            radio.startBlinking();
        }
        if (radio.playlist != null && radio.audioService != null) {
            Playlist playlist = radio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                // the service has nothing queued yet, so it takes this playlist
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.configure(Radio19777.enabled);
            } else if (radio.playlist.matches(playlist)) {
                // The screen and its adapter now use the service's playlist object instead of
                // their own.
                radio.playlist = playlist;
                radio.audioService.refresh();
                radio.audioService.configure(Radio19777.enabled);
                PlaylistAdapter listAdapter = (PlaylistAdapter) radio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }
            // Reset after playTrack so the saved request starts playback only once.
            if (radio.playOnConnect) {
                radio.playTrack(0);
                radio.playOnConnect = false;
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag changes; the stored service reference stays.
        radio.audioServiceBound = false;
    }
}
