package com.mivorio.dev137436.app238723;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** LifecycleHelper: a screen's start, resume and pause reach the ad networks AdNetworkManager holds. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleHelperTest {

    private static Field networkField() throws Exception {
        final Field f = AdNetworkManager.class.getDeclaredField("bannerNetwork");
        f.setAccessible(true);
        return f;
    }

    @After
    public void dropNetwork() throws Exception {
        networkField().set(null, null);
    }

    @Test
    public void lifecycleCallsReachTheAdNetworks() throws Exception {
        // No path in the app creates a network while ads are off, so the test puts one in.
        final AdNetworkBanner network = new AdNetworkBanner();
        networkField().set(null, network);
        final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        LifecycleHelper.onStart(screen);
        assertSame(screen, network.activity);
        LifecycleHelper.onPause(screen);
        assertNull(network.activity);
        LifecycleHelper.onResume(screen);
        assertSame(screen, network.activity);
    }
}
