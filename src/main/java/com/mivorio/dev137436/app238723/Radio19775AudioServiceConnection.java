/*
 * On connect, stores the service taken from the LocalBinder, marks the activity bound, refreshes
 * the display, then reconciles playlists. A missing or empty service playlist receives the
 * activity's list, while a matching one replaces the activity's list. A disconnect only clears the
 * bound flag and leaves audioService set.
 */
package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds Radio19775 to the audio service and brings the two playlists into step once the binding
 * is made.
 */
final class Radio19775AudioServiceConnection implements ServiceConnection {
	final Radio19775 activity;

	Radio19775AudioServiceConnection(Radio19775 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		activity.audioService = (AudioService) ((LocalBinder) binder).getReference();
		activity.bound = true;
		activity.updatePlaybackDisplay();

		// The timer starts only when the service is playing this playlist and is paused.
		if ((activity.audioService != null) && activity.isPlayingThisPlaylist()
				&& (activity.audioService.getState() == PlaybackState.Paused)) {
			if (activity.progressTimer != null) {
				activity.progressTimer.start();
			}
		}

		if ((activity.playlist != null) && (activity.audioService != null)) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			// A non-empty service playlist that does not match is left alone, and the activity
			// keeps its own list.
			if ((servicePlaylist != null) && (servicePlaylist.size() != 0)) {
				// The service's instance is taken over when it holds the same list.
				if (activity.playlist.matches(servicePlaylist)) {
					activity.playlist = servicePlaylist;
					activity.audioService.refresh();
					activity.audioService.configure(Radio19775.enabled);
					PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.setPlaylist(servicePlaylist);
					}
				}
			} else {
				// Here the service has no list or an empty one, so it takes the activity's list.
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.refresh();
				activity.audioService.configure(Radio19775.enabled);
			}
			// A pending request plays track 0 after reconciling, then is cleared so a later
			// reconnect does not start it again.
			if (activity.pendingScrollToCurrent) {
				activity.playTrack(0);
				activity.pendingScrollToCurrent = false;
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.bound = false;
	}
}
