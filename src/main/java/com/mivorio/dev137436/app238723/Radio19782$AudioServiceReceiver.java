/*
 * Turns playback broadcasts from the audio service into screen updates. Each broadcast is handled
 * only while the bound service plays this screen's playlist. State changes switch the play and
 * pause buttons, the time blinking, the seek bar and the title, and then redraw the list. Position
 * broadcasts update the elapsed time, title broadcasts update the track title, and error
 * broadcasts show their message as the title. Every update goes through the activity's static
 * helpers and its package-visible fields, so all state lives in the activity.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio19782$AudioServiceReceiver extends BroadcastReceiver {

    final Radio19782 radio;

    public Radio19782$AudioServiceReceiver(Radio19782 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // isPlayingPlaylist needs a service, a playlist and a playlist match; broadcasts that
        // arrive while another screen's playlist is playing are dropped whole.
        if (radio.isPlayingPlaylist()) {
            if ("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED".equals(action)) {
                String stateText = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 0);
                // The state extra must hold the exact name of a PlaybackState constant; a missing
                // extra or an unknown name makes valueOf throw out of onReceive.
                PlaybackState state = PlaybackState.valueOf(stateText);

                switch (state) {
                    case Stopped:
                        // On stop the seek bar and clock go back to zero, the play button returns,
                        // and blinking ends so the time is left visible.
                        Radio19782.resetProgress(radio);
                        Radio19782.updatePlayPauseButtonsFor(radio, false);
                        Radio19782.stopTimeBlinking(radio);

                        // The "no track" placeholder is kept as it is; any other title is blanked,
                        // so a stopped player never shows the last track's name.
                        if (radio.statusText == null ||
                            radio.statusText.equals(radio.getString(R.string.no_track))
                        ) {
                            ;
                        } else {
                            Radio19782.setTrackTitleFor(radio, "");
                        }
                        break;

                    case Paused:
                        Radio19782.updatePlayPauseButtonsFor(radio, false);
                        Radio19782.startTimeBlinking(radio);
                        break;

                    // Preparing shows the service's now-playing text at once and zeroes the bar
                    // and clock before the first position broadcast arrives.
                    case Preparing:
                        if (radio.audioService != null) {
                            Radio19782.setTrackTitleFor(radio, radio.audioService.getNowPlayingText());
                        }
                        Radio19782.updatePlayPauseButtonsFor(radio, true);
                        Radio19782.stopTimeBlinking(radio);

                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        Radio19782.setTimeTextFor(radio, "0:00");
                        break;

                    // Playing defers to refreshNowPlaying, which rewrites the title and time from
                    // the service and schedules the position updater.
                    case Playing:
                        Radio19782.isSeekEnabled();
                        Radio19782.isTimeDisplayEnabled();
                        radio.refreshNowPlaying();
                        Radio19782.updatePlayPauseButtonsFor(radio, true);
                        Radio19782.stopTimeBlinking(radio);
                        break;
                }

                // The list is redrawn after every state change so the rows can show the current
                // track's new state.
                BaseAdapter baseAdapter = (BaseAdapter)radio.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED".equals(action)) {
                // With no seek bar found yet, only the time text moves; formatTime turns the
                // millisecond extra into the clock string.
                if (radio.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(seekPosition);
                    Radio19782.setTimeTextFor(radio, Radio19782.formatTime(seekPosition));
                } else {
                    Radio19782 localRadio = radio;
                    Radio19782.isTimeDisplayEnabled();
                    int seekPosition = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
                    Radio19782.setTimeTextFor(radio, Radio19782.formatTime(seekPosition));
                }
            } else if ("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying;
                Radio19782 localRadio;

                localRadio = radio;
                Radio19782.isNowPlayingTextEnabled();
                nowPlaying = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.NOW_PLAYING_TEXT");
                // An empty or missing text falls back to the "no track" string, so the title is
                // never left blank by this broadcast.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = radio.getString(R.string.no_track);
                } else {
                    // Mirrors the Stopped case: while the service is stopped, fresh text is
                    // blanked unless the title currently shows the "no track" placeholder.
                    if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped && radio.statusText != null) {
                        if (radio.statusText.equals(localRadio.getString(R.string.no_track))) {
                            ;
                        } else {
                            nowPlaying = "";
                        }
                    }
                }
                Radio19782.setTrackTitleFor(radio, nowPlaying);
            } else if ("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev137436.app238723.broadcast.ERROR".equals(action)) {
                String errorText;

                // Only a non-null message replaces the title; an error broadcast without a message
                // leaves the screen untouched.
                errorText = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.ERROR_MESSAGE");
                if (errorText != null) {
                    Radio19782.setTrackTitleFor(radio, errorText);
                }
            }
        }
    }
}
