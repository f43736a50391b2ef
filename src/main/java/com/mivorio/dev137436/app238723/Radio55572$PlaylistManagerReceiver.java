/*
 * Applies the playlist manager's results to Radio55572. A loaded or expanded playlist is taken
 * from Radio55572_PlaylistManager's static current playlist, set to repeat off and the screen's
 * playlist mode, handed to the service and shown in the list. A failed load starts an expansion,
 * and either an expansion result or an expansion error hides the refresh spinner.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio55572$PlaylistManagerReceiver extends
		BroadcastReceiver {
	
	final Radio55572 radio;
	
	public Radio55572$PlaylistManagerReceiver(Radio55572 parent) {
		radio = parent;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev137436.app238723.Radio55572.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before radio.playlist is replaced, so it records whether the service had no
			// list or was playing the old one; only then is it moved onto the new list below.
			boolean serviceIsPlayingPlaylist = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null
					|| radio.audioService.getPlaylist().matches(radio.playlist));
			
			// Repeat is reset to OFF on each fresh playlist, while the shuffle mode is read from
			// the screen before the swap and carried over.
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist pl = Radio55572_PlaylistManager.getCurrentPlaylist();

			if (pl != null) {
				radio.playlist = pl;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);

				// updateServicePlaylist may already hand the new list to the service; the
				// setPlaylist further down repeats this only when the service was on the old list
				// or had none.
				radio.updateServicePlaylist(radio.playlist);
				
				radio.updateListAdapter(radio.getListView());
				
				// Only a loaded list is saved back here; an expanded list is saved by the manager
				// itself, which expandPlaylist asks for with SAVE_AFTER_EXPANDING.
				radio.savePlaylist();
				
				if (serviceIsPlayingPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
				
				radio.updateNowPlaying();
				
				// A paused service starts the blinking of the time view again after the reload.
				if (radio.audioService != null && radio.isServicePlayingPlaylist()
						&& radio.audioService.getState() == PlaybackState.Paused) {
					if (radio.progressHelper != null)
						radio.progressHelper.start();
				}
			}
		} else if ("com.mivorio.dev137436.app238723.Radio55572.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// No usable saved copy exists, so the list is rebuilt from the resource arrays; that
			// result comes back as PLAYLIST_EXPANDED.
			radio.expandPlaylist();
		} else if ("com.mivorio.dev137436.app238723.Radio55572.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean serviceIsPlayingPlaylist = radio.audioService != null
					&& (radio.audioService.getPlaylist() == null
					|| radio.audioService.getPlaylist().matches(radio.playlist));
				
			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist pl = Radio55572_PlaylistManager.getCurrentPlaylist();

			if (pl != null) {
				radio.playlist = pl;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);

				radio.updateServicePlaylist(radio.playlist);
				
				radio.updateListAdapter(radio.getListView());
				
				if (serviceIsPlayingPlaylist) {
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
			}
			
			// The spinner is hidden even when the manager has no current playlist.
			radio.hideRefreshProgress();
		} else if ("com.mivorio.dev137436.app238723.Radio55572.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.mivorio.dev137436.app238723.Radio55572.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent.getStringExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS");
			
			if (statusString != null) {
				// Enum.valueOf throws IllegalArgumentException for a status name that is not a
				// PlaylistStatus constant.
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
