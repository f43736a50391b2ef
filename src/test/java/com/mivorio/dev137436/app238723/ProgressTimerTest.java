/*
 * Checks that ProgressTimer runs its runnable on the main looper once per interval while started,
 * and that stop ends the repeats.
 */
package com.mivorio.dev137436.app238723;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * ProgressTimer repeats its runnable while started (the screens' time view blinks with it).
 */
@RunWith(RobolectricTestRunner.class)
public class ProgressTimerTest {
	private int runs;

	@Test
	public void repeatsWhileStartedAndNotAfterStop() {
		ProgressTimer timer = new ProgressTimer(new Runnable() {
			@Override
			public void run() {
				runs++;
			}
		});
		timer.start();
		// A second start must not add a second repeat: three intervals must still give exactly
		// three runs.
		timer.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * ProgressTimer.INTERVAL_MILLIS));
		assertEquals(3, runs);

		timer.stop();
		// After stop, three more intervals pass with the count still at three.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * ProgressTimer.INTERVAL_MILLIS));
		assertEquals(3, runs);
	}
}
