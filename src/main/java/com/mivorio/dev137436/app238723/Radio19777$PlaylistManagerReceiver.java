/*
 * Handles the playlist manager's broadcasts for the Radio19777 screen. A loaded or expanded
 * playlist is read from the manager's static current playlist and replaces the activity's
 * playlist. It keeps the current shuffle mode, has repeat set to OFF, is synced with the audio
 * service and is shown in the list. A not-loaded result starts an expansion, whose own broadcast
 * later comes back here. A finished expansion or an ERROR_EXPANDING status hides the refresh
 * spinner.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19777$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio19777 radio;

    public Radio19777$PlaylistManagerReceiver(final Radio19777 parent) {
        radio = parent;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev137436.app238723.Radio19777.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the playlist is replaced. The service gets the new playlist only if
            // it had none or was playing one matching the old playlist.
            boolean sync = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
            PlaylistMode playlistMode = radio.getPlaylistMode();
            // Every loaded playlist gets repeat OFF, while the shuffle mode is carried over from
            // getPlaylistMode.
            RepeatMode repeatMode = RepeatMode.OFF;
            Playlist currentPlaylist = Radio19777_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                radio.playlist = currentPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncPlaylist(radio.playlist);
                radio.setupList(radio.getListView());
                // A loaded playlist is written straight back through the manager; an expanded one
                // is saved by the manager itself, because expandPlaylist asks for
                // save-after-expanding.
                radio.savePlaylist();
                if (sync) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
                radio.updateControls();
                // If the service is paused on this playlist, the time view starts blinking again.
                if (radio.audioService != null && radio.isPlaybackActive()) {
                    if (radio.audioService.getState() == PlaybackState.Paused) {
                        radio.startBlinking();
                    }
                }
            }
        } else if ("com.mivorio.dev137436.app238723.Radio19777.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so the track resources are expanded instead;
            // PLAYLIST_EXPANDED or ERROR follows.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev137436.app238723.Radio19777.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean sync = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
            PlaylistMode playlistMode = radio.getPlaylistMode();
            RepeatMode repeatMode = RepeatMode.OFF;
            Playlist currentPlaylist = Radio19777_PlaylistManager.getCurrentPlaylist();
            if (currentPlaylist != null) {
                radio.playlist = currentPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.syncPlaylist(radio.playlist);
                radio.setupList(radio.getListView());
                if (sync) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }

            // The spinner is hidden even when the manager holds no playlist.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev137436.app238723.Radio19777.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev137436.app238723.Radio19777.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String status = intent.getStringExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS");
            if (status != null) {
                // valueOf throws IllegalArgumentException for an unknown status name;
                // ERROR_EXPANDING is the only status acted on.
                PlaylistStatus ps = PlaylistStatus.valueOf(status);
                switch (ps) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;
                }
            }
        }
    }
}
