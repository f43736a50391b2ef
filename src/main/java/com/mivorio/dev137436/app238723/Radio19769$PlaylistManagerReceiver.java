/*
 * Installs the playlists that the playlist manager service produces into the radio page and the
 * audio service. A load or an expansion both take the manager's current playlist, force repeat
 * off, keep the page's playlist mode, pass it to the service and rebind the list. A load also
 * saves the playlist, refreshes the now-playing display and restarts the progress timer when this
 * page's playlist is paused. A failed load starts an expansion, while a finished expansion or an
 * expansion error hides the refresh spinner; saved broadcasts are ignored.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Processes playlist events.
 */
public class Radio19769$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The page whose playlist, service and views are updated; set once by the constructor.
     */
    final Radio19769 radio;

    public Radio19769$PlaylistManagerReceiver(Radio19769 activity) {
        radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev137436.app238723.Radio19769.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before radio.playlist is replaced, so it compares the service against the
            // page's old playlist. It is true when the service has no playlist or already plays
            // this page. Computing it after the assignment would compare against the new list
            // instead.
            boolean playPlaylist = (radio.audioService != null) &&
                    (radio.audioService.getPlaylist() == null
                            || radio.audioService.getPlaylist().matches(radio.playlist));
            // Updates the playlist and service
            RepeatMode repeatMode =
                    RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            // The manager hands its result through this static slot, which expandPlaylist and
            // savePlaylist also fill. When it is null the whole branch is skipped.
            Playlist pl = Radio19769_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                radio.playlist = pl;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                // updateServicePlaylist may leave the service alone when its playlist is
                // unrelated; the setPlaylist call below then switches it only when playPlaylist
                // was true.
                radio.updateServicePlaylist(radio.playlist);
                radio.updateListView(radio.getListView());
                // Only a load saves here; the expand path relies on the SAVE_AFTER_EXPANDING extra
                // that expandPlaylist sends.
                radio.savePlaylist();
                if (playPlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
                radio.refreshNowPlaying();
                if (radio.audioService != null) {
                    // This mirrors the audio receiver's Paused case, so a paused page keeps its
                    // timer running after the playlist is swapped.
                    if (radio.isPlayingPlaylist() &&
                            radio.audioService.getState() == PlaybackState.Paused) {
                        if (radio.progressTimer != null) {
                            radio.progressTimer.start();
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev137436.app238723.Radio19769.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

            // No saved playlist could be loaded, so build it again
            radio.expandPlaylist();


        } else if ("com.mivorio.dev137436.app238723.Radio19769.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playPlaylist = (radio.audioService != null) &&
                    (radio.audioService.getPlaylist() == null
                            || radio.audioService.getPlaylist().matches(radio.playlist));
            RepeatMode repeatMode =
                    RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist pl = Radio19769_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                radio.playlist = pl;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);
                radio.updateServicePlaylist(radio.playlist);
                radio.updateListView(radio.getListView());
                if (playPlaylist) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }
            // The spinner is hidden even when no playlist came back, so a failed expansion does
            // not leave it spinning.
            radio.hideRefreshProgress();

        } else if ("com.mivorio.dev137436.app238723.Radio19769.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev137436.app238723.Radio19769.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText =
                    intent.getStringExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // valueOf throws on status text that names no PlaylistStatus constant; of the
                // valid statuses only ERROR_EXPANDING causes any action.
                PlaylistStatus status =
                        PlaylistStatus.valueOf(statusText);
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
