package com.mivorio.dev137436.app238723;

/**
 * Told by the cache map whenever an entry's status changes.
 */
public interface CacheListener {
    /**
     * Called with the URI whose entry changed and the status it has now.
     */
    void onStatusChange(String uri, CacheState status);
}
