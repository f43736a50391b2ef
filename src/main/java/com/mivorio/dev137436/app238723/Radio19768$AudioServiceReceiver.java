/*
 * Turns the audio service's playback broadcasts into screen updates on a Radio19768 activity.
 * onReceive does anything only while the activity's playlist matches the service's playlist
 * (isPlaylistPlaying). It then branches on the intent action. A state change redraws the buttons,
 * title, seek bar, time text and list rows. A position change moves the seek bar and time text,
 * and now-playing text or an error message sets the title. The receiver reads and writes the
 * activity's package-visible fields directly, and the activity creates it in onStart and
 * unregisters it in onStop.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Radio19768$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and fields every branch updates. The constructor sets it and it
     * never changes.
     */
    final Radio19768 activity;

    public Radio19768$AudioServiceReceiver(Radio19768 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Radio19768 myActivity = activity;
        String action = intent.getAction();
        // While the service plays a playlist that does not match this screen's, every broadcast is
        // dropped, so these controls are not moved by playback of other content.
        if (myActivity.isPlaylistPlaying()) {
            if ("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED".equals(action)) {
                String playerStateString = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.STATE");
                intent.getIntExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or not a PlaybackState name.
                PlaybackState playerState = PlaybackState.valueOf(playerStateString);
                switch (playerState) {
                    // A track is starting. Show the service's now-playing text and the pause
                    // button, stop progressUpdater (it runs only while paused) and force the time
                    // view visible. Then reset the seek bar and time text to the start.
                    case Preparing: {
                        if (myActivity.audioService != null) {
                            myActivity.setTrackTitle(myActivity.audioService.getNowPlayingText());
                        }
                        myActivity.updatePlayPauseButtons(true);
                        if (myActivity.progressUpdater != null && myActivity.timeCurrentView != null) {
                            myActivity.progressUpdater.stop();
                            myActivity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (myActivity.seekBar != null) {
                            myActivity.seekBar.setProgress(0);
                        }
                        myActivity.setCurrentTime("0:00");
                    break;
                    }
                    // refreshPlaybackUi redraws the time and schedules the position updater. The
                    // paused-state timer is stopped and the time view left visible.
                    case Playing: {
                        myActivity.refreshPlaybackUi();
                        myActivity.updatePlayPauseButtons(true);
                        if (myActivity.progressUpdater != null && myActivity.timeCurrentView != null) {
                            myActivity.progressUpdater.stop();
                            myActivity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                    break;
                    }
                    // Shows play instead of pause and starts progressUpdater. The Preparing,
                    // Playing and Stopped cases each stop it again.
                    case Paused: {
                        myActivity.updatePlayPauseButtons(false);
                        if (myActivity.progressUpdater != null) {
                            myActivity.progressUpdater.start();
                        }
                    break;
                    }
                    // onStop nulls seekBar, so the bar is looked up again here. A layout without
                    // R.id.seekbar leaves it null, and the reset is then skipped.
                    case Stopped: {
                        if (myActivity.seekBar == null) {
                            myActivity.seekBar = (SeekBar)myActivity.findViewById(R.id.seekbar);
                        }
                        if (myActivity.seekBar != null) {
                            myActivity.seekBar.setProgress(0);
                        }
                        myActivity.setCurrentTime("0:00");
                        myActivity.updatePlayPauseButtons(false);
                        if (myActivity.progressUpdater != null && myActivity.timeCurrentView != null) {
                            myActivity.progressUpdater.stop();
                            myActivity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // Clears the title unless it already shows the no-track string. After a
                        // stop the title is therefore either empty or the no-track text.
                        if (myActivity.statusText != null
                                && !myActivity.statusText.equals(myActivity.getString(R.string.no_track))) {
                            myActivity.setTrackTitle("");
                        }
                    break;
                    }
                    default: {
                    break;
                    }
                }
                // Runs for every state, including unhandled ones, so list rows are redrawn against
                // the new playback state.
                final BaseAdapter baseAdapter = (BaseAdapter)myActivity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED".equals(action)) {
                // SEEK_POSITION defaults to 0 when the extra is absent. Without a seek bar only
                // the time text changes.
                if (myActivity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
                    myActivity.seekBar.setProgress(seekPosition);
                    myActivity.setCurrentTime(TimeFormatter.format(seekPosition));
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
                    myActivity.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackTitle = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.NOW_PLAYING_TEXT");
                // A missing or empty text falls back to the no-track string, and the
                // stopped-player check below is not applied to that case.
                if (trackTitle == null || trackTitle.length() == 0) {
                    trackTitle = myActivity.getString(R.string.no_track);
                } else if (myActivity.audioService != null
                        && myActivity.audioService.getState() == PlaybackState.Stopped
                        && myActivity.statusText != null
                        && !myActivity.statusText.equals(myActivity.getString(R.string.no_track))) {
                    // Don't show a title while stopped.
                    trackTitle = "";
                }
                myActivity.setTrackTitle(trackTitle);
            } else if ("com.mivorio.dev137436.app238723.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.ERROR_MESSAGE");
                // A broadcast without ERROR_MESSAGE leaves the current title unchanged.
                if (errorMessage != null) {
                    myActivity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
