/*
 * Turns playback broadcasts from the audio service into updates on the owning Radio19777 screen:
 * play and pause buttons, track title, seek bar, elapsed time and the blinking time view. Every
 * broadcast is dropped unless the activity's playlist matches the service's, as isPlaybackActive
 * checks. A state change ends by notifying the list adapter so the rows can redraw the current
 * track. Position, now-playing text and error broadcasts each change only the time or title views.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio19777$AudioServiceReceiver extends BroadcastReceiver {
    final Radio19777 radio;

    public Radio19777$AudioServiceReceiver(final Radio19777 parent) {
        radio = parent;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // Broadcasts about a playlist other than this screen's leave the controls untouched.
        if (radio.isPlaybackActive()) {
            if ("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED".equals(action)) {
                final String stateText = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that is not a PlaybackState
                // constant, and NullPointerException when the STATE extra is missing.
                final PlaybackState playbackState = PlaybackState.valueOf(stateText);
                switch (playbackState) {
                    case Stopped:
                        radio.resetProgress();
                        radio.updateControls(false);
                        radio.stopBlinking();
                        // Blanks the title unless it already shows the no-track text, so a stopped
                        // player keeps that placeholder.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    case Preparing:
                        // Preparing shows the service's now-playing text and sets the seek bar and
                        // time back to zero before sound starts.
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        radio.updateControls(true);
                        radio.stopBlinking();
                        if (radio.progressBar != null) {
                            radio.progressBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;
                    case Playing:
                        // The no-argument updateControls refreshes title and time from the service
                        // and sets the buttons from its isPlaying flag. The next call then forces
                        // the pause button visible, because isPlaybackActive already holds here.
                        radio.updateControls();
                        radio.updateControls(true);
                        radio.stopBlinking();
                        break;
                    case Paused:
                        // Paused shows the play button and has the progress timer blink the time
                        // view.
                        radio.updateControls(false);
                        radio.startBlinking();
                        break;
                }

                // The list adapter is cast to BaseAdapter, and its rows are redrawn after every
                // state change.
                final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar moves only if a reference to it is held, but the time text is set
                // in both branches because setTimeText looks up its own view.
                if (radio.progressBar != null) {
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
                    radio.progressBar.setProgress(seekPosition);
                    radio.setTimeText(TimeFormatter.format(seekPosition));
                } else {
                    final int seekPosition = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows the no-track string. With the service stopped and
                // a real title on screen, the title is blanked instead.
                if (text == null || text.length() == 0) {
                    text = radio.getString(R.string.no_track);
                } else if (radio.audioService != null
                        && radio.audioService.getState() == PlaybackState.Stopped
                        && radio.statusText != null
                        && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                    text = "";
                }
                radio.setTrackTitle(text);
            } else if ("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev137436.app238723.broadcast.ERROR".equals(action)) {
                // A missing error message leaves the current title as it is.
                String errorMessage = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    radio.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
