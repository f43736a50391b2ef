/*
 * Holds lookup tables that turn enum constants into fixed case numbers, indexed by each constant's
 * ordinal. PlaylistStatus errors map to 1 to 3, PlaybackState to 1 to 4, and RepeatMode to 1 to 3.
 * The static block fills them once, when the class is first used, so switch code can branch on the
 * table value instead of the ordinal.
 */
package com.mivorio.dev137436.app238723;

final class Radio19771SwitchMaps {
    /**
     * This table is sized and indexed by PlaylistStatus ordinals. Any PlaylistStatus constant not
     * set below keeps 0, which matches no case number.
     */
    static final int $SwitchMap$com$mivorio$dev137436$app238723$OperationResult[] = new int[PlaylistStatus.values().length];
    static final int $SwitchMap$com$mivorio$dev137436$app238723$PlaybackState[];
    static final int $SwitchMap$com$mivorio$dev137436$app238723$RepeatMode[];
    
    static {
        // Each store is wrapped on its own, so a NoSuchFieldError for one missing constant skips
        // only that entry and leaves the rest of the table filled.
        try {
            $SwitchMap$com$mivorio$dev137436$app238723$OperationResult[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } 
        catch (NoSuchFieldError noSuchFieldError) {}
        
        try {
            $SwitchMap$com$mivorio$dev137436$app238723$OperationResult[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } 
        catch (NoSuchFieldError noSuchFieldError) {}
        
        try {
            $SwitchMap$com$mivorio$dev137436$app238723$OperationResult[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } 
        catch (NoSuchFieldError noSuchFieldError) {}
        
        // Example: if Paused has ordinal 2, index 2 holds 4, so a switch sees case 4 no matter
        // where Paused is declared in its enum.
        $SwitchMap$com$mivorio$dev137436$app238723$PlaybackState = new int[PlaybackState.values().length];
        
        try {
            $SwitchMap$com$mivorio$dev137436$app238723$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } 
        catch (NoSuchFieldError noSuchFieldError) {}
        
        try {
            $SwitchMap$com$mivorio$dev137436$app238723$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } 
        catch (NoSuchFieldError noSuchFieldError) {}
        
        try {
            $SwitchMap$com$mivorio$dev137436$app238723$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } 
        catch (NoSuchFieldError noSuchFieldError) {}
        
        try {
            $SwitchMap$com$mivorio$dev137436$app238723$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } 
        catch (NoSuchFieldError noSuchFieldError) {}
        
        // Entries for any RepeatMode constant beyond these three stay 0.
        $SwitchMap$com$mivorio$dev137436$app238723$RepeatMode = new int[RepeatMode.values().length];
        
        try {
            $SwitchMap$com$mivorio$dev137436$app238723$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } 
        catch (NoSuchFieldError noSuchFieldError) {}
        
        try {
            $SwitchMap$com$mivorio$dev137436$app238723$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } 
        catch (NoSuchFieldError noSuchFieldError) {}
        
        try {
            $SwitchMap$com$mivorio$dev137436$app238723$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } 
        catch (NoSuchFieldError noSuchFieldError) {}
    }
}
