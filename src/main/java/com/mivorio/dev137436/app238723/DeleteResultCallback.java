package com.mivorio.dev137436.app238723;

/**
 * What AudioCacheService does once a cached file's delete is done: the entry is marked not cached
 * and DELETED is broadcast, or an ERROR naming the file when it could not be deleted.
 */
final class DeleteResultCallback {
    final AudioCacheService service;
    final String uri;
    final String localPath;

    DeleteResultCallback(AudioCacheService service, String uri, String localPath) {
        this.service = service;
        this.uri = uri;
        this.localPath = localPath;
    }

    final void onDeleteResult(boolean deleted) {
        if (deleted) {
            // The entry is updated before the broadcast, so listeners see it as not cached and
            // READY.
            service.setCached(uri, false);
            service.setStatus(uri, CacheState.READY);
            service.broadcastDeleted(uri, localPath);
        } else {
            // A failed delete leaves the entry's cached flag and status unchanged.
            service.broadcastFileError(localPath);
        }
    }
}
