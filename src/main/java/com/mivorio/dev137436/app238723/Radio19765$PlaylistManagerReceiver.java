/*
 * Reacts to the playlist manager's broadcasts for the activity it was built with. A loaded or
 * expanded playlist is read from Radio19765_PlaylistManager's static current playlist, given the
 * activity's shuffle mode and repeat OFF, then installed as the activity's list, handed to the
 * audio service and shown. A failed load starts an expansion instead, and a failed expansion hides
 * the progress spinner. Whether the service should also be re-pointed is worked out before the
 * activity's list is replaced, because the test compares against the old list.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio19765$PlaylistManagerReceiver extends BroadcastReceiver
{
  final Radio19765 radio;

  public Radio19765$PlaylistManagerReceiver(Radio19765 radio1)
  {
    super();
    this.radio = radio1;
  }

  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    if ("com.mivorio.dev137436.app238723.Radio19765.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // sync is true when a service exists and holds either no list or one matching the activity's
      // list as it was before this broadcast.
      boolean sync = false;
      if ((this.radio.audioService != null) && ((this.radio.audioService.getPlaylist() == null) || (this.radio.audioService.getPlaylist().matches(this.radio.playlist))))
        sync = true;
      PlaylistMode mode = this.radio.getPlaylistMode();
      // The repeat mode is reset to OFF whenever a list arrives; the shuffle mode carries over
      // from the old list through getPlaylistMode.
      RepeatMode repeatMode = RepeatMode.OFF;
      // The list travels through this static field, not the intent; a null result leaves the
      // activity's list untouched.
      Playlist playlist = Radio19765_PlaylistManager.getCurrentPlaylist();
      if (playlist != null)
      {
        this.radio.playlist = playlist;
        this.radio.playlist.setRepeatMode(repeatMode);
        this.radio.playlist.setPlaylistMode(mode);
        // syncServicePlaylist tries to carry the service's current track index over to the new
        // list before handing it to the service.
        this.radio.syncServicePlaylist(this.radio.playlist);
        this.radio.updateList(this.radio.getListView());
        // Only this loaded path saves here; the expand request is sent with SAVE_AFTER_EXPANDING
        // set, and the expanded path below does not save.
        this.radio.savePlaylist();
        if (sync)
        {
          this.radio.audioService.setPlaylist(this.radio.playlist);
          this.radio.audioService.refresh();
        }
        this.radio.refreshNowPlaying();
        // If the service is paused on this list, the blinking time starts again, as a Paused state
        // broadcast would have started it.
        if ((this.radio.audioService != null) && (this.radio.isPlaylistActive()) && (this.radio.audioService.getState() == PlaybackState.Paused) && (this.radio.progressTimer != null))
          this.radio.progressTimer.start();
      }
    }
    else if ("com.mivorio.dev137436.app238723.Radio19765.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // No saved list could be used, so the list is rebuilt from the track resources through
      // expandPlaylist, which also shows the spinner.
      this.radio.expandPlaylist();
    }
    else if ("com.mivorio.dev137436.app238723.Radio19765.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      boolean sync = false;
      if ((this.radio.audioService != null) && ((this.radio.audioService.getPlaylist() == null) || (this.radio.audioService.getPlaylist().matches(this.radio.playlist))))
        sync = true;
      PlaylistMode mode = this.radio.getPlaylistMode();
      RepeatMode repeatMode = RepeatMode.OFF;
      Playlist playlist = Radio19765_PlaylistManager.getCurrentPlaylist();
      if (playlist != null)
      {
        this.radio.playlist = playlist;
        this.radio.playlist.setRepeatMode(repeatMode);
        this.radio.playlist.setPlaylistMode(mode);
        this.radio.syncServicePlaylist(this.radio.playlist);
        this.radio.updateList(this.radio.getListView());
        if (sync)
        {
          this.radio.audioService.setPlaylist(this.radio.playlist);
          this.radio.audioService.refresh();
        }
      }
      // The spinner is hidden even when no playlist came back.
      this.radio.hideProgress();
    }
    else if (!"com.mivorio.dev137436.app238723.Radio19765.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        && "com.mivorio.dev137436.app238723.Radio19765.PlaylistManager.broadcast.ERROR".equals(action))
    {
      // A SAVED broadcast fails the test above and is ignored; only ERROR arrives here, and its
      // status extra picks the reaction.
      String statusName = intent.getStringExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS");
      if (statusName != null)
      {
        // valueOf throws IllegalArgumentException for a status name that is not a PlaylistStatus
        // constant.
        PlaylistStatus status = PlaylistStatus.valueOf(statusName);
        switch (status)
        {
          // Only an expansion error hides the spinner; other error statuses leave the screen as it
          // is.
          case ERROR_EXPANDING:
            this.radio.hideProgress();
            break;
          default:
            break;
        }
      }
    }
  }
}
