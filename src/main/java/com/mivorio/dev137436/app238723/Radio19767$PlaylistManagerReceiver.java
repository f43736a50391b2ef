/*
 * Applies results from the Radio19767_PlaylistManager service to the Radio19767 screen. On a
 * loaded or expanded broadcast it takes the playlist from the manager's static getPlaylist(). It
 * then forces repeat mode OFF, keeps the screen's current playlist mode, merges the playlist into
 * the audio service with syncServicePlaylist and redraws the list. A not-loaded broadcast starts
 * expandPlaylist, whose outcome returns here as an expanded or error broadcast. Radio19767
 * registers this receiver in onStart and unregisters it in onStop.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19767$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio19767 activity;

    public Radio19767$PlaylistManagerReceiver(final Radio19767 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev137436.app238723.Radio19767.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Whether the service is already using this activity's playlist.
            boolean isServiceUsingOurPlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(activity.playlist));

            final RepeatMode newRepeatMode = RepeatMode.OFF;
            // Read before activity.playlist is replaced, so the mode comes from the old playlist,
            // else from the service, else SEQUENTIAL.
            final PlaylistMode newPlaylistMode = activity.getPlaylistMode();

            // A null result leaves the old playlist and the list untouched.
            Playlist newPlaylist = Radio19767_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {
                // isServiceUsingOurPlaylist was computed above because matches compares with
                // activity.playlist, which refers to the new object after this assignment; a
                // service with no playlist counts as using ours.
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(newRepeatMode);
                activity.playlist.setPlaylistMode(newPlaylistMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.updateListView(activity.getListView());
                // Only the loaded branch saves here; expandPlaylist already asks the manager to
                // save after expanding.
                activity.savePlaylist();

                if (isServiceUsingOurPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateNowPlaying();

                // updateNowPlaying does not touch the blink, so a service that is still paused
                // gets its time blinking restarted here.
                if (activity.audioService != null
                        && activity.isPlayingPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.pausePositionTicker();
                }
            }
        }
        else if ("com.mivorio.dev137436.app238723.Radio19767.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            activity.expandPlaylist();
        }
        else if ("com.mivorio.dev137436.app238723.Radio19767.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isServiceUsingOurPlaylist = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(activity.playlist));

            final RepeatMode newRepeatMode = RepeatMode.OFF;
            final PlaylistMode newPlaylistMode = activity.getPlaylistMode();

            Playlist expandedPlaylist = Radio19767_PlaylistManager.getPlaylist();
            if (expandedPlaylist != null) {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(newRepeatMode);
                activity.playlist.setPlaylistMode(newPlaylistMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.updateListView(activity.getListView());

                if (isServiceUsingOurPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // Runs whatever getPlaylist returned, so the refresh spinner is switched off after
            // every expanded broadcast.
            activity.hideRefreshProgress();
        }
        else if ("com.mivorio.dev137436.app238723.Radio19767.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved.
        }
        else if ("com.mivorio.dev137436.app238723.Radio19767.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // The STATUS extra must name a PlaylistStatus constant or valueOf throws; only
                // ERROR_EXPANDING hides the refresh spinner that expandPlaylist started.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
