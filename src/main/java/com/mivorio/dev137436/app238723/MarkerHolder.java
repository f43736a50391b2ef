/*
 * Holds one shared Marker, created when this class is initialized.
 */
package com.mivorio.dev137436.app238723;

final class MarkerHolder {

    public static final Marker instance;

    static {
        instance = new Marker((byte) 0);
    }
}
