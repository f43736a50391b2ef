/*
 * Sets up MainActivity and prints each entry's title and name from the two parallel string arrays.
 * It pumps the main looper until the last visible row has an icon, then draws the decor view to a
 * PNG. If a screen name is given, it registers AudioService's binder for the bind intent and taps
 * the entry at that name's index. It then either prints the implicit intent that was sent or
 * builds the started activity and screenshots it.
 */
package com.mivorio.dev137436.app238723;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on its host here (Robolectric): the start screen, its entries printed and a
 * screenshot in target/start.png; with -Dscreen=NAME it taps that entry and screenshots the screen
 * it opens in target/NAME.png. Not a test: surefire runs it only when asked (-Dtest=StartRunner).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartRunner {

    @Test
    public void start() throws Exception {
        // setup takes the activity through create, start, resume and visible, so the list has rows
        // before they are read.
        final MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = start.getListView();
        final String[] names = start.getResources().getStringArray(R.array.activity_000_names);
        final String[] titles = start.getResources().getStringArray(R.array.activity_000_titles);
        // The names and titles arrays are read in parallel, and an index in names is also the list
        // position tapped later.
        for (int i = 0; i < names.length; i++) {
            System.out.println("entry " + i + ": " + titles[i] + " (" + names[i] + ")");
        }
        // The icons come from the loader thread through the main looper.
        for (int wait = 0; wait < 300; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            // With no rows, getChildAt(-1) gives null, and the null check covers that case.
            final View row = list.getChildAt(list.getChildCount() - 1);
            if (row != null && ((ImageView) row.findViewById(R.id.icon)).getDrawable() != null) {
                break;
            }
            Thread.sleep(10);
        }
        screenshot(start, "target/start.png");

        final String screen = System.getProperty("screen");
        if (screen == null || screen.isEmpty()) {
            return;
        }
        // indexOf returns -1 for an unknown name, which the next check rejects.
        final int position = Arrays.asList(names).indexOf(screen);
        if (position < 0) {
            throw new IllegalArgumentException("no entry " + screen);
        }
        // The host's part: binding hands the screen the playback service, as a device would.
        shadowOf(start.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(AudioService.ACTION_START, null, start.getApplication(), AudioService.class),
                new ComponentName(start.getApplication(), AudioService.class),
                Robolectric.buildService(AudioService.class).create().get().onBind(null));
        // No row view is passed; the position also serves as the id.
        list.performItemClick(null, position, position);
        final Intent intent = shadowOf(start).getNextStartedActivity();
        if (intent == null) {
            System.out.println(screen + ": nothing opened (its screen is not in the build yet)");
        } else if (intent.getComponent() == null) {
            System.out.println(screen + ": sent " + intent.getAction() + " " + intent.getDataString());
        } else {
            // The opened activity is built with the same intent, so it receives the extras the tap
            // put there.
            final Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            final Activity opened = Robolectric.buildActivity(type, intent).setup().get();
            // Runs work that setup posted to the main looper before the screen is drawn.
            shadowOf(Looper.getMainLooper()).idle();
            screenshot(opened, "target/" + screen + ".png");
        }
    }

    private static void screenshot(final Activity activity, final String file) throws Exception {
        final View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, set by the 360dp by 640dp qualifiers.
        final Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
