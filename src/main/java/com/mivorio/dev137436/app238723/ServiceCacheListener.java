package com.mivorio.dev137436.app238723;

/**
 * Listener of the map AudioCacheService starts with: every status change is broadcast to clients.
 */
final class ServiceCacheListener implements CacheListener {
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChange(String uri, CacheState status) {
        // Every change is forwarded, including a status repeated with the same value.
        service.broadcastStatusChange(uri, status);
    }
}
