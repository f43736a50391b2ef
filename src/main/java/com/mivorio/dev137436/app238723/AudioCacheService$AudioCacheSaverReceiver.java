/*
 * Handles the replies of the cache-saving service and, after each one, starts any load that was
 * deferred behind the save. A reply counts only when its FILENAME extra equals
 * service.savingFileName. It is then rebroadcast to clients as saved, cancelled or a generic
 * error, and the saving state is cleared. This is the second half of requestLoad: that method
 * records pendingLoadFileName and saves the current file first, and whichever way the save ends,
 * the pending file is loaded here.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// BroadcastReceiver for updates from AudioCacheSaver - fired when the cache has been saved,
// then starts any pending cache load.
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	public AudioCacheService$AudioCacheSaverReceiver (AudioCacheService service) {
		this.service = service;
	}

    @Override
    public void onReceive(Context context, Intent intent) {

    	// Get broadcast action from intent.
        String action = intent.getAction();
        
        String sourceFileName;
        
        // All three outcomes run the pending load, so a failed or cancelled save still lets the
        // requested file load.
        if ("com.mivorio.dev137436.app238723.AudioCacheSaver.broadcast.SAVED".equals(action)) {
    		sourceFileName = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.FILENAME");
    		if (sourceFileName != null && sourceFileName.equals(service.savingFileName)) {
    			service.broadcastSaved(sourceFileName);
    			service.saving = false;
                service.savingFileName = "";
                if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
                    // Example: with a.dat loaded, requestLoad("b.dat") sets pending to b.dat and
                    // saves a.dat; the SAVED reply for a.dat lands here and calls
                    // loadCache("b.dat").
                    service.loadCache(service.pendingLoadFileName);
                    // Cleared even when loadCache skipped the load (no cache, or that file already
                    // loading), so a pending name is used once and not retried.
                    service.pendingLoadFileName = "";
                }
    		}
    	} else {
    		// Cancelled. File name forwarded.
        	if ("com.mivorio.dev137436.app238723.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
        		sourceFileName = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.FILENAME");
        		if (sourceFileName != null && sourceFileName.equals(service.savingFileName)) {
        			service.broadcastCancelled(sourceFileName);
        			service.saving = false;
                    service.savingFileName = "";
                    if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
                        service.loadCache(service.pendingLoadFileName);
                        service.pendingLoadFileName = "";
                    }
        		}       		
        	} else {
        		// Error.
            	if ("com.mivorio.dev137436.app238723.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            		sourceFileName = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.FILENAME");
            		if (sourceFileName != null && sourceFileName.equals(service.savingFileName)) {
            			service.broadcastError();
            			service.saving = false;
                        service.savingFileName = "";
                        if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
                            service.loadCache(service.pendingLoadFileName);
                            service.pendingLoadFileName = "";
                        }
            		}
            	}
    		}
    	}
    }
}
