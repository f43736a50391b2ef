/*
 * Turns the audio service's broadcasts into changes on the Radio19783 screen: play and pause
 * buttons, time text, seek bar, blinking, track title and list rows. It reads and writes the
 * activity's fields and calls its helpers directly. Radio19783 registers it in onStart and
 * unregisters it in onStop, and because no handler is given at registration, onReceive runs on the
 * main thread. Every broadcast is ignored unless the service is playing this screen's playlist.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio19783$AudioServiceReceiver extends BroadcastReceiver
{

    final Radio19783 radio;

    public Radio19783$AudioServiceReceiver(Radio19783 radio1)
    {
        super();
        radio = radio1;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // isPlayingPlaylist is false while the service is unbound or the screen has no playlist,
        // so broadcasts that arrive before binding finishes are dropped rather than applied to a
        // missing service.
        if (radio.isPlayingPlaylist())
        {
            if ("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED".equals(action))
            {
                String state_string = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.STATE");
                intent.getIntExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 0);
                // The STATE extra must carry the exact name of a PlaybackState constant;
                // Enum.valueOf throws on null or on an unknown name, and nothing here catches it.
                PlaybackState state = PlaybackState.valueOf(state_string);
                switch (state)
                {
                default:
                    break;

                // A new track is loading: its title is taken from the service, pause replaces
                // play, and the seek bar and time restart at 0:00 before any POSITION_CHANGED
                // arrives.
                case Preparing:
                    if (radio.audioService != null)
                    {
                        radio.setTrackTitle(radio.audioService.getNowPlayingText());
                    }
                    radio.updatePlayPauseButtons(true);
                    radio.stopBlinking();
                    if (radio.seekBar != null)
                    {
                        radio.seekBar.setProgress(0);
                    }
                    radio.setTimeText("0:00");
                    break;

                case Stopped:
                    radio.resetProgress();
                    radio.updatePlayPauseButtons(false);
                    radio.stopBlinking();
                    // Blanks the title unless it already shows the no-track text. Example:
                    // statusText "Song A" becomes "", while a statusText equal to no_track is left
                    // so that message stays visible.
                    if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                    {
                        radio.setTrackTitle("");
                    }
                    break;

                case Playing:
                    radio.refreshNowPlaying();
                    radio.updatePlayPauseButtons(true);
                    radio.stopBlinking();
                    break;

                case Paused:
                    // Paused shows play again and starts the ticker, so the time blinks; the
                    // Preparing, Playing and Stopped branches each call stopBlinking to end it.
                    radio.updatePlayPauseButtons(false);
                    radio.startBlinking();
                    break;
                }
                // Runs after every state broadcast, whichever case matched, so each row is redrawn
                // against the new state.
                BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            } else
            if ("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED".equals(action))
            {
                // onStop clears seekBar, so it can be null here; the time text is still set from
                // the same SEEK_POSITION value, which is 0 when the extra is missing.
                if (radio.seekBar != null)
                {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    radio.setTimeText(TimeFormatter.format(seekPosition));
                } else
                {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(seekPosition));
                }
            } else
            if ("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.NOW_PLAYING_TEXT");
                // A null or empty text falls back to no_track. A real text becomes "" when the
                // service is already stopped and the title is not no_track, the same rule the
                // Stopped branch uses, so a stopped player keeps a blank title.
                if (text == null || text.length() == 0)
                {
                    text = radio.getString(R.string.no_track);
                } else
                if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                {
                    text = "";
                }
                radio.setTrackTitle(text);
            } else
            if ("com.mivorio.dev137436.app238723.broadcast.ERROR".equals(action))
            {
                String error_message = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.ERROR_MESSAGE");
                // Without an ERROR_MESSAGE extra the current title stays.
                if (error_message != null)
                {
                    radio.setTrackTitle(error_message);
                }
            }
        }
    }
}
