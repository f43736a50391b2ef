/*
 * Takes results from the playlist manager service and installs the new playlist into the list
 * screen. A loaded or expanded playlist is read from the manager's static current-playlist slot,
 * given the screen's shuffle mode with repeat off, attached to the audio service and shown. A
 * failed load asks the manager to expand instead. An expansion, whether it succeeds or fails, ends
 * the refresh spinner.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19764$PlaylistManagerReceiver extends BroadcastReceiver {

    final Radio19764 activity;

    public Radio19764$PlaylistManagerReceiver(Radio19764 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev137436.app238723.Radio19764.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Worked out before the screen's playlist is replaced. The service is switched to the
            // new list only if it has no playlist, or if its playlist matches the old one, so
            // playback of some other list is left alone.
            boolean needToSwitch = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            PlaylistMode mode = PlaylistMode.SEQUENTIAL;
            RepeatMode repeatMode = RepeatMode.OFF;
            // The mode is read from the old playlist, or from the service, before the replacement,
            // so shuffle survives a reload; repeat is always reset to OFF.
            mode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio19764_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);
                activity.attachPlaylist(activity.playlist);
                activity.updatePlaylistView(activity.getListView());
                // Only the loaded branch saves the file here; expandPlaylist's request already
                // asks the manager to save after expanding.
                activity.savePlaylistFile();
                if (needToSwitch && activity.audioService != null) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateNowPlaying();
                // If the service is paused on this list, the time starts blinking again.
                if ((activity.audioService != null) && activity.isPlayingThisPlaylist()) {
                    PlaybackState state = activity.audioService.getState();
                    if (state == PlaybackState.Paused)
                        activity.startBlinking();
                }
            }
        } else if ("com.mivorio.dev137436.app238723.Radio19764.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // The manager is asked to expand the playlist instead; the answer arrives as
            // PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev137436.app238723.Radio19764.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean needToSwitch = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
            PlaylistMode mode = PlaylistMode.SEQUENTIAL;
            RepeatMode repeatMode = RepeatMode.OFF;
            mode = activity.getPlaylistMode();
            Playlist newPlaylist = Radio19764_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(mode);
                activity.attachPlaylist(activity.playlist);
                activity.updatePlaylistView(activity.getListView());
                if (needToSwitch && activity.audioService != null) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner stops even when the manager's slot held no playlist.
            activity.hideRefreshing();
        } else if ("com.mivorio.dev137436.app238723.Radio19764.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev137436.app238723.Radio19764.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws on a name that isn't a constant; only ERROR_EXPANDING stops the
                // spinner, and other statuses change nothing.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                case ERROR_EXPANDING:
                    activity.hideRefreshing();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
