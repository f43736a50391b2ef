/*
 * Background task that reconciles the cache service's per-item records with the playlist and, when
 * the audio service is bound, with the player's current item. For each playlist entry it clears
 * the cached flag when storage is unavailable or the file is gone, and it starts queued downloads
 * when storage is writable. It writes the current item's state as streaming, playing or paused,
 * and resets items left in playing or streaming to stopped. The returned flag says whether
 * anything changed; onPostExecute then refreshes the list adapter. The radio field must be set
 * before the task runs.
 */
package com.mivorio.dev137436.app238723;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask
{

    Radio19768 radio;

    CacheSyncTask3()
    {
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        boolean changed = false;
        String url;
        CacheState cacheState;
        boolean isCurrent;
        // Without a playlist and a bound cache service nothing is checked, and the task reports no
        // change.
        if(radio.playlist != null && radio.audioCacheService != null)
        {
            boolean storageAvailable = FileUtils.isExternalStorageAvailable();
            boolean storageWritable = FileUtils.isExternalStorageWritable();
            if(radio.audioService != null)
            {
                boolean sameAsService;
                int count;
                int i;
                AudioItem audioItem;
                AudioItem playerItem;
                // Player state only counts when the service holds this same playlist; otherwise
                // the empty item is the comparison target for isCurrent.
                sameAsService = radio.playlist.matches(radio.audioService.getPlaylist());
                playerItem = ((sameAsService) ? radio.audioService.getCurrentItem() : AudioItem.empty());
                count = radio.playlist.size();
                i=0;
                // Both loops test isCancelled on every pass, so a cancelled task stops between
                // items.
                while(i<count && !isCancelled()){
                    audioItem = radio.playlist.getItem(i);
                    if(audioItem==null)
                    {
                        i++;
                        continue;
                    }else
                    {
                        url = audioItem.getUri();
                        isCurrent = audioItem.isSameItem(playerItem);
                        if(radio.audioCacheService.containsItem(url))
                        {
                            CacheItem cacheItem = radio.audioCacheService.getItem(url);
                            // The cached flag is dropped unless storage is available and the
                            // cached file is there.
                            if(cacheItem.isCached() && !(storageAvailable && radio.isCached(url)))
                            {
                                radio.audioCacheService.setCached(url, false);
                                changed=true;
                            }
                            cacheState=cacheItem.getState();
                            // A queued item is only started here when storage is writable and the
                            // item is cacheable and not a live stream; the download is started
                            // with both flags false.
                            if(storageWritable && cacheState == CacheState.QUEUED){
                            	 if(audioItem.isCacheable() && !audioItem.getSource().isLiveStream())
                                 {
                                     radio.audioCacheService.startDownload(audioItem.getUri(), false, false);
                                 }
                            }else if((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) &&
                                    (!sameAsService || !isCurrent)){
                            	// An item still marked playing or streaming that is not the
                            	// service's current item is reset to stopped, e.g. after the
                            	// player has moved on to the next track.
                            	radio.audioCacheService.setStatus(url, CacheState.STOPPED);
                            	changed = true;
                            }
                        }
                        // For the current item the state follows the service: streaming or playing
                        // while it plays, paused while paused, and untouched otherwise. This runs
                        // even when the cache service has no record for the url.
                        if(sameAsService && isCurrent){
                        	if(radio.audioService.isPlaying()){
                        		if(radio.audioService.isStreaming()){
                        			radio.audioCacheService.setStatus(url, CacheState.STREAMING);
                        			changed=true;
                        		}else{
                        			radio.audioCacheService.setStatus(url, CacheState.PLAYING);
                        			changed=true;
                        		}                        		
                        	}else if(radio.audioService.isPaused()){
                        		radio.audioCacheService.setStatus(url, CacheState.PAUSED);
                        		changed=true;
                        	}
                        }
                    }
                        i++;
                }
            }else{
            	// With no bound audio service only the cached flags are checked; playback states
            	// are left alone.
            	int count = radio.playlist.size();
            	for(int i=0;i<count && !isCancelled();i++){
            		AudioItem item = radio.playlist.getItem(i);
            		if(item!=null){
            			String itemUrl = item.getUri();
            			if(radio.audioCacheService.containsItem(itemUrl) && 
            				radio.audioCacheService.getItem(itemUrl).isCached() && 
            				(!storageAvailable || !radio.isCached(itemUrl)))
            			{
            				radio.audioCacheService.setCached(itemUrl, false);
            				changed=true;
            			}
            		}
            	}
            }
        }
        // Boxed so that onPostExecute can read it through the raw AsyncTask signature.
        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled()
    {
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        Boolean result = (Boolean)obj;
        // A task cancelled after its work finished does not refresh the list.
        if(!isCancelled() && result.booleanValue())
        {
            BaseAdapter listAdapter = (BaseAdapter)radio.getListAdapter();
            if(listAdapter != null)
            {
                listAdapter.notifyDataSetChanged();
            }
        }
    	return;
    }
}
