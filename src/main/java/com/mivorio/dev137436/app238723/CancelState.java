package com.mivorio.dev137436.app238723;

/**
 * The state of a PlaylistStore's load or save; a manager sets CANCELLED to stop it.
 */
public enum CancelState {
    IDLE,
    LOADING,
    SAVING,
    DONE,
    FAILED,
    /**
     * Set from outside the load or save to ask it to stop.
     */
    CANCELLED
}
