/*
 * Handles the binding to the playback service. On connect it stores the service, marks the
 * activity bound and refreshes the now-playing display. It then reconciles the activity's playlist
 * with the service's: an empty service receives the activity's list, and a matching one replaces
 * the activity's instance and is handed to the list adapter. The needsResync flag then restarts
 * the cache sync. On disconnect only the bound flag changes, and audioService keeps its last
 * reference.
 */
package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ActivityPlaybackServiceConnection implements ServiceConnection {
    final Radio19782 radio;

    ActivityPlaybackServiceConnection(Radio19782 radio) {
        this.radio = radio;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.radio.audioService = (AudioService) ((LocalBinder) service).getReference();
        this.radio.serviceBound = true;
        Radio19782.isDebugEnabled();
        this.radio.refreshNowPlaying();
        // If a track from this playlist is paused when the connection is made, the time display
        // starts blinking at once.
        if (this.radio.audioService != null && this.radio.isPlayingPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            Radio19782.startTimeBlinking(this.radio);
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist updatedPlaylist = this.radio.audioService.getPlaylist();
            // A null service playlist and one with 0 items are treated the same, as no playlist
            // loaded, so the activity's list is handed over.
            if (updatedPlaylist == null || updatedPlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
                AudioService audioService = this.radio.audioService;
                audioService.configure(Radio19782.isDebugEnabled());
            } else if (this.radio.playlist.matches(updatedPlaylist)) {
                this.radio.playlist = updatedPlaylist;
                this.radio.audioService.refresh();
                AudioService audioService = this.radio.audioService;
                audioService.configure(Radio19782.isDebugEnabled());
                Radio19782.isDebugEnabled();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(updatedPlaylist);
                }
            }
            Radio19782.isDebugEnabled();
            // Any running sync is cancelled before a new one starts against the reconciled
            // playlist.
            if (this.radio.needsResync) {
                this.radio.cancelCacheSync();
                this.radio.startCacheSync();
            }
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceBound = false;
    }
}
