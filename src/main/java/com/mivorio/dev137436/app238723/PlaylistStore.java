package com.mivorio.dev137436.app238723;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

/**
 * Saves a Playlist as a JSON file in the app's files folder and loads it back. A playlist
 * manager reads its state: a load or save under way, done, failed, or CANCELLED (which the
 * manager sets from another thread to stop a load).
 */
public class PlaylistStore {

    /** The state of this store's load or save. */
    public volatile CancelState state = CancelState.IDLE;
    /** When the playlist was saved, in milliseconds since the epoch (set by load and save). */
    public long timestamp;

    // The playlist saved, or the JSON read by load.
    private Playlist playlist;
    /**
     * Set only when the file parsed with a "timestamp" and an "items" array.
     */
    private JSONObject json;

    /**
     * A store to load a playlist with.
     */
    public PlaylistStore() {
    }

    /**
     * A store to save the given playlist with.
     */
    public PlaylistStore(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Reads the file. A file that is not a saved playlist leaves the store failed; a cancel stops
     * the load and leaves it cancelled.
     *
     * @throws java.io.FileNotFoundException If there is no such file.
     * @throws IOException                   If the file could not be read.
     */
    public void load(Context context, String filename) throws IOException {
        // Set before reading. Another thread may set CANCELLED at any point after this.
        state = CancelState.LOADING;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = null;
        try {
            in = context.openFileInput(filename);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                // Checked once per 8 KB chunk. A cancel returns with json left as it was, and the
                // finally block still closes the file.
                if (state == CancelState.CANCELLED)
                    return;
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // This covers FileNotFoundException too. The store is marked failed and the exception
            // passes on.
            state = CancelState.FAILED;
            throw e;
        } finally {
            if (in != null)
                in.close();
        }
        try {
            // Parsing still runs if a cancel arrives after the last chunk.
            json = new JSONObject(out.toString("UTF-8"));
            timestamp = json.getLong("timestamp");
            // Only checks that "items" is an array; a missing or wrong one throws into FAILED.
            json.getJSONArray("items");
            // A cancel during parsing keeps CANCELLED, even though json and timestamp are already
            // set.
            if (state != CancelState.CANCELLED)
                state = CancelState.DONE;
        } catch (JSONException e) {
            json = null;
            state = CancelState.FAILED;
        }
    }

    /**
     * @return The playlist read by load, or null if none was.
     */
    public Playlist getPlaylist(Context context) {
        // Null after a failed load, a cancel during reading, or no load at all.
        if (json == null)
            return null;
        Playlist p = new Playlist();
        // save() leaves null fields out of the file, so a missing key reads back as null here.
        p.id = json.optString("id", null);
        p.folder = json.optString("folder", null);
        p.owner = json.optString("owner", null);
        JSONObject header = json.optJSONObject("header");
        if (header != null) {
            for (Iterator<String> keys = header.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns each header value into a string.
                p.header.put(key, header.optString(key));
            }
        }
        JSONArray items = json.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            if (item != null) {
                p.items.add(new AudioItem(item.optString("uri", null), item.optString("title", null),
                        item.optString("description", null), item.optString("artist", null),
                        item.optString("album", null), item.optString("year", null),
                        TrackType.fromString(item.optString("type", null))));
            }
        }
        // valueOf throws on a name that is not a constant, so a file naming an unknown mode fails
        // here. A missing key gives OFF.
        p.setRepeatMode(RepeatMode.valueOf(json.optString("repeatMode", RepeatMode.OFF.name())));
        // A missing index reads as -1, the builder's unset value.
        p.setCurrentIndex(json.optInt("currentIndex", -1));
        p.setPlaylistMode(PlaylistMode.valueOf(json.optString("playlistMode", PlaylistMode.SEQUENTIAL.name())));
        return p;
    }

    /**
     * Writes the playlist to the file, stamped with the time now.
     *
     * @throws IOException If it could not be written.
     */
    public void save(Context context, String filename) throws IOException {
        // Save has no cancel check and always runs to its end.
        state = CancelState.SAVING;
        try {
            long now = System.currentTimeMillis();
            JSONObject o = new JSONObject();
            o.put("timestamp", now);
            // A null value removes the key in Android's JSONObject, so null fields are absent from
            // the file.
            o.put("id", playlist.id);
            o.put("folder", playlist.folder);
            o.put("owner", playlist.owner);
            o.put("playlistMode", playlist.getPlaylistMode().name());
            o.put("repeatMode", playlist.getRepeatMode().name());
            o.put("currentIndex", playlist.getCurrentIndex());
            JSONObject header = new JSONObject();
            for (Map.Entry<String, String> e : playlist.header.entrySet())
                header.put(e.getKey(), e.getValue());
            o.put("header", header);
            JSONArray items = new JSONArray();
            for (AudioItem item : playlist.items) {
                JSONObject i = new JSONObject();
                i.put("uri", item.getUri());
                i.put("title", item.getTitle());
                i.put("description", item.getDescription());
                i.put("artist", item.getArtist());
                i.put("album", item.getAlbum());
                i.put("year", item.getYear());
                // Stored by enum name and read back with TrackType.fromString.
                i.put("type", item.getSource().name());
                items.put(i);
            }
            o.put("items", items);
            // MODE_PRIVATE replaces any earlier file of this name.
            OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                out.write(o.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // Updated only after the file is fully written and closed.
            timestamp = now;
            state = CancelState.DONE;
        } catch (JSONException e) {
            state = CancelState.FAILED;
            // Wrapped so callers handle only IOException. The store is left FAILED.
            throw new IOException(e);
        } catch (IOException e) {
            state = CancelState.FAILED;
            throw e;
        }
    }

    public boolean isCancelled() {
        return state == CancelState.CANCELLED;
    }

    public boolean isFailed() {
        return state == CancelState.FAILED;
    }

    /**
     * @return True if no load or save has started yet.
     */
    public boolean isPending() {
        return state == CancelState.IDLE;
    }

    /**
     * @return True while a load or save runs.
     */
    public boolean isRunning() {
        return state == CancelState.LOADING || state == CancelState.SAVING;
    }
}
