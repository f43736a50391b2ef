package com.mivorio.dev137436.app238723;

/**
 * The kind of an AudioItem, named in a station's track_types array by the lower-case name
 * ("file", "stream", "asset"); "playlist" entries are expanded into their tracks by PlaylistBuilder.
 */
public enum TrackType {
    /** An audio file on the web: it has an end and can be downloaded to the cache. */
    FILE,
    /** A live stream: it has no end and is never cached. */
    STREAM,
    /** An audio file in the app's assets, relative to the playlist's folder. */
    ASSET;

    /**
     * @return True if this is a live stream.
     */
    public boolean isLiveStream() {
        return this == STREAM;
    }

    /**
     * Reads a type string of a track_types array.
     *
     * @param type The type string (any case); null or unknown strings give FILE.
     * @return The track type.
     */
    public static TrackType fromString(String type) {
        if (type != null) {
            for (TrackType t : values()) {
                // The input is trimmed and compared ignoring case, so " Stream " gives STREAM.
                if (t.name().equalsIgnoreCase(type.trim()))
                    return t;
            }
        }
        // Null, unknown strings and "playlist" all fall back to FILE.
        return FILE;
    }
}
