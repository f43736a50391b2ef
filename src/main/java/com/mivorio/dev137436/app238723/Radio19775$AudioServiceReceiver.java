/*
 * Turns audio service broadcasts into updates of a Radio19775 screen, and only while the service
 * is playing that activity's playlist. State changes swap the play and pause buttons, reset the
 * seek bar and elapsed time, and start or stop the progress timer that blinks the time. Position
 * changes move the seek bar and elapsed text, while now-playing text and errors replace the track
 * title. It writes straight into the activity's package-private fields and views, and
 * registerReceiver without a handler delivers these calls on the main thread that those view
 * updates need.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio19775$AudioServiceReceiver extends BroadcastReceiver {
	final Radio19775 activity;

	public Radio19775$AudioServiceReceiver(Radio19775 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Every broadcast is dropped when the service holds another playlist, so playback started
		// from another screen never touches this title, seek bar or list.
		boolean busy = activity.isPlayingThisPlaylist();
		if (busy) {
			if ("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED".equals(action)) {
				String stateText = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.STATE");
				@SuppressWarnings("unused")
				int playerType = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for a name that is not a PlaybackState
				// constant, and NullPointerException when the STATE extra is missing.
				final PlaybackState state = PlaybackState.valueOf(stateText);
				switch (state) {
				// A new track is being prepared, so the title comes from the service and progress
				// restarts at 0:00.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
            
					activity.updatePlayControls(true);
					
					// Stopping the blink timer could leave the time view hidden halfway through a
					// blink, so it is forced visible again.
					if ((activity.progressTimer != null) && (activity.timeCurrentView != null)) {
						activity.progressTimer.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setElapsedText("0:00");
					break;
				case Playing:
					activity.updatePlaybackDisplay();
					activity.updatePlayControls(true);
					if ((activity.progressTimer != null) && (activity.timeCurrentView != null)) {
						activity.progressTimer.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayControls(false);
					// The time blinks only while paused.
					if (activity.progressTimer != null) {
						activity.progressTimer.start();
					}
					break;
				case Stopped:
					// onStop clears seekBar, so a Stopped broadcast after a restart looks the view
					// up again before resetting it.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setElapsedText("0:00");
					activity.updatePlayControls(false);
					// The time stops blinking when stopped too, as in the playing states.
					if ((activity.progressTimer != null) && (activity.timeCurrentView != null)) {
						activity.progressTimer.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// The title is only blanked when it is not already the no_track text, so that
					// message stays on screen once it is shown.
					if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				// The list is redrawn after every state change so that rows reflect the new
				// playback state.
				BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
				}
		    } else if ("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED".equals(action)) {
		    	// Without a seek bar only the elapsed text moves; a missing SEEK_POSITION extra
		    	// reads as 0 and shows as the start of the track.
		    	if (activity.seekBar != null) {
		    	    int seekPosition = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
		    		activity.setElapsedText(TimeFormatter.format(seekPosition));
		    	} else {
		    	    int elapsed = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
		    		activity.setElapsedText(TimeFormatter.format(elapsed));
		    	}
		    } else if ("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String track = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.NOW_PLAYING_TEXT");
				// Null or empty text falls back to the no_track string; non-empty text is blanked
				// while the service is stopped, unless the title already shows no_track.
				if ((track != null) && (track.length() != 0)) {
					// Keep the display cleared while the player is stopped.
					if ((activity.audioService != null) && (activity.audioService.getState() == PlaybackState.Stopped)) {
						if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							track = "";
						}
					}
				} else {
					track = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(track);
			} else if ("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do
			} else if ("com.mivorio.dev137436.app238723.broadcast.ERROR".equals(action)) {
				// A missing message leaves the current title untouched.
				String message = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
