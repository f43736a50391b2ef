/*
 * Runs off the UI thread to bring the cache service's per-item records for the Radio19766 playlist
 * in line with the files on external storage and with what the playback service is doing. It
 * returns whether any record changed, and onPostExecute redraws the list on the UI thread only
 * when one did. Nothing is done, and false is returned, unless both the playlist and the cache
 * service are set.
 */
package com.mivorio.dev137436.app238723;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheSyncTask2 extends AsyncTask {

    // --- Fields (instance) ---
    Radio19766 radio;

    // --- Protected instance methods ---
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean render = false;
        if (radio.playlist != null && radio.audioCacheService != null) {
            // Storage state is read once per run, so items late in the loop still see the value
            // from the start even if storage changes meanwhile.
            boolean availExt = FileUtils.isExternalStorageAvailable();
            boolean writeExt = FileUtils.isExternalStorageWritable();
            if (radio.audioService != null) {
                boolean pMatch = radio.playlist.matches(radio.audioService.getPlaylist());
                // If the service is on another playlist, pMatch alone decides: every PLAYING or
                // STREAMING record is reset to STOPPED and no entry gets a live state, whatever
                // cMatch is.
                AudioItem cItem = (pMatch) ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                // isCancelled is checked on each pass, so a cancel stops the loop between items.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        boolean cMatch = item.isSameItem(cItem);
                        if (radio.audioCacheService.containsItem(url)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(url);
                            if (cacheItem.isCached()) {
                                // A cached flag holds only if storage is available and the file
                                // exists. For example, with storage unmounted every cached record
                                // is set uncached.
                                boolean fileReady = (availExt) && radio.isCachedFile(url);
                                if (!fileReady) {
                                    radio.audioCacheService.setCached(url, false);
                                    render = true;
                                }
                            }
                            CacheState cacheState = cacheItem.getState();
                            // A queued download starts only on writable storage, for a cacheable
                            // item whose source is not a live stream.
                            if (writeExt && cacheState == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLiveStream()) {
                                    radio.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            }
                            else if (cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) {
                                if ((!pMatch) || (!cMatch)) {
                                    radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                                    render = true;
                                }
                            }
                        }
                        // This is reached even when the item has no cache record. The service's
                        // current item gets STREAMING or PLAYING while playing and PAUSED while
                        // paused, and nothing is written in any other state.
                        if (pMatch && cMatch) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    render = true;
                                }
                                else {
                                    radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    render = true;
                                }
                            }
                            else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                                render = true;
                            }
                        }
                    }
                }
            }
            else {
                int count = radio.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (radio.audioCacheService.containsItem(url)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(url);
                            if (cacheItem.isCached()) {
                                boolean fileReady = (availExt) && radio.isCachedFile(url);
                                if (!fileReady) {
                                    radio.audioCacheService.setCached(url, false);
                                    render = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        else {
            if (radio.playlist != null) {
                if (radio.audioCacheService == null) {
                }
            }
        }
        return new Boolean(render);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean render = (Boolean) result;
        // A task cancelled after its background work finished skips the redraw. The cast needs the
        // list adapter to be a BaseAdapter.
        if (!isCancelled() && render) {
            ListAdapter listAdapter = radio.getListAdapter();
            if (listAdapter != null) {
                BaseAdapter aa = (BaseAdapter) listAdapter;
                aa.notifyDataSetChanged();
            }
        }
    }
}
