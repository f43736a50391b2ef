/*
 * Keeps the player screen in step with the audio service's broadcasts. Every broadcast is ignored
 * unless the service is playing a playlist that matches the activity's. After that check, the code
 * branches on the action. State changes set the play and pause buttons, the blinking time, the
 * seek bar and the list highlighting. Position changes move the seek bar and the time. Now-playing
 * and error texts go to the title line. The receiver writes straight into the activity's
 * package-private fields and helpers, and the activity registers it in onStart and unregisters it
 * in onStop.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Waits for broadcasts from the audio service.
 */
public class Radio19781$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Activity whose views, fields and bound service every branch reads and updates.
     */
    final Radio19781 radio;

    public Radio19781$AudioServiceReceiver(Radio19781 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlayingThisPlaylist is false when there is no service or no playlist, so broadcasts
        // that arrive before the service connects do nothing.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED".equals(action)) {
                String playerStateStr =
                        intent.getStringExtra("com.mivorio.dev137436.app238723.extra.STATE");
                intent.getIntExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws if the STATE extra is missing or names no constant, so the
                // service must always send a valid state name.
                PlaybackState playerState = PlaybackState.valueOf(playerStateStr);
                switch (playerState) {

                    // A new track is loading, so the screen shows the pause button and resets the
                    // seek bar and the time to the start.
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService.getNowPlayingText());
                        }
                        // Passing true shows the pause button here, because the check above has
                        // already confirmed that the service is on this playlist.
                        radio.updatePlayPauseButtons(true);
                        // The time blinks only while paused.
                        if (radio.progressTicker != null && radio.timeCurrent != null) {
                            radio.progressTicker.stop();
                            radio.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        break;

                    case Playing:
                        // updateNowPlaying also schedules the one-second progress updater while
                        // the service reports that it is playing.
                        radio.updateNowPlaying();
                        radio.updatePlayPauseButtons(true);
                        if (radio.progressTicker != null && radio.timeCurrent != null) {
                            radio.progressTicker.stop();
                            radio.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        break;

                    case Paused:
                        // Shows the play button and starts the ticker, whose runnable then toggles
                        // the time's visibility on each tick.
                        radio.updatePlayPauseButtons(false);
                        if (radio.progressTicker != null) {
                            radio.progressTicker.start();
                        }
                        break;

                    case Stopped:
                        // onStop clears seekBar, so a Stopped broadcast after a restart looks the
                        // view up again before resetting it.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        radio.setTimeText("0:00");
                        radio.updatePlayPauseButtons(false);
                        if (radio.progressTicker != null && radio.timeCurrent != null) {
                            radio.progressTicker.stop();
                            radio.timeCurrent.setVisibility(View.VISIBLE);
                        }

                        // When the service is stopped, clear the status text unless it already says nothing is playing
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            // For example, a title still showing a track name is blanked, while
                            // the no-track text is left as it is.
                            radio.setTrackTitle("");
                        }

                        break;

                    default:
                        break;
                }

                // Update highlighting of current song and position of seek bar
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                // Every state change redraws the rows, so the highlighted row follows the
                // service's current track.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED".equals(action)) {

                if (radio.seekBar != null) {
                    // A missing extra counts as position 0, which shows "0:00". The same value
                    // sets the seek bar's progress and feeds TimeFormatter.
                    int position =
                            intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(TimeFormatter.format(position));
                } else {
                    int position =
                            intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
                    radio.setTimeText(TimeFormatter.format(position));
                }

            } else if ("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                // Get text sent from service
                String nowPlaying =
                        intent.getStringExtra("com.mivorio.dev137436.app238723.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to the no-track string, so the title line is
                // never left blank by this branch.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = radio.getString(R.string.no_track);
                } else {
                    // Clear the status text if the service is stopped
                    if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped) {

                        // A real text is still replaced by an empty one while the service is
                        // stopped, unless the status already reads as no track.
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            nowPlaying = "";
                        }
                    }
                }

                radio.setTrackTitle(nowPlaying);

            } else if ("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do when the track changes

            } else if ("com.mivorio.dev137436.app238723.broadcast.ERROR".equals(action)) {

                String message = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.ERROR_MESSAGE");
                // An error without a message leaves the current title unchanged.
                if (message != null) {
                    radio.setTrackTitle(message);
                }

            }
        }
    }
}
