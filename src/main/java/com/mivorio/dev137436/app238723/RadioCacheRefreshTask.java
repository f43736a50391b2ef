/*
 * Runs on a background thread to bring each playlist row's download-cache entry in line with
 * storage and the player, then redraws Radio19782's list on the UI thread when any entry changed.
 * doInBackground reads the radio's playlist, cache service and audio service once. It clears stale
 * cached flags, starts queued downloads, stops rows that are no longer current and marks the
 * current row by the player's state. Its true or false result goes to onPostExecute.
 */
package com.mivorio.dev137436.app238723;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Radio19782's cache sync: brings the rows' cache states in line with the disk and the player,
 * and redraws the list when some item changed.
 */
final class RadioCacheRefreshTask extends AsyncTask<Void, Void, Boolean> {
    final Radio19782 radio;

    RadioCacheRefreshTask(Radio19782 radio) {
        this.radio = radio;
    }

    @Override // android.os.AsyncTask
    protected final Boolean doInBackground(Void... params) {
        Playlist playlist = this.radio.playlist;
        AudioCacheService cache = this.radio.audioCacheService;
        AudioService service = this.radio.audioService;
        boolean changed = false;
        // Without a playlist or a cache there is nothing to reconcile, so the result is false and
        // the list is not redrawn.
        if (playlist == null || cache == null) {
            return false;
        }
        boolean available = FileUtils.isExternalStorageAvailable();
        boolean writable = FileUtils.isExternalStorageWritable();
        // Only the playlist the service plays has a current item.
        boolean playing = this.radio.isPlayingPlaylist();
        AudioItem nowPlaying = playing ? service.getCurrentItem() : AudioItem.empty();
        // The size is read again on each pass, and a cancel stops the loop between rows.
        for (int i = 0; i < playlist.size() && !isCancelled(); i++) {
            AudioItem item = playlist.getItem(i);
            if (item == null) {
                continue;
            }
            String uri = item.getUri();
            boolean current = playing && item.isSameItem(nowPlaying);
            if (cache.containsItem(uri)) {
                CacheItem cacheItem = cache.getItem(uri);
                // A row flagged cached loses the flag when storage is unavailable or the
                // Radio19782.isCached check fails. With storage unavailable, the flag is cleared
                // whatever that check would say.
                if (cacheItem.isCached() && !(available && Radio19782.isCached(this.radio, uri))) {
                    cache.setCached(uri, false);
                    changed = true;
                }
                CacheState state = cacheItem.getState();
                if (service == null) {
                    continue;
                }
                if (writable && state == CacheState.QUEUED) {
                    if (item.isCacheable() && !item.getSource().isLiveStream()) {
                        cache.startDownload(uri, false, false);
                    }
                } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && !current) {
                    cache.setStatus(uri, CacheState.STOPPED);
                    changed = true;
                }
            }
            // The current item follows the player.
            if (current && service.isPlaying()) {
                // While the player plays, this sets changed on every run, so the list is redrawn
                // each time.
                cache.setStatus(uri, service.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                changed = true;
            } else if (current && service.isPaused()) {
                cache.setStatus(uri, CacheState.PAUSED);
                changed = true;
            }
        }
        return changed;
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Boolean changed) {
        if (!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
