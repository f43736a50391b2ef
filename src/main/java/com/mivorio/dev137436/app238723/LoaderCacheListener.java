package com.mivorio.dev137436.app238723;

/**
 * Listener of a map that came from AudioCacheLoader: every status change is broadcast to clients
 * by the service the loader receiver belongs to.
 */
final class LoaderCacheListener implements CacheListener {
    final AudioCacheService$AudioCacheLoaderReceiver receiver;

    LoaderCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChange(String uri, CacheState status) {
        // No thread switch here: the broadcast runs on whichever thread reports the change.
        receiver.service.broadcastStatusChange(uri, status);
    }
}
