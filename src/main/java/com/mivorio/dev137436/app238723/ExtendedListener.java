/*
 * Marker interface that extends BaseListener and declares no methods of its own.
 */
package com.mivorio.dev137436.app238723;

public interface ExtendedListener extends BaseListener {
}
