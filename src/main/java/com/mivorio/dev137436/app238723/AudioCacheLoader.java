package com.mivorio.dev137436.app238723;

import android.app.IntentService;
import android.content.Intent;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * Reads the audio cache map from its file in the app's files folder and broadcasts it back to
 * AudioCacheService: LOADED with the map (an empty map when there is no file yet), or ERROR.
 */
public class AudioCacheLoader extends IntentService {
    static final String BROADCAST_LOADED = "com.mivorio.dev137436.app238723.AudioCacheLoader.broadcast.LOADED";
    static final String BROADCAST_ERROR = "com.mivorio.dev137436.app238723.AudioCacheLoader.broadcast.ERROR";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The file name is echoed in the broadcast so the receiver can tell which load answered.
        String filename = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.FILENAME");
        Intent result = new Intent();
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.mivorio.dev137436.app238723.extra.FILENAME", filename);
        try {
            File file = getFileStreamPath(filename);
            AudioCacheMap map = new AudioCacheMap();
            // A missing file is not an error: LOADED is sent with an empty map.
            if (file.exists()) {
                ByteArrayInputStream in = FileUtils.openFileStream(file.getPath(), 0);
                // For a ByteArrayInputStream, available() is every remaining byte, so one read
                // takes the whole file.
                byte[] bytes = new byte[in.available()];
                in.read(bytes, 0, bytes.length);
                map = AudioCacheMap.fromJson(new String(bytes, "UTF-8"));
            }
            result.setAction(BROADCAST_LOADED);
            result.putExtra("com.mivorio.dev137436.app238723.extra.AUDIO_CACHE", map);
        } catch (Exception e) {
            e.printStackTrace();
            result.setAction(BROADCAST_ERROR);
        }
        sendBroadcast(result);
    }
}
