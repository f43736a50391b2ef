/*
 * Turns playback broadcasts from the audio service into updates of the Radio19766 screen's
 * controls, writing straight into the activity's package-visible fields and calling its helpers.
 * Every action is ignored unless isPlaylistPlaying reports that the service is on the screen's own
 * playlist. State changes reset or advance the seek bar, time text, play and pause buttons and
 * progress timer, then redraw the list; position, now-playing text and error broadcasts update
 * just the time or the title.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio19766$AudioServiceReceiver extends BroadcastReceiver {
	final Radio19766 activity;
	
	public Radio19766$AudioServiceReceiver(Radio19766 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (activity.isPlaylistPlaying()) {
			if ("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or names no PlaybackState constant,
				// so the sender must put a constant's exact name.
				PlaybackState state = PlaybackState.valueOf(text);
				switch (state) {
				case Stopped:
		        	// Only this case looks the seek bar up when it is not yet cached; the other
		        	// cases skip it while it is null.
		        	if (activity.seekBar == null) 
		        		activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);     	
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					activity.updatePlayPauseButtons(false);
					// Stops the progress timer that the Paused case starts and leaves the time
					// view visible; skipped while the time view is not yet found.
					if (activity.progressUpdater != null && activity.timeCurrentView != null) {
						activity.progressUpdater.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// Clears the title on stop, but keeps it when it already shows the no-track
					// text.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						activity.setTrackTitle("");
					break;
				case Preparing:
					if (activity.audioService != null) 
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					activity.updatePlayPauseButtons(true);
					if (activity.progressUpdater != null && activity.timeCurrentView != null) {
						activity.progressUpdater.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				case Playing:
					activity.updatePlaybackUi();
					activity.updatePlayPauseButtons(true);
					if (activity.progressUpdater != null && activity.timeCurrentView != null) {
						activity.progressUpdater.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					if (activity.progressUpdater != null) {
						activity.progressUpdater.start();
		        	}
					break;
				default:
					break;
				}
				// Redraws the rows so they show the new playback state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// With no seek bar cached only the time text follows the position; a missing
					// extra counts as position 0.
					int position = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeText(TimeFormatter.format(position));
				}
				else {
					int position = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
					activity.setTimeText(TimeFormatter.format(position));
				}
			}
			else if ("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.NOW_PLAYING_TEXT");
	    		// An empty text becomes the no-track string; a non-empty one is blanked while the
	    		// service is stopped and the title is not already the no-track text.
	    		if (text == null || text.length() == 0) {
	    			text = activity.getString(R.string.no_track);
	    		}
	    		else if (activity.audioService != null 
	    				&& activity.audioService.getState() == PlaybackState.Stopped
	    				&& activity.statusText != null
	    				&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
	    			text = "";
	    		}
				activity.setTrackTitle(text);
			}
			else if ("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.mivorio.dev137436.app238723.broadcast.ERROR".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the title unchanged.
				if (text != null)
					activity.setTrackTitle(text);
			}
		}
	}
}
