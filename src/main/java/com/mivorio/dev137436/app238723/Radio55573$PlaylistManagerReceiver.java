/*
 * Applies the playlist manager service's results to the activity. A loaded or expanded playlist is
 * taken from the manager's static current-playlist slot and given the default repeat mode and the
 * activity's playlist mode. It is then synced into the audio service and shown in the list. A
 * failed load starts an expansion from resources, and an expansion error only hides the refresh
 * progress. The receiver is registered in onStart and unregistered in onStop, and it replaces the
 * activity's playlist field directly.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio55573$PlaylistManagerReceiver
  extends BroadcastReceiver
{
  final Radio55573 activity;

  public Radio55573$PlaylistManagerReceiver(Radio55573 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    boolean updateService = true;
    String action = intent.getAction();
    if ("com.mivorio.dev137436.app238723.Radio55573.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
    {
      // updateService stays true only when the service exists and either has no playlist or holds
      // one matching the activity's previous playlist; in every other case the service is not
      // touched below.
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().matches(this.activity.playlist)))) {
        updateService = false;
      }
      // getDefaultRepeatMode always returns OFF, so a loaded playlist starts without repeat
      // whatever mode was set before.
      RepeatMode repeatMode = Radio55573.getDefaultRepeatMode();
      PlaylistMode playlistMode = this.activity.getPlaylistMode();
      Playlist loaded = Radio55573_PlaylistManager.getCurrentPlaylist();
      if (loaded != null)
      {
        // syncServicePlaylist runs before refreshList, so the current index taken from the service
        // is in place when the rows are drawn.
        this.activity.playlist = loaded;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlaylistMode(playlistMode);
        Radio55573.syncServicePlaylist(this.activity, this.activity.playlist);
        Radio55573.refreshList(this.activity, this.activity.getListView());
        // The loaded playlist is written back through the manager's SAVE action. The expanded
        // branch below skips this because the expand request already asks the manager to save.
        this.activity.savePlaylist();
        if (updateService)
        {
          // audioService is non-null here, because updateService was cleared whenever it was null.
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
        }
        Radio55573.isAlbumArtEnabled();
        Radio55573.useTimers();
        this.activity.refreshPlaybackUi();
        // A service paused on this playlist gets the blinking time text, matching what a Paused
        // broadcast would do.
        if ((this.activity.audioService != null) && (this.activity.isPlayingThisPlaylist()) && (this.activity.audioService.getState() == PlaybackState.Paused)) {
          Radio55573.startTimeBlink(this.activity);
        }
        Radio55573.isCacheEnabled();
      }
    }
    else if ("com.mivorio.dev137436.app238723.Radio55573.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
    {
      // No saved playlist was usable, so one is expanded from the resource arrays; expandPlaylist
      // also shows the refresh progress.
      this.activity.expandPlaylist();
    }
    else if ("com.mivorio.dev137436.app238723.Radio55573.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
    {
      if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().matches(this.activity.playlist)))) {
        updateService = false;
      }
      RepeatMode repeatMode = Radio55573.getDefaultRepeatMode();
      PlaylistMode playlistMode = this.activity.getPlaylistMode();
      Playlist expanded = Radio55573_PlaylistManager.getCurrentPlaylist();
      if (expanded != null)
      {
        this.activity.playlist = expanded;
        this.activity.playlist.setRepeatMode(repeatMode);
        this.activity.playlist.setPlaylistMode(playlistMode);
        Radio55573.syncServicePlaylist(this.activity, this.activity.playlist);
        Radio55573.refreshList(this.activity, this.activity.getListView());
        if (updateService)
        {
          this.activity.audioService.setPlaylist(this.activity.playlist);
          this.activity.audioService.refresh();
        }
        Radio55573.isCacheEnabled();
      }
      // Progress is hidden even when the manager's slot was empty, so the spinner never outlives
      // the expansion.
      this.activity.hideRefreshProgress();
    }
    else if ((!"com.mivorio.dev137436.app238723.Radio55573.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) && ("com.mivorio.dev137436.app238723.Radio55573.PlaylistManager.broadcast.ERROR".equals(action)))
    {
      String status = intent.getStringExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS");
      if (status != null)
      {
        // valueOf throws for an unknown status name. Only ERROR_EXPANDING is acted on, because an
        // expansion started the refresh spinner and no PLAYLIST_EXPANDED will arrive to stop it.
        PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
        switch (playlistStatus)
        {
        case ERROR_EXPANDING: 
          this.activity.hideRefreshProgress();
          break;
        default: 
          break;
        }
      }
    }
  }
}
