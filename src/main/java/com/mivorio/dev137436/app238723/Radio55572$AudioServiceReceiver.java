/*
 * Updates the Radio55572 screen from the audio service's broadcasts, and only while the service is
 * playing this screen's playlist. State changes switch the play and pause buttons, stop or start
 * the blinking of the elapsed-time view through the activity's ProgressTimer, reset the seek bar
 * and redraw the list. Position broadcasts move the seek bar and the time text, and now-playing
 * and error broadcasts set the title line. All of this work goes through package-visible fields
 * and methods of the activity, so it relies on delivery on the main thread, which registerReceiver
 * gives by default.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio55572$AudioServiceReceiver extends
		BroadcastReceiver {
	
	/**
	 * Set once in the constructor and used for every view and service access.
	 */
	final Radio55572 radio;
	
	public Radio55572$AudioServiceReceiver(Radio55572 parent) {
		radio = parent;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

        // Every broadcast is dropped while the service is unbound or playing another list, because
        // isServicePlayingPlaylist needs both audioService and a playlist that matches the
        // service's.
        if (radio.isServicePlayingPlaylist()) {
			if ("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.STATE");
				intent.getIntExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws IllegalArgumentException for a name that is not a
				// PlaybackState constant, and NullPointerException when the STATE extra is absent.
				PlaybackState state = PlaybackState.valueOf(stateString);
		        		  
				switch(state) {
					case Preparing:
        				if (radio.audioService != null)
    	        			radio.setTrackTitle(radio.audioService.getNowPlayingText());
        				
        				radio.updatePlayPauseButtons(true);
        				
        				// Stopping the timer ends the blink that a Paused state starts, and
        				// forcing the time view visible keeps it from staying hidden after the
        				// last blink.
        				if (radio.progressHelper != null && radio.timeCurrentView != null) {
			        		radio.progressHelper.stop();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
        				}
        				
        				if (radio.seekBar != null) {
        					radio.seekBar.setProgress(0);
        				}
        				
        				radio.setTimeText("0:00");
	        			
	        			break;
	        		case Playing:
	        			radio.updateNowPlaying();
	        			
		        		radio.updatePlayPauseButtons(true);
		        		
        				if (radio.progressHelper != null && radio.timeCurrentView != null) {
			        		radio.progressHelper.stop();
							radio.timeCurrentView.setVisibility(View.VISIBLE);
        				}

		        		break;
	        		case Paused:
		        		radio.updatePlayPauseButtons(false);
		        		
		        		// Paused is the only state that starts the blink timer; Preparing, Playing
		        		// and Stopped all stop it.
		        		if (radio.progressHelper != null)
		        			radio.progressHelper.start();
	        			break;
	        		case Stopped:
	        			// onStop sets seekBar back to null, so the bar is looked up again here
	        			// before it is reset.
	        			if (radio.seekBar == null) {
		        			radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
	        			}
		        		
		        		if (radio.seekBar != null) {
		                   	radio.seekBar.setProgress(0);
		            	}
		            	
		        		radio.setTimeText("0:00");
		        		
			        	radio.updatePlayPauseButtons(false);

                        if (radio.progressHelper != null && radio.timeCurrentView != null) {
						    radio.progressHelper.stop();
                            radio.timeCurrentView.setVisibility(View.VISIBLE);
                        }

			        	// Clears the title only when it shows something other than the no-track
			        	// text, so a no-track message stays visible after a stop.
			        	if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
			        		radio.setTrackTitle("");
			        	break;
	        		}
					
					// Every state change redraws the rows, so rows that depend on the playlist's
					// playback state follow the new state.
					BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
					
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else if ("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED".equals(action)) {
					// Both branches format the SEEK_POSITION extra, which defaults to 0, into the
					// time text; only the first also moves the seek bar.
					if (radio.seekBar != null) {
						int position = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
						
						radio.seekBar.setProgress(position);
						radio.setTimeText(TimeFormatter.format(position));
					} else {
						int position = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
						radio.setTimeText(TimeFormatter.format(position));
					}
				} else if ("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String title = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.NOW_PLAYING_TEXT");
					
					// A missing or empty title becomes the no-track text. A non-empty title is
					// blanked instead when the service is stopped and the line does not already
					// show the no-track text.
					if (title == null || title.length() == 0) {
						title = radio.getString(R.string.no_track);
					} else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped
							&& radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
						title = "";
					
					radio.setTrackTitle(title);
				} else if ("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED".equals(action)) {
					;
				} else if ("com.mivorio.dev137436.app238723.broadcast.ERROR".equals(action)) {
					String message = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.ERROR_MESSAGE");
					
					if (message != null)
						radio.setTrackTitle(message);
				}
		};
	}
}
