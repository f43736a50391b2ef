/*
 * Runs on a background thread to bring each playlist item's cache record in line with external
 * storage and with the audio service's playback state, then refreshes the list adapter on the UI
 * thread if any record changed. doInBackground walks the playlist once and writes to the cache
 * service directly; onPostExecute only reads the boolean it returns. m_radio has no constructor,
 * so it must be assigned before execute is called.
 */
package com.mivorio.dev137436.app238723;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio19777CacheRefreshTask extends AsyncTask<Void, Void, Boolean>
{
    @Override
    protected final Boolean doInBackground(final Void... args)
    {
    	// Set whenever a record is rewritten; onPostExecute uses it to decide whether the adapter
    	// is told to refresh.
    	boolean changed = false;

    	// With no playlist or no cache service, the pass does nothing and returns false.
    	if (m_radio.playlist != null && m_radio.cacheService != null)
    	{
        	// Storage state is sampled once per pass, so a change during the pass is only seen on
        	// the next run.
        	final boolean extStorageAvailable = FileUtils.isExternalStorageAvailable();
        	final boolean extStorageWriteable = FileUtils.isExternalStorageWritable();

	    	if (m_radio.audioService != null)
	    	{
	            // The service's current item is used only when the service holds this same
	            // playlist; otherwise each item is compared with AudioItem.empty().
	            final boolean processingCurrentPlaylist = m_radio.playlist.matches(m_radio.audioService.getPlaylist());
	            final AudioItem currentItem = processingCurrentPlaylist ? m_radio.audioService.getCurrentItem() : AudioItem.empty();
	    		final int itemCount = m_radio.playlist.size();
	    	    // isCancelled is checked before each item, so cancelling stops the walk early, and
	    	    // records already rewritten stay rewritten.
	    	    for (int i = 0; i < itemCount && !isCancelled(); ++i)
	    	    {
	       	    	final AudioItem item = m_radio.playlist.getItem(i);
	    	     	if (item != null)
	    	    	{
	       	    		final String fileName = item.getUri();
	                    final boolean playingItem = item.isSameItem(currentItem);

	    	    		if (m_radio.cacheService.containsItem(fileName))
	    	    		{
	    	    			final CacheItem cacheItem = m_radio.cacheService.getItem(fileName);
		    	    		// A cached flag is cleared when storage is unavailable or
		    	    		// verifyFileCache rejects the file; when storage is unavailable,
		    	    		// verifyFileCache is not called.
		    	    		if (cacheItem.isCached() && !(extStorageAvailable && Radio19777.verifyFileCache(m_radio, fileName)))
		    	    		{
		        				m_radio.cacheService.setCached(fileName, false);
		        				changed = true;
		    	    		}

			    			final CacheState status = cacheItem.getState();
			    			// Queued items start downloading only if storage is writable, the item
			    			// is cacheable and its source is not a live stream.
			    			if (extStorageWriteable && status == CacheState.QUEUED)
		    	            {
			    				if (item.isCacheable() && !item.getSource().isLiveStream())
			    				{
			    					m_radio.cacheService.startDownload(item.getUri(), false, false);
			    				}
		            		}
		            		else if (status == CacheState.PLAYING || status == CacheState.STREAMING)
		            		{
		            			// A playing/streaming status is stale unless this is the
		            			// current playlist and the current item.
		            			if (!processingCurrentPlaylist || !playingItem)
		            			{
		            				m_radio.cacheService.setStatus(fileName, CacheState.STOPPED);
		                			changed = true;
		            			}
		            		}
	    	    		}

	    	    		// Runs whether or not the item had a record; it sets STREAMING or PLAYING
	    	    		// while playing and PAUSED while paused. Because changed is set on every
	    	    		// such pass, the adapter is refreshed on each run while the current item
	    	    		// plays or is paused.
	    	    		if (processingCurrentPlaylist && playingItem)
	    	    		{
	                        if (m_radio.audioService.isPlaying())
	                        {
	                        	if (m_radio.audioService.isStreaming())
	                        	{
	                        		m_radio.cacheService.setStatus(fileName, CacheState.STREAMING);
	                    			changed = true;
	                        	}
	                        	else
	                        	{
	                        		m_radio.cacheService.setStatus(fileName, CacheState.PLAYING);
	                        		changed = true;
	                        	}
	                        }
	                        else if (m_radio.audioService.isPaused())
	                        {
	                        	m_radio.cacheService.setStatus(fileName, CacheState.PAUSED);
	                        	changed = true;
	                        }
	    	    		}
	    	    	}
	    	    }
	    	}
	    	else
	    	{
	    		// No audio service: only re-check the cached flags.
	    		final int itemCount = m_radio.playlist.size();
	    	    for (int i = 0; i < itemCount && !isCancelled(); ++i)
	    	    {
	       	    	final AudioItem item = m_radio.playlist.getItem(i);
	    	     	if (item != null)
	    	    	{
	       	    		final String fileName = item.getUri();
	    	    		if (m_radio.cacheService.containsItem(fileName) && m_radio.cacheService.getItem(fileName).isCached() &&
	    	    			!(extStorageAvailable && Radio19777.verifyFileCache(m_radio, fileName)))
	    	    		{
	    	    			m_radio.cacheService.setCached(fileName, false);
	    	    			changed = true;
	    	    		}
	    	    	}
	    	    }
	    	}
    	}

    	return new Boolean(changed);
    }

    /**
     * Nothing to undo here; a cancelled task gets this call instead of onPostExecute.
     */
    @Override
    protected final void onCancelled()
    {
	}

    @Override
    protected final void onPostExecute(final Boolean changed)
    {
    	// The adapter is told to refresh only when something changed, and only if one is attached.
    	if (!isCancelled() && changed)
    	{
    		// Tell the adapter the cache states have changed.
    		final BaseAdapter adapter = (BaseAdapter)m_radio.getListAdapter();
    		if (adapter != null)
    		{
    			adapter.notifyDataSetChanged();
    		}
    	}
	}

	/**
	 * Not final and set by the caller, since no constructor assigns it.
	 */
	Radio19777 m_radio;
}
