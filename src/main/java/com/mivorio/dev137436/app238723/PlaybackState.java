package com.mivorio.dev137436.app238723;

/**
 * The state of the player for a playlist.
 */
public enum PlaybackState {
    /**
     * Playlist starts in Stopped, and a null state given to it becomes Stopped.
     */
    Preparing,
    Playing,
    Paused,
    Stopped
}
