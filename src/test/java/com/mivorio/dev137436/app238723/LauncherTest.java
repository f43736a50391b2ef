/*
 * Drives MainActivity under Robolectric and checks three things. It checks the titles and icons
 * the list builds for R.array.activity_000_names. It checks which screen classes a tap starts. It
 * checks how the two store entries fall back from a store link to a web link and then to a toast.
 * Each test starts from a fresh activity made in start().
 */
package com.mivorio.dev137436.app238723;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start screen: its entries, and what a tap on one opens. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private MainActivity activity;
    private ListView list;
    private String[] names;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so the list and its adapter
        // exist before any test reads them.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        list = activity.getListView();
        // These strings are class names, not labels; the tap test resolves them against the
        // package with Class.forName.
        names = activity.getResources().getStringArray(R.array.activity_000_names);
    }

    @Test
    public void listsEveryEntryWithItsTitleAndIcon() throws Exception {
        // Twenty-one Radio names built from ids fill slots 0 to 20, and the two Market entries
        // take slots 21 and 22.
        final String[] expected = new String[23];
        final String[] ids = {"19764", "19765", "19766", "19767", "19768", "19769", "19771", "19772",
                "19774", "19775", "19776", "19777", "19778", "19779", "19780", "19781", "19782", "19783",
                "19785", "55572", "55573"};
        for (int i = 0; i < ids.length; i++) {
            expected[i] = "Radio" + ids[i];
        }
        expected[21] = "Market63549";
        expected[22] = "Market63550";
        assertEquals(Arrays.asList(expected), Arrays.asList(names));

        final ListAdapter adapter = list.getAdapter();
        assertEquals(23, adapter.getCount());
        final ImageView[] icons = new ImageView[23];
        for (int i = 0; i < 23; i++) {
            final android.view.View row = adapter.getView(i, null, list);
            final String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
            // Row titles differ from the names: a station row shows "Station " plus its id, and
            // slots 21 and 22 show the store labels.
            assertEquals(i < 21 ? "Station " + ids[i] : i == 21 ? "Rate this app" : "More apps", title);
            icons[i] = (ImageView) row.findViewById(R.id.icon);
        }
        // The icons arrive from the loader thread through the main looper, each from its own slot.
        for (int wait = 0; wait < 500 && icons[22].getDrawable() == null; wait++) {
            // The loop waits on the last icon for at most 500 rounds of 10 ms, about five seconds.
            Thread.sleep(10);
            // Idling runs whatever the loader thread has posted to the main looper since the last
            // round; without it no drawable would ever be set.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the last icon was waited for, so this also checks that every earlier slot was
        // filled by then.
        for (int i = 0; i < 23; i++) {
            assertNotNull("icon of " + names[i], icons[i].getDrawable());
        }
    }

    @Test
    public void tapOnStationStartsItsScreenOnceBuiltAndNothingBefore() {
        // Only the 21 station slots are tapped here; the two store entries have their own tests.
        for (int i = 0; i < 21; i++) {
            assertTrue(shadowOf(list).performItemClick(i));
            final Intent started = shadowOf(activity).getNextStartedActivity();
            Class<?> screen = null;
            try {
                // A name with no class in the package leaves screen null, and the tap must then
                // start nothing.
                screen = Class.forName(activity.getPackageName() + "." + names[i]);
            } catch (ClassNotFoundException e) {
                // Not in the build yet: the tap does nothing.
            }
            if (screen == null) {
                assertNull(names[i], started);
            } else {
                assertEquals(screen.getName(), started.getComponent().getClassName());
            }
        }
        // A screen class that is built is started on top of the back stack.
        ActivityLauncher.launchByName(activity, "MainActivity", "Start");
        // MainActivity is certainly in the build, so launchByName must yield an intent here.
        final Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance forward and drops the screens above
        // it.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void tapOnStoreEntryViewsTheStoreLink() {
        // Slot 21 is the rate entry; with checkActivities off, Robolectric records the intent
        // whether or not anything resolves it.
        shadowOf(list).performItemClick(21);
        final Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("market://details?id=com.mivorio.dev137436.app238723", started.getDataString());
    }

    @Test
    public void storeLinkFallsBackToTheWebLinkThenToAToast() {
        // With checkActivities on, starting an intent that nothing resolves throws, and that is
        // what drives the fallbacks below.
        shadowOf(activity.getApplication()).checkActivities(true);
        final String web = "http://play.google.com/store/apps/developer?id=mivorio";
        final ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.View";
        // Only the web link gets a resolving activity, so the store link fails and the code must
        // try the web link next.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);

        shadowOf(list).performItemClick(22);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(ShadowToast.getLatestToast());

        // With the browser removed neither link resolves, so nothing starts and the
        // unable_to_open_market_link toast is shown instead.
        shadowOf(activity.getPackageManager()).removeResolveInfosForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), "browser");
        shadowOf(list).performItemClick(22);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
    }
}
