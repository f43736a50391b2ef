/*
 * Keeps one mutable CacheItem per source URI in a HashMap guarded by this object's lock. Every
 * write goes through entry(), which creates the URI's item on first use. Reads of an unknown URI
 * return defaults without adding an entry. Only an actual change of state reaches the listener.
 * The entries leave and return in two forms, both of which must list the same fields:
 * writeToParcel/CREATOR for the intents and toJson/fromJson for the file.
 */
package com.mivorio.dev137436.app238723;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The audio cache kept in memory: one CacheItem per source URI. It is parceled to AudioCacheSaver,
 * which writes it out as JSON, and comes back from AudioCacheLoader the same way. Status changes
 * are told to its listener.
 */
public final class AudioCacheMap implements AudioCacheStore, Parcelable {
    /** A map shared as a placeholder; AudioCacheService never writes to it. */
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Keyed by the full URI string, and items are changed in place.
     */
    private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    /**
     * Stays null until setListener is called; until then, status changes are not reported.
     */
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /**
     * This method is not synchronized itself. The public setters call it while holding the lock,
     * and fromJson and the Parcel creator call it on a map that no one else can see yet.
     */
    private CacheItem entry(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    /**
     * Setting the state an item already has does nothing. Because it is called from synchronized
     * setters, the listener runs inside this map's lock.
     */
    private void changeStatus(String uri, CacheState status) {
        CacheItem item = entry(uri);
        if (item.state != status) {
            item.state = status;
            if (listener != null)
                listener.onStatusChange(uri, status);
        }
    }

    @Override
    public synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // An unknown URI gets CacheItem.empty() and no entry is added.
        return (item != null) ? item : CacheItem.empty();
    }

    @Override
    public synchronized boolean containsItem(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public synchronized boolean isCached(String uri) {
        CacheItem item = items.get(uri);
        return item != null && item.cached;
    }

    @Override
    public synchronized void setCached(String uri, boolean cached) {
        entry(uri).cached = cached;
    }

    @Override
    public synchronized CacheState getStatus(String uri) {
        CacheItem item = items.get(uri);
        return (item != null) ? item.state : CacheState.NONE;
    }

    @Override
    public synchronized void setStatus(String uri, CacheState status) {
        changeStatus(uri, status);
    }

    @Override
    public synchronized void setProgress(String uri, int progress) {
        // Stores the progress without any listener call; only a status change notifies.
        entry(uri).progress = progress;
    }

    @Override
    public synchronized void setProgressStatus(String uri, int progress, CacheState status) {
        // Progress is stored first, so a listener that reads the item back during onStatusChange
        // sees the new value.
        entry(uri).progress = progress;
        changeStatus(uri, status);
    }

    @Override
    public synchronized void setLocalPath(String uri, String filePath) {
        entry(uri).localPath = filePath;
    }

    @Override
    public synchronized String getCacheFilePath(String uri) {
        CacheItem item = items.get(uri);
        // Returns an empty string, not null, for a URI with no entry.
        return (item != null) ? item.localPath : "";
    }

    /** The app's own cache folder on external storage (Android/data/<package>/cache). */
    @Override
    public String getCachePath() {
        // The package name is written into the path and the folder is not created here.
        File dir = new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.mivorio.dev137436.app238723/cache");
        return FileUtils.withTrailingSeparator(dir.getPath());
    }

    /** The URI's last path segment in safe characters, behind a hash of the whole URI. */
    @Override
    public String getFileName(String uri) {
        String name = Uri.parse(uri).getLastPathSegment();
        if (name == null || name.length() == 0)
            name = "audio";
        return Integer.toHexString(uri.hashCode()) + "_" + name.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    @Override
    public String generateFilePath(String uri) {
        return getCachePath() + getFileName(uri);
    }

    @Override
    public synchronized void setListener(CacheListener listener) {
        this.listener = listener;
    }

    /** The entries as JSON: an object of URI to {path, cached, state, progress}. */
    synchronized String toJson() throws JSONException {
        // A null localPath is dropped by JSONObject.put, so fromJson reads it back as "".
        JSONObject json = new JSONObject();
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            JSONObject o = new JSONObject();
            o.put("path", item.localPath);
            o.put("cached", item.cached);
            o.put("state", item.state.name());
            o.put("progress", item.progress);
            json.put(e.getKey(), o);
        }
        return json.toString();
    }

    /**
     * A missing field falls back to "" for the path, false for cached, NONE for state and 0 for
     * progress. A state name that is not in CacheState makes valueOf throw
     * IllegalArgumentException.
     */
    static AudioCacheMap fromJson(String text) throws JSONException {
        AudioCacheMap map = new AudioCacheMap();
        JSONObject json = new JSONObject(text);
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String uri = keys.next();
            JSONObject o = json.getJSONObject(uri);
            CacheItem item = map.entry(uri);
            item.localPath = o.optString("path", "");
            item.cached = o.optBoolean("cached");
            item.state = CacheState.valueOf(o.optString("state", CacheState.NONE.name()));
            item.progress = o.optInt("progress");
        }
        return map;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        // The count goes first so CREATOR knows how many records to read. The field order in each
        // record must match CREATOR's reads exactly.
        dest.writeInt(items.size());
        for (Map.Entry<String, CacheItem> e : items.entrySet()) {
            CacheItem item = e.getValue();
            dest.writeString(e.getKey());
            dest.writeString(item.localPath);
            dest.writeInt(item.cached ? 1 : 0);
            dest.writeString(item.state.name());
            dest.writeInt(item.progress);
        }
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            // Counts down from the written size, reading the fields in the same order
            // writeToParcel wrote them.
            for (int n = in.readInt(); n > 0; n--) {
                CacheItem item = map.entry(in.readString());
                item.localPath = in.readString();
                item.cached = in.readInt() != 0;
                item.state = CacheState.valueOf(in.readString());
                item.progress = in.readInt();
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
