package com.mivorio.dev137436.app238723;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The station screens Radio19771, Radio19774 and Radio19775, each opened from the start screen
 * with the real AudioService bound to it and its playlist manager serving it. Station streams and
 * the expanded playlist come from a server on localhost:18089; Robolectric's MediaPlayer plays.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h320dp")
public class StationScreenTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                { "Radio19771", new String[] { "Live", "Music", "Show" }, 0, 2 },
                { "Radio19774", new String[] { "Live", "Music", "Show" }, 0, 2 },
                // Expanded from its playlist entry (served below) and its News stream.
                { "Radio19775", new String[] { "Radio One", "Song", "News" }, 0, 1 },
        });
    }

    private final String screen;
    private final String[] titles;
    private final int streamRow;
    private final int fileRow;

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private AudioService audio;
    private final List<Object> managers = new ArrayList<Object>();
    private ActivityController<? extends Activity> controller;
    private volatile String m3u = "#EXTM3U\n#EXTINF:-1,Radio One\nhttp://localhost:18089/stream/one\n"
            + "#EXTINF:215,Song\nhttp://localhost:18089/audio/song.mp3\n";
    private Activity activity;

    public StationScreenTest(String screen, String[] titles, int streamRow, int fileRow) {
        this.screen = screen;
        this.titles = titles;
        this.streamRow = streamRow;
        this.fileRow = fileRow;
    }

    @Before
    public void setUp() throws Exception {
        for (int tries = 0; server == null; tries++) {
            try {
                server = HttpServer.create(new InetSocketAddress("localhost", 18089), 0);
            } catch (BindException e) {
                // Another test run holds the port for a while.
                if (tries > 240)
                    throw e;
                Thread.sleep(500);
            }
        }
        // Radio19775's playlist entry moved on to an M3U list of a stream and a file.
        server.createContext("/playlist/radio19775.asx", exchange -> {
            exchange.getResponseHeaders().set("Location", "http://localhost:18089/playlist/radio19775.m3u");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/playlist/radio19775.m3u", exchange -> {
            byte[] body = m3u.getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "audio/x-mpegurl");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // A Shoutcast server's status page for the stream's track info.
        server.createContext("/7.html", exchange -> {
            byte[] body = "<body>12,1,50,100,10,128,Artist - Song</body>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        for (String uri : new String[] { "http://localhost:18089/stream/one", "http://localhost:18089/audio/song.mp3" })
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(600000, 0));
        for (String uri : app.getResources().getStringArray(
                app.getResources().getIdentifier(screen + "_track_files", "array", app.getPackageName())))
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(600000, 0));
        for (String file : new String[] { "http://localhost:18089/audio/song.mp3", "http://localhost:18089/audio/" + screen.toLowerCase() + "_show.mp3" }) {
            ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Artist");
            ShadowMediaMetadataRetriever.addMetadata(file, MediaMetadataRetriever.METADATA_KEY_ALBUM, "The Album");
        }

        audio = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                audio.onBind(null));
        open();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Taps the screen's entry on the start screen and opens what it starts. */
    private void open() throws Exception {
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] names = start.getResources().getStringArray(R.array.activity_000_names);
        int position = Arrays.asList(names).indexOf(screen);
        start.getListView().performItemClick(null, position, position);
        Intent intent = shadowOf(start).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(type, intent).setup();
        activity = controller.get();
        pump();
    }

    /** Runs the main looper and hands the services what the screen started, until all is done. */
    private void pump() throws Exception {
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedService();
            if (next == null)
                return;
            String name = next.getComponent().getClassName();
            if (name.equals(AudioService.class.getName())) {
                audio.onStartCommand(next, 0, 1);
            } else if (name.endsWith("_PlaylistManager")) {
                manager(name, next);
            }
        }
    }

    private void manager(String name, Intent intent) throws Exception {
        Class<? extends android.app.IntentService> type = Class.forName(name).asSubclass(android.app.IntentService.class);
        android.app.IntentService service = Robolectric.buildService(type).create().get();
        java.lang.reflect.Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
    }

    private ListView list() {
        return ((android.app.ListActivity) activity).getListView();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private Playlist playlist() throws Exception {
        java.lang.reflect.Field field = activity.getClass().getDeclaredField("playlist");
        field.setAccessible(true);
        return (Playlist) field.get(activity);
    }

    private void click(int id) throws Exception {
        assertTrue(activity.findViewById(id).performClick());
        pump();
    }

    private void menu(int id) throws Exception {
        shadowOf(activity).clickMenuItem(id);
        pump();
    }

    /** The options menu as the screen makes it. */
    private Menu optionsMenu() {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }

    private ContextMenuBuilder contextMenu(int row) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, list(), new AdapterView.AdapterContextMenuInfo(null, row, row));
        return menu;
    }

    private void choose(ContextMenuBuilder menu, int title) throws Exception {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(activity.getString(title))) {
                activity.onContextItemSelected(menu.getItem(i));
                pump();
                return;
            }
        }
        throw new AssertionError("no item " + activity.getString(title));
    }

    /**
     * Runs the looper until the track info dialog shows the given track (its lookup runs on a
     * background thread).
     */
    private Dialog trackInfo(int row) throws Exception {
        for (int wait = 0; wait < 1000; wait++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title_text) != null
                    && text(dialog, R.id.title_text).startsWith(titles[row]))
                return dialog;
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no track info dialog");
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private String sharedText() {
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void opensWithItsStationList() throws Exception {
        ListView list = list();
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], ((AudioItem) list.getAdapter().getItem(i)).getTitle());
        // Only a list that is expanded from a playlist entry offers to refresh it.
        MenuItem refresh = optionsMenu().findItem(R.id.refresh);
        if (!screen.equals("Radio19775")) {
            assertNull(refresh);
            return;
        }
        assertNotNull(refresh);
        m3u = "#EXTM3U\n#EXTINF:-1,Radio Two\nhttp://localhost:18089/stream/two\n";
        menu(R.id.refresh);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Radio Two", ((AudioItem) list.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void tapOnARowPlaysIt() throws Exception {
        list().performItemClick(null, fileRow, fileRow);
        pump();
        assertEquals(titles[fileRow], text(R.id.track_title));
        assertTrue(shown(R.id.pause));
        assertFalse(shown(R.id.play));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String time = text(R.id.time_current);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(time + " then " + text(R.id.time_current), time.compareTo(text(R.id.time_current)) < 0);
    }

    @Test
    public void controlsPlayPauseSkipAndStop() throws Exception {
        click(R.id.play);
        assertEquals(titles[0], text(R.id.track_title));
        click(R.id.pause);
        assertEquals(PlaybackState.Paused, audio.getState());
        assertTrue(shown(R.id.play));
        click(R.id.play);
        assertEquals(PlaybackState.Playing, audio.getState());
        assertTrue(shown(R.id.pause));

        click(R.id.next);
        assertEquals(titles[1], text(R.id.track_title));
        assertEquals(1, playlist().getCurrentIndex());
        click(R.id.prev);
        assertEquals(titles[0], text(R.id.track_title));

        click(R.id.stop);
        assertEquals(PlaybackState.Stopped, audio.getState());
        assertEquals("", text(R.id.track_title));
        assertTrue(shown(R.id.play));
    }

    @Test
    public void shuffleAndRepeatAreKeptInThePreferences() throws Exception {
        click(R.id.indicator_repeat_box);
        assertEquals(activity.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_repeat_box);
        assertEquals(activity.getString(R.string.repeating_all_songs), ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ALL_TRACKS, playlist().getRepeatMode());
        click(R.id.indicator_shuffle_box);
        assertEquals(activity.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_shuffle_box);
        assertEquals(activity.getString(R.string.audio_shuffle_is_off), ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SEQUENTIAL, playlist().getPlaylistMode());
        menu(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, playlist().getPlaylistMode());

        // A screen opened later takes both modes from the preferences.
        controller.pause().stop().destroy();
        open();
        assertEquals(PlaylistMode.SHUFFLE, playlist().getPlaylistMode());
        assertEquals(RepeatMode.ALL_TRACKS, playlist().getRepeatMode());
        click(R.id.indicator_repeat_box);
        assertEquals(activity.getString(R.string.repeat_is_off), ShadowToast.getTextOfLatestToast());
        menu(R.id.repeat_mode_single);
        assertEquals(RepeatMode.ONE_TRACK, playlist().getRepeatMode());
        assertEquals(RepeatMode.ONE_TRACK, audio.getPlaylist().getRepeatMode());
    }

    @Test
    public void contextMenuGivesTrackInfoOfAStream() throws Exception {
        ContextMenuBuilder menu = contextMenu(streamRow);
        // Ringtones and the download cache are not offered on these screens.
        assertEquals(2, menu.size());
        choose(menu, R.string.audio_context_menu_track_info);
        Dialog dialog = trackInfo(streamRow);
        assertEquals(titles[streamRow] + "\n\nArtist - Song", text(dialog, R.id.title_text));
        assertTrue(text(dialog, R.id.shoutcast_text).startsWith(activity.getString(R.string.metadata_status_online)));
        assertEquals(View.GONE, dialog.findViewById(R.id.artist_text).getVisibility());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pump();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void contextMenuGivesTrackInfoOfAFileAndShares() throws Exception {
        choose(contextMenu(fileRow), R.string.audio_context_menu_track_info);
        Dialog dialog = trackInfo(fileRow);
        assertEquals(titles[fileRow], text(dialog, R.id.title_text));
        assertEquals("The Artist", text(dialog, R.id.artist_text));
        assertEquals("The Album", text(dialog, R.id.album_text));
        assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());

        choose(contextMenu(fileRow), R.string.audio_context_menu_share);
        assertTrue(sharedText().startsWith(activity.getString(R.string.listening_to, titles[fileRow])));
    }

    @Test
    public void optionsAboutGoToCurrentStopAndHome() throws Exception {
        // Share is offered in the action bar only with the share provider, which these screens
        // leave off (they share from the context menu).
        assertNull(optionsMenu().findItem(R.id.share));
        menu(R.id.goto_current_track);
        assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());

        list().performItemClick(null, fileRow, fileRow);
        pump();

        ShadowToast.reset();
        list().setSelection(0);
        menu(R.id.goto_current_track);
        assertNull(ShadowToast.getLatestToast());
        assertEquals(fileRow, list().getSelectedItemPosition());

        menu(R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        menu(R.id.stop);
        assertEquals(PlaybackState.Stopped, audio.getState());

        menu(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dialogAndListPositionOutliveAConfigurationChange() throws Exception {
        choose(contextMenu(fileRow), R.string.audio_context_menu_track_info);
        trackInfo(fileRow);
        list().setSelection(2);
        pump();
        int top = list().getFirstVisiblePosition();
        assertTrue(top > 0);

        controller.recreate();
        activity = controller.get();
        pump();
        Dialog dialog = trackInfo(fileRow);
        assertEquals("The Artist", text(dialog, R.id.artist_text));
        assertEquals(top, list().getFirstVisiblePosition());
    }
}
