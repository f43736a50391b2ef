/*
 * Tests ActionBarHelper.handleOptionsItem with a home item on a bare Robolectric activity whose
 * manifest entry is edited to name a parent, either in parentActivityName or in the
 * android.support.PARENT_ACTIVITY meta-data. With a parent, the helper must start it with
 * FLAG_ACTIVITY_CLEAR_TOP, finish the screen and return true. With neither, it must return false
 * and start nothing.
 */
package com.mivorio.dev137436.app238723;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ActionBarHelper: home/up opens the parent screen the manifest names. */
@RunWith(RobolectricTestRunner.class)
public class ActionBarHelperTest {

    private static final String PARENT = "com.mivorio.dev137436.app238723.Launcher";

    /** A screen whose manifest entry is given the parent fields through Robolectric's package manager. */
    private static Activity screen(final String parentName, final String parentMetaData) throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final PackageManager pm = activity.getPackageManager();
        final ActivityInfo info = pm.getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
        info.parentActivityName = parentName;
        if (parentMetaData != null) {
            info.metaData = new Bundle();
            info.metaData.putString("android.support.PARENT_ACTIVITY", parentMetaData);
        }
        // Writes the edited entry back into the shadow package manager so that later lookups by
        // the helper see the parent fields.
        shadowOf(pm).addOrUpdateActivity(info);
        return activity;
    }

    private static boolean pressUp(final Activity activity) {
        // Only the id android.R.id.home matters here; the group, order values and the "Up" title
        // are filler.
        return ActionBarHelper.handleOptionsItem(activity, new ActionMenuItem(activity, 0, android.R.id.home, 0, 0, "Up"));
    }

    @Test
    public void upOpensTheParentScreen() throws Exception {
        final Activity activity = screen(PARENT, null);

        assertTrue(pressUp(activity));
        final Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PARENT, started.getComponent().getClassName());
        // The flag is checked by mask because other flags may be set as well.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upFindsTheParentInTheMetaData() throws Exception {
        // ".Launcher" starts with a dot, so it has to be resolved against the package to give the
        // full name in PARENT.
        final Activity activity = screen(null, ".Launcher");

        assertTrue(pressUp(activity));
        assertEquals(PARENT, shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upWithoutParentIsLeftToTheScreen() throws Exception {
        final Activity activity = screen(null, null);

        assertFalse(pressUp(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
