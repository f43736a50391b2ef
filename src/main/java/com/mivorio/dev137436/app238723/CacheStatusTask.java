/*
 * Background pass that brings the cache service's per-item records in line with the radio screen's
 * playlist and with current playback. For each playlist entry that has a cache record, it clears
 * the cached flag when the file can no longer be found, starts downloads for queued entries, and
 * keeps the PLAYING, STREAMING or PAUSED status on the entry the audio service is actually on.
 * Without an audio service only the file check runs. The result says whether any record changed,
 * and onPostExecute then refreshes the list adapter.
 */
package com.mivorio.dev137436.app238723;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask extends AsyncTask {
    /**
     * Must be set before execute: the constructor leaves it null and doInBackground reads it
     * without a check.
     */
    Radio19775 radio;

    CacheStatusTask() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Set by every change to a cache record except a started download, so a new download alone
        // does not refresh the list.
        boolean changed = false;
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean sdCardAvailable = FileUtils.isExternalStorageAvailable();
            boolean sdCardWritable = FileUtils.isExternalStorageWritable();
            if (radio.audioService != null) {
                // When the service is playing another playlist, added is false, so every PLAYING
                // or STREAMING record here is stopped and no entry gets a playback status.
                boolean added = radio.playlist.matches(radio.audioService.getPlaylist());
                AudioItem currentItem = added ? radio.audioService.getCurrentItem() : AudioItem.empty();
                int count = radio.playlist.size();
                // The loop stops early once the task is cancelled; records already changed stay
                // changed.
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem entry = radio.playlist.getItem(i);
                    if (entry != null) {
                        String key = entry.getUri();
                        boolean currentEntry = entry.isSameItem(currentItem);
                        if (radio.audioCacheService.containsItem(key)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(key);
                            if (cacheItem.isCached()) {
                                // a cached file counts only while it can still be found on storage
                                boolean exists = sdCardAvailable && radio.isCached(key);
                                if (!exists) {
                                    radio.audioCacheService.setCached(key, false);
                                    changed = true;
                                }
                            }
                            CacheState status = cacheItem.getState();
                            // Queued items start downloading only when storage is writable and the
                            // entry is cacheable and no live stream.
                            if (sdCardWritable && status == CacheState.QUEUED) {
                                if (entry.isCacheable() && !entry.getSource().isLiveStream()) {
                                    radio.audioCacheService.startDownload(entry.getUri(), false, false);
                                }
                            } else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
                                if (!added || !currentEntry) {
                                    radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // Runs even when the entry has no cache record. Playing gives STREAMING or
                        // PLAYING, paused gives PAUSED, and any other state leaves the record as
                        // it is.
                        if (added && currentEntry) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service bound, only the stale-file check runs; no status changes
                // and no downloads start.
                int count = radio.playlist.size();
                for (int i = 0; i < count && !isCancelled(); i++) {
                    AudioItem currentItem = radio.playlist.getItem(i);
                    if (currentItem != null) {
                        String key = currentItem.getUri();
                        if (radio.audioCacheService.containsItem(key)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(key);
                            if (cacheItem.isCached()) {
                                boolean exists = sdCardAvailable && radio.isCached(key);
                                if (!exists) {
                                    radio.audioCacheService.setCached(key, false);
                                    changed = true;
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (radio.playlist != null);
        }
        // Boxed because the untyped AsyncTask passes the result to onPostExecute as an Object.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // A cancelled task or an unchanged set of records skips the refresh; notifyDataSetChanged
        // makes the list redraw with the new states.
        if (!isCancelled() && changed.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
