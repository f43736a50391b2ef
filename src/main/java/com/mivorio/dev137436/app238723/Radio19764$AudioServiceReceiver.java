/*
 * Updates the list screen's title, time, seek bar and play/pause buttons from the audio service's
 * broadcasts. A broadcast is ignored unless the service's playlist matches the screen's own, so
 * news about another list never reaches these views. State changes drive the buttons and the
 * blinking of the time. Position changes move the seek bar and the time text. Text and error
 * broadcasts replace the track title.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio19764$AudioServiceReceiver extends BroadcastReceiver {

    final Radio19764 activity;

    public Radio19764$AudioServiceReceiver(Radio19764 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean playlistMatches = activity.isPlayingThisPlaylist();
        if (playlistMatches) {
            if ("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.STATE");
                int playerTypeOrdinal = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 0);
                // valueOf needs the extra to hold an exact constant name: a missing extra throws
                // NullPointerException and an unknown name throws IllegalArgumentException.
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state) {
                // Preparing shows the service's now-playing text, shows pause, stops the blinking
                // and zeroes the seek bar and the time, so the old track's position doesn't
                // linger.
                case Preparing:
                    if (activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    activity.updatePlayPauseButtons(true);
                    activity.stopBlinking();
                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setCurrentTime("0:00");
                    break;
                case Playing:
                    activity.updateNowPlaying();
                    activity.updatePlayPauseButtons(true);
                    activity.stopBlinking();
                    break;
                case Stopped:
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopBlinking();
                    // On stop the title is blanked, unless it already shows the no-track string,
                    // which is left in place.
                    if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track))))
                        activity.setTrackTitle("");
                    break;
                // Paused shows play and starts the time blinking.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startBlinking();
                    break;
                default:
                    break;
                }
                // Every state change ends with the list rows being redrawn, including states the
                // switch ignores.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if ("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED".equals(action)) {
                // The time text follows the position extra whether or not the seek bar is set; the
                // bar moves only while the seekBar field is set. A missing extra counts as
                // position 0.
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    String formattedTime = TimeFormatter.format(seekPosition);
                    activity.setCurrentTime(formattedTime);
                } else {
                    int seekPosition = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
                    String formattedTime = TimeFormatter.format(seekPosition);
                    activity.setCurrentTime(formattedTime);
                }
            } else if ("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // A missing or empty text becomes the no-track string. Example: "News" arriving
                // while the service is stopped becomes "", unless the title is null or already
                // shows the no-track string, in which case "News" is shown. While playing, "News"
                // is shown as it is.
                boolean isStop = false;
                String nowPlaying = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.NOW_PLAYING_TEXT");
                if ((nowPlaying != null) && (nowPlaying.length() != 0)) {
                    if (activity.audioService != null) {
                        PlaybackState state = activity.audioService.getState();
                        if (state == PlaybackState.Stopped)
                            isStop = true;
                    }
                } else {
                    nowPlaying = activity.getString(R.string.no_track);
                }
                if (isStop) {
                    if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track))))
                        nowPlaying = "";
                }
                activity.setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.mivorio.dev137436.app238723.broadcast.ERROR".equals(action)) {
                // A broadcast without a message leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                    activity.setTrackTitle(errorMessage);
            }
        }
    }
}
