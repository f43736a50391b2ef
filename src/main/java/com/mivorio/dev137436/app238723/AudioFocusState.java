package com.mivorio.dev137436.app238723;

/**
 * The audio focus AudioService holds: none, none but allowed to play quietly (ducked), or full.
 */
enum AudioFocusState {
	NoFocusNoDuck,
	/**
	 * AudioService plays at DUCK_VOLUME in this state instead of pausing.
	 */
	NoFocusCanDuck,
	Focused
}
