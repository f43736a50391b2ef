/*
 * Tables that turn enum constants into small fixed numbers, so code can branch on them: the three
 * cache-status errors map to 1 to 3, the four playback states to 1 to 4 and the three repeat modes
 * to 1 to 3. Each table is sized from values(), so indexing by any ordinal stays in range.
 */
package com.mivorio.dev137436.app238723;

final class SwitchMaps {
    static final int CACHE_MAP[];
    static final int LOOP_MAP[];
    static final int STATE_MAP_2[];

    SwitchMaps() {
    }

    static {
        // Constants not listed here, such as any other PlaylistStatus, keep the default 0.
        CACHE_MAP = new int[PlaylistStatus.values().length];
        // If a constant is missing from the enum at run time, NoSuchFieldError is raised; catching
        // it leaves that slot at 0 instead of failing class initialisation.
        try {
            CACHE_MAP[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            CACHE_MAP[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            CACHE_MAP[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {
        }
        STATE_MAP_2 = new int[PlaybackState.values().length];
        try {
            STATE_MAP_2[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            STATE_MAP_2[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            STATE_MAP_2[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            STATE_MAP_2[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {
        }
        LOOP_MAP = new int[RepeatMode.values().length];
        try {
            LOOP_MAP[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            LOOP_MAP[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {
        }
        try {
            LOOP_MAP[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {
        }
    }
}
