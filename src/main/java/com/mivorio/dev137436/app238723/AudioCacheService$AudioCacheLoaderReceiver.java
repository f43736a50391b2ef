/*
 * Handles the replies of the cache-loading service for the owning AudioCacheService, which creates
 * and registers this receiver in onCreate. Each reply is matched by its FILENAME extra against
 * service.loadingFileName, so replies for a load that is no longer current are dropped. A
 * successful load swaps the service's whole cache for the parcelled one and records it as the
 * loaded file. Every matched reply is rebroadcast to clients and then ends the load by clearing
 * the loading state.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// BroadcastReceiver for updates from AudioCacheLoader - fired when cache has been loaded
// from storage so it can be advised to client objects.
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
	    this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
	    // Get broadcast action from intent.
	    String action = intent.getAction();
        // Unlike the saver receiver, this one never starts a pending load; the saver receiver
        // turns a pending file name into a load.
        if ("com.mivorio.dev137436.app238723.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            String sourceFileName = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.FILENAME");
            if (sourceFileName != null && sourceFileName.equals(service.loadingFileName)) {
                service.loadedFileName = sourceFileName;
                // The cache object is replaced outright, not merged, so entries and statuses held
                // before the load are no longer reachable through service.cache.
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev137436.app238723.extra.AUDIO_CACHE");
                if (sourceFileName.equals(service.pendingLoadFileName))
                    service.pendingLoadFileName = "";
                // The listener attached in onCreate belongs to the replaced object, so the new
                // cache needs its own.
                service.cache.setListener(new LoaderCacheListener(this));
                service.broadcastLoaded(sourceFileName);
                service.loading = false;
                service.loadingFileName = "";
            }
        } else {
            // Cancelled. File name forwarded.
            if ("com.mivorio.dev137436.app238723.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String sourceFileName = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.FILENAME");
                if (sourceFileName != null && sourceFileName.equals(service.loadingFileName)) {
                    service.broadcastCancelled(sourceFileName);
                    service.loading = false;
                    service.loadingFileName = "";
                }
            } else {
                // Error.
                if ("com.mivorio.dev137436.app238723.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                    String sourceFileName = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.FILENAME");
                    if (sourceFileName != null && sourceFileName.equals(service.loadingFileName)) {
                        service.broadcastError();
                        service.loading = false;
                        service.loadingFileName = "";
                    }
                }
            }
        }
    }
}
