/*
 * Turns playback-service broadcasts into updates of the radio page's player controls. Every
 * broadcast is dropped unless the service is playing this page's playlist. A state change resets
 * or keeps the seek bar, the time text, the play/pause buttons and the progress timer, then
 * redraws the list. A position change moves the seek bar and time text, now-playing text and
 * errors set the track title, and track changes do nothing. The receiver writes the activity's
 * fields directly; the activity registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives state change broadcasts from the audio service.
 */
public class Radio19769$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The page whose views and fields every branch reads and writes; set once by the constructor.
     */
    final Radio19769 radio;

    public Radio19769$AudioServiceReceiver(Radio19769 activity) {
        radio = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The action picks the branch; an action matching none of the strings below has no effect.
        String action = intent.getAction();
        // If track no longer belongs to this page no need to run things
        if (!radio.isPlayingPlaylist()) {
            return;
        }
        //Update the player based on current state ie preparing, stopped, playing, paused
        if ("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED".equals(action)) {
            String stateText =
                    intent.getStringExtra("com.mivorio.dev137436.app238723.extra.STATE");

            intent.getIntExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 0);
            // The extra must name a PlaybackState constant: valueOf throws
            // IllegalArgumentException for any other text and NullPointerException when the extra
            // is missing.
            switch (PlaybackState.valueOf(stateText)) {
                case Stopped:
                    // onStop clears seekBar, so this is the only case that looks the bar up again
                    // before resetting it to 0.
                    if (radio.seekBar == null)
                        radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                    if (radio.seekBar != null)
                        radio.seekBar.setProgress(0);
                    radio.setTimeText("0:00");
                    radio.updatePlayPauseButtons(false);
                    // Stops the timer that the Paused case starts and makes the time label visible
                    // again; both fields must exist, so a missing view leaves the timer running.
                    if (radio.progressTimer != null && radio.timeCurrentView != null) {
                        radio.progressTimer.stop();
                        radio.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    // The title is blanked only when it shows something other than the no-track
                    // string. A null statusText, or one equal to the no-track text, is left as it
                    // is.
                    if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                        radio.setTrackTitle("");
                    }
                    break;
                case Preparing:
                    // Shows the service's now-playing text and the pause button before playback
                    // has begun; updatePlayPauseButtons also needs isPlayingPlaylist, which passed
                    // above.
                    if (radio.audioService != null)
                        radio.setTrackTitle(radio.audioService.getNowPlayingText());
                    radio.updatePlayPauseButtons(true);
                    if (radio.progressTimer != null && radio.timeCurrentView != null) {
                        radio.progressTimer.stop();
                        radio.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    if (radio.seekBar != null)
                        radio.seekBar.setProgress(0);
                    radio.setTimeText("0:00");
                    break;
                case Playing:
                    radio.refreshNowPlaying();
                    radio.updatePlayPauseButtons(true);
                    if (radio.progressTimer != null && radio.timeCurrentView != null) {
                        radio.progressTimer.stop();
                        radio.timeCurrentView.setVisibility(View.VISIBLE);
                    }
                    break;
                // Paused is the only state that starts the progress timer; every other state
                // listed stops it or leaves it alone.
                case Paused:
                    radio.updatePlayPauseButtons(false);
                    if (radio.progressTimer != null)
                        radio.progressTimer.start();
                    break;
                default:
                    break;
            }
            // Rows are redrawn after every state change so each row's state follows the service.
            // The cast needs the adapter to extend BaseAdapter, which the PlaylistAdapter set by
            // updateListView is expected to do.
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } else if ("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED"
                .equals(action)) {
            // Both branches write the same formatted position to the time text; without a seek
            // bar, only the bar update is skipped.
            if (radio.seekBar != null) {
                int pos = intent.getIntExtra(
                        "com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
                radio.seekBar.setProgress(pos);
                radio.setTimeText(TimeFormatter.format(pos));
            } else {
                int pos = intent.getIntExtra(
                        "com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
                radio.setTimeText(TimeFormatter.format(pos));
            }
        } else if ("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED"
                .equals(action)) {
            String text =
                    intent.getStringExtra("com.mivorio.dev137436.app238723.extra.NOW_PLAYING_TEXT");
            // A missing or empty text is shown as the no-track string rather than as a blank
            // title.
            if (text == null || text.length() == 0)
                text = radio.getString(R.string.no_track);
            else if (radio.audioService != null
                    && radio.audioService.getState() == PlaybackState.Stopped &&
                    radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track)))
                // Keeps a shown error message from being replaced
                text = "";
            radio.setTrackTitle(text);
        } else if ("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED"
                .equals(action)) {

            // Nothing to update when the track changes

        } else if ("com.mivorio.dev137436.app238723.broadcast.ERROR"
                .equals(action)) {
            String errorText =
                    intent.getStringExtra("com.mivorio.dev137436.app238723.extra.ERROR_MESSAGE");

            // A broadcast without a message leaves the current title in place.
            if (errorText != null)
                radio.setTrackTitle(errorText);
        }
    }

}
