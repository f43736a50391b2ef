package com.mivorio.dev137436.app238723;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class Station1977xTest {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][] {{"Radio19772"}, {"Radio19776"}, {"Radio19777"}});
    }

    private final String name;
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private ActivityController<? extends Activity> controller;
    private Activity screen;

    public Station1977xTest(String name) {
        this.name = name;
    }

    @Before
    @SuppressWarnings("unchecked")
    public void open() throws Exception {
        service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(null));
        String n = name.substring(5).toLowerCase();
        for (String uri : new String[] {"http://localhost:18089/stream/radio" + n + "_live", "http://localhost:18089/stream/radio" + n + "_music", "http://localhost:18089/audio/radio" + n + "_show.mp3"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName("com.mivorio.dev137436.app238723." + name);
        controller = Robolectric.buildActivity(cls).setup();
        screen = controller.get();
        idle();
    }

    private void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (started.getComponent() != null && started.getComponent().getClassName().equals(AudioService.class.getName())) {
                    service.onStartCommand(started, 0, 1);
                }
            }
        }
    }

    @Test
    public void tapPlaysTheRow() {
        ListView list = ((android.app.ListActivity) screen).getListView();
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        idle();
        assertEquals(PlaybackState.Playing, service.getState());
        TextView title = (TextView) screen.findViewById(R.id.track_title);
        System.out.println("TITLE " + title.getText());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.play).getVisibility());
    }
}
