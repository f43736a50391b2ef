package com.mivorio.dev137436.app238723;

/**
 * Status of one entry of the audio cache: where its download stands (QUEUED, DOWNLOADING,
 * DOWNLOADED, CANCELLED, ERROR, READY) and what the player is doing with it (PLAYING, PAUSED,
 * STOPPED, STREAMING). NONE is the status of a URI the cache has no entry for.
 */
public enum CacheState {
    NONE,
    READY,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    /**
     * From here on the values describe playback rather than the download.
     */
    PLAYING,
    PAUSED,
    STOPPED,
    STREAMING
}
