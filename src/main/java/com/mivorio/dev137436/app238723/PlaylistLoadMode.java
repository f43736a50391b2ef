package com.mivorio.dev137436.app238723;

/**
 * How a Playlist gets its tracks: AUTOMATIC takes them as the builder adds them.
 */
public enum PlaylistLoadMode {
    /**
     * The only value. PlaylistBuilder.setLoadMode ignores the mode it is given.
     */
    AUTOMATIC
}
