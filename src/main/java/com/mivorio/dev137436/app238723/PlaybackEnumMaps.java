/*
 * Holds three int arrays, indexed by enum ordinal, that turn each constant into a small case
 * number. Each array is sized from its enum's values() during class initialization. Every store
 * has its own NoSuchFieldError catch, so a constant missing at run time leaves its slot at 0 and
 * class initialization still succeeds.
 */
package com.mivorio.dev137436.app238723;

// Ordinal lookup tables for switches over the playlist result, playback state and repeat mode enums.
final class PlaybackEnumMaps {
    /**
     * Sized by PlaylistStatus: only the three error statuses get case numbers 1 to 3, and every
     * other status reads 0.
     */
    static final int[] $SwitchMap$com$mivorio$dev137436$app238723$PlaylistResult = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev137436$app238723$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev137436$app238723$RepeatMode;

    static {
        try {
            // Example: if ERROR_SAVING had ordinal 4, slot 4 would hold 1.
            $SwitchMap$com$mivorio$dev137436$app238723$PlaylistResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev137436$app238723$PlaylistResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev137436$app238723$PlaylistResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Preparing, Stopped, Playing and Paused map to 1 to 4 in that order; any other state
        // reads 0.
        $SwitchMap$com$mivorio$dev137436$app238723$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev137436$app238723$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev137436$app238723$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev137436$app238723$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev137436$app238723$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        // OFF, ONE_TRACK and ALL_TRACKS map to 1, 2 and 3; any other mode reads 0.
        $SwitchMap$com$mivorio$dev137436$app238723$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev137436$app238723$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev137436$app238723$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev137436$app238723$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
