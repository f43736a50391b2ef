/*
 * Turns the audio service's broadcasts into screen updates on the owning Radio19780, and acts only
 * while that activity's playlist matches the one the service holds. A state change sets the
 * play/pause buttons, the blinking of the elapsed-time label and the progress reset, then redraws
 * the list so rows follow the new state. Position broadcasts move the seek bar and elapsed time,
 * and now-playing text and error broadcasts set the track title. Radio19780 registers it in
 * onStart and unregisters it in onStop.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio19780$AudioServiceReceiver extends BroadcastReceiver {
    final Radio19780 radio;

    public Radio19780$AudioServiceReceiver(Radio19780 radio) {
        this.radio = radio;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
	   String action = intent.getAction();

	   // Broadcasts for another playlist are dropped, so this screen never shows the progress or
	   // title of a playlist it is not displaying.
	   if (radio.isPlayingCurrentPlaylist()) {
	       if ("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED".equals(action)) {
	           String playerStateString = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.STATE");
	           int playerTypeExtra = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 0);
	           // The STATE extra must hold the exact name of a PlaybackState constant, because
	           // Enum.valueOf throws for a missing or unknown name.
	           PlaybackState state = PlaybackState.valueOf(playerStateString);
	           switch (state) {
	           case Preparing:
                    if (radio.audioService != null)
                        Radio19780.showTrackTitle(radio, radio.audioService.getNowPlayingText());
                    Radio19780.showPlayPauseButtons(radio, true);
                    Radio19780.stopBlinking(radio);
                    if (radio.seekBar != null) {
                        radio.seekBar.setProgress(0);
                    }
       	            Radio19780.showElapsedTime(radio, "0:00");
                    break;
               case Stopped:
                   Radio19780.resetProgress(radio);
                   Radio19780.showPlayPauseButtons(radio, false);
                   Radio19780.stopBlinking(radio);
                   // The title is blanked only when it is not already the "no track" text, so that
                   // placeholder stays visible after a stop.
                   if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                       Radio19780.showTrackTitle(radio, "");
                   }
                   break;
	           case Playing:
	               radio.updateNowPlayingUi();
	               Radio19780.showPlayPauseButtons(radio, true);
	               Radio19780.stopBlinking(radio);
	               break;
	           case Paused:
                    Radio19780.showPlayPauseButtons(radio, false);
                    Radio19780.startBlinking(radio);
                    break;
	           default:
	               break;
	           }
	           // Redrawing every row lets the list show the current item's new playback state,
	           // whatever case ran above.
	           BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
	           if (adapter != null)
	               adapter.notifyDataSetChanged();
	       } else if ("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED".equals(action)) {
	           // onStop clears seekBar and resetProgress looks it up again, so it can be null
	           // here; the elapsed-time label is updated either way.
	           if (radio.seekBar != null) {
    	            int seekPos = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPos);
                    Radio19780.showElapsedTime(radio, Radio19780.formatTime(seekPos));
	           }
	           else {
	               int seekPos = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
                   Radio19780.showElapsedTime(radio, Radio19780.formatTime(seekPos));
	           }
           } else if ("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
               String text = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.NOW_PLAYING_TEXT");
               // A missing or empty text falls back to the "no track" string. A stopped service
               // shows a blank title instead, matching what the Stopped case above leaves, unless
               // the title is already the placeholder.
               if (text == null || text.length() == 0) {
                   text = radio.getString(R.string.no_track);
               }
               else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped &&
                   radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                   text = "";
               Radio19780.showTrackTitle(radio, text);
           } else if (!"com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED".equals(action)
                   && "com.mivorio.dev137436.app238723.broadcast.ERROR".equals(action)) {
               // Only ERROR reaches this point, so a TRACK_CHANGED broadcast changes nothing. The
               // error message replaces the title only when the extra is present.
               String messageText = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.ERROR_MESSAGE");
               if (messageText != null)
                   Radio19780.showTrackTitle(radio, messageText);
           }
       }
	}

}
