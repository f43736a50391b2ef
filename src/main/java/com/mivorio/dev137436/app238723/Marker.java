package com.mivorio.dev137436.app238723;

/**
 * Holds no state; instances can only be made from within this package.
 */
public final class Marker {

    private Marker() {
        super();
    }

    // Package-level entry to the private constructor.
    Marker(final byte b) {
        this();
    }
}
