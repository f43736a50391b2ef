/*
 * Keeps cache entries in step with the file-download service and relays its progress to clients.
 * Each reply names its item by the FROM_URI extra. Replies with an empty URI, or a URI for which
 * the service's cache has no entry, are ignored, so only URIs already in the cache are tracked.
 * Downloading, downloaded and error replies update the entry's status and go out again under the
 * AudioCache actions; a cancelled reply only marks the entry.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// BroadcastReceiver for updates from FileDownloader - updates the status of cache entries
// and forwards the results.
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	public AudioCacheService$FileDownloaderReceiver (AudioCacheService service) {
		this.service = service;
	}
    @Override
    public void onReceive(Context context, Intent intent) {

    	// Get broadcast action from intent.
        String action = intent.getAction();
        
        // Downloading.
        if ("com.mivorio.dev137436.app238723.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
        	String source = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.FROM_URI");
        	if (source != null && source.length() > 0) {
                if (service.cache.containsItem(source)) {
                	String destination = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.TO_PATH");
                	// Downloading in progress. From URI and destination path sent, progress ignored for now.
                	service.cache.setStatus(source, CacheState.DOWNLOADING);
                	service.broadcastDownloading(source, destination);
                }
        	}
        }
        
    	// Downloaded.
        if ("com.mivorio.dev137436.app238723.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
        	// This test starts a second if-chain, separate from the DOWNLOADING test above; the
        	// actions differ, so one intent runs at most one branch.
        	String source = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.FROM_URI");
        	if (source != null && source.length() > 0) {
                if (service.cache.containsItem(source)) {
                    String destination = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.TO_PATH");
                    // Downloaded successfully!
                    service.cache.setCached(source, true);
                    // The cached flag is set together with the status; startDownload's
                    // already-in-cache check depends on isCached plus the file existing on disk.
                    service.cache.setStatus(source, CacheState.DOWNLOADED);
                    // AUTOPLAY defaults to false when the reply lacks it and is passed on
                    // unchanged.
                    boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(source, destination, autoPlay);
                }
        	}
        }
        else {
        	// Cancelled. Mark the item as cancelled.
        	if ("com.mivorio.dev137436.app238723.FileDownloader.broadcast.CANCELLED".equals(action)) {
        		// Cancellation is not rebroadcast from here; only the entry's status changes.
        		String source = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.FROM_URI");
            	if (source != null && source.length() > 0)
                    if (service.cache.containsItem(source))
                    	service.cache.setStatus(source, CacheState.CANCELLED);
        	}
        	else {
        		// Error.
            	if ("com.mivorio.dev137436.app238723.FileDownloader.broadcast.ERROR".equals(action)) {
            		String source = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.FROM_URI");
                	if (source != null && source.length() > 0) {
                        if (service.cache.containsItem(source)) {
                            service.cache.setStatus(source, CacheState.ERROR);
                            String message = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.ERROR_MESSAGE");
                            // A non-empty message goes out through broadcastFileError; otherwise
                            // broadcastError sends the plain error with an empty FILE extra.
                            if (message != null && message.length() > 0)
                            	service.broadcastFileError(message);
                            else
                            	service.broadcastError();
                        }
                	}
            	}
        	}
        }
    }
}
