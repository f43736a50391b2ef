/*
 * Reacts to the playlist manager service's broadcasts for a Radio19768 activity. After a load or
 * an expansion, it takes the playlist that Radio19768_PlaylistManager.getCurrentPlaylist holds and
 * resets its repeat mode to OFF. It keeps the activity's playlist mode, syncs the playlist to the
 * bound audio service and redraws the list. A load also saves the playlist. A failed load starts
 * an expansion, and an expansion or an expansion error hides the refresh spinner.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19768$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity this receiver updates. The constructor sets it and it never changes.
     */
    final Radio19768 activity;

    public Radio19768$PlaylistManagerReceiver(Radio19768 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Radio19768 myActivity = this.activity;
        String action = intent.getAction();

        if ("com.mivorio.dev137436.app238723.Radio19768.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the activity's playlist is replaced. It is true when a service is
            // bound and either has no playlist or holds one matching what this screen showed. Only
            // then does the service adopt the new playlist outright below.
            boolean createOwnCopy = myActivity.audioService != null
                    && (myActivity.audioService.getPlaylist() == null
                    || myActivity.audioService.getPlaylist().matches(myActivity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            // Read while the old playlist is still in place, so its mode carries over to the new
            // one.
            PlaylistMode playlistMode = myActivity.getPlaylistMode();
            Playlist newPlaylist = Radio19768_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity untouched.
            if (newPlaylist != null) {
                myActivity.playlist = newPlaylist;
                myActivity.playlist.setRepeatMode(repeatMode);
                myActivity.playlist.setPlaylistMode(playlistMode);
                myActivity.synchronizePlaylistToService(myActivity.playlist);
                myActivity.updateListView(myActivity.getListView());
                // Persists the playlist through the manager's SAVE action, publishing it as the
                // manager's current playlist first.
                myActivity.savePlaylist();
                if (createOwnCopy) {
                    myActivity.audioService.setPlaylist(myActivity.playlist);
                    myActivity.audioService.refresh();
                }
                myActivity.refreshPlaybackUi();
                // A service that is paused on this playlist gets the paused-state timer running
                // again, matching what the audio receiver does on a Paused broadcast.
                if (myActivity.audioService != null && myActivity.isPlaylistPlaying()
                    && myActivity.audioService.getState() == PlaybackState.Paused) {
                    if (myActivity.progressUpdater != null) {
                        myActivity.progressUpdater.start();
                    }
                }
            }
        
        } else if ("com.mivorio.dev137436.app238723.Radio19768.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // No stored playlist could be used. expandPlaylist rebuilds one from the resource
            // arrays and shows the refresh spinner, which this receiver hides on PLAYLIST_EXPANDED
            // or an ERROR_EXPANDING status.
            myActivity.expandPlaylist();
        } else if ("com.mivorio.dev137436.app238723.Radio19768.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean createOwnCopy = myActivity.audioService != null
                    && (myActivity.audioService.getPlaylist() == null
                    || myActivity.audioService.getPlaylist().matches(myActivity.playlist));
            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = myActivity.getPlaylistMode();
            Playlist newPlaylist = Radio19768_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                myActivity.playlist = newPlaylist;
                myActivity.playlist.setRepeatMode(repeatMode);
                myActivity.playlist.setPlaylistMode(playlistMode);
                myActivity.synchronizePlaylistToService(myActivity.playlist);
                myActivity.updateListView(myActivity.getListView());
                if (createOwnCopy) {
                    myActivity.audioService.setPlaylist(myActivity.playlist);
                    myActivity.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager had no playlist to hand back.
            myActivity.hideRefreshProgress();

        } else if (!"com.mivorio.dev137436.app238723.Radio19768.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)
                && "com.mivorio.dev137436.app238723.Radio19768.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only the ERROR action reaches this branch. PLAYLIST_SAVED and any other action fall
            // through with no effect.
            String statusString = intent.getStringExtra(
                "com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws IllegalArgumentException for a name that PlaylistStatus does not
                // define.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusString);
                switch (playlistStatus) {
                    // Only an expansion error ends the spinner. Other error statuses are ignored
                    // here.
                    case ERROR_EXPANDING: {
                        myActivity.hideRefreshProgress();
                    break;
                    }
                    default: {
                    break;
                    }
                }
            }
        }
    }
}
