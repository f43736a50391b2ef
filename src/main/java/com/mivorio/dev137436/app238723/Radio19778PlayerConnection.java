/*
 * On connect, stores the bound audio service and marks it bound. It then refreshes track info and
 * starts blinking if playback is active but paused. After that it syncs playlists between the
 * activity and the service, and plays track 0 when an initial selection is pending. On disconnect,
 * only serviceBound is cleared.
 */
package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio19778PlayerConnection implements ServiceConnection
{
    @Override
    public final void onServiceConnected(final ComponentName component, final IBinder boundService)
    {
        m_radio.audioService = (AudioService) ((LocalBinder) boundService).getReference();
        m_radio.serviceBound = true;
        Playlist.checkState();
        m_radio.refreshTrackInfo();

		// The null check matters because the cast result is not checked, and startBlinking only
		// runs for a paused, active playback.
		if (m_radio.audioService != null && m_radio.isPlaybackActive() && m_radio.audioService.getState() == PlaybackState.Paused)
        {
        	m_radio.startBlinking();
        }

    	if (m_radio.playlist != null && m_radio.audioService != null)
    	{
    		final Playlist stored = m_radio.audioService.getPlaylist();
    		// A non-empty service playlist that does not match ours is left alone, and neither
    		// side is changed.
    		if (stored != null && stored.size() != 0)
    		{
    			// The service already holds a playlist: adopt it if it matches ours
    			if (m_radio.playlist.matches(stored))
    			{
    				// Adopting the service's instance means the activity, service and adapter all
    				// share one playlist object.
    				m_radio.playlist = stored;

    				m_radio.audioService.refresh();
    				m_radio.audioService.configure(Playlist.checkState());
    				Playlist.checkState();
    				final PlaylistAdapter adapter = (PlaylistAdapter)m_radio.getListAdapter();
    				if (adapter != null)
    				{
    					adapter.setPlaylist(stored);
    				}
    			}
    		}
    		else
    		{
    			// The service has no playlist: give it ours
    			m_radio.audioService.setPlaylist(m_radio.playlist);
    			m_radio.audioService.refresh();
				m_radio.audioService.configure(Playlist.checkState());
    		}
    		Playlist.checkState();

    		// Runs after either sync branch, or when a non-matching playlist was left alone. The
    		// flag is cleared afterwards so track 0 is started only once.
    		if (m_radio.needsInitialSelect)
    		{
    			m_radio.playTrack(0);
    			m_radio.needsInitialSelect = false;
    		}
    	}
    }

    @Override
    public final void onServiceDisconnected(final ComponentName component)
    {
        m_radio.serviceBound = false;
    }

	Radio19778PlayerConnection(final Radio19778 radio)
	{
		m_radio = radio;
	}

	final Radio19778 m_radio;
}
