/*
 * Applies the playlist manager's replies to the radio screen. A loaded or expanded playlist
 * replaces the screen's own and gets repeat off and the current shuffle mode. It takes over the
 * service's playing position and refills the list. When the service held no playlist or a matching
 * one, it is handed to the service. A failed load starts an expansion, and the expanded and
 * expansion-error replies hide the refresh spinner.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19779$PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio19779 radio;

	public Radio19779$PlaylistManagerReceiver(Radio19779 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev137436.app238723.Radio19779.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is decided before the swap, because matches is tested against the old playlist;
			// a null service playlist means the service holds nothing and may take this one.
			boolean syncToService = false;
			if (radio.audioService != null) {
				Playlist servicePlaylist = radio.audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.matches(radio.playlist)) {
					syncToService = true;
				}
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist newPlaylist = Radio19779_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				radio.playlist = newPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.refreshListAdapter(radio.getListView());
				// Only a load saves here; the expansion request already asks the manager to save
				// once it finishes.
				radio.savePlaylist();
				if (syncToService) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
				radio.updatePlaybackUi();
				// A paused service keeps the time blinking after the list is rebuilt.
				if (radio.audioService != null && radio.isPlayingThisPlaylist()
						&& radio.audioService.getState() == PlaybackState.Paused) {
					radio.startTimeBlink();
				}
			}
		} else if ("com.mivorio.dev137436.app238723.Radio19779.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			radio.expandPlaylist();
		} else if ("com.mivorio.dev137436.app238723.Radio19779.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean syncToService = false;
			if (radio.audioService != null) {
				Playlist servicePlaylist = radio.audioService.getPlaylist();
				if (servicePlaylist == null || servicePlaylist.matches(radio.playlist)) {
					syncToService = true;
				}
			}
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist newPlaylist = Radio19779_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				radio.playlist = newPlaylist;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);
				radio.syncServicePlaylist(radio.playlist);
				radio.refreshListAdapter(radio.getListView());
				if (syncToService) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
			}
			// This runs whether or not a playlist came back, so the spinner is hidden even when
			// the expansion yields nothing.
			radio.hideRefreshProgress();
		} else if ("com.mivorio.dev137436.app238723.Radio19779.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS");
			if (statusName != null) {
				// valueOf needs the STATUS extra to name a PlaylistStatus constant exactly; only
				// ERROR_EXPANDING changes the screen.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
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
