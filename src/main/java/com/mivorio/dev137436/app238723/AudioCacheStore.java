package com.mivorio.dev137436.app238723;

/**
 * The audio cache's entries by source URI: their local files, cached flags, statuses and play
 * positions. AudioCacheMap holds them; AudioCacheService hands its calls on to its map.
 */
public interface AudioCacheStore {
    CacheItem getItem(String uri);

    boolean containsItem(String uri);

    /**
     * True only once the local file is complete; an entry that has a path may still be
     * downloading.
     */
    boolean isCached(String uri);

    void setCached(String uri, boolean cached);

    CacheState getStatus(String uri);

    void setStatus(String uri, CacheState status);

    void setProgress(String uri, int progress);

    /**
     * Progress and status in one call, for a download step that changes both.
     */
    void setProgressStatus(String uri, int progress, CacheState status);

    void setLocalPath(String uri, String filePath);

    /** The local file recorded for the URI, or "" when there is none. */
    String getCacheFilePath(String uri);

    /** The folder downloads are written to, ending with a separator. */
    String getCachePath();

    /** A file name, unique to the URI, to save it under. */
    String getFileName(String uri);

    /** Where in the cache folder the URI would be saved. */
    String generateFilePath(String uri);

    void setListener(CacheListener listener);
}
