/*
 * Runs AdNetworkManager's fallback search from its first position on a bare Robolectric activity
 * and an empty FrameLayout. It then reads the private static leadBoltNetwork field by reflection
 * and expects null, meaning no network was chosen.
 */
package com.mivorio.dev137436.app238723;

import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** AdNetworkManager's fallback search. */
@RunWith(RobolectricTestRunner.class)
public class AdNetworkManagerTest {

    @Test
    public void fallbackSearchEndsWithNoNetwork() throws Exception {
        final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final AdNetworkManager manager = new AdNetworkManager();
        manager.resetFallbackIndex();
        // The search runs past the last fallback position and ends without choosing a network.
        manager.getNextFallbackNetwork(screen, new FrameLayout(screen));
        final Field chosen = AdNetworkManager.class.getDeclaredField("leadBoltNetwork");
        chosen.setAccessible(true);
        // get(null) works only because the field is static; on an instance field it would throw.
        assertNull(chosen.get(null));
    }
}
