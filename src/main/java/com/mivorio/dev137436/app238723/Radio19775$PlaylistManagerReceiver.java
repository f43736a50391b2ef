/*
 * Reacts to the results of Radio19775_PlaylistManager for a Radio19775 screen. A loaded or
 * expanded playlist is taken from the manager's static getCurrentPlaylist slot and given the
 * stored repeat and playlist modes. It is then synced with the audio service and shown in the
 * list. A failed load starts an expansion instead, and an expansion error only hides the refresh
 * spinner. The service is pointed at the new object only when it held the activity's previous
 * playlist or none, so playback of another list is left alone.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19775$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio19775 activity;

	public Radio19775$PlaylistManagerReceiver(Radio19775 activity) {
		this.activity = activity;
	}

    @Override
	public void onReceive(Context context, Intent intent) {
    	final String action = intent.getAction();
    	if ("com.mivorio.dev137436.app238723.Radio19775.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This must be decided before activity.playlist is replaced, because it compares the
			// service's playlist with the old one; a service with no playlist also counts as in
			// step.
			boolean syncPlayer = activity.audioService != null && 
					(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			// The modes come from the stored preferences, so the user's repeat and shuffle choices
			// survive the reload.
			RepeatMode repeatMode = activity.getRepeatMode();

			// This is read before the swap on purpose, because with no stored mode getPlaylistMode
			// falls back to the playlist the activity still holds.
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist playlist = Radio19775_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// activity.playlist is already the new object here, so syncPlayback copies the
				// service's current track and state into it and hands it to the service.
				Radio19775.syncPlayback(activity, activity.playlist);
				this.activity.updateList(this.activity.getListView());
		    	// Only a load writes the file back; expandPlaylist already asks the manager to
		    	// save after expanding.
		    	activity.savePlaylistFile();
				if (syncPlayer) {
					// Make sure the audio service doesn't keep playing the old Playlist object.
	    			activity.audioService.setPlaylist(activity.playlist);
	    			activity.audioService.refresh();
				}
				activity.updatePlaybackDisplay();
				// This restarts the blink timer for a paused track, as the audio receiver does on
				// a Paused broadcast, since a reload may miss that broadcast.
				if ((activity.audioService != null) && activity.isPlayingThisPlaylist()) {
					if (activity.audioService.getState() == PlaybackState.Paused) {
						if (activity.progressTimer != null) {
							activity.progressTimer.start();
						}
					}
				}
	
			}
    	} else if ("com.mivorio.dev137436.app238723.Radio19775.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	// No saved playlist could be loaded, so build it instead.
        	activity.expandPlaylist();
    	} else if ("com.mivorio.dev137436.app238723.Radio19775.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean syncPlayer = activity.audioService != null && 
					(activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();

	    	Playlist playlist = Radio19775_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				PlaylistMode playlistMode = activity.getPlaylistMode();
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				Radio19775.syncPlayback(activity, activity.playlist);
				this.activity.updateList(this.activity.getListView());			
				if (syncPlayer) {
					// Make sure the audio service doesn't keep playing the old Playlist object.
	    			activity.audioService.setPlaylist(activity.playlist);
	    			activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when no playlist came back from the expansion.
			this.activity.hideRefreshProgress();
    	} else if ("com.mivorio.dev137436.app238723.Radio19775.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    	} else if ("com.mivorio.dev137436.app238723.Radio19775.PlaylistManager.broadcast.ERROR".equals(action)) {
    		String errorText = intent.getStringExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS");
    		if (errorText != null) {
    			// valueOf throws for a status name outside PlaylistStatus; only ERROR_EXPANDING
    			// needs a reaction, which ends the spinner started by expandPlaylist.
    			PlaylistStatus status = PlaylistStatus.valueOf(errorText);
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
