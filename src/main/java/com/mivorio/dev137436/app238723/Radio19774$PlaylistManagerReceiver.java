/*
 * Applies the playlist manager's results to a Radio19774 activity. A loaded or expanded playlist
 * replaces the activity's, takes the stored repeat and playlist modes, is synced to the audio
 * service and redrawn. A failed load starts an expansion, and an expansion error hides the refresh
 * spinner. The new playlist comes from the manager's static current playlist, not from the intent,
 * and saved broadcasts, though registered, match no branch.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19774$PlaylistManagerReceiver extends BroadcastReceiver {
    final Radio19774 activity;

    public Radio19774$PlaylistManagerReceiver(Radio19774 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag decides whether the service also gets the new playlist. It is computed before
        // activity.playlist is replaced, so the service's list is compared with the one shown
        // before this broadcast.
        boolean shareWithService = true;
        String action = intent.getAction();
        if ("com.mivorio.dev137436.app238723.Radio19774.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Only hand the new playlist to the service if it isn't playing another one
            if (activity.audioService == null ||
                activity.audioService.getPlaylist() != null &&
                !activity.audioService.getPlaylist().matches(activity.playlist)) {
                // This is reached with no service, or when the service holds a non-matching
                // playlist. Because && binds tighter than ||, a service holding no playlist leaves
                // the flag true.
                shareWithService = false;
            }

            // The modes come from preferences and the activity, and they overwrite whatever the
            // loaded playlist carried.
            RepeatMode repeatMode = Radio19774.defaultRepeatMode(activity);
            PlaylistMode mode = activity.getPlaylistMode();

            Playlist newPlaylist = Radio19774_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                // The playlist is assigned before syncServicePlaylist, so that method's equals
                // check compares the service's playlist with this new one.
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);

                Radio19774.syncServicePlaylist(activity, activity.playlist);
                Radio19774.refreshList(activity, activity.getListView());
                // The load path saves right away. The expand path doesn't, because expandPlaylist
                // asks the manager to save after expanding.
                activity.savePlaylist();

                if (shareWithService) {
                    // shareWithService can be true here only with a non-null service, per the
                    // check above.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                activity.updateNowPlaying();
                // The blinking time display restarts when the service is paused on this screen's
                // list.
                if (activity.audioService != null &&
                    activity.isPlayingOwnPlaylist() &&
                    activity.audioService.getState() == PlaybackState.Paused) {
                    Radio19774.startBlinking(activity);
                }
            }
        } else if ("com.mivorio.dev137436.app238723.Radio19774.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Loading from saved playlist failed, so expand playlist
            activity.expandPlaylist();
        } else if ("com.mivorio.dev137436.app238723.Radio19774.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            if (activity.audioService == null ||
                activity.audioService.getPlaylist() != null &&
                !activity.audioService.getPlaylist().matches(activity.playlist)) {
                shareWithService = false;
            }

            RepeatMode repeatMode = Radio19774.defaultRepeatMode(activity);
            PlaylistMode mode = activity.getPlaylistMode();

            Playlist newPlaylist = Radio19774_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);

                Radio19774.syncServicePlaylist(activity, activity.playlist);
                Radio19774.refreshList(activity, activity.getListView());

                if (shareWithService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // This runs whether or not a playlist arrived, so the spinner started by
            // expandPlaylist stops either way.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev137436.app238723.Radio19774.PlaylistManager.broadcast.ERROR".equals(action)) {
            String text = intent.getStringExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS");
            if (text != null) {
                // The STATUS extra must name a PlaylistStatus constant, or valueOf throws. Only
                // ERROR_EXPANDING changes the screen.
                PlaylistStatus status = PlaylistStatus.valueOf(text);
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
