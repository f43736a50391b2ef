package com.mivorio.dev137436.app238723;

/**
 * The kind of player the screens ask for (their preference; STREAM is the default).
 */
enum PlayerType {
	/**
	 * The only value, so every preference ends up as STREAM.
	 */
	STREAM
}
