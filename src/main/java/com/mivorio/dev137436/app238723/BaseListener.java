package com.mivorio.dev137436.app238723;

/**
 * The base listener type ExtendedListener extends; its users ask it for no methods.
 */
public interface BaseListener {
}
