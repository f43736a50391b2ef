/*
 * Mirrors audio service broadcasts onto the activity's player controls, registered from onStart
 * and unregistered in onStop. onReceive reads and writes the activity's package-visible fields
 * (seekBar, spinnerHelper, timeCurrentView, statusText) directly and calls its setTrackTitle,
 * setTimeText, updatePlayPauseButtons and updateNowPlaying helpers. State changes also refresh the
 * list adapter so rows redraw.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * BroadcastReceiver for the AudioService; keeps the player controls of the activity up to date.
 */
public class Radio19785$AudioServiceReceiver extends BroadcastReceiver
{
	final Radio19785 radio;

	public Radio19785$AudioServiceReceiver(final Radio19785 radio2)
	{
		super();
		radio = radio2;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{				
		// Do nothing unless the service is playing this activity's playlist
		String action = intent.getAction();
		// isPlayingPlaylist is false while audioService is still unbound (null) or no playlist is
		// loaded, so broadcasts arriving before the bind completes are dropped as well.
		boolean ourService = radio.isPlayingPlaylist();
		if(ourService)
		{
			if("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED".equals(action))
			{
				String s = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.STATE");
				intent.getIntExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 0);
				
				// valueOf throws if the STATE extra is missing or names no constant, so every
				// STATE_CHANGED sender must include a valid state name.
				PlaybackState state = PlaybackState.valueOf(s);
				
				switch(state)
				{
				// Paused starts the spinner helper; every other handled state stops it and then
				// sets the time view visible, whatever the blinking left it as.
				case Paused:
					radio.updatePlayPauseButtons(false);
					if(radio.spinnerHelper != null)
					{
						radio.spinnerHelper.start();
					}
					break;
				case Playing:
					// updateNowPlaying shows the position and, while playing, posts
					// progressUpdater to the time view one second later.
					radio.updateNowPlaying();
					radio.updatePlayPauseButtons(true);
					if(radio.spinnerHelper != null && radio.timeCurrentView != null)
					{
						radio.spinnerHelper.stop();
						radio.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				case Preparing:
					if(radio.audioService != null)
					{
						radio.setTrackTitle(radio.audioService.getNowPlayingText());
					}
					radio.updatePlayPauseButtons(true);

					if(radio.spinnerHelper != null && radio.timeCurrentView != null)
					{
						radio.spinnerHelper.stop();
						radio.timeCurrentView.setVisibility(View.VISIBLE);
					}
	
					if(radio.seekBar != null)
					{
						radio.seekBar.setProgress(0);			
					}

					// Set the displayed time to zero
					radio.setTimeText("0:00");
					break;
				case Stopped:
					// onStop nulls seekBar, so Stopped looks it up again, while the other branches
					// skip the bar when it is absent.
					if(radio.seekBar == null)
					{
						radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
					}
					if(radio.seekBar != null)
					{
						radio.seekBar.setProgress(0);
					}

					// Set the displayed time to zero
					radio.setTimeText("0:00");

					radio.updatePlayPauseButtons(false);
					if(radio.spinnerHelper != null && radio.timeCurrentView != null)
					{
						radio.spinnerHelper.stop();
						radio.timeCurrentView.setVisibility(View.VISIBLE);
					}
					// Clears the title unless it already reads no_track, so that message survives
					// a stop.
					if ((radio.statusText != null) && (!radio.statusText.equals(radio.getString(R.string.no_track))))
					{
						radio.setTrackTitle("");
					}
					break;
				default:
					break;
				}
				
				BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
				if(listAdapter != null) 
				{
					listAdapter.notifyDataSetChanged();
				}
			}
			else if("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED".equals(action))
			{
				if(radio.seekBar != null)
				{
					int millisecsFromStart = intent.getIntExtra(
							"com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
					// Progress is set in milliseconds, so the bar's maximum must use the same
					// unit; a missing extra shows 0.
					radio.seekBar.setProgress(millisecsFromStart);
					radio.setTimeText(TimeFormatter.format(millisecsFromStart));
				}
				else
				{
					int millisecsFromStart = intent.getIntExtra(
							"com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
					radio.setTimeText(TimeFormatter.format(millisecsFromStart));
				}
			}
			else if("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = intent.getStringExtra(
						"com.mivorio.dev137436.app238723.extra.NOW_PLAYING_TEXT");
				
				// A missing or empty text shows no_track; a non-empty text arriving while the
				// service is Stopped, and the title is not already no_track, clears the title
				// instead.
				if (nowPlayingText == null || nowPlayingText.length() == 0)
				{
					nowPlayingText = radio.getString(R.string.no_track);
				}
				else if ((radio.audioService != null) && (radio.audioService.getState() == PlaybackState.Stopped) &&
						(radio.statusText != null) && (!radio.statusText.equals(radio.getString(R.string.no_track))))
				{
					nowPlayingText = "";
				}
				
				radio.setTrackTitle(nowPlayingText);			
			}
			else if(!"com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev137436.app238723.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra(
						"com.mivorio.dev137436.app238723.extra.ERROR_MESSAGE");
				if(errorMessage != null)
				{
					radio.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
