/*
 * Turns AudioService broadcasts into screen updates for a Radio19774 activity. Playback-state
 * changes switch the play and pause buttons, the blinking time and the title. Position changes
 * move the seek bar and the time text, and now-playing and error broadcasts set the title.
 * Broadcasts are dropped unless the service is playing the activity's own playlist, so another
 * screen's playback never changes this one.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio19774$AudioServiceReceiver extends BroadcastReceiver {
    final Radio19774 activity;

    public Radio19774$AudioServiceReceiver(Radio19774 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Ignore state changes caused by another playlist
        if (!activity.isPlayingOwnPlaylist())
            return;

        // The STATE extra must name a PlaybackState constant, because a missing or unknown name
        // makes valueOf throw.
        if ("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.STATE");
            intent.getIntExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 0);
            switch (PlaybackState.valueOf(state)) {
                case Preparing:
                    if (activity.audioService != null)
                        Radio19774.updateTrackTitle(activity, activity.audioService.getNowPlayingText());

                    // For the buttons, Preparing counts as playing: passing true hides Play and
                    // shows Pause, and any blink left over from a pause is stopped.
                    Radio19774.showPlayPause(activity, true);
                    Radio19774.stopBlinking(activity);

                    // A new track starts from zero, so the bar and time text are reset before any
                    // position broadcast arrives.
                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);

                    Radio19774.updateTimeText(activity, "0:00");
                    break;
                case Stopped:
                    // On stop the bar returns to zero, Play is shown and blinking ends.
                    Radio19774.resetSeekBar(activity);
                    Radio19774.showPlayPause(activity, false);
                    Radio19774.stopBlinking(activity);

                    // Clear the track title unless it holds the "no track" message
                    if (activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        Radio19774.updateTrackTitle(activity, "");
                    break;
                case Playing:
                    activity.updateNowPlaying();
                    Radio19774.showPlayPause(activity, true);
                    Radio19774.stopBlinking(activity);
                    break;
                case Paused:
                    Radio19774.showPlayPause(activity, false);
                    // Paused keeps Play visible and starts the timer that blinks the time text;
                    // the Playing, Preparing and Stopped branches stop it again.
                    Radio19774.startBlinking(activity);
                    break;
                default:
                    break;
            }

            // Every state broadcast asks the adapter to redraw its rows; nothing happens when no
            // adapter is set.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if ("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED".equals(action)) {
            // Both branches take the time text from the same SEEK_POSITION extra, which defaults
            // to 0. Only moving the seek bar needs the bar to exist.
            if (activity.seekBar != null) {
                int position = intent.getIntExtra(
                        "com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(position);
                Radio19774.updateTimeText(activity, Radio19774.formatTime(position));
            } else {
                int position = intent.getIntExtra(
                        "com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
                Radio19774.updateTimeText(activity, Radio19774.formatTime(position));
            }
        } else if ("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String text = intent
                    .getStringExtra("com.mivorio.dev137436.app238723.extra.NOW_PLAYING_TEXT");

            // Missing or empty text becomes the no_track message. Otherwise, while the service is
            // stopped, the text is blanked, unless the title already shows no_track, in which case
            // the new text replaces it.
            if (text == null || text.length() == 0) {
                text = activity.getString(R.string.no_track);
            } else if (activity.audioService != null && activity.audioService.getState()
                    == PlaybackState.Stopped) {
                // Don't display track title if Stopped, except for the "no track" message
                if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    text = "";
            }

            Radio19774.updateTrackTitle(activity, text);
        } else if ("com.mivorio.dev137436.app238723.broadcast.ERROR".equals(action)) {
            String text = intent
                    .getStringExtra("com.mivorio.dev137436.app238723.extra.ERROR_MESSAGE");
            // An error broadcast without a message leaves the title unchanged.
            if (text != null) {
                Radio19774.updateTrackTitle(activity, text);
            }
        }
    }
}
