package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes over the audio service once bound and lines up its playlist with the one this screen
 * holds.
 */
final class Radio19769PlaybackConnection implements ServiceConnection
{
    final Radio19769 radio;

    Radio19769PlaybackConnection(Radio19769 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
        // The binder must be a LocalBinder whose reference is an AudioService, or this cast
        // throws.
        radio.audioService = (AudioService) ((LocalBinder) service).getReference();
        radio.serviceBound = true;
        Radio19769.resetPlaybackFlags();
        radio.refreshNowPlaying();
        
        // A paused playlist is resumed as soon as the service is reachable.
        if (radio.audioService != null && radio.isPlayingPlaylist()) {
            if (radio.audioService.getPlaybackState() == PlaybackState.Paused) {
            	Radio19769.resumePlayback(radio);
            }
        }

        if (radio.playlist != null && radio.audioService != null) {
            Playlist svcPlaylist = radio.audioService.getPlaylist();
            if (svcPlaylist != null && svcPlaylist.size() != 0) {
                // When the service already has a matching playlist, its instance replaces the
                // local one so both refer to the same object.
                if (radio.playlist.matches(svcPlaylist)) {
                    radio.playlist = svcPlaylist;
                    radio.audioService.preparePlaylist();
                    radio.audioService.setRepeatMode(Radio19769.getRepeatModeSetting());
                    
                    Radio19769.getRepeatModeSetting();
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)radio.getListAdapter();
                    if (playlistAdapter != null)
                    {
                        playlistAdapter.setPlaylist(svcPlaylist);
                    }
                }
            } else {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.preparePlaylist();
                radio.audioService.setRepeatMode(Radio19769.getRepeatModeSetting());
            }

            Radio19769.getRepeatModeSetting();
            // The saved playlist state and list position are restored only when a restore is
            // pending.
            if (radio.restorePending) {
            	Radio19769.restorePlaylistState(radio);
            	Radio19769.restoreListPosition(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        radio.serviceBound = false;
    }
}
