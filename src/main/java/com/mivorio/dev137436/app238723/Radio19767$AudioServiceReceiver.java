/*
 * Mirrors audio service broadcasts onto the Radio19767 screen. State changes update the title, the
 * play/pause buttons, the seek bar and the time blink. Position broadcasts update the seek bar and
 * elapsed time, and text or error broadcasts set the track title. Radio19767 creates it with
 * itself in onStart and unregisters it in onStop. A broadcast is acted on only while
 * isPlayingPlaylist() reports that the bound service plays this screen's playlist, so playback of
 * another playlist leaves these controls alone.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio19767$AudioServiceReceiver extends BroadcastReceiver {
    final Radio19767 activity;

    public Radio19767$AudioServiceReceiver(final Radio19767 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (activity.isPlayingPlaylist()) {

            if ("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED".equals(action)) {
                final String newStateName = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.STATE");
                intent.getIntExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 0);

                // The STATE extra must be the exact name of a PlaybackState constant; an unknown
                // or missing name makes valueOf throw, and the broadcast is not handled.
                PlaybackState newState = PlaybackState.valueOf(newStateName);
                switch (newState) {
                    // Preparing shows pause and resets the seek bar and elapsed time to zero, so a
                    // new track starts from 0:00 before its first position broadcast arrives.
                    case Preparing:

                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.startPositionTicker();
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                        break;

                    // Stopped clears the title unless it already shows the no_track text, so that
                    // message stays visible after a stop.
                    case Stopped:
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        // The time stops blinking on Stopped, as on Preparing and Playing.
                        activity.startPositionTicker();
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    case Playing:
                        activity.updateNowPlaying();
                        activity.updatePlayPauseButtons(true);
                        activity.startPositionTicker();
                        break;

                    // Paused makes the time view blink through positionTicker until a later
                    // Preparing, Playing or Stopped state stops it.
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.pausePositionTicker();
                        break;

                    default:
                        break;
                }

                // Redraws the list rows after any state change; the cast requires the list adapter
                // to be a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }
            else if ("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED".equals(action)) {
                // Radio19767.onStop sets seekBar to null and it may not be looked up again yet, so
                // the elapsed time is still updated without it.
                if (activity.seekBar != null) {
                    int seekPosition =
                            intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeCurrent(TimeFormatter.format(seekPosition));
                }
                else {
                    int seekPosition =
                            intent.getIntExtra(
                                    "com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
                    activity.setTimeCurrent(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying =
                        intent.getStringExtra("com.mivorio.dev137436.app238723.extra.NOW_PLAYING_TEXT");
                // A null or empty text shows the no_track string; otherwise, if the service is
                // stopped and the title is not already no_track, the title is blanked so a stale
                // track name does not reappear after a stop.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null &&
                        activity.audioService.getState() == PlaybackState.Stopped &&
                        activity.statusText != null &&
                        !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    nowPlaying = "";
                }
                activity.setTrackTitle(nowPlaying);
            }
            else if ("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update when the track changes.
            }
            else if ("com.mivorio.dev137436.app238723.broadcast.ERROR".equals(action)) {
                final String errorMessage =
                        intent.getStringExtra("com.mivorio.dev137436.app238723.extra.ERROR_MESSAGE");

                // A broadcast without a message leaves the current title in place.
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }

}
