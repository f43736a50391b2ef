package com.mivorio.dev137436.app238723;

/**
 * The order in which a Playlist plays its tracks.
 */
public enum PlaylistMode {
    /**
     * Saved playlists store this by name and load it with valueOf. Renaming a value breaks reading
     * older files.
     */
    SEQUENTIAL,
    SHUFFLE
}
