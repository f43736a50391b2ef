package com.mivorio.dev137436.app238723;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** AdNetworkManager: lifecycle forwarding to the networks it holds, and the fallback search. */
@RunWith(RobolectricTestRunner.class)
public class AdNetworkManagerTest {

    private static Field leadBoltField() throws Exception {
        final Field f = AdNetworkManager.class.getDeclaredField("leadBoltNetwork");
        f.setAccessible(true);
        return f;
    }

    @After
    public void dropNetwork() throws Exception {
        leadBoltField().set(null, null);
    }

    @Test
    public void screenResumeAndPauseReachTheNetworks() throws Exception {
        // With debugMode off no path creates a network, so the test puts one in the manager.
        final LeadBoltNetwork network = new LeadBoltNetwork();
        leadBoltField().set(null, network);
        final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        AdNetworkManager.notifyResume(screen);
        assertSame(screen, network.activity);
        AdNetworkManager.notifyPause(screen);
        assertNull(network.activity);
    }

    @Test
    public void fallbackSearchEndsWithNoNetwork() throws Exception {
        final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final AdNetworkManager manager = new AdNetworkManager();
        manager.resetFallbackIndex();
        // Past the last fallback position as well: every search ends without choosing a network.
        for (int i = 0; i < 12; i++) {
            manager.getNextFallbackNetwork(screen, new FrameLayout(screen));
        }
        assertNull(leadBoltField().get(null));
    }
}
