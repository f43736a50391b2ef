/*
 * Applies the playlist manager's broadcasts to the Radio19783 screen. A load or expansion takes
 * the manager's current playlist, sets repeat OFF and the screen's playlist mode on it, makes it
 * the screen's playlist, syncs the audio service and redraws the list. A failed load starts an
 * expansion, and an expansion error hides the refresh spinner. It replaces the activity's playlist
 * field directly, so the checks that compare against the old playlist must run before that
 * assignment.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19783$PlaylistManagerReceiver extends BroadcastReceiver
{

    final Radio19783 radio;

    public Radio19783$PlaylistManagerReceiver(Radio19783 radio1)
    {
        super();
        radio = radio1;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Decided before radio.playlist is replaced, so the service's playlist is compared with
        // the old screen playlist. It can stay true only when audioService is non-null, which the
        // setPlaylist calls below rely on.
        boolean replaceTracks = true;
        String action = intent.getAction();
        if ("com.mivorio.dev137436.app238723.Radio19783.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // The service only takes the new playlist if it is already playing this one (or none).
            if (radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().matches(radio.playlist))
            {
                replaceTracks = false;
            }
            // Each loaded playlist gets repeat OFF, while the playlist mode is read from the old
            // screen playlist (or the service, or SEQUENTIAL) before it is replaced, so a shuffle
            // choice carries over.
            RepeatMode repeat = RepeatMode.OFF;
            PlaylistMode mode = radio.getPlaylistMode();
            Playlist playlist = Radio19783_PlaylistManager.getCurrentPlaylist();
            // With no current playlist in the manager, nothing on the screen changes.
            if (playlist != null)
            {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeat);
                radio.playlist.setPlaylistMode(mode);
                // syncServicePlaylist may already hand the playlist to the service while keeping
                // its current track selected; it leaves alone a service that is playing an
                // unrelated playlist.
                radio.syncServicePlaylist(radio.playlist);
                radio.updateList(radio.getListView());
                // Only a load saves here; for an expansion, expandPlaylist asked the manager to
                // save after expanding.
                radio.savePlaylist();
                if (replaceTracks)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
                radio.refreshNowPlaying();
                // Restarts the blinking time when the service is paused on the new playlist, the
                // same thing the Paused state broadcast does.
                if (radio.audioService != null && radio.isPlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
                {
                    radio.startBlinking();
                }
            }
        } else
        if ("com.mivorio.dev137436.app238723.Radio19783.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // A failed load falls back to expanding from the resource arrays, which ends in
            // PLAYLIST_EXPANDED or ERROR.
            radio.expandPlaylist();
        } else
        if ("com.mivorio.dev137436.app238723.Radio19783.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same rule and order as the loaded case, but without saving, because the manager
            // saves after expanding, and without refreshing now-playing.
            if (radio.audioService == null || radio.audioService.getPlaylist() != null && !radio.audioService.getPlaylist().matches(radio.playlist))
            {
                replaceTracks = false;
            }
            RepeatMode repeat = RepeatMode.OFF;
            PlaylistMode mode = radio.getPlaylistMode();
            Playlist playlist = Radio19783_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                radio.playlist = playlist;
                radio.playlist.setRepeatMode(repeat);
                radio.playlist.setPlaylistMode(mode);
                radio.syncServicePlaylist(radio.playlist);
                radio.updateList(radio.getListView());
                if (replaceTracks)
                {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refresh();
                }
            }
            // The spinner started by expandPlaylist is hidden even when no playlist came back.
            radio.hideRefreshing();
        } else
        if ("com.mivorio.dev137436.app238723.Radio19783.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String stored_status = intent.getStringExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS");
            if (stored_status != null)
            {
                // STATUS must name a PlaylistStatus constant or valueOf throws; only
                // ERROR_EXPANDING hides the spinner, and other errors leave the screen as it is.
                PlaylistStatus status = PlaylistStatus.valueOf(stored_status);
                switch (status)
                {
                case ERROR_EXPANDING:
                    radio.hideRefreshing();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
