/*
 * Runs in the background to reconcile the cache service's per-item records with storage and
 * playback state, then redraws the playlist on the UI thread if anything changed. For each
 * playlist item the cache knows, it drops the cached mark when storage is missing or the
 * activity's isCached check fails. It starts downloads for queued items that are cacheable and not
 * live, and resets stale playing or streaming marks to stopped. The playback service's current
 * item is then marked streaming, playing or paused.
 */
package com.mivorio.dev137436.app238723;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask6 extends AsyncTask {
    /**
     * No constructor sets this field, so it must be assigned before execute; doInBackground
     * dereferences it without a check.
     */
    Radio19780 radio;

    @Override // android.os.AsyncTask
    protected final Object doInBackground(Object[] params) {
        boolean differenceFound;
        // With no playlist or no cache service there is nothing to compare, so the result is false
        // and no redraw happens.
        if (this.radio.playlist == null || this.radio.audioCacheService == null) {
            differenceFound = false;
            if (this.radio.playlist != null) {
                AudioCacheService cacheService = this.radio.audioCacheService;
            }
        } else {
            // Storage state is read once per run, so every item is judged against the same
            // snapshot.
            boolean externalStorageAvailable = FileUtils.isExternalStorageAvailable();
            boolean externalStorageWritable = FileUtils.isExternalStorageWritable();
            differenceFound = false;
            if (this.radio.audioService != null) {
                // The service's current item counts only when the service is playing this same
                // playlist; otherwise the empty item takes its place.
                boolean playingPlaylist = this.radio.playlist.matches(this.radio.audioService.getPlaylist());
                AudioItem nowPlaying = playingPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = this.radio.playlist.size();
                // isCancelled is checked on every step, so a cancelled run stops partway and
                // returns the changes found so far.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = this.radio.playlist.getItem(i);
                    if (item != null) {
                        String identifier = item.getUri();
                        boolean isCurrentTrack = item.isSameItem(nowPlaying);
                        if (this.radio.audioCacheService.containsItem(identifier)) {
                            CacheItem cacheItem = this.radio.audioCacheService.getItem(identifier);
                            // Example: an item marked cached while storage is unavailable loses
                            // its mark without the per-file check being made, because the ||
                            // short-circuits.
                            if (cacheItem.isCached() && (!externalStorageAvailable || !Radio19780.isCached(this.radio, identifier))) {
                                this.radio.audioCacheService.setCached(identifier, false);
                                differenceFound = true;
                            }
                            CacheState status = cacheItem.getState();
                            // A download starts only when storage is writable; this task never
                            // changes the queued state itself.
                            if (externalStorageWritable && status == CacheState.QUEUED) {
                                // Live streams and items that are not cacheable stay queued and
                                // get no download.
                                if (item.isCacheable() && !item.getSource().isLiveStream()) {
                                    this.radio.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            } else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                                if (!playingPlaylist || !isCurrentTrack) {
                                    this.radio.audioCacheService.setStatus(identifier, CacheState.STOPPED);
                                    differenceFound = true;
                                }
                            }
                        }
                        // This runs whether or not the cache holds a record, and after the reset
                        // above. Example: a current item marked STREAMING while the service is
                        // paused becomes PAUSED; if the service is neither playing nor paused, the
                        // mark is left as it is.
                        if (playingPlaylist && isCurrentTrack) {
                            if (this.radio.audioService.isPlaying()) {
                                if (this.radio.audioService.isStreaming()) {
                                    this.radio.audioCacheService.setStatus(identifier, CacheState.STREAMING);
                                    differenceFound = true;
                                } else {
                                    this.radio.audioCacheService.setStatus(identifier, CacheState.PLAYING);
                                    differenceFound = true;
                                }
                            } else if (this.radio.audioService.isPaused()) {
                                this.radio.audioCacheService.setStatus(identifier, CacheState.PAUSED);
                                differenceFound = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service, only the cached marks are checked and playback states
                // are left alone.
                int count = this.radio.playlist.size();
                for (int i2 = 0; i2 < count && !isCancelled(); i2++) {
                    AudioItem item2 = this.radio.playlist.getItem(i2);
                    if (item2 != null) {
                        String identifier2 = item2.getUri();
                        if (this.radio.audioCacheService.containsItem(identifier2) && this.radio.audioCacheService.getItem(identifier2).isCached() && (!externalStorageAvailable || !Radio19780.isCached(this.radio, identifier2))) {
                            this.radio.audioCacheService.setCached(identifier2, false);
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
        // A cancelled task skips the redraw even when it found changes.
        if (!isCancelled() && differenceFound) {
            BaseAdapter baseAdapter = (BaseAdapter) this.radio.getListAdapter();
            // With no adapter there is no list to redraw.
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override // android.os.AsyncTask
    protected final void onCancelled() {
    }
}
