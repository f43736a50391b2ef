/*
 * Reacts to the playlist manager's broadcasts about loading, expanding and saving this screen's
 * playlist. A loaded or expanded playlist is read from the manager's static holder. The activity's
 * repeat mode and order are applied to it, it is synced into the audio service and it fills the
 * list. A failed load falls back to a fresh expansion, and expansion results or errors clear the
 * refresh spinner. All changes go through the activity's fields and helpers.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19782$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio19782 radio;

    public Radio19782$PlaylistManagerReceiver(Radio19782 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean syncService;

        String action = intent.getAction();

        if ("com.mivorio.dev137436.app238723.Radio19782.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before radio.playlist is replaced: the service is re-pointed later only if
            // it has no playlist or is playing the screen's old one, so a service busy with
            // another screen's playlist is left alone.
            syncService = radio.audioService != null;
            if (syncService) {
                if (radio.audioService.getPlaylist() == null) {
                    syncService = true;
                } else {
                    syncService = radio.audioService.getPlaylist().matches(radio.playlist);
                }
            }

            // The manager's copy does not keep the screen's settings: repeat is reset to the
            // default OFF and the order is taken from the current playlist, or else from the
            // service or SEQUENTIAL.
            RepeatMode repeatMode = Radio19782.getDefaultRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistOrder();
            Playlist newPlaylist = Radio19782_PlaylistManager.getCurrentPlaylist();
            // A null result from the manager leaves the old playlist and the list unchanged.
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                // syncServicePlaylist runs after radio.playlist already equals newPlaylist, so its
                // own compare sees the new object.
                Radio19782.syncServicePlaylist(radio, radio.playlist);
                Radio19782.refreshListFor(radio, radio.getListView());
                // A freshly loaded list is written back through the manager; the expanded path has
                // no save call because expandPlaylist already asks for SAVE_AFTER_EXPANDING.
                radio.savePlaylist();

                if (syncService) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }

                Radio19782.isSeekEnabled();
                Radio19782.isTimeDisplayEnabled();
                radio.refreshNowPlaying();

                // Reattaching to a paused service restarts the blinking clock, which
                // refreshNowPlaying does not do.
                if (radio.audioService != null && radio.isPlayingPlaylist()) {
                    if (radio.audioService.getState() == PlaybackState.Paused) {
                        Radio19782.startTimeBlinking(radio);
                    }
                }

                Radio19782.isCacheEnabled();
            }

        } else if ("com.mivorio.dev137436.app238723.Radio19782.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no stored playlist to load, the playlist is built again from the resource
            // arrays and handed to the manager.
            radio.expandPlaylist();

        } else if ("com.mivorio.dev137436.app238723.Radio19782.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same rule as for a loaded playlist: decided before the field is replaced.
            syncService = radio.audioService != null;
            if (syncService) {
                if (radio.audioService.getPlaylist() == null) {
                    syncService = true;
                } else {
                    syncService = radio.audioService.getPlaylist().matches(radio.playlist);
                }
            }

            RepeatMode repeatMode = Radio19782.getDefaultRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistOrder();
            Playlist newPlaylist = Radio19782_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                radio.playlist = newPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                Radio19782.syncServicePlaylist(radio, radio.playlist);
                Radio19782.refreshListFor(radio, radio.getListView());

                if (syncService) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }

                Radio19782.isCacheEnabled();
            }

            // The spinner is hidden even when the manager returned no playlist, so a failed
            // expansion still ends the progress state.
            radio.hideRefreshProgress();
        } else if ("com.mivorio.dev137436.app238723.Radio19782.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev137436.app238723.Radio19782.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS");
            if (status != null) {
                // The status extra must name a PlaylistStatus constant exactly, or valueOf throws;
                // only ERROR_EXPANDING has an effect and clears the spinner.
                PlaylistStatus errorStatus = PlaylistStatus.valueOf(status);
                switch (errorStatus) {
                    case ERROR_EXPANDING:
                        radio.hideRefreshProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
