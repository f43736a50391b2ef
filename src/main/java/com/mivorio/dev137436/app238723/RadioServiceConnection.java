package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

////////////////////////////////////////////////////////////////////////////////

final class RadioServiceConnection implements ServiceConnection
{
    final Radio19765 radio;

    ////////////////////////////////////////////////////////////////////////////

    RadioServiceConnection(final Radio19765 radio)
    {
        this.radio = radio;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service)
    {
        // Assumes an in-process service whose binder is a LocalBinder; any other binder makes the
        // cast throw.
        final LocalBinder binder = (LocalBinder)service;

        radio.audioService = (AudioService)binder.getReference();
        radio.bound = true;

        radio.refreshNowPlaying();

        // A playlist that is active but paused in the service shows its time blinking as soon as
        // the connection is made.
        if ((radio.audioService != null) && (radio.isPlaylistActive()))
        {
            if ((radio.audioService.getState() == PlaybackState.Paused) && (radio.progressTimer != null))
            {
                radio.progressTimer.start();
            }
        }

        if ((radio.playlist != null) && (radio.audioService != null))
        {
            // Get the playlist held by the service

            final Playlist playlist = radio.audioService.getPlaylist();

            // An empty or missing service playlist is seeded with this activity's playlist and
            // playback mode.
            if ((playlist == null) || (playlist.size() == 0))
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.configure(Radio19765.debugFlag);
            }
            else
            {
                // When the check passes, the activity adopts the service's playlist object so both
                // share one list.
                if (radio.playlist.matches(playlist))
                {
                    // Take over the service's playlist and show it in the list

                    radio.playlist = playlist;
                    radio.audioService.refresh();
                    radio.audioService.configure(Radio19765.debugFlag);

                    final PlaylistAdapter adapter =
                        (PlaylistAdapter)radio.getListAdapter();

                    if (adapter != null)
                    {
                        adapter.setPlaylist(playlist);
                    }
                }
            }


            // A sync requested before the bind finished is done now that the service is there.
            if (radio.needsSync)
            {
                radio.updateList(radio.getListView());
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onServiceDisconnected(final ComponentName arg0)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.bound = false;
    }

    ////////////////////////////////////////////////////////////////////////////
}
