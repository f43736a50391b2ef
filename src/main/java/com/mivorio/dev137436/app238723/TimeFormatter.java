package com.mivorio.dev137436.app238723;

/**
 * Formats a playback position in milliseconds for the time views: "m:ss", or "h:mm:ss" from one
 * hour on (65000 gives "1:05", 3723000 gives "1:02:03").
 */
final class TimeFormatter {

	private TimeFormatter() {
	}

	static String format(int millis) {
		// Integer division drops the milliseconds, so 65999 shows as "1:05".
		int totalSeconds = millis / 1000;
		int hours = totalSeconds / 3600;
		int minutes = (totalSeconds / 60) % 60;
		int seconds = totalSeconds % 60;
		if (hours > 0)
			return String.format(java.util.Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		return String.format(java.util.Locale.US, "%d:%02d", minutes, seconds);
	}
}
