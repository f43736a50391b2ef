/*
 * Handles the binding to the playback service for Radio19781. On connect it stores the service,
 * sets bound, updates the now-playing display and shows a paused state if this playlist is paused.
 * It then reconciles playlists: an empty service receives the activity's list, and a matching
 * service list replaces the activity's and goes to the adapter. When scrollToPlaying is set, the
 * cache sync is restarted. On disconnect only bound is cleared; audioService keeps its last
 * reference.
 */
package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
    final Radio19781 radio;

    PlaybackServiceConnection2(Radio19781 radio) {
        this.radio = radio;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.radio.audioService = (AudioService) ((LocalBinder) service).getReference();
        this.radio.bound = true;
        Radio19781.isDebugEnabled();
        this.radio.updateNowPlaying();
        // The null check must come first, because the state query needs a bound service.
        if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getState() == PlaybackState.Paused) {
            this.radio.showPausedState();
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist updatedPlaylist = this.radio.audioService.getPlaylist();
            // A null service playlist and one of size 0 both count as empty, so the service takes
            // the activity's playlist and is refreshed and configured.
            if (updatedPlaylist == null || updatedPlaylist.size() == 0) {
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refresh();
                AudioService audioService = this.radio.audioService;
                audioService.configure(Radio19781.isDebugEnabled());
            } else if (this.radio.playlist.matches(updatedPlaylist)) {
                this.radio.playlist = updatedPlaylist;
                this.radio.audioService.refresh();
                AudioService audioService = this.radio.audioService;
                audioService.configure(Radio19781.isDebugEnabled());
                Radio19781.isDebugEnabled();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.radio.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(updatedPlaylist);
                }
            }
            Radio19781.isDebugEnabled();
            // The old sync is cancelled before a new one starts, so the new run sees the
            // reconciled playlist.
            if (this.radio.scrollToPlaying) {
                this.radio.cancelCacheSync();
                this.radio.startCacheSync();
            }
        }
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.bound = false;
    }
}
