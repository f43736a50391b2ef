package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for the PlaylistManager; installs loaded or expanded playlists.
 */
public class Radio19785$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Radio19785 radio;
	
	public Radio19785$PlaylistManagerReceiver(final Radio19785 radio2)
	{
		super();
		radio = radio2;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{				
		String action = intent.getAction();
		if("com.mivorio.dev137436.app238723.Radio19785.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// The service takes the new list only if it has no list or plays this one
			boolean updateService = true;
			// This is checked before radio.playlist is replaced, so it compares the service list
			// with the old list.
			if (radio.audioService == null
					|| radio.audioService.getPlaylist() != null
					&& !radio.audioService.getPlaylist().matches(radio.playlist))
			{
				updateService = false;
			}

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist newCachedList = Radio19785_PlaylistManager.getCurrentPlaylist();

			if (newCachedList != null)
			{
				// Set the page to refer to the list
				radio.playlist = newCachedList;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);

				radio.updateServicePlaylist(radio.playlist);

				// Update the UI to show the new list adapter
				radio.updateListAdapter(radio.getListView());

				// Write the new list to disk
				radio.savePlaylist();

				if (updateService)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}

				radio.updateNowPlaying();
				if(radio.audioService != null && radio.isPlayingPlaylist() &&
						radio.audioService.getState() == PlaybackState.Paused)
				{
					if(radio.spinnerHelper != null)
					{
						radio.spinnerHelper.start();
					}
				}
			}		
		}
		else if("com.mivorio.dev137436.app238723.Radio19785.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// Start the service to expand the list
			radio.expandPlaylist();
		}
		else if("com.mivorio.dev137436.app238723.Radio19785.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// The service takes the new list only if it has no list or plays this one
			boolean updateService = true;
			if (radio.audioService == null
					|| radio.audioService.getPlaylist() != null
					&& !radio.audioService.getPlaylist().matches(radio.playlist))
			{
				updateService = false;
			}

			RepeatMode repeatMode = RepeatMode.OFF;
			PlaylistMode playlistMode = radio.getPlaylistMode();
			Playlist newCachedList = Radio19785_PlaylistManager.getCurrentPlaylist();
			if (newCachedList != null)
			{
				// Set the page to refer to the list
				radio.playlist = newCachedList;
				radio.playlist.setRepeatMode(repeatMode);
				radio.playlist.setPlaylistMode(playlistMode);

				radio.updateServicePlaylist(radio.playlist);

				// Update the UI to show the new list adapter
				radio.updateListAdapter(radio.getListView());

				if (updateService)
				{
					radio.audioService.setPlaylist(radio.playlist);
					radio.audioService.refresh();
				}
			}
			
			// The spinner is hidden even when no list arrived.
			radio.hideRefreshProgress();
		}
		else if(!"com.mivorio.dev137436.app238723.Radio19785.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) &&
				"com.mivorio.dev137436.app238723.Radio19785.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusString = intent.getStringExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS");
			if (statusString != null)
			{
				// valueOf throws for an unknown status name; only ERROR_EXPANDING has an effect.
				PlaylistStatus status = PlaylistStatus.valueOf(statusString);
				switch(status)
				{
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
