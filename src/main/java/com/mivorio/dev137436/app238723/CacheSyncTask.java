package com.mivorio.dev137436.app238723;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

////////////////////////////////////////////////////////////////////////////////

final class CacheSyncTask extends AsyncTask
{
    Radio19764 radio;

    ////////////////////////////////////////////////////////////////////////////

    @Override
    protected final Object doInBackground(final Object[] args)
    {
        // Set by any cache-state change below; onPostExecute refreshes the list adapter only when
        // this is true.
        boolean needsListRefresh = false;

        // Both the playlist and the cache service must exist; if either is null, nothing is
        // touched and the result is false.
        if ((radio.playlist != null) && (radio.audioCacheService != null))
        {
            // Read once before the loop so every item is judged against the same storage state.
            final boolean checkExternalStorage = FileUtils.isExternalStorageAvailable();

            final boolean canWriteExternalStorage =
                FileUtils.isExternalStorageWritable();

            if (radio.audioService != null)
            {
                // True only when the playlist shown here matches the one held by the audio
                // service, so the service's current item refers to this list.
                final boolean needsSyncToUI =
                    radio.playlist.b(radio.audioService.t());

                // With no match, AudioItem.a() stands in as the current item, so no item is
                // treated as the one playing.
                final AudioItem currentItem = (needsSyncToUI) ?
                    radio.audioService.z() : AudioItem.a();

                for (int i = 0, n = radio.playlist.c(); (i < n); ++i)
                {
                    // Checked once per item, so cancelling stops the loop between items; changes
                    // already made to earlier items remain.
                    if (isCancelled())
                    {
                        break;
                    }

                    final AudioItem item = radio.playlist.b(i);

                    if (item != null)
                    {
                        final String audioItemExecutionKey = item.b();
                        final boolean needsSyncToUIForAudioItem = item.a(currentItem);

                        // Items with no entry in the cache service are skipped, though they can
                        // still get a state below when they are the current item.
                        if (radio.audioCacheService.b(audioItemExecutionKey))
                        {
                            final CacheItem cacheItem =
                                radio.audioCacheService.a(audioItemExecutionKey);

                            if (cacheItem.c())
                            {
                                // An item counts as protected only while external storage is
                                // available; otherwise its flag is cleared like any other.
                                final boolean cacheItemIsProtected =
                                    ((checkExternalStorage) && (Radio19764.isItemProtected(radio, audioItemExecutionKey)));

                                if (!cacheItemIsProtected)
                                {
                                    radio.audioCacheService.a(audioItemExecutionKey, false);
                                    needsListRefresh = true;
                                }
                            }

                            final CacheState cacheItemState = cacheItem.b();

                            // Queued items are acted on only while storage is writable; a queued
                            // item never reaches the PLAYING/STREAMING branch.
                            if ((canWriteExternalStorage) && (cacheItemState == CacheState.QUEUED))
                            {
                                if ((item.l()) && (!item.e().b()))
                                {
                                    radio.audioCacheService.a(item.b(), false, false);
                                }
                            }
                            else if ((cacheItemState == CacheState.PLAYING) ||
                                     (cacheItemState == CacheState.STREAMING))
                            {
                                // Clears a stale PLAYING or STREAMING state left on any item the
                                // service is not currently on.
                                if ((!needsSyncToUI) || (!needsSyncToUIForAudioItem))
                                {
                                    // Not the service's current item: mark it as stopped

                                    radio.audioCacheService.a(audioItemExecutionKey, CacheState.STOPPED);
                                    needsListRefresh = true;
                                }
                            }
                        }

                        // Runs after the stale-state reset, so the current item ends with the
                        // service's live state: STREAMING, PLAYING or PAUSED.
                        if (needsSyncToUI && needsSyncToUIForAudioItem)
                        {
                            if (radio.audioService.B())
                            {
                                if (radio.audioService.F())
                                {
                                    radio.audioCacheService.a(audioItemExecutionKey, CacheState.STREAMING);
                                    needsListRefresh = true;
                                }
                                else
                                {
                                    radio.audioCacheService.a(audioItemExecutionKey, CacheState.PLAYING);
                                    needsListRefresh = true;
                                }
                            }
                            else if (radio.audioService.C())
                            {
                                radio.audioCacheService.a(audioItemExecutionKey, CacheState.PAUSED);
                                needsListRefresh = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // With no audio service bound, only the flag clearing runs; no playback states are
                // changed.
                for (int i = 0, n = radio.playlist.c(); (i < n); ++i)
                {
                    if (isCancelled())
                    {
                        break;
                    }

                    final AudioItem item = radio.playlist.b(i);

                    if (item != null)
                    {
                        final String audioItemExecutionKey = item.b();

                        if (radio.audioCacheService.b(audioItemExecutionKey))
                        {
                            final CacheItem cacheItem =
                                radio.audioCacheService.a(audioItemExecutionKey);

                            if (cacheItem.c())
                            {
                                final boolean cacheItemIsProtected =
                                    ((checkExternalStorage) && (Radio19764.isItemProtected(radio, audioItemExecutionKey)));

                                if (!cacheItemIsProtected)
                                {
                                    radio.audioCacheService.a(audioItemExecutionKey, false);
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
            // Both null checks end in empty branches and have no effect.
            if (radio.playlist != null)
            {
                if (radio.audioCacheService != null)
                {
                }
            }
        }

        // Boxed into an Object because the task is raw-typed; onPostExecute casts it back to
        // Boolean.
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
        final Boolean needsListRefresh = (Boolean)result;

        // A cancelled task never updates the list, even when items changed before the cancel.
        if ((!isCancelled()) && (needsListRefresh))
        {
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
