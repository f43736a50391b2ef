/*
 * Applies the playlist manager's results to the owning Radio19780. LOADED and EXPANDED take the
 * playlist the manager holds in its static slot, apply repeat OFF and the current playlist mode,
 * hand it to the audio service and redraw the list; LOADED also saves it and refreshes the
 * now-playing view. NOT_LOADED starts an expansion, so a failed load is followed by an EXPANDED or
 * ERROR broadcast. The refresh spinner that expandPlaylist turned on is turned off after EXPANDED
 * or an ERROR_EXPANDING status.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19780$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio19780 radio;

    public Radio19780$PlaylistManagerReceiver(Radio19780 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev137436.app238723.Radio19780.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before radio.playlist is replaced. It is true when the service has no
            // playlist or its playlist matches the one being replaced, which means the service
            // should follow the new playlist.
            boolean currentUsed = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));

            // Repeat always restarts at OFF on reload, whatever repeat mode the previous playlist
            // had.
            RepeatMode repeatMode = Radio19780.defaultRepeatMode();
            // Read before the swap, so it takes the old playlist's mode, or the service's, or
            // SEQUENTIAL.
            PlaylistMode playlistMode = radio.getPlaylistMode();

            // The manager hands over its result through a static slot rather than the intent; null
            // means nothing usable was loaded, and the branch is skipped.
            final Playlist loadedPlaylist = Radio19780_PlaylistManager.getPlaylist();
		    if (loadedPlaylist != null) {
		        radio.playlist = loadedPlaylist;
		        radio.playlist.setRepeatMode(repeatMode);
		        radio.playlist.setPlaylistMode(playlistMode);

		        // Moves the service's current track onto the matching item of the new playlist. It
		        // returns early without handing the playlist over when the service's playlist no
		        // longer matches.
		        Radio19780.syncServicePlaylist(radio, radio.playlist);
		        Radio19780.refreshList(radio, radio.getListView());
		        // Writes the modes applied above back to Radio19780_playlist.json through the
		        // manager.
		        radio.savePlaylist();

                // Covers the case where the service followed the old playlist but
                // syncServicePlaylist did not hand the new one over.
                if (currentUsed) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }

                radio.updateNowPlayingUi();

                // updateNowPlayingUi does not touch the blink timer, so a paused track has to be
                // made to blink again here.
                if (radio.audioService != null && radio.isPlayingCurrentPlaylist() &&
                        radio.audioService.getState() == PlaybackState.Paused) {
                    Radio19780.startBlinking(radio);
                }
		    }
        }
        else if ("com.mivorio.dev137436.app238723.Radio19780.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved copy, so the playlist is rebuilt from the track resources;
            // expandPlaylist also turns on the spinner.
            radio.expandPlaylist();
        }
        else if ("com.mivorio.dev137436.app238723.Radio19780.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean currentUsed = radio.audioService != null && (radio.audioService.getPlaylist() == null || radio.audioService.getPlaylist().matches(radio.playlist));

            RepeatMode repeatMode = Radio19780.defaultRepeatMode();
            PlaylistMode playlistMode = radio.getPlaylistMode();

            final Playlist loadedPlaylist = Radio19780_PlaylistManager.getPlaylist();
            if (loadedPlaylist != null) {
                radio.playlist = loadedPlaylist;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                Radio19780.syncServicePlaylist(radio, radio.playlist);
                Radio19780.refreshList(radio, radio.getListView());

                if (currentUsed) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }
            // The spinner is hidden even when no playlist came back, so it never keeps spinning
            // after expansion ends.
            radio.hideProgressIndicator();
        }
        else if (!"com.mivorio.dev137436.app238723.Radio19780.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            if ("com.mivorio.dev137436.app238723.Radio19780.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // The STATUS extra must be an exact PlaylistStatus name, because valueOf
                    // throws for an unknown one.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        // Only an expansion failure clears the spinner; the other error statuses
                        // leave the screen unchanged.
                        case ERROR_EXPANDING:
                            radio.hideProgressIndicator();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
