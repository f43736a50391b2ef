package com.mivorio.dev137436.app238723;

/**
 * What a Playlist repeats when a track ends: nothing, the current track, or the whole list.
 */
public enum RepeatMode {
    /**
     * With OFF, no track and no list starts again when a track ends.
     */
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
