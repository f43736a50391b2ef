/*
 * Holds one shared SecondMarker, created when this class is initialized.
 */
package com.mivorio.dev137436.app238723;

final class SecondMarkerHolder {

    public static final SecondMarker instance;

    static {
        instance = new SecondMarker((byte) 0);
    }
}
