/*
 * Background pass that brings the cache service's records in line with the activity's playlist and
 * playback state, and reports whether any record changed. A cached mark is dropped when storage is
 * unmounted or the file is gone. With a playback service, queued items may start downloading, and
 * playing or streaming marks move to the service's current item, which gets playing, streaming or
 * paused. A change refreshes the list on the UI thread unless the task was cancelled.
 */
package com.mivorio.dev137436.app238723;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class RadioCacheSyncTask extends AsyncTask {
    Radio19783 radio;

    RadioCacheSyncTask(Radio19783 radio) {
        this.radio = radio;
    }

    /**
     * No cleanup is needed on cancel; each loop checks isCancelled before its next item.
     */
    protected final void onCancelled() {
    }

    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        if (radio.playlist != null && radio.cacheService != null) {
            boolean mounted = FileUtils.isExternalStorageAvailable();
            // Both storage flags are read once, so all items in one pass see the same storage
            // state.
            boolean writable = FileUtils.isExternalStorageWritable();
            AudioItem currentItem;
            int count;
            if (radio.audioService != null) {
                boolean inPlaylist = radio.playlist.matches(radio.audioService.getPlaylist());
                // inPlaylist is true only when the service holds this same playlist. Otherwise the
                // current-item updates below are skipped, and every playing or streaming record is
                // stopped.
                currentItem = inPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();

                count = radio.playlist.size();

                for (int i = 0; i < count && !isCancelled(); ++i) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        boolean current =(item.isSameItem(currentItem));
                        if (radio.cacheService.containsItem(id)) {
                            CacheItem ci = radio.cacheService.getItem(id);
                            // The cached mark is cleared unless storage is mounted and the
                            // activity still finds the file.
                            if (ci.isCached() && !(mounted && radio.isCached(id))) {
                                radio.cacheService.setCached(id, false);
                                changed = true;
                            }

                            CacheState status = ci.getState();
                            // A queued item starts downloading only while storage is writable, and
                            // only if it is cacheable and not a live stream; otherwise it stays
                            // queued.
                            if (writable && status == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getSource().isLiveStream()) {
                                    radio.cacheService.startDownload(item.getUri(),false, false);
                                }
                            } else if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!inPlaylist || !current)) {
                                radio.cacheService.setStatus(id, CacheState.STOPPED);
                                changed = true;
                            }
                        }

                        // This applies whether or not the cache already holds the item. Playing
                        // gives streaming or playing, depending on the service, paused gives
                        // paused, and any other state leaves the record as it is.
                        if (inPlaylist && current) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.cacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.cacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.cacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no playback service, only stale cached marks are corrected.
                count = radio.playlist.size();

                for (int i = 0; i < count && !isCancelled(); ++i) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String id = item.getUri();
                        if (radio.cacheService.containsItem(id)) {
                            CacheItem ci = radio.cacheService.getItem(id);
                            if (ci.isCached() && !(mounted && radio.isCached(id))) {
                                radio.cacheService.setCached(id, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        // The flag is boxed because the raw AsyncTask passes its result as Object.
        return Boolean.valueOf(changed);
    }

    protected final void onPostExecute(Object result) {
        // The adapter is notified only when the pass completed uncancelled and reported a change.
        if (!isCancelled() && ((Boolean)result).booleanValue()) {
            BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

    }
}
