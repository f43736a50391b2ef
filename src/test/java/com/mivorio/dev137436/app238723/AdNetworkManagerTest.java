package com.mivorio.dev137436.app238723;

import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * AdNetworkManager's fallback search. (A screen's lifecycle reaching the networks is tested through
 * LifecycleHelper in LifecycleHelperTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class AdNetworkManagerTest {

    @Test
    public void fallbackSearchEndsWithNoNetwork() throws Exception {
        final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final AdNetworkManager manager = new AdNetworkManager();
        manager.resetFallbackIndex();
        // Past the last fallback position as well: every search ends without choosing a network.
        for (int i = 0; i < 12; i++) {
            manager.getNextFallbackNetwork(screen, new FrameLayout(screen));
        }
        final Field chosen = AdNetworkManager.class.getDeclaredField("leadBoltNetwork");
        chosen.setAccessible(true);
        assertNull(chosen.get(null));
    }
}
