package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio19779's audio service connection: on binding, takes the audio service, blinks the time
 * when it is paused on this playlist, and syncs playlists with the service.
 */
final class Radio19779PlayerConnection implements ServiceConnection
{
	Radio19779PlayerConnection(final Radio19779 radio)
	{
		m_radio = radio;
	}

	@Override
	public final void onServiceConnected(final ComponentName component, final IBinder boundService)
	{
		// The cast requires the binder to be a LocalBinder; any other binder throws
		// ClassCastException here.
		m_radio.audioService = (AudioService) ((LocalBinder) boundService).getReference();
		m_radio.serviceConnected = true;
		m_radio.updatePlaybackUi();

		// getReference may yield null, so every later use of audioService is guarded.
		if (m_radio.audioService != null && m_radio.isPlayingThisPlaylist() && m_radio.audioService.getState() == PlaybackState.Paused)
		{
			m_radio.startTimeBlink();
		}

		if (m_radio.playlist != null && m_radio.audioService != null)
		{
			final Playlist stored = m_radio.audioService.getPlaylist();
			// A null or empty playlist in the service is replaced by ours; otherwise ours is
			// swapped for the service's only when they match, so the service's state is kept.
			if (stored != null && stored.size() != 0)
			{
				if (m_radio.playlist.matches(stored))
				{
					m_radio.playlist = stored;
					m_radio.audioService.refresh();
					m_radio.audioService.configure(Playlist.checkState());
					// The adapter gets the same stored instance, so the list and the service share
					// one playlist object.
					final PlaylistAdapter adapter = (PlaylistAdapter) m_radio.getListAdapter();
					if (adapter != null)
					{
						adapter.setPlaylist(stored);
					}
				}
			}
			else
			{
				m_radio.audioService.setPlaylist(m_radio.playlist);
				m_radio.audioService.refresh();
				m_radio.audioService.configure(Playlist.checkState());
			}

			// A first track asked for before the service was bound is played now.
			if (m_radio.needsPlaylistSync)
			{
				// The flag is only cleared when both playlist and service exist; otherwise the
				// pending play waits for a later connection.
				m_radio.playTrack(0);
				m_radio.needsPlaylistSync = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(final ComponentName component)
	{
		// Only the bound flag is cleared; the service reference is kept.
		m_radio.serviceConnected = false;
	}

	final Radio19779 m_radio;
}
