/*
 * Handles the playlist manager's results for this screen. A loaded or expanded playlist is taken
 * from the manager by loadPlaylist. If the service had no playlist, or one matching the screen's
 * old playlist, the new one is also handed to the service. A not-loaded result starts an expansion
 * from the resource arrays. An expansion result, or an expansion error, hides the refresh progress
 * in the action bar.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Waits for broadcasts from the playlist manager.
 */
public class Radio19781$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio19781 radio;

    public Radio19781$PlaylistManagerReceiver(Radio19781 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isSamePlaylist;
        final String action = intent.getAction();
        if ("com.mivorio.dev137436.app238723.Radio19781.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before loadPlaylist replaces radio.playlist, so it compares the service's
            // playlist with the old one. A service with no playlist yet counts as the same.
            isSamePlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
            if (loadPlaylist()) {
                radio.savePlaylist();
                if (isSamePlaylist) {
                    // audioService is non-null here, because isSamePlaylist can only be true when
                    // the service exists.
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
                radio.updateNowPlaying();
                PlaybackState state =
                        radio.audioService != null && radio.isPlayingThisPlaylist() ? radio.audioService.getState() : PlaybackState.Preparing;
                if (state == PlaybackState.Paused) {
                    if (radio.progressTicker != null) {
                        radio.progressTicker.start();
                    }
                }
            }
        } else {
            if ("com.mivorio.dev137436.app238723.Radio19781.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved playlist could be loaded, so the activity asks the manager to build one
                // from resources. That later arrives as PLAYLIST_EXPANDED or ERROR.
                radio.expandPlaylist();
            } else if ("com.mivorio.dev137436.app238723.Radio19781.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                isSamePlaylist = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));
                if (loadPlaylist()) {
                    if (isSamePlaylist) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refresh();
                    }
                }
                // Runs whether or not a playlist was available, so the spinner never stays on
                // after an expansion result.
                radio.hideRefreshProgress();
            } else if ("com.mivorio.dev137436.app238723.Radio19781.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else {
                if ("com.mivorio.dev137436.app238723.Radio19781.PlaylistManager.broadcast.ERROR".equals(action)) {
                    String statusString = intent.getStringExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS");
                    if (statusString != null) {
                        // valueOf throws on a status name with no matching constant. Only
                        // ERROR_EXPANDING changes the screen.
                        PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                        switch (status) {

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
    }

    /**
     * Takes over the playlist from the playlist manager and shows it.
     *
     * @return whether a playlist was available
     */
    private boolean loadPlaylist() {
        // Repeat is reset to OFF on every load.
        RepeatMode repeatMode = RepeatMode.OFF;
        // getPlaylistMode is read before radio.playlist is replaced, so the old playlist's shuffle
        // setting carries over to the new one.
        PlaylistMode playlistMode = radio.getPlaylistMode();
        Playlist newPlaylist = Radio19781_PlaylistManager.getPlaylist();
        if (newPlaylist != null) {
            radio.playlist = newPlaylist;
            radio.playlist.setRepeatMode(repeatMode);
            radio.playlist.setPlaylistMode(playlistMode);
            // The service is updated before the adapter is rebound, so the list draws with the
            // service's current index already applied.
            radio.updateServicePlaylist(radio.playlist);
            radio.bindListAdapter(radio.getListView());
            return true;
        }
        return false;
    }
}
