package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On binding, takes the audio service, resumes paused playback when resume is enabled and syncs
 * playlists with the service.
 */
final class Radio19778PlayerConnection implements ServiceConnection
{
    @Override
    public final void onServiceConnected(final ComponentName component, final IBinder boundService)
    {
        m_radio.audioService = (AudioService) ((LocalBinder) boundService).getReference();
        m_radio.audioServiceBound = true;
        Radio19778.isLoggingEnabled();
        m_radio.updateControls();

		if (m_radio.audioService != null && m_radio.isResumeEnabled() && m_radio.audioService.getState() == PlaybackState.Paused)
        {
        	Radio19778.resumePlayback(m_radio);
        }

    	if (m_radio.playlist != null && m_radio.audioService != null)
    	{
    		final Playlist stored = m_radio.audioService.getPlaylist();
    		// A null or empty playlist in the service is replaced by ours; otherwise ours is
    		// swapped for the service's only when they match, so the service's state is kept.
    		if (stored != null && stored.getCount() != 0)
    		{
    			// The service already holds a playlist: adopt it if it matches ours
    			if (m_radio.playlist.matches(stored))
    			{
    				m_radio.playlist = stored;

    				m_radio.audioService.reset();
    				m_radio.audioService.setDebugEnabled(Radio19778.isDebugEnabled());
    				Radio19778.isDebugEnabled();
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
    			m_radio.audioService.reset();
				m_radio.audioService.setDebugEnabled(Radio19778.isDebugEnabled());
    		}
    		Radio19778.isDebugEnabled();

    		// A pause asked for before the service was bound is applied now.
    		if (m_radio.pauseRequested)
    		{
    			Radio19778.pausePlayback(m_radio);
    			Radio19778.onRequestResumeOnPlay(m_radio);
    		}
    	}
    }

    @Override
    public final void onServiceDisconnected(final ComponentName component)
    {
        // Only the bound flag is cleared; the service reference is kept.
        m_radio.audioServiceBound = false;
    }

	Radio19778PlayerConnection(final Radio19778 radio)
	{
		m_radio = radio;
	}

	final Radio19778 m_radio;
}
