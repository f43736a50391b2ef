/*
 * Handles the bind to the audio service for Radio19766. On connect it stores the service, sets
 * serviceBound and updates the playback UI. If the playing playlist is paused in the service, it
 * starts the progress updater. It then reconciles playlists: an empty service receives the radio's
 * playlist, and a matching one replaces the radio's own and is shown in the list. A pending list
 * sync then runs. On disconnect only serviceBound is cleared.
 */
package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

////////////////////////////////////////////////////////////////////////////////

final class RadioServiceConnectionAlt implements ServiceConnection
{
    final Radio19766 radio;

    ////////////////////////////////////////////////////////////////////////////

    RadioServiceConnectionAlt(final Radio19766 radio)
    {
        this.radio = radio;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service)
    {
        // The cast works only for a LocalBinder; any other IBinder throws ClassCastException.
        final LocalBinder binder = (LocalBinder)service;

        radio.audioService = (AudioService)binder.getReference();
        radio.serviceBound = true;

        radio.updatePlaybackUi();

        // A playlist that is paused in the service shows its time blinking as soon as the
        // connection is made.
        if ((radio.audioService != null) && (radio.isPlaylistPlaying()))
        {
            if ((radio.audioService.getState() == PlaybackState.Paused) && (radio.progressUpdater != null))
            {
                radio.progressUpdater.start();
            }
        }

        // Playlist reconciliation and the pending sync both need the radio's playlist and the
        // service; with either null, both are skipped.
        if ((radio.playlist != null) && (radio.audioService != null))
        {
            // Get the playlist held by the service

            final Playlist playlist = radio.audioService.getPlaylist();

            // Example: a service holding a null or zero-length playlist is given the radio's
            // playlist, then refreshed and configured with Radio19766.defaultEnabled.
            if ((playlist == null) || (playlist.size() == 0))
            {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.configure(Radio19766.defaultEnabled);
            }
            else
            {
                // A non-empty service playlist that does not match is left alone on both sides,
                // and neither refresh nor configure is called.
                if (radio.playlist.matches(playlist))
                {
                    // Take over the service's playlist and show it in the list

                    radio.playlist = playlist;
                    radio.audioService.refresh();
                    radio.audioService.configure(Radio19766.defaultEnabled);

                    // The cast assumes the list adapter is a PlaylistAdapter.
                    final PlaylistAdapter adapter =
                        (PlaylistAdapter)radio.getListAdapter();

                    if (adapter != null)
                    {
                        adapter.setPlaylist(playlist);
                    }
                }
            }


            // A sync requested before the bind finished is done now that the service is there.
            if (radio.needsPlaylistSync)
            {
                radio.refreshListView(radio.getListView());
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onServiceDisconnected(final ComponentName arg0)
    {
        // Only the flag is reset on disconnect.
        radio.serviceBound = false;
    }

    ////////////////////////////////////////////////////////////////////////////
}
