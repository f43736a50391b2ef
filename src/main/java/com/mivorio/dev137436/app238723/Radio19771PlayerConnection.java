/*
 * Connects the audio playback service to a Radio19771 screen and syncs playlists on connect. The
 * connect callback stores the service, updates progress, and stops progress updates if this
 * playlist is active but paused. It then either adopts the service's matching playlist or hands
 * the service this screen's playlist. Finally it plays track 0 if a start is pending. Disconnect
 * only lowers serviceBound.
 */
package com.mivorio.dev137436.app238723;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio19771PlayerConnection implements ServiceConnection {
    final Radio19771 radio;

    Radio19771PlayerConnection(Radio19771 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        LocalBinder localBinder = (LocalBinder) binder;
        radio.audioService = (AudioService) localBinder.getReference();
        radio.serviceBound = true;

          radio.updateProgress();
          
          // Adjust UI according to current audio state
          if (radio.audioService != null && radio.isPlaylistActive() && (radio.audioService.getState() == PlaybackState.Paused))
              radio.stopProgress();
          
          if (radio.playlist != null && radio.audioService != null) {
              Playlist incomingList = radio.audioService.getPlaylist();
              // If the service holds a non-empty playlist that does not match, neither side
              // changes; only the pending start below still runs.
              if (incomingList != null && incomingList.size() != 0) {
                  // The service already has a playlist. Sync our playlist
                  // with the audio service's playlist.
                  if (radio.playlist.matches(incomingList)) {
                      // Taking the service's instance makes the screen, the adapter and the
                      // service share one playlist object.
                      radio.playlist = incomingList;
                      radio.audioService.refresh();
                      radio.audioService.configure(Radio19771.logEnabled);
                      
                      PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                      if (adapter != null)
                          adapter.setPlaylist(incomingList);
                  }
              }
              else {
                  // The service has no playlist yet. Load ours into
                  // the audio service.
                  radio.audioService.setPlaylist(radio.playlist);
                  radio.audioService.refresh();
                  radio.audioService.configure(Radio19771.logEnabled);
              }
              
              // This runs after the sync, so track 0 comes from whichever playlist is now in use.
              // The flag is cleared only after playTrack returns.
              if (radio.pendingPlaylistSync) {
                  radio.playTrack(0);
                  radio.pendingPlaylistSync = false;
              }
          }
      }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // audioService keeps its reference here, unlike the cache connection, which nulls its
        // service.
        radio.serviceBound = false;
    }
}
