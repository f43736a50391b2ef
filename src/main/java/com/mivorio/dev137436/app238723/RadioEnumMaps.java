/*
 * Holds three static int arrays indexed by enum ordinal, mapping PlaylistStatus, PlaybackState and
 * RepeatMode constants to case numbers 1 to 3, and 1 to 4 for PlaybackState. Any unlisted constant
 * maps to 0, since Java zero-fills new int arrays. Each array is sized from values().length when
 * the class initializes.
 */
package com.mivorio.dev137436.app238723;

// Ordinal lookup tables used for switching over ErrorType, PlaybackState and RepeatMode.
final class RadioEnumMaps {

    // --- Fields ---
    static final int[] errorTypeMap = new int[PlaylistStatus.values().length];
    static final int[] playbackStateMap;
    static final int[] repeatModeMap;

    static {
        // Each store has its own try, so a constant absent at run time throws NoSuchFieldError
        // only for its slot, which stays 0 while the others still fill.
        try {
            errorTypeMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            errorTypeMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            errorTypeMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // For example, if Paused has ordinal 3, playbackStateMap[3] holds 4.
        playbackStateMap = new int[PlaybackState.values().length];
        try {
            playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
