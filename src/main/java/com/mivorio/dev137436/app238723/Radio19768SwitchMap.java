/*
 * Holds three lookup tables that map enum ordinals to fixed case numbers starting at 1. A switch
 * on PlaylistStatus, PlaybackState or RepeatMode can then branch on these numbers rather than on
 * raw ordinals. Each table is sized by its enum's values() length and filled in the static
 * initializer. Every assignment has its own try that swallows NoSuchFieldError. A constant missing
 * at run time therefore leaves its slot at 0, and the rest of the table still loads.
 */
package com.mivorio.dev137436.app238723;

final class Radio19768SwitchMap {

    /**
     * Indexed by PlaylistStatus ordinal: ERROR_SAVING maps to 1, ERROR_LOADING to 2,
     * ERROR_EXPANDING to 3, and every other status to 0.
     */
    static final int[] $SwitchMap$com$mivorio$dev137436$app238723$PlaylistError = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev137436$app238723$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev137436$app238723$RepeatMode;

    static 
    {
        try
        {
            $SwitchMap$com$mivorio$dev137436$app238723$PlaylistError[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev137436$app238723$PlaylistError[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev137436$app238723$PlaylistError[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError _ex) { }
        // PlaybackState maps Preparing, Stopped, Playing and Paused to 1 through 4, and any other
        // state to 0.
        $SwitchMap$com$mivorio$dev137436$app238723$PlaybackState = new int[PlaybackState.values().length];
        try
        {
            // E.g. if Preparing were declared third, slot 2 would hold 1; the case numbers do not
            // depend on declaration order.
            $SwitchMap$com$mivorio$dev137436$app238723$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev137436$app238723$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev137436$app238723$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev137436$app238723$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError _ex) { }
        // RepeatMode maps OFF, ONE_TRACK and ALL_TRACKS to 1, 2 and 3.
        $SwitchMap$com$mivorio$dev137436$app238723$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$mivorio$dev137436$app238723$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev137436$app238723$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError _ex) { }
        try
        {
            $SwitchMap$com$mivorio$dev137436$app238723$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError _ex) { }
    }
}
