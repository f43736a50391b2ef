/*
 * Reconciles the cache service's per-item records with Radio19764's playlist on a background
 * thread, then refreshes the list on the UI thread if anything changed. doInBackground walks the
 * playlist by item URI and clears the cached mark on records that are not protected. When the
 * audio service is bound, it also starts downloads for queued items, resets stale play states and
 * copies the service's play state onto its current item. The Boolean it returns tells
 * onPostExecute whether to call notifyDataSetChanged. The radio field is read without a null
 * check, so it has to be set before the task executes.
 */
package com.mivorio.dev137436.app238723;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

////////////////////////////////////////////////////////////////////////////////

final class CacheSyncTask extends AsyncTask
{
    /**
     * The activity whose playlist, cache service, audio service and list adapter the task reads;
     * it is used from both the background and the UI thread.
     */
    Radio19764 radio;

    ////////////////////////////////////////////////////////////////////////////

    @Override
    protected final Object doInBackground(final Object[] args)
    {
        // Becomes true whenever a record's cached mark or status is written. It stays false when
        // nothing is touched, including when the playlist or cache service is null.
        boolean needsListRefresh = false;

        // Without both a playlist and a cache service, no record is touched and the result is
        // false.
        if ((radio.playlist != null) && (radio.audioCacheService != null))
        {
            // Both storage checks are taken once per run, so every item in one pass sees the same
            // values.
            final boolean checkExternalStorage = FileUtils.isExternalStorageAvailable();

            final boolean canWriteExternalStorage =
                FileUtils.isExternalStorageWritable();

            // The full pass, with downloads and play states, runs only with the audio service
            // present; otherwise only cached marks are reconciled.
            if (radio.audioService != null)
            {
                // True only when the service holds a playlist that matches this one; only then can
                // an item be the service's current item.
                final boolean needsSyncToUI =
                    radio.playlist.matches(radio.audioService.getPlaylist());

                // With no match, AudioItem.empty() stands in as the current item, so no item is
                // treated as the one playing.
                final AudioItem currentItem = (needsSyncToUI) ?
                    radio.audioService.getCurrentItem() : AudioItem.empty();

                // n is read once before the loop, so the pass covers the size the playlist had
                // when it started.
                for (int i = 0, n = radio.playlist.size(); (i < n); ++i)
                {
                    // Checking per item lets a cancel stop the pass midway; records already
                    // changed for earlier items stay changed.
                    if (isCancelled())
                    {
                        break;
                    }

                    final AudioItem item = radio.playlist.getItem(i);

                    // Null entries in the playlist are skipped.
                    if (item != null)
                    {
                        // The item URI is the key for every cache service call on this item.
                        final String audioItemExecutionKey = item.getUri();
                        final boolean needsSyncToUIForAudioItem = item.isSameItem(currentItem);

                        if (radio.audioCacheService.containsItem(audioItemExecutionKey))
                        {
                            final CacheItem cacheItem =
                                radio.audioCacheService.getItem(audioItemExecutionKey);

                            // A cached mark is kept only when external storage is available and
                            // the radio reports the key as cached. For example, with storage
                            // unavailable, every cached record is set to not cached.
                            if (cacheItem.isCached())
                            {
                                final boolean cacheItemIsProtected =
                                    ((checkExternalStorage) && (radio.isCached(audioItemExecutionKey)));

                                if (!cacheItemIsProtected)
                                {
                                    radio.audioCacheService.setCached(audioItemExecutionKey, false);
                                    needsListRefresh = true;
                                }
                            }

                            final CacheState cacheItemState = cacheItem.getState();

                            // A QUEUED record starts a download only when storage is writable and
                            // the item is cacheable and not a live stream. With read-only storage,
                            // a QUEUED record falls to the else-if, and because it is neither
                            // PLAYING nor STREAMING it is left as is.
                            if ((canWriteExternalStorage) && (cacheItemState == CacheState.QUEUED))
                            {
                                if ((item.isCacheable()) && (!item.getSource().isLiveStream()))
                                {
                                    radio.audioCacheService.startDownload(item.getUri(), false, false);
                                }
                            }
                            else if ((cacheItemState == CacheState.PLAYING) ||
                                     (cacheItemState == CacheState.STREAMING))
                            {
                                // Example: if the playlists do not match, needsSyncToUI is false,
                                // so every PLAYING or STREAMING record is set to STOPPED.
                                if ((!needsSyncToUI) || (!needsSyncToUIForAudioItem))
                                {
                                    // Not the service's current item: mark it as stopped

                                    radio.audioCacheService.setStatus(audioItemExecutionKey, CacheState.STOPPED);
                                    needsListRefresh = true;
                                }
                            }
                        }

                        // This runs whether or not the item had a cache record.
                        if (needsSyncToUI && needsSyncToUIForAudioItem)
                        {
                            // Playing is checked before paused, and streaming decides between
                            // STREAMING and PLAYING. A current item that is neither playing nor
                            // paused keeps its status and does not raise the refresh flag.
                            if (radio.audioService.isPlaying())
                            {
                                if (radio.audioService.isStreaming())
                                {
                                    radio.audioCacheService.setStatus(audioItemExecutionKey, CacheState.STREAMING);
                                    needsListRefresh = true;
                                }
                                else
                                {
                                    radio.audioCacheService.setStatus(audioItemExecutionKey, CacheState.PLAYING);
                                    needsListRefresh = true;
                                }
                            }
                            else if (radio.audioService.isPaused())
                            {
                                radio.audioCacheService.setStatus(audioItemExecutionKey, CacheState.PAUSED);
                                needsListRefresh = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // In this branch queued downloads and play states are left unchanged; only
                // unprotected cached marks are cleared.
                for (int i = 0, n = radio.playlist.size(); (i < n); ++i)
                {
                    if (isCancelled())
                    {
                        break;
                    }

                    final AudioItem item = radio.playlist.getItem(i);

                    if (item != null)
                    {
                        final String audioItemExecutionKey = item.getUri();

                        if (radio.audioCacheService.containsItem(audioItemExecutionKey))
                        {
                            final CacheItem cacheItem =
                                radio.audioCacheService.getItem(audioItemExecutionKey);

                            if (cacheItem.isCached())
                            {
                                final boolean cacheItemIsProtected =
                                    ((checkExternalStorage) && (radio.isCached(audioItemExecutionKey)));

                                if (!cacheItemIsProtected)
                                {
                                    radio.audioCacheService.setCached(audioItemExecutionKey, false);
                                    needsListRefresh = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        else
        {
            if (radio.playlist != null)
            {
                if (radio.audioCacheService != null)
                {
                }
            }
        }

        // The flag is boxed so it can pass through AsyncTask's Object-typed result to
        // onPostExecute.
        return (new Boolean(needsListRefresh));
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    protected final void onCancelled()
    {
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    protected final void onPostExecute(final Object result)
    {
        // This runs on the UI thread, which is where the adapter is notified.
        final Boolean needsListRefresh = (Boolean)result;

        // A cancelled task does not refresh the list, even though the records it changed before
        // cancelling stay changed.
        if ((!isCancelled()) && (needsListRefresh))
        {
            // The cast assumes the radio's list adapter is a BaseAdapter.
            final BaseAdapter adapter =
                (BaseAdapter)radio.getListAdapter();

            if (adapter != null)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////
}
