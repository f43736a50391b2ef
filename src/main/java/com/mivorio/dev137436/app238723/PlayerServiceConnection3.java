package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio55572's connection to the AudioService: on connect it shows what the service plays and
 * shares this screen's playlist with the service.
 */
final class PlayerServiceConnection3 implements ServiceConnection {
	final Radio55572 radio;

	PlayerServiceConnection3(Radio55572 r) {
		radio = r;
	}

	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The cast holds only for the binder of this app's own AudioService; any other throws
		// ClassCastException.
		LocalBinder binder = (LocalBinder)service;
		radio.audioService = (AudioService)binder.getReference();
		radio.serviceBound = true;
		radio.updateNowPlaying();

		// A service paused on this playlist makes the time blink at once.
		if (radio.audioService != null && radio.isServicePlayingPlaylist() && radio.audioService.getState() == PlaybackState.Paused)
			radio.progressHelper.start();

		if (radio.playlist != null && radio.audioService != null) {
			Playlist sp = radio.audioService.getPlaylist();

			// A service holding an equivalent non-empty playlist keeps its instance, which the
			// list then shows; a service with an empty playlist or none gets this screen's.
			if (sp != null && sp.size() != 0) {
				// Unequal lists leave both alone: the service keeps its playlist and this screen's
				// is not shared.
				if (radio.playlist.matches(sp)) {
					radio.playlist = sp;
					radio.audioService.refresh();
					radio.audioService.configure(Radio55572.shuffleOnlyPlaceholder);

					PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
					if (adapter != null)
						adapter.setPlaylist(sp);
				}
			} else {
				radio.audioService.setPlaylist(radio.playlist);
				radio.audioService.refresh();
				radio.audioService.configure(Radio55572.shuffleOnlyPlaceholder);
			}

			// A first track asked for before the bind finished is played now.
			if (radio.refreshPending) {
				// Reached only with both a playlist and a service, so otherwise the request waits
				// for a later connect.
				radio.playTrack(0);
				radio.refreshPending = false;
			}
		}
	}

	public final void onServiceDisconnected(ComponentName name) {
		// audioService keeps its last reference; only the flag drops.
		radio.serviceBound = false;
	}
}
