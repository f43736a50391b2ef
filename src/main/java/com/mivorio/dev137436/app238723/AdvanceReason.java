package com.mivorio.dev137436.app238723;

/**
 * Why a Playlist moves to its next track: the user asked for it (MANUAL) or the current track
 * came to its end (COMPLETED). Only COMPLETED keeps a ONE_TRACK repeat on the same track.
 */
public enum AdvanceReason {
    /**
     * A manual skip leaves even a ONE_TRACK track behind.
     */
    MANUAL,
    COMPLETED
}
