/*
 * Handles each save on the IntentService worker thread, one intent at a time. It takes the file
 * name and the parceled map from the intent, writes map.toJson() as UTF-8 into a private file in
 * the app's files folder, and broadcasts the outcome with the file name attached.
 */
package com.mivorio.dev137436.app238723;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.FileOutputStream;

/**
 * Writes the audio cache map it is handed to its file in the app's files folder, as JSON, and
 * broadcasts SAVED or ERROR back to AudioCacheService.
 */
public class AudioCacheSaver extends IntentService {
    static final String BROADCAST_SAVED = "com.mivorio.dev137436.app238723.AudioCacheSaver.broadcast.SAVED";
    static final String BROADCAST_ERROR = "com.mivorio.dev137436.app238723.AudioCacheSaver.broadcast.ERROR";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filename = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("com.mivorio.dev137436.app238723.extra.AUDIO_CACHE");
        // The result starts as ERROR and changes to SAVED only after the write and close both
        // succeed. A missing map or file name sends ERROR without touching any file.
        Intent result = new Intent(BROADCAST_ERROR);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.mivorio.dev137436.app238723.extra.FILENAME", filename);
        if (map != null && filename != null) {
            try {
                // MODE_PRIVATE replaces the file's old contents instead of appending to them.
                FileOutputStream out = openFileOutput(filename, Context.MODE_PRIVATE);
                try {
                    out.write(map.toJson().getBytes("UTF-8"));
                } finally {
                    // Closing in finally releases the file even when toJson or the write throws.
                    // An exception from close still ends in ERROR.
                    out.close();
                }
                result.setAction(BROADCAST_SAVED);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sendBroadcast(result);
    }
}
