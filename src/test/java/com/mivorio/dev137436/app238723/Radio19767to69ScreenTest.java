/*
 * Drives the three station screens through the start screen's list and checks what a user sees:
 * list contents, playback controls, shuffle and repeat, context and options menus, the track info
 * dialog and state after a rotation. `setUp` starts the local HTTP server and a real AudioService,
 * and registers that service as the binder any bind to AudioService receives. Each test then calls
 * `open`, which taps the station's entry and builds the screen from the resulting intent. After
 * every user action, `pump` hands the service starts the screen made to the shared service or to a
 * fresh playlist manager, then idles the main looper. `tearDown` stops the server and clears the
 * three playlist managers' playlists so the next parameter run starts empty.
 */
package com.mivorio.dev137436.app238723;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Method;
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
 * The station screens Radio19767, Radio19768 and Radio19769, each opened from the start screen
 * and driven as a user would. Their AudioService and playlist manager run for real; Robolectric's
 * MediaPlayer and MediaMetadataRetriever are the device, and the test serves Radio19768's PLS
 * playlist and the stations' Shoutcast status page on localhost:18089.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Radio19767to69ScreenTest {

    /**
     * Each row pairs the entry name in the start screen's `activity_000_names` array with the
     * activity class that tapping it must open; `{0}` labels each run with that name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                { "Radio19767", Radio19767.class },
                { "Radio19768", Radio19768.class },
                { "Radio19769", Radio19769.class } });
    }

    /**
     * Served as Radio19768's playlist; its titles One and Two are what the expanded list must
     * begin with, and the refresh test serves a copy with Title1 changed.
     */
    private static final String PLS = "[playlist]\nFile1=http://localhost:18089/stream/one\nTitle1=One\nLength1=-1\n"
            + "File2=http://localhost:18089/audio/two.mp3\nTitle2=Two\nLength2=215\nNumberOfEntries=2\nVersion=2\n";
    /**
     * Shared preferences file in which the screens store PLAYLIST_MODE and REPEAT_MODE; `pref`
     * reads from it.
     */
    private static final String PREFS = "com.mivorio.dev137436.app238723.AudioActivity";

    private final String name;
    private final Class<? extends Activity> screenClass;
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads it on each request while the test thread
     * may replace it before a refresh.
     */
    private volatile String pls = PLS;
    /**
     * The one AudioService instance: screen binds and `pump` both reach it, so the test asserts on
     * the state the screen changed.
     */
    private AudioService service;
    private ActivityController<? extends Activity> controller;
    private Activity screen;

    public Radio19767to69ScreenTest(String name, Class<? extends Activity> screenClass) {
        this.name = name;
        this.screenClass = screenClass;
    }

    @Before
    public void setUp() throws Exception {
        // Retries the bind every 500 ms; the exception is rethrown on the 242nd failure, after 241
        // sleeps, about two minutes.
        for (int tries = 0; server == null; tries++) {
            try {
                server = HttpServer.create(new InetSocketAddress("localhost", 18089), 0);
            } catch (BindException e) {
                // Another test run (here or in another checkout) holds the port for a while.
                if (tries > 240)
                    throw e;
                Thread.sleep(500);
            }
        }
        // The lambda reads the field `pls` at request time, so assigning a new text changes the
        // next reply without re-registering the context.
        server.createContext("/playlist/radio19768.pls", exchange -> reply(exchange, "audio/x-scpls", pls));
        // Status page for the streams; the track info dialog of a stream must show its last field,
        // "Band - Song", under the title.
        server.createContext("/7.html", exchange -> reply(exchange, "text/html",
                "<html><body>12,1,50,100,10,128,Band - Song</body></html>"));
        server.start();
        // Every data source reports a duration of 600000 ms (ten minutes) and no preparation
        // delay, so playback starts at once and the position can advance.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        service = Robolectric.buildService(AudioService.class).create().get();
        // Any bindService for AudioService now gets this service's binder, so the screen controls
        // the same instance the assertions read.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.onBind(null));
    }

    @After
    public void tearDown() throws Exception {
        // The server may still be null if setUp threw after exhausting its bind retries.
        if (server != null)
            TestServers.stop(server);
        // The managers keep their playlists through static setters; resetting them keeps one
        // parameter's loaded list from leaking into the next run.
        Radio19767_PlaylistManager.setPlaylist(null);
        Radio19768_PlaylistManager.setCurrentPlaylist(null);
        Radio19769_PlaylistManager.setCurrentPlaylist(null);
    }

    /**
     * Sends a 200 with the given content type; closing the body stream through try-with-resources
     * ends the exchange.
     */
    private static void reply(com.sun.net.httpserver.HttpExchange exchange, String type, String text)
            throws java.io.IOException {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        // The length must be the UTF-8 byte count, not the character count, or the client would
        // read a truncated or hanging body.
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // Runs what the screen asked of its services (the audio service and the playlist manager)
    // and lets the main looper deliver their broadcasts, until nothing is left.
    private void pump() {
        // At most 50 rounds, so a screen that keeps starting services cannot loop the test
        // forever.
        for (int i = 0; i < 50; i++) {
            // Idle first: broadcasts and posted work from the previous step run and may start
            // further services before the next one is taken.
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedService();
            if (next == null)
                break;
            String target = next.getComponent().getClassName();
            if (target.equals(AudioService.class.getName())) {
                // Delivered to the shared instance rather than a newly built service, so playback
                // state stays where the test looks for it.
                service.onStartCommand(next, 0, 1);
            } else if (target.endsWith("_PlaylistManager")) {
                try {
                    // A fresh manager per intent; `onHandleIntent` is protected, so it is called
                    // through reflection on IntentService and runs synchronously on the test
                    // thread instead of a worker thread.
                    IntentService manager = (IntentService) Robolectric.buildService(Class.forName(target)
                            .asSubclass(IntentService.class)).create().get();
                    Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(manager, next);
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // Delivers the broadcasts posted by the last handled intent.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open() {
        MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Row index of the station in the start screen's list, found by its position in the names
        // array.
        int entry = Arrays.asList(app.getResources().getStringArray(R.array.activity_000_names)).indexOf(name);
        shadowOf(start.getListView()).performItemClick(entry);
        Intent intent = shadowOf(start).getNextStartedActivity();
        // Confirms the tap really launched the screen class this run covers.
        assertEquals(screenClass.getName(), intent.getComponent().getClassName());
        // The screen is built from the intent the start screen produced, so it sees exactly the
        // extras a real launch would carry.
        controller = Robolectric.buildActivity(screenClass, intent).setup();
        screen = controller.get();
        // Runs the loading the screen started while being created, such as Radio19768's playlist
        // fetch.
        pump();
    }

    private ListAdapter list() {
        // Re-reads the adapter on every call, so a list replaced by expansion or refresh is seen.
        return ((ListView) screen.findViewById(android.R.id.list)).getAdapter();
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list().getCount(); i++)
            titles.add(((AudioItem) list().getItem(i)).getTitle());
        return titles;
    }

    // The first row whose track is (or is not) a live stream.
    private int row(boolean liveStream) {
        // Returns the first match in list order, so with the served PLS a stream row comes before
        // the mp3 row.
        for (int i = 0; i < list().getCount(); i++) {
            if (((AudioItem) list().getItem(i)).getSource().isLiveStream() == liveStream)
                return i;
        }
        throw new AssertionError("no such row");
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void tap(int row) {
        ListView listView = (ListView) screen.findViewById(android.R.id.list);
        // Clicks the row through its shadow, and `pump` then carries the resulting play request to
        // the service.
        shadowOf(listView).performItemClick(row);
        pump();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        pump();
    }

    private boolean menu(int id) {
        // True only if the screen handled the item id.
        boolean handled = shadowOf(screen).clickMenuItem(id);
        pump();
        return handled;
    }

    // Long-presses a row: the screen builds its context menu.
    private ContextMenuBuilder contextMenu(int row) {
        // Builds the menu directly: the info object carries the row as both position and id, with
        // no target view.
        ContextMenuBuilder menu = new ContextMenuBuilder(screen);
        screen.onCreateContextMenu(menu, screen.findViewById(android.R.id.list),
                new AdapterView.AdapterContextMenuInfo(null, row, row));
        return menu;
    }

    // Long-presses a row and chooses the context menu item with that title.
    private void contextMenu(int row, int title) {
        ContextMenuBuilder menu = contextMenu(row);
        MenuItem chosen = null;
        // If two items share a title, the later one is chosen.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(screen.getString(title)))
                chosen = menu.getItem(i);
        }
        assertNotNull("menu item " + screen.getString(title), chosen);
        screen.onContextItemSelected(chosen);
        pump();
    }

    // Waits for the track info dialog (2) that a background task opens.
    private Dialog trackInfoDialog() throws InterruptedException {
        // Up to 2000 rounds of 10 ms, about 20 seconds: sleeping lets the background task's thread
        // progress, and idling runs what it posted. Requiring `title_text` skips other dialogs
        // that may be showing meanwhile.
        for (int wait = 0; wait < 2000; wait++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title_text) != null)
                return dialog;
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no track info dialog");
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private String pref(String key) {
        // Mode 0 is MODE_PRIVATE; returns null while the key has never been written.
        return app.getSharedPreferences(PREFS, 0).getString(key, null);
    }

    @Test
    public void opensWithItsStationListAndRefreshesAnExpandedOne() {
        open();
        // Only Radio19768's list is expanded from a playlist, and only it offers refresh.
        boolean expandable = screen instanceof Radio19768;
        // The expected titles come from the screen's own array resource named
        // `<name>_track_titles`, looked up by name at run time.
        List<String> expected = new ArrayList<String>(Arrays.asList(
                app.getResources().getStringArray(screen.getResources().getIdentifier(name + "_track_titles", "array",
                        app.getPackageName()))));
        if (expandable) {
            // Its playlist entry is replaced by the playlist's own stations.
            expected.remove(0);
            // The playlist entry at index 0 gives way to the playlist's stations; for Radio19768
            // the result is One, Two, News, as the refresh check below confirms.
            expected.addAll(0, List.of("One", "Two"));
        }
        assertEquals(expected, titles());
        MenuBuilder options = new MenuBuilder(screen);
        // Builds the options menu through the panel call, as the framework would, to see whether
        // it contains a refresh item.
        screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, options);
        assertEquals(expandable, options.findItem(R.id.refresh) != null);

        if (expandable) {
            // Serves a changed playlist; only a real re-fetch on refresh can make the first title
            // Uno.
            pls = PLS.replace("Title1=One", "Title1=Uno");
            assertTrue(menu(R.id.refresh));
            assertEquals(List.of("Uno", "Two", "News"), titles());
        }
    }

    @Test
    public void tapPlaysThatRow() {
        open();
        // Picks a stream row, so the check covers playing a live stream.
        int row = row(true);
        tap(row);

        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals(list().getItem(row), service.getCurrentItem());
        assertEquals(((AudioItem) list().getItem(row)).getTitle(), text(R.id.track_title));
        assertTrue(shown(R.id.pause));
        assertTrue(!shown(R.id.play));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("0:02", text(R.id.time_current));
    }

    @Test
    public void playPauseStopPreviousNext() {
        open();
        // Row 0 is played and next must reach row 1, so each screen's list needs at least two
        // rows.
        tap(0);

        click(R.id.pause);
        assertEquals(PlaybackState.Paused, service.getState());
        assertTrue(shown(R.id.play) && !shown(R.id.pause));
        click(R.id.play);
        assertEquals(PlaybackState.Playing, service.getState());
        assertTrue(shown(R.id.pause) && !shown(R.id.play));

        click(R.id.next);
        assertEquals(list().getItem(1), service.getCurrentItem());
        assertEquals(((AudioItem) list().getItem(1)).getTitle(), text(R.id.track_title));
        click(R.id.prev);
        assertEquals(list().getItem(0), service.getCurrentItem());

        click(R.id.stop);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertTrue(shown(R.id.play) && !shown(R.id.pause));
        // Stopping clears the title shown for the current track.
        assertEquals("", text(R.id.track_title));
    }

    @Test
    public void shuffleAndRepeatBoxesAndMenuItemsAreKept() throws Exception {
        open();
        tap(0);
        // Captured once: the later asserts require the screen to change modes on this same
        // Playlist object rather than replace it.
        Playlist playlist = service.getPlaylist();

        click(R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SHUFFLE, playlist.getPlaylistMode());
        assertEquals("SHUFFLE", pref("PLAYLIST_MODE"));
        assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SEQUENTIAL, playlist.getPlaylistMode());
        assertEquals("SEQUENTIAL", pref("PLAYLIST_MODE"));

        // Each tap on the repeat box steps on from the current mode.
        for (RepeatMode mode : new RepeatMode[] { RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF }) {
            // Three taps step through ONE_TRACK, ALL_TRACKS and OFF, ending on OFF, and each step
            // must also be written to preferences.
            click(R.id.indicator_repeat_box);
            assertEquals(mode, playlist.getRepeatMode());
            assertEquals(mode.name(), pref("REPEAT_MODE"));
        }

        // The menu items set a mode outright instead of toggling, so choosing them in any order
        // leaves the named modes.
        menu(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, playlist.getPlaylistMode());
        menu(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, playlist.getRepeatMode());
        assertEquals("ALL_TRACKS", pref("REPEAT_MODE"));
        menu(R.id.repeat_mode_single);
        assertEquals(RepeatMode.ONE_TRACK, playlist.getRepeatMode());
        menu(R.id.shuffle_mode_off);
        menu(R.id.repeat_mode_off);
        assertEquals(PlaylistMode.SEQUENTIAL, playlist.getPlaylistMode());
        assertEquals(RepeatMode.OFF, playlist.getRepeatMode());
        assertEquals("SEQUENTIAL", pref("PLAYLIST_MODE"));
        assertEquals("OFF", pref("REPEAT_MODE"));
    }

    @Test
    public void contextMenuShowsTrackInfoOfAStreamAndOfAFileAndShares() throws Exception {
        open();
        int stream = row(true);
        // These screens offer track info and share; ringtones and cache actions are switched off.
        ContextMenuBuilder menu = contextMenu(stream);
        // Exactly two items; each title is checked by position.
        assertEquals(2, menu.size());
        assertEquals(screen.getString(R.string.audio_context_menu_track_info), menu.getItem(0).getTitle().toString());
        assertEquals(screen.getString(R.string.audio_context_menu_share), menu.getItem(1).getTitle().toString());
        // Chooses track info, which starts a background task that reads the status page.
        contextMenu(stream, R.string.audio_context_menu_track_info);
        Dialog dialog = trackInfoDialog();
        AudioItem item = (AudioItem) list().getItem(stream);
        // The stream's title, a blank line, then the song field from the status page.
        assertEquals(item.getTitle() + System.lineSeparator() + System.lineSeparator() + "Band - Song",
                text(dialog, R.id.title_text));
        assertTrue(text(dialog, R.id.shoutcast_text).startsWith(screen.getString(R.string.metadata_status_online)));
        // The description line is shown only when the item has a description.
        assertEquals(item.getDescription() == null ? View.GONE : View.VISIBLE,
                dialog.findViewById(R.id.description_text).getVisibility());
        dialog.cancel();
        // Robolectric prepares a managed dialog only when it creates it: the next info gets a new one.
        screen.removeDialog(2);

        int file = row(false);
        item = (AudioItem) list().getItem(file);
        // Tags are registered under this item's URI only, and no album is set, so the dialog must
        // hide the album line.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(item.getUri()),
                MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(item.getUri()),
                MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        contextMenu(file, R.string.audio_context_menu_track_info);
        dialog = trackInfoDialog();
        assertEquals(item.getTitle(), text(dialog, R.id.title_text));
        assertEquals("Band", text(dialog, R.id.artist_text));
        assertEquals("1999", text(dialog, R.id.year_text));
        assertEquals(View.GONE, dialog.findViewById(R.id.album_text).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.shoutcast_text).getVisibility());
        dialog.cancel();

        contextMenu(file, R.string.audio_context_menu_share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // For the context menu share, title and URI together form the `listening_to` argument.
        assertEquals(screen.getString(R.string.listening_to, item.getTitle() + " " + item.getUri()),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void optionsShareAboutGoToCurrentTrackStopAndHome() {
        open();
        // Before anything has played there is no current track, so the item only shows a toast.
        assertTrue(menu(R.id.goto_current_track));
        assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());

        // The last row is chosen so that going to the current track has a row away from the top to
        // reach.
        int row = list().getCount() - 1;
        tap(row);
        // Reset so that a missing toast proves the second call produced none.
        ShadowToast.reset();
        assertTrue(menu(R.id.goto_current_track));
        assertNull(ShadowToast.getLatestToast());

        assertTrue(menu(R.id.share));
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // For the options share, only the title fills `listening_to`; the URI is appended after a
        // space.
        assertEquals(screen.getString(R.string.listening_to, ((AudioItem) list().getItem(row)).getTitle()) + " "
                + ((AudioItem) list().getItem(row)).getUri(), share.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(menu(R.id.about));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        assertTrue(menu(R.id.stop));
        assertEquals(PlaybackState.Stopped, service.getState());

        // Home must start MainActivity and finish this screen.
        assertTrue(menu(android.R.id.home));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    @Config(qualifiers = "w320dp-h300dp")
    public void trackInfoDialogAndListPositionOutliveARotation() throws Exception {
        // The small 320×300 dp screen makes the list longer than the window, so it can scroll.
        open();
        int file = row(false);
        AudioItem item = (AudioItem) list().getItem(file);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(item.getUri()),
                MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        contextMenu(file, R.string.audio_context_menu_track_info);
        trackInfoDialog();
        ListView listView = (ListView) screen.findViewById(android.R.id.list);
        // Scrolls to the last row; a first visible position above 0 proves the list actually
        // moved.
        listView.setSelection(list().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        int first = listView.getFirstVisiblePosition();
        assertTrue(first > 0);

        // Recreate tears the activity down and builds it again with its saved state; `pump` then
        // reruns the loading it starts.
        controller.recreate();
        screen = controller.get();
        pump();
        // The dialog restored after the rotation must still show the file's title and the album
        // tag.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(item.getTitle(), text(dialog, R.id.title_text));
        assertEquals("Album", text(dialog, R.id.album_text));
        assertEquals(first, ((ListView) screen.findViewById(android.R.id.list)).getFirstVisiblePosition());
    }
}
