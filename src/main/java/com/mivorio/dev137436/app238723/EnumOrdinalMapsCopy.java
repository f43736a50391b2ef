/*
 * Holds the same ordinal-to-case tables as EnumOrdinalMaps for PlaylistStatus, PlaybackState and
 * RepeatMode, built once when the class loads. Slots not assigned stay 0. Each assignment swallows
 * NoSuchFieldError, so a missing enum constant leaves its slot at 0 rather than stopping class
 * initialisation.
 */
package com.mivorio.dev137436.app238723;

/**
 * A holding class for mapping values to handle enum ordinal value changes.
 */
final class EnumOrdinalMapsCopy
{
	static final int[] FILE_ERROR_CASES = new int[PlaylistStatus.values().length];
	static final int[] PLAYBACK_STATE_CASES;
	static final int[] REPEAT_MODE_CASES;

	static
	{
		try { FILE_ERROR_CASES[PlaylistStatus.ERROR_SAVING.ordinal()] = 1; } catch (NoSuchFieldError e) { }
		try { FILE_ERROR_CASES[PlaylistStatus.ERROR_LOADING.ordinal()] = 2; } catch (NoSuchFieldError e) { }
		try { FILE_ERROR_CASES[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3; } catch (NoSuchFieldError e) { }

		PLAYBACK_STATE_CASES = new int[PlaybackState.values().length];
		try { PLAYBACK_STATE_CASES[PlaybackState.Preparing.ordinal()] = 1; } catch (NoSuchFieldError e) { }
		try { PLAYBACK_STATE_CASES[PlaybackState.Stopped.ordinal()] = 2; } catch (NoSuchFieldError e) { }
		try { PLAYBACK_STATE_CASES[PlaybackState.Playing.ordinal()] = 3; } catch (NoSuchFieldError e) { }
		try { PLAYBACK_STATE_CASES[PlaybackState.Paused.ordinal()] = 4; } catch (NoSuchFieldError e) { }

		// Example: RepeatMode.ALL_TRACKS looks up as 3 and OFF as 1, and any constant not listed
		// here gives 0.
		REPEAT_MODE_CASES = new int[RepeatMode.values().length];
		try { REPEAT_MODE_CASES[RepeatMode.OFF.ordinal()] = 1; } catch (NoSuchFieldError e) { }
		try { REPEAT_MODE_CASES[RepeatMode.ONE_TRACK.ordinal()] = 2; } catch (NoSuchFieldError e) { }
		try { REPEAT_MODE_CASES[RepeatMode.ALL_TRACKS.ordinal()] = 3; } catch (NoSuchFieldError e) { }
	}
}
