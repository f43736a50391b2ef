package com.mivorio.dev137436.app238723;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The time texts the screens show beside the seek bar.
 */
public class TimeFormatterTest {

	@Test
	public void formatsMinutesSecondsAndHours() {
		// 65000 ms is 65 s, so 1 min and 5 s; seconds take two digits.
		assertEquals("1:05", TimeFormatter.format(65000));
		assertEquals("1:02:03", TimeFormatter.format(3723000));
	}
}
