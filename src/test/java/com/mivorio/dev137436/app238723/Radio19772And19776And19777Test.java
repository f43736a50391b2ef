package com.mivorio.dev137436.app238723;

import java.util.Arrays;
import java.util.List;

import org.robolectric.ParameterizedRobolectricTestRunner;

/**
 * The station screens Radio19772, Radio19776 and Radio19777 (lists from their arrays), each opened
 * from the start screen: every job of StationScreenTest, run through each of these screens.
 */
public class Radio19772And19776And19777Test extends StationScreenTest {
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		return Arrays.asList(new Object[] { "Radio19772" }, new Object[] { "Radio19776" }, new Object[] { "Radio19777" });
	}

	public Radio19772And19776And19777Test(String name) {
		super(name);
	}
}
