/*
 * Applies the results of Radio19766_PlaylistManager to the Radio19766 screen. The manager hands
 * playlists over through its static getPlaylist, and the broadcast only says which step finished:
 * a missing saved playlist triggers an expansion, a loaded or expanded one replaces the screen's
 * playlist and is pushed to the audio service, and an expansion's end or error hides the refresh
 * spinner.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19766$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio19766 activity;
	
	public Radio19766$PlaylistManagerReceiver(Radio19766 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev137436.app238723.Radio19766.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		}
		else if ("com.mivorio.dev137436.app238723.Radio19766.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it asks whether the service had no
			// playlist or was on the old screen playlist; only then is the service switched to the
			// new one below.
			boolean syncService = 
				activity.audioService != null 
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			// Loaded playlists get repeat turned off and keep the shuffle mode getPlaylistMode
			// gives before the swap.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Radio19766_PlaylistManager.getPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListView(activity.getListView());
				// Writes the loaded playlist back through the manager; the expanded case below
				// skips this because expandPlaylist asks the manager to save after expanding.
				activity.savePlaylist();
				if (syncService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updatePlaybackUi();
				// A paused track on this playlist gets its progress timer restarted.
				if (activity.audioService != null && activity.isPlaylistPlaying()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					if (activity.progressUpdater != null) {
						activity.progressUpdater.start();
					}
				}
			}
		}
		else if ("com.mivorio.dev137436.app238723.Radio19766.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean syncService = 
				activity.audioService != null 
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist expandedPlaylist = Radio19766_PlaylistManager.getPlaylist();
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshListView(activity.getListView());
				if (syncService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs even when the manager gives back no playlist, so the spinner comes down either
			// way.
			activity.hideRefreshProgress();
		}
		else if ("com.mivorio.dev137436.app238723.Radio19766.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if ("com.mivorio.dev137436.app238723.Radio19766.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = intent.getStringExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// valueOf throws if the STATUS extra names no PlaylistStatus constant; only an
				// expansion error needs handling here.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);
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
