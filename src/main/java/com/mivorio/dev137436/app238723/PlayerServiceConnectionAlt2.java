package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Radio55573's connection to the AudioService: on connect it shows what the service plays and
 * shares this screen's playlist with the service.
 */
final class PlayerServiceConnectionAlt2
  implements ServiceConnection
{
  final Radio55573 activity;

  PlayerServiceConnectionAlt2(Radio55573 activity)
  {
    this.activity = activity;
  }

  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    LocalBinder binder = (LocalBinder)service;
    // Only a LocalBinder from this app's AudioService casts here; another binder throws
    // ClassCastException.
    this.activity.audioService = ((AudioService)binder.getReference());
    this.activity.audioServiceBound = true;
    this.activity.refreshPlaybackUi();
    // A service paused on this playlist makes the time blink at once.
    if ((this.activity.audioService != null) && (this.activity.isPlayingThisPlaylist()) && (this.activity.audioService.getState() == PlaybackState.Paused)) {
      Radio55573.startTimeBlink(this.activity);
    }
    if ((this.activity.playlist != null) && (this.activity.audioService != null))
    {
      Playlist servicePlaylist = this.activity.audioService.getPlaylist();
      // A service holding an equivalent non-empty playlist keeps its instance, which the list then
      // shows; a service with an empty playlist or none gets this screen's.
      if ((servicePlaylist != null) && (servicePlaylist.size() != 0))
      {
        // A list that does not match is left to the service, and this screen's is not handed over.
        if (this.activity.playlist.matches(servicePlaylist))
        {
          // From here the list and the service share one object, so its current index and modes
          // are the same for both.
          this.activity.playlist = servicePlaylist;
          this.activity.audioService.refresh();
          this.activity.audioService.configure(Radio55573.sFirstRun);
          PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
          if (adapter != null) {
            adapter.setPlaylist(servicePlaylist);
          }
        }
      }
      else
      {
        this.activity.audioService.setPlaylist(this.activity.playlist);
        this.activity.audioService.refresh();
        this.activity.audioService.configure(Radio55573.sFirstRun);
      }
      // A first track asked for before the bind finished is played now.
      if (this.activity.autoPlayOnLoad)
      {
        // Reached only with a playlist and a service; otherwise autoPlayOnLoad stays set for a
        // later connect.
        Radio55573.playFirstTrack(this.activity);
        Radio55573.clearAutoPlay(this.activity);
      }
    }
  }

  public final void onServiceDisconnected(ComponentName name)
  {
    // audioService is not cleared here.
    this.activity.audioServiceBound = false;
  }
}
