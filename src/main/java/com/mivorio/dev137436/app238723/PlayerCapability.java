package com.mivorio.dev137436.app238723;

/**
 * What the loaded track lets the player do (see AudioPlayer.supports).
 */
enum PlayerCapability {
	/**
	 * The only value; no other capability can be asked about.
	 */
	SEEK_TO
}
