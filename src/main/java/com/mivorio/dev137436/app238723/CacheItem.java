package com.mivorio.dev137436.app238723;

/**
 * One entry of the audio cache: the local file a URI is downloaded to, whether that file is
 * complete, the entry's status and the saved play position.
 */
public final class CacheItem {
    /**
     * Empty, not null, until a file is assigned.
     */
    String localPath = "";
    boolean cached;
    CacheState state = CacheState.NONE;
    int progress;

    /** An entry for a URI the cache does not hold. */
    public static CacheItem empty() {
        // A new object each call, so changing one empty entry never changes another.
        return new CacheItem();
    }

    public final CacheState getState() {
        return state;
    }

    public final boolean isCached() {
        return cached;
    }
}
