/*
 * Updates the activity's playback controls, time text and track title from the audio service's
 * broadcasts, but only while that service plays the activity's own playlist. A state change
 * switches the play and pause buttons, resets or blinks the time text, and then redraws the list.
 * A position change moves the seek bar and time text, a now-playing change sets the title, and an
 * error puts its message in the title. It reads and writes the activity's fields directly
 * (audioService, seekBar, statusText), so it depends on the activity having bound the service, and
 * it only runs between the activity's onStart registration and onStop unregistration.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio55573$AudioServiceReceiver
  extends BroadcastReceiver
{
  final Radio55573 activity;

  public Radio55573$AudioServiceReceiver(Radio55573 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Broadcasts that arrive while the service plays a different playlist are dropped entirely, so
    // this screen's controls never show that playback.
    if (this.activity.isPlayingThisPlaylist())
    {
      if ("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED".equals(action))
      {
        String state = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.STATE");
        intent.getIntExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 0);
        // Enum valueOf throws IllegalArgumentException for an unknown state name and
        // NullPointerException if the STATE extra is missing.
        switch (PlaybackState.valueOf(state))
        {
        // Preparing shows the pause button (playing is true) and zeroes the seek bar and time
        // before any position broadcast arrives.
        case Preparing: 
          if (this.activity.audioService != null) {
            Radio55573.updateTrackTitle(this.activity, this.activity.audioService.getNowPlayingText());
          }
          Radio55573.showPlayButtons(this.activity, true);
          Radio55573.stopTimeBlink(this.activity);
          if (this.activity.seekBar != null) {
            this.activity.seekBar.setProgress(0);
          }
          Radio55573.updateTimeText(this.activity, "0:00");
          break;
        case Stopped: 
          Radio55573.resetSeekBar(this.activity);
          Radio55573.showPlayButtons(this.activity, false);
          Radio55573.stopTimeBlink(this.activity);
          // The title is blanked on stop unless it already shows the no-track string, so that
          // message stays visible.
          if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
            Radio55573.updateTrackTitle(this.activity, "");
          }
          break;
        case Playing: 
          Radio55573.isAlbumArtEnabled();
          Radio55573.useTimers();
          this.activity.refreshPlaybackUi();
          Radio55573.showPlayButtons(this.activity, true);
          Radio55573.stopTimeBlink(this.activity);
          break;
        // Only Paused starts the blink; Preparing, Playing and Stopped all stop it, and
        // stopTimeBlink makes the time visible again.
        case Paused: 
          Radio55573.showPlayButtons(this.activity, false);
          Radio55573.startTimeBlink(this.activity);
          break;
        default: 
          break;
        }
        // The list is redrawn after every state change, including the default case, so the rows
        // reflect the new state.
        BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED".equals(action))
      {
        // The seek bar is optional; without it the time text is still updated from the same
        // SEEK_POSITION extra, which defaults to 0.
        if (this.activity.seekBar != null)
        {
          int position = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
          this.activity.seekBar.setProgress(position);
          Radio55573.updateTimeText(this.activity, Radio55573.formatTime(position));
        }
        else
        {
          Radio55573.useTimers();
          int position = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
          Radio55573.updateTimeText(this.activity, Radio55573.formatTime(position));
        }
      }
      else if ("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        Radio55573.isNowPlayingTextEnabled();
        String text = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.NOW_PLAYING_TEXT");
        // Empty or missing text falls back to the no-track string. Non-empty text is blanked
        // instead when the service is stopped and the title does not already read no-track.
        if ((text != null) && (text.length() != 0))
        {
          if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlaybackState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track)))) {
            text = "";
          }
        }
        else
        {
          text = this.activity.getString(R.string.no_track);
        }
        Radio55573.updateTrackTitle(this.activity, text);
      }
      else if ((!"com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED".equals(action)) && ("com.mivorio.dev137436.app238723.broadcast.ERROR".equals(action)))
      {
        String errorMessage = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.ERROR_MESSAGE");
        if (errorMessage != null) {
          Radio55573.updateTrackTitle(this.activity, errorMessage);
        }
      }
    }
  }
}
