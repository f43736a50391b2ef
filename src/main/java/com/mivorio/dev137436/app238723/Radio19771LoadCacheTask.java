/*
 * Reconciles the cache service's records with the playlist on a background thread, then refreshes
 * the list if anything changed. doInBackground walks every playlist item. With the audio service
 * bound, it also starts downloads for queued items and moves play states onto the item the service
 * is playing. Without that service, it only clears cached flags whose files are gone. It returns
 * whether any record changed, and onPostExecute, on the UI thread, uses that result to call
 * notifyDataSetChanged.
 */
package com.mivorio.dev137436.app238723;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio19771LoadCacheTask extends AsyncTask {
    /**
     * No constructor sets this field, so the caller must assign it before execute; doInBackground
     * dereferences it without a null check.
     */
    Radio19771 radio;

    @Override
    protected final Object doInBackground(Object params[]) {
        // Only setCached and setStatus calls raise this flag. startDownload alone leaves it false,
        // so a newly started download does not refresh the list.
        boolean updated = false;

        // With no playlist or no bound cache service, both loops are skipped and false is
        // returned.
        if (radio.playlist != null && 
                radio.cacheService != null) {
            // Storage state is read once before the walk, so a change during the loop is only seen
            // on the next run.
            boolean externalReadable = FileUtils.isExternalStorageAvailable();
            boolean externalWritable = FileUtils.isExternalStorageWritable();
            AudioItem activeItem;
            boolean activeIsPlaying = false;
            int count;

            if (radio.audioService != null) {
                // When this is false, no item counts as active, and every PLAYING or STREAMING
                // record in the playlist is set to STOPPED below.
                activeIsPlaying = radio.playlist.matches(radio.audioService.getPlaylist());
                // When activeIsPlaying is false, the empty item only fills the variable. Both
                // later uses of isActiveItem are combined with activeIsPlaying, so that comparison
                // never changes an outcome.
                if (activeIsPlaying)
                    activeItem = radio.audioService.getCurrentItem();
                else
                    activeItem = AudioItem.empty();

                count = radio.playlist.size();
                
                for (int i = 0; i < count; i++) {
                    // This is checked before each item, so a cancel ends the walk early; changes
                    // already made stay, and updated still reports them.
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem item = radio.playlist.getItem(i);
                    
                    if (item != null) {
                        String fileName = item.getUri();
                        boolean isActiveItem = item.isSameItem(activeItem);
                        
                        if (radio.cacheService.containsItem(fileName)) {
                            CacheItem cacheItem = radio.cacheService.getItem(fileName);
                            
                            // If the file has been cached but can't be found, clear its cached flag.
                            if (cacheItem.isCached()) {
                                // Unreadable external storage counts as a missing file, so in that
                                // case every cached flag in the playlist is cleared.
                                if (!externalReadable || !radio.isItemCached(fileName)) {
                                    radio.cacheService.setCached(fileName, false);
                                    updated = true;
                                }
                            }

                            // Queued items get their download started. Items marked as playing or
                            // streaming that aren't the active item are marked as stopped.
                            CacheState state = cacheItem.getState();
                            // A queued item is downloaded only if storage can be written and the item
                            // can be cached and is no live stream.
                            if (externalWritable && state == CacheState.QUEUED) {
                                if (item.isCacheable()) {
                                    if (!item.getSource().isLiveStream())
                                        radio.cacheService.startDownload(item.getUri(), false, false);
                                }
                            }
                            else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // Example: the service plays item B of this playlist while item
                                // A's record still says PLAYING. For A, isActiveItem is false, so
                                // A becomes STOPPED.
                                if (!activeIsPlaying || !isActiveItem) {
                                    radio.cacheService.setStatus(fileName, CacheState.STOPPED);
                                    updated = true;
                                }
                            }
                        }

                        // If the file is currently being played, mark it as playing or streaming. If the player is 
                        // currently paused, mark it as paused.
                        if (activeIsPlaying && isActiveItem) {
                            // This block sits outside the containsItem check, so the active item
                            // gets STREAMING, PLAYING or PAUSED even without an existing record.
                            // If the player is neither playing nor paused, the record is left as
                            // it is.
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.cacheService.setStatus(fileName, CacheState.STREAMING);
                                    updated = true;
                                }
                                else {
                                    radio.cacheService.setStatus(fileName, CacheState.PLAYING);
                                    updated = true;
                                }
                            }
                            else if (radio.audioService.isPaused()) {
                                radio.cacheService.setStatus(fileName, CacheState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                }
            }
            else {
                // Without the audio service no item can be known to be active, so play states stay
                // untouched and downloads are not started.
                count = radio.playlist.size();
                
                for (int i = 0; i < count; i++) {
                    if (isCancelled()) {
                        break;
                    }

                    AudioItem item = radio.playlist.getItem(i);
                    
                    if (item != null) {
                        String fileName = item.getUri();
                        
                        if (radio.cacheService.containsItem(fileName)) {
                            CacheItem cacheItem = radio.cacheService.getItem(fileName);
                            
                            // If the file has been cached but can't be found, clear its cached flag.
                            if (cacheItem.isCached()) {
                                if (!externalReadable || !radio.isItemCached(fileName)) {
                                    radio.cacheService.setCached(fileName, false);
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            }
        }

        return new Boolean(updated);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean updated = (Boolean)result;
        
        if (!isCancelled() && updated.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }
}
