package com.mivorio.dev137436.app238723;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Radio19769's cache check: off the UI thread, it brings the cache service's cached flags and
 * states of the playlist's items in line with storage and the player; true when anything changed,
 * and the list is then redrawn.
 */
final class Radio19769CacheSyncTask extends AsyncTask<Void, Void, Boolean>
{
    /**
     * Set before execute.
     */
    Radio19769 radio;

    /**
     * Runs on a worker thread and reads the activity's fields; returns false at once without a
     * playlist or a cache service.
     */
    @Override
    protected final Boolean doInBackground(Void... params)
    {
        boolean changed = false;
        if (radio.playlist == null || radio.audioCacheService == null)
            return false;
        // Storage is checked once per run, not per item, so a change during the run shows on the
        // next run.
        boolean storageAvailable = FileUtils.isExternalStorageAvailable();
        boolean storageWritable = FileUtils.isExternalStorageWritable();
        AudioService service = radio.audioService;
        // The current item counts only when the service plays this same playlist.
        boolean sameAsService = service != null && radio.playlist.matches(service.getPlaylist());
        // With another playlist or no service, this empty item is compared, so only a current item
        // of this same playlist counts.
        AudioItem playerItem = sameAsService ? service.getCurrentItem() : AudioItem.empty();
        // isCancelled is checked before each item, so a cancel stops the loop between items.
        for (int i = 0; i < radio.playlist.size() && !isCancelled(); i++)
        {
            AudioItem item = radio.playlist.getItem(i);
            String url = item.getUri();
            boolean isCurrent = item.isSameItem(playerItem);
            if (radio.audioCacheService.containsItem(url))
            {
                CacheItem cacheItem = radio.audioCacheService.getItem(url);
                // A cached flag whose file is gone is dropped.
                if (cacheItem.isCached() && !(storageAvailable && radio.isCachedFileAvailable(url)))
                {
                    radio.audioCacheService.setCached(url, false);
                    changed = true;
                }
                CacheState state = cacheItem.getState();
                // A queued item starts downloading only with a player, writable storage, a
                // cacheable item and no live stream.
                if (service != null && storageWritable && state == CacheState.QUEUED)
                {
                    if (item.isCacheable() && !item.getSource().isLiveStream())
                        radio.audioCacheService.startDownload(url, false, false);
                }
                else if (service != null && (state == CacheState.PLAYING || state == CacheState.STREAMING)
                        && (!sameAsService || !isCurrent))
                {
                    // A playing or streaming state on an item the service is not playing from this
                    // list is set back to STOPPED.
                    radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                    changed = true;
                }
            }
            // The current item takes the player's state; a stopped player leaves it as it was.
            if (sameAsService && isCurrent)
            {
                if (service.isPlaying())
                {
                    radio.audioCacheService.setStatus(url,
                            service.isStreaming() ? CacheState.STREAMING : CacheState.PLAYING);
                    changed = true;
                }
                else if (service.isPaused())
                {
                    radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                    changed = true;
                }
            }
        }
        return changed;
    }

    @Override
    protected final void onPostExecute(Boolean changed)
    {
        // The list is redrawn only when something changed and the task was not cancelled.
        if (!isCancelled() && changed)
        {
            // Runs on the UI thread; the cast requires the list adapter to be a BaseAdapter.
            BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
            if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
        }
    }
}
