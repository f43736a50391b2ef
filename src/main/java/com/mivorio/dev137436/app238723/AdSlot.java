package com.mivorio.dev137436.app238723;

/**
 * Where in a screen a network loads its ad: a banner strip or the whole screen.
 */
public enum AdSlot {
    /**
     * Passed to loadAdInto to say which kind of ad to load.
     */
    BANNER,
    FULLSCREEN
}
