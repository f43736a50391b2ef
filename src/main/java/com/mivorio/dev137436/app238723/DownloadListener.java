package com.mivorio.dev137436.app238723;

/**
 * Follows one FileDownloader transfer: passes its progress on as broadcasts, and carries the flag
 * that tells the transfer to stop.
 */
final class DownloadListener {
    private final FileDownloader downloader;
    private final String fromUri;
    /**
     * Volatile because another thread sets it while the copy loop reads it between reads.
     */
    volatile boolean cancelled;

    DownloadListener(FileDownloader downloader, String fromUri) {
        this.downloader = downloader;
        this.fromUri = fromUri;
    }

    /**
     * totalBytes is -1 when the server sends no length.
     */
    final void onProgress(long bytesDownloaded, long totalBytes) {
        downloader.broadcastProgress(fromUri, bytesDownloaded, totalBytes);
    }
}
