/*
 * Connects the activity to the playback service and reconciles the two playlists once it is bound.
 * It stores the service and refreshes the playback UI, then starts the progress updater if the
 * service is paused on this playlist. A non-empty service playlist that matches the activity's is
 * adopted, and the adapter is pointed at it. A missing or empty one is replaced by the activity's
 * playlist. A pending sync flag then triggers a further push and a list view update.
 */
package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio19768PlaybackConnection implements ServiceConnection
{
    final Radio19768 radio;

    Radio19768PlaybackConnection(Radio19768 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        radio.audioService = (AudioService) ((LocalBinder) service).getReference();
        radio.serviceConnected = true;
        radio.refreshPlaybackUi();
        
        // While the service is paused on this playlist, the time blinks.
        if (radio.audioService != null && radio.isPlaylistPlaying()) {
            if (radio.audioService.getState() == PlaybackState.Paused) {
                radio.progressUpdater.start();
            }
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist svcPlaylist = radio.audioService.getPlaylist();
            if (svcPlaylist != null && svcPlaylist.size() != 0) {
                // A non-empty service playlist that does not match is left untouched here.
                if (radio.playlist.matches(svcPlaylist)) {
                    // After this assignment the activity and the service refer to the same
                    // playlist object.
                    radio.playlist = svcPlaylist;
                    radio.audioService.refresh();
                    radio.audioService.configure(Radio19768.firstLaunch);
                    
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
                    if (playlistAdapter != null)
                    {
                        playlistAdapter.setPlaylist(svcPlaylist);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refresh();
                radio.audioService.configure(Radio19768.firstLaunch);
            }

            if (radio.pendingPlaylistSync) {
                radio.synchronizePlaylistToService(radio.playlist);
                radio.updateListView(radio.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared; audioService keeps its old reference.
        radio.serviceConnected = false;
    }
}
