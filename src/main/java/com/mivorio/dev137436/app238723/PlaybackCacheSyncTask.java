/*
 * Runs in the background to reconcile the cache service's records with storage and playback state
 * for each playlist item, then redraws the list on the UI thread if it changed anything. It clears
 * cached marks that storage no longer backs, starts downloads for queued cacheable non-live items,
 * and stops stale playing or streaming marks. It then sets the service's current item to
 * streaming, playing or paused. The returned Boolean is the only link between the two threads.
 */
package com.mivorio.dev137436.app238723;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class PlaybackCacheSyncTask extends AsyncTask {
    /**
     * Set by the constructor; both the background step and the UI-thread step reach the activity
     * through it.
     */
    Radio19781 radio;

    PlaybackCacheSyncTask(Radio19781 radio) {
        this.radio = radio;
    }

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] params) {
        boolean differenceFound;
        // Without a playlist or a bound cache service the run reports no change; the service
        // reference is null after a disconnect.
        if (this.radio.playlist == null || this.radio.cacheService == null) {
            differenceFound = false;
            if (this.radio.playlist != null) {
                AudioCacheService cacheService = this.radio.cacheService;
            }
        } else {
            // Both storage checks are taken once, before the loop, so every item is judged against
            // the same snapshot.
            boolean externalStorageAvailable = FileUtils.isExternalStorageAvailable();
            boolean externalStorageWritable = FileUtils.isExternalStorageWritable();
            differenceFound = false;
            if (this.radio.audioService != null) {
                // Only a playlist the service is actually playing supplies a current item;
                // otherwise the empty item stands in, so the status block below is tied to the
                // service's current item.
                boolean playingPlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
                AudioItem nowPlaying = playingPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.radio.playlist.size();
                // The loop stops as soon as the task is cancelled, keeping whatever changes were
                // already recorded.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String identifier = item.getUri();
                        boolean isCurrentTrack = item.isSameItem(nowPlaying);
                        if (this.radio.cacheService.containsItem(identifier)) {
                            CacheItem cacheItem = this.radio.cacheService.getItem(identifier);
                            // Example: with storage mounted, a record marked cached whose isCached
                            // check now fails is unmarked, and the flag is set.
                            if (cacheItem.isCached() && (!externalStorageAvailable || !this.radio.isCached(identifier))) {
                                this.radio.cacheService.setCached(identifier, false);
                                differenceFound = true;
                            }
                            CacheState status = cacheItem.getState();
                            // A queued item is downloaded only when storage is writable and the
                            // item is cacheable and not a live stream; otherwise it stays queued.
                            if (externalStorageWritable && status == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLiveStream()) {
                                    this.radio.cacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                                // Playing and streaming marks are kept only for the service's
                                // current item; any other item with such a mark is reset to
                                // stopped.
                                if (!playingPlaylist || !isCurrentTrack) {
                                    this.radio.cacheService.setStatus(identifier, CacheState.STOPPED);
                                    differenceFound = true;
                                }
                            }
                        }
                        // This runs even for items without a cache record, and after the reset
                        // above. A playing service gives STREAMING or PLAYING, a paused one gives
                        // PAUSED, and any other state leaves the mark unchanged.
                        if (playingPlaylist && isCurrentTrack) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.cacheService.setStatus(identifier, CacheState.STREAMING);
                                    differenceFound = true;
                                } else {
                                    this.radio.cacheService.setStatus(identifier, CacheState.PLAYING);
                                    differenceFound = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.cacheService.setStatus(identifier, CacheState.PAUSED);
                                differenceFound = true;
                            }
                        }
                    }
                }
            } else {
                // Without a playback service only cached marks are checked, because no item can be
                // known as current.
                int count = this.radio.playlist.size();
                for (int i2 = 0; i2 < count && !isCancelled(); i2++) {
                    AudioItem item2 = this.radio.playlist.getItem(i2);
                    if (item2 != null) {
                        String identifier2 = item2.getUri();
                        if (this.radio.cacheService.containsItem(identifier2) && this.radio.cacheService.getItem(identifier2).isCached() && (!externalStorageAvailable || !this.radio.isCached(identifier2))) {
                            this.radio.cacheService.setCached(identifier2, false);
                            differenceFound = true;
                        }
                    }
                }
            }
        }
        return new Boolean(differenceFound);
    }

    @Override // android.os.AsyncTask
    protected final void onPostExecute(Object result) {
        Boolean differenceFound = (Boolean) result;
        // The redraw is skipped if the task was cancelled, even when differences were found.
        if (!isCancelled() && differenceFound) {
            BaseAdapter baseAdapter = (BaseAdapter) this.radio.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override // android.os.AsyncTask
    protected final void onCancelled() {
    }
}
