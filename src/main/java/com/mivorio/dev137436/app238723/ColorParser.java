package com.mivorio.dev137436.app238723;

/**
 * Parses the colour strings the screens use, "#rrggbb" (opaque) or "#aarrggbb", into a colour int.
 */
public final class ColorParser {

	private ColorParser() {
	}

	/**
	 * @throws IllegalArgumentException when the text is not '#' and six or eight hex digits
	 */
	public static int parseColor(final String text) {
		if (text == null || (text.length() != 7 && text.length() != 9) || text.charAt(0) != '#') {
			throw new IllegalArgumentException("Unknown color: " + text);
		}
		long color = 0;
		for (int i = 1; i < text.length(); i++) {
			final int digit = Character.digit(text.charAt(i), 16);
			if (digit < 0) {
				throw new IllegalArgumentException("Unknown color: " + text);
			}
			// A long holds the value, since eight digits fill all 32 bits.
			color = (color << 4) | digit;
		}
		if (text.length() == 7) {
			// Six digits get an opaque alpha, e.g. "#ff0000" gives 0xffff0000.
			color |= 0xff000000L;
		}
		// The cast keeps the low 32 bits, so an alpha above 7f gives a negative int.
		return (int) color;
	}
}
