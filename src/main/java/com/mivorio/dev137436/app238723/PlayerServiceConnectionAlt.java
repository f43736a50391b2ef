/*
 * On connect, stores the bound service and marks it bound, then refreshes the now-playing display.
 * If the service is paused on this screen's playlist, the time starts blinking. It then brings the
 * two playlists into step: a matching non-empty service playlist replaces the screen's own, and a
 * service with none or an empty one receives the screen's.
 */
package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio19774 to the audio service and brings the two playlists into step once the binding
 * is made.
 */
final class PlayerServiceConnectionAlt implements ServiceConnection {
    final Radio19774 activity;

    PlayerServiceConnectionAlt(Radio19774 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        activity.audioService = (AudioService) ((LocalBinder) binder).getReference();
        activity.serviceBound = true;
        activity.updateNowPlaying();

        if (activity.audioService != null && activity.isPlayingOwnPlaylist()
                && activity.audioService.getState() == PlaybackState.Paused) {
            Radio19774.startBlinking(activity);
        }

        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A non-empty service playlist that does not match is left alone, and each side keeps
            // its own list.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // The service's instance is taken over when it holds the same list.
                if (activity.playlist.matches(servicePlaylist)) {
                    activity.playlist = servicePlaylist;
                    activity.audioService.refresh();
                    activity.audioService.configure(Radio19774.defaultSwitch);
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        // The list now draws from the same instance the service updates.
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // Runs when the service playlist is null or empty.
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.configure(Radio19774.defaultSwitch);
            }

            // This check runs only when both the playlist and the service exist; otherwise the
            // flag stays set for a later connect.
            if (activity.needsInitialSync) {
                Radio19774.playFirstTrack(activity);
                Radio19774.clearInitialSync(activity);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; the audioService reference is kept.
        activity.serviceBound = false;
    }
}
