package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

////////////////////////////////////////////////////////////////////////////////

/**
 * Radio19764's connection to the AudioService: on connect it shows what the service plays and
 * shares this screen's playlist with the service.
 */
final class Radio19764AudioServiceConnection implements ServiceConnection
{
    final Radio19764 radio;

    ////////////////////////////////////////////////////////////////////////////

    Radio19764AudioServiceConnection(final Radio19764 radio)
    {
        this.radio = radio;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service)
    {
        // Assumes an in-process service whose binder is a LocalBinder.
        final LocalBinder binder = (LocalBinder)service;

        // Set before serviceConnected, so code that checks the flag finds the service in place.
        radio.audioService = (AudioService)binder.getReference();
        radio.serviceConnected = true;

        // The now-playing display is refreshed on every connect, before the playlist handling
        // below.
        radio.updateNowPlaying();

        // A service paused on this playlist shows the paused time display at once.
        if ((radio.audioService != null) && (radio.isPlayingThisPlaylist()))
        {
            if (radio.audioService.getState() == PlaybackState.Paused)
            {
                radio.startBlinking();
            }
        }

        // The playlist is shared only when this screen has one and the binder gave a service.
        if ((radio.playlist != null) && (radio.audioService != null))
        {
            final Playlist playlist = radio.audioService.getPlaylist();

            // An empty or missing service playlist is seeded with this activity's playlist.
            if ((playlist == null) || (playlist.size() == 0))
            {
                // The service is refreshed and configured only after it holds the new playlist.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.configure(Radio19764.sDebugMode);
            }
            else if (radio.playlist.matches(playlist))
            {
                // Take over the service's playlist and show it in the list
                radio.playlist = playlist;
                // This screen now uses the service's playlist object. A non-empty service playlist
                // that does not match is left alone, and the service keeps playing it.
                radio.audioService.refresh();
                radio.audioService.configure(Radio19764.sDebugMode);

                // The adapter may not be set yet, which the null check allows for.
                final PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();

                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }

            // A sync asked for before the bind finished is done now that the service is there.
            if (radio.needsListSync)
            {
                // A sync asked for before binding runs only when both playlist and service are
                // present.
                radio.updatePlaylistView(radio.getListView());
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onServiceDisconnected(final ComponentName className)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.serviceConnected = false;
    }

    ////////////////////////////////////////////////////////////////////////////
}
