/*
 * Turns the audio service's broadcasts into screen updates on the activity it was built with.
 * Every broadcast is dropped unless that activity's playlist matches the one the service is
 * playing. Otherwise the action picks the branch: state changes set the play/pause buttons, the
 * time text, the seek bar and the blinking timer, and position changes move the seek bar and time.
 * Now-playing text goes to the title, and errors show their message there. After a state change
 * the list adapter is told to redraw, so each row can show the new state.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio19765$AudioServiceReceiver extends BroadcastReceiver
{
  final Radio19765 radio;

  public Radio19765$AudioServiceReceiver(Radio19765 radio1)
  
  {
    super();
    this.radio = radio1;
  }

  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // isPlaylistActive is false while there is no service or the service plays some other list, so
    // broadcasts about another list leave this screen untouched.
    if (this.radio.isPlaylistActive())
    {
      if ("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED".equals(action))
      {
        String stateName = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.STATE");
        // Enum.valueOf throws IllegalArgumentException for a name that is not a PlaybackState
        // constant, and NullPointerException when the extra is absent.
        PlaybackState source = PlaybackState.valueOf(stateName);
        intent.getIntExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 0);
        switch (source)
        {
	        // Preparing resets the display for the new track: the title comes from the service,
	        // pause is shown, the blinking stops with the time visible, and the bar and time go
	        // back to zero.
	        case Preparing:
	          if (this.radio.audioService != null)
	            this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
	          this.radio.updatePlayPauseButtons(true);
	          if ((this.radio.currentTimeView != null) && (this.radio.progressTimer != null))
	          {
	            // The time blinks only while paused.
	            this.radio.progressTimer.stop();
	            this.radio.currentTimeView.setVisibility(View.VISIBLE);
	          }
	          if (this.radio.seekBar != null)
	            this.radio.seekBar.setProgress(0);
	          this.radio.setCurrentTime("0:00");
	          break;

	        case Playing:
	          this.radio.refreshNowPlaying();
	          this.radio.updatePlayPauseButtons(true);
	          if ((this.radio.currentTimeView != null) && (this.radio.progressTimer != null))
	          {
	            this.radio.progressTimer.stop();
	            this.radio.currentTimeView.setVisibility(View.VISIBLE);
	          }
	          break;

	        // The activity's onStop sets seekBar to null, so it is looked up again here before
	        // being reset to zero.
	        case Stopped:
	          if (this.radio.seekBar == null)
	            this.radio.seekBar = ((SeekBar)this.radio.findViewById(R.id.seekbar));
	          if (this.radio.seekBar != null)
	            this.radio.seekBar.setProgress(0);
	          this.radio.setCurrentTime("0:00");
	          this.radio.updatePlayPauseButtons(false);
	          if ((this.radio.currentTimeView != null) && (this.radio.progressTimer != null))
	          {
	            this.radio.progressTimer.stop();
	            this.radio.currentTimeView.setVisibility(View.VISIBLE);
	          }
	          // On stop the title is cleared unless it shows the no-track message, which stays; a
	          // null statusText also leaves the title alone.
	          if ((this.radio.statusText != null) && (!this.radio.statusText.equals(this.radio.getString(R.string.no_track))))
	            this.radio.setTrackTitle("");
	          break;

	        // Pausing starts the timer that the other three states stop; the time view's
	        // visibility is left to that timer.
	        case Paused:
	          this.radio.updatePlayPauseButtons(false);
	          if (this.radio.progressTimer != null)
	            this.radio.progressTimer.start();
	          break;

	        default:
	          break;
	      }
	      // Runs after every state, including ones the switch ignores.
	      BaseAdapter listAdapter = (BaseAdapter)this.radio.getListAdapter();
	      if (listAdapter != null)
	        listAdapter.notifyDataSetChanged();
      }
      else if  ("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED".equals(action))
      {
        // The same position value drives the seek bar and, through TimeFormatter, the time text;
        // without a seek bar only the text changes.
        if (this.radio.seekBar != null)
        {
          int seekPosition = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
          this.radio.seekBar.setProgress(seekPosition);
          this.radio.setCurrentTime(TimeFormatter.format(seekPosition));
        }
        else
        {
        	this.radio.setCurrentTime(TimeFormatter.format(intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0)));
        }
      }
      else if ("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String title = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.NOW_PLAYING_TEXT");
        // An absent or empty text becomes the no-track string.
        if ((title == null) || (title.length() == 0))
          title = this.radio.getString(R.string.no_track);
        else if (((this.radio.audioService != null) && (this.radio.audioService.getState() == PlaybackState.Stopped)) && (this.radio.statusText != null) && (!this.radio.statusText.equals(this.radio.getString(R.string.no_track))))
        {
          // With the service stopped and the title not showing the no-track message, non-empty
          // text is replaced by an empty title, matching the Stopped branch above.
          title = "";
        }

        this.radio.setTrackTitle(title);
      }
      else if ("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED".equals(action))
      {
        // Track changes need no handling here.
      }
      else if ("com.mivorio.dev137436.app238723.broadcast.ERROR".equals(action))
      {
        // A null message leaves the current title in place.
        String message = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.ERROR_MESSAGE");
        if (message != null)
          this.radio.setTrackTitle(message);
      }
    }
  }
}
