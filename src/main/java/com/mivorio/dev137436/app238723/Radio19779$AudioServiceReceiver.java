/*
 * Turns the audio service's broadcasts into updates of the radio screen, but only while the
 * service is playing the screen's own playlist. State changes swap the play and pause buttons,
 * start or stop the blinking time and redraw the list. Position broadcasts move the seek bar and
 * time text, and text and error broadcasts replace the track title. It writes straight to the
 * screen's shared fields and helpers.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio19779$AudioServiceReceiver extends BroadcastReceiver {
	final Radio19779 radio;

	public Radio19779$AudioServiceReceiver(Radio19779 radio) {
		super();
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts that arrive while the service holds another playlist, or while no service is
		// set, are dropped whole.
		if (radio.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 0);
				// valueOf needs the STATE extra to name a PlaybackState constant exactly, case
				// included.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
				// Preparing shows the pause button and rewinds the time display to 0:00 before the
				// new track starts.
				case Preparing:
					if (radio.audioService != null) {
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayPauseButtons(true);
					radio.stopTimeBlink();
					if (radio.seekBar != null) {
						radio.seekBar.setProgress(0);
					}
					radio.setTimeText("0:00");
					break;
				case Stopped:
					radio.resetSeekBar();
					radio.updatePlayPauseButtons(false);
					radio.stopTimeBlink();
					// On stop the title is blanked unless it already shows the no-track text,
					// which is left in place.
					if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						radio.setTrackTitle("");
					}
					break;
				case Playing:
					radio.updatePlaybackUi();
					radio.updatePlayPauseButtons(true);
					radio.stopTimeBlink();
					break;
				// Paused keeps the last time on screen but makes it blink.
				case Paused:
					radio.updatePlayPauseButtons(false);
					radio.startTimeBlink();
					break;
				default:
					break;
				}
				// Redrawing the list lets its rows show the new state; the cast requires the
				// adapter to be a BaseAdapter.
				BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED".equals(action)) {
				if (radio.seekBar != null) {
					int position = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(position);
					radio.setTimeText(TimeFormatter.format(position));
				} else {
					int position = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(position));
				}
			} else if ("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows the no-track string. Otherwise a stopped service
				// with a title that is not the placeholder gets a blank title instead of the new
				// text.
				if (text == null || text.length() == 0) {
					text = radio.getString(R.string.no_track);
				} else {
					if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped
							&& radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						text = "";
					}
				}
				radio.setTrackTitle(text);
			} else if ("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev137436.app238723.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.ERROR_MESSAGE");
				if (message != null) {
					radio.setTrackTitle(message);
				}
			}
		}
	}

}
