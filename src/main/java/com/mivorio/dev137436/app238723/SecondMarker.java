package com.mivorio.dev137436.app238723;

/**
 * Holds no state; instances can only be made from within this package.
 */
public final class SecondMarker {

    private SecondMarker() {
        super();
    }

    // Package-level entry to the private constructor.
    SecondMarker(final byte b) {
        this();
    }
}
