package com.mivorio.dev137436.app238723;

/**
 * The status a playlist manager service writes to its shared preferences and broadcasts.
 */
public enum PlaylistStatus {
    /**
     * UNKNOWN is the one value outside the load, expand and save stages.
     */
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
