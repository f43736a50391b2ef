/*
 * Drives three station screens opened from the start screen, covering list contents, playback
 * controls, shuffle and repeat, menus, track info and survival across a configuration change.
 * `setUp` does the whole launch for every test. It starts the HTTP server and the station's M3U
 * playlist, registers media info for every URI the screen can play, and binds the real
 * AudioService. It then taps the station's entry and builds the screen, so tests begin with the
 * screen already open and loaded. The station name lowercased keys every URL, so each parameter
 * run gets its own paths. After each action, `pump` forwards service starts to the shared service
 * or to a playlist manager run through reflection, idling the main looper between them.
 */
package com.mivorio.dev137436.app238723;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The station screens Radio19785, Radio55572 and Radio55573, each opened from the start screen,
 * with a real AudioService behind them (Robolectric's MediaPlayer is the device) and the station
 * server on localhost:18089. Radio55573's list is a playlist its manager expands; the other two
 * come from their arrays.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class Radio19785To55573ScreenTest {
    /**
     * Base URL of the local server that every served URI starts with.
     */
    private static final String HOST = "http://localhost:18089";
    private static final String PREFS = "com.mivorio.dev137436.app238723.AudioActivity";

    /**
     * Each run gets only the screen's name; the constructor derives the lowercase station key from
     * it.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] { { "Radio19785" }, { "Radio55572" }, { "Radio55573" } });
    }

    private final String name;
    private final String station;
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Written in setUp and appended to by the refresh test while the server thread reads it, hence
     * volatile.
     */
    private volatile String m3u;
    private AudioService service;
    /**
     * All three screens are SherlockListActivity subclasses, which the `asSubclass` call in setUp
     * enforces.
     */
    private ActivityController<? extends SherlockListActivity> controller;
    private SherlockListActivity screen;

    public Radio19785To55573ScreenTest(final String name) {
        this.name = name;
        this.station = name.toLowerCase();
    }

    @Before
    public void setUp() throws Exception {
        // Retries every 500 ms, giving up after 241 sleeps, about two minutes.
        for (int tries = 0; server == null; tries++) {
            try {
                server = HttpServer.create(new InetSocketAddress("localhost", 18089), 0);
            } catch (BindException e) {
                // Another test may still hold the port for a moment.
                if (tries > 240)
                    throw e;
                Thread.sleep(500);
            }
        }
        // Catch-all root context: any path without a more specific context, such as the stream and
        // audio URLs, gets 404 with no body (length -1).
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        // The Shoutcast status page of the station's streams.
        server.createContext("/7.html", exchange -> reply(exchange, "text/html",
                "<html><body>12,1,50,100,10,128,Some Song</body></html>"));
        m3u = "#EXTM3U\n#EXTINF:-1,Live\n" + uri("stream", "live") + "\n#EXTINF:-1,Music\n" + uri("stream", "music")
                + "\n#EXTINF:215,Show\n" + HOST + "/audio/" + station + "_show.mp3\n";
        // The handler reads `m3u` on each request, so text appended later is served on the next
        // fetch.
        server.createContext("/playlist/" + station + ".m3u", exchange -> reply(exchange, "audio/x-mpegurl", m3u));
        server.start();
        // Each playable URI gets ten minutes of duration and no preparation delay; news and extra
        // cover the row the expanded list adds and the one the refresh test appends.
        for (String uri : new String[] { uri("stream", "live"), uri("stream", "music"), uri("stream", "news"),
                uri("stream", "extra"), HOST + "/audio/" + station + "_show.mp3" }) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(600000, 0));
        }

        service = Robolectric.buildService(AudioService.class).create().get();
        // Binds to AudioService now return this instance's binder, so the screen and the test
        // share one service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.onBind(null));

        // Opened as the user does: a tap on the station's entry of the start screen.
        final MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
        final String[] names = start.getResources().getStringArray(R.array.activity_000_names);
        // Taps the station by its position in the start screen's names array.
        shadowOf(start.getListView()).performItemClick(Arrays.asList(names).indexOf(name));
        final Intent opened = shadowOf(start).getNextStartedActivity();
        // The launched class must be the screen named by this parameter, e.g.
        // `com.mivorio.dev137436.app238723.Radio55573`, which is then loaded by that name.
        assertEquals(app.getPackageName() + "." + name, opened.getComponent().getClassName());
        controller = Robolectric.buildActivity(
                Class.forName(opened.getComponent().getClassName()).asSubclass(SherlockListActivity.class), opened)
                .setup();
        screen = controller.get();
        // Runs the loading the screen started on creation, so every test begins with a filled
        // list.
        pump();
    }

    @After
    public void tearDown() throws Exception {
        TestServers.stop(server);
    }

    private String uri(final String kind, final String what) {
        return HOST + "/" + kind + "/" + station + "_" + what;
    }

    private static void reply(final com.sun.net.httpserver.HttpExchange exchange, final String type, final String text)
            throws java.io.IOException {
        final byte[] bytes = text.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        // Closes the exchange after the body stream is closed, completing the reply.
        exchange.close();
    }

    /**
     * Runs the main looper and hands each service start the screen made to its service, as Android
     * would, until nothing is left to do.
     */
    private void pump() throws Exception {
        // Idle first, so work posted by the triggering action runs and can start services before
        // the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
            final Class<?> type = Class.forName(started.getComponent().getClassName());
            // Starts addressed to AudioService go to the shared instance instead of a new one.
            if (type == AudioService.class) {
                service.onStartCommand(started, 0, 1);
            } else if (type.getSimpleName().endsWith("_PlaylistManager")) {
                // A new manager is built with the started intent; `getDeclaredMethod` only looks
                // at that class, so each manager must declare its own `onHandleIntent`, which then
                // runs synchronously here.
                final Service manager = Robolectric.buildService(type.asSubclass(Service.class), started).create().get();
                final Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(manager, started);
            }
            // Delivers the broadcasts of the handled start; they may queue further starts for the
            // next round.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the condition holds (the track-info tasks run on threads). */
    private static void waitFor(final BooleanSupplier condition) throws InterruptedException {
        // Wall-clock limit of 20 seconds; sleeping lets the background thread work, and idling
        // runs what it posted.
        final long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("waited in vain");
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Playlist playlist() throws Exception {
        // The `playlist` field must be declared by the screen class itself, not inherited, and be
        // readable from this package without `setAccessible`.
        return (Playlist) screen.getClass().getDeclaredField("playlist").get(screen);
    }

    private List<String> rows() {
        final List<String> titles = new ArrayList<String>();
        final ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            titles.add(((AudioItem) list.getAdapter().getItem(i)).getTitle());
        return titles;
    }

    private String text(final int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private boolean shown(final int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void click(final int id) throws Exception {
        screen.findViewById(id).performClick();
        pump();
    }

    private void tapRow(final int row) throws Exception {
        shadowOf(screen.getListView()).performItemClick(row);
        pump();
    }

    private boolean option(final int id) throws Exception {
        // Builds an ActionMenuItem carrying the wanted id and passes it straight to
        // `onOptionsItemSelected`, without any options menu being built.
        final boolean handled = screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, id, 0, 0, "option"));
        pump();
        return handled;
    }

    /** Long-presses the row and returns the titles of the context menu it opens. */
    private List<String> contextMenu(final int row) {
        final ListView list = screen.getListView();
        // ListView children are only the rows on screen, so the child index is the row minus the
        // first visible position; the long click must report being handled.
        assertTrue(list.getChildAt(row - list.getFirstVisiblePosition()).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The context menu appears as an AlertDialog whose list adapter yields MenuItems.
        final AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        final List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
            titles.add(((android.view.MenuItem) menu.getListView().getAdapter().getItem(i)).getTitle().toString());
        return titles;
    }

    private void chooseFromContextMenu(final int row, final String title) throws Exception {
        // The item's index in the dialog list is the one clicked, so the list order must match the
        // menu.
        final int index = contextMenu(row).indexOf(title);
        assertTrue(title, index >= 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        pump();
    }

    /** The track-info dialog once it shows, with its title text. */
    private String trackInfoTitle() throws Exception {
        // Waits for a showing dialog that has `title_text`, which other dialogs such as the
        // progress dialog lack.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString();
    }

    @Test
    public void opensWithItsStationListAndRefreshesAnExpandedOne() throws Exception {
        final MenuBuilder menu = new MenuBuilder(screen);
        // Builds the options menu as the screen would, to check whether it offers refresh.
        screen.onCreateOptionsMenu(menu);
        // Radio19785 and Radio55572 take their lists from arrays.
        if (!name.equals("Radio55573")) {
            // Built from the screen's arrays; nothing to refresh.
            assertEquals(List.of("Live", "Music", "Show"), rows());
            assertNull(menu.findItem(R.id.refresh));
            return;
        }
        // Loaded (no saved copy yet), so expanded from the playlist entry, plus the news stream.
        assertEquals(List.of("Live", "Music", "Show", "News"), rows());
        // Row 0 carries the playlist's first URI, and the third row, Show, is typed as a file.
        assertEquals(uri("stream", "live"), playlist().getItemUri(0));
        assertEquals(TrackType.FILE, playlist().getItem(2).getSource());
        assertNotNull(menu.findItem(R.id.refresh));

        // A new stream is appended before refresh; in the refreshed list it appears after Show and
        // before the News row the screen adds.
        m3u += "#EXTINF:-1,Extra\n" + uri("stream", "extra") + "\n";
        assertTrue(option(R.id.refresh));
        assertEquals(List.of("Live", "Music", "Show", "Extra", "News"), rows());
        // Once loading finishes, the refresh item's action view is cleared again.
        assertNull("the spinner is gone", menu.findItem(R.id.refresh).getActionView());
    }

    @Test
    public void tapPlaysThatRowAndTheTimeMoves() throws Exception {
        // Row 1 is Music in every parameter run.
        tapRow(1);

        assertEquals(PlaybackState.Playing, service.getState());
        assertEquals(uri("stream", "music"), service.getCurrentItem().getUri());
        assertEquals("Music", text(R.id.track_title));
        assertTrue(shown(R.id.pause));
        assertFalse(shown(R.id.play));
        // 2100 ms of clock have passed, so the position reads 0:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("0:02", text(R.id.time_current));
    }

    @Test
    public void playPauseStopPreviousAndNext() throws Exception {
        tapRow(0);
        click(R.id.pause);
        assertEquals(PlaybackState.Paused, service.getState());
        assertTrue(shown(R.id.play));
        assertFalse(shown(R.id.pause));
        // While paused the time blinks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // While paused, after 600 ms the time view has blinked to invisible.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());

        click(R.id.play);
        assertEquals(PlaybackState.Playing, service.getState());
        assertTrue(shown(R.id.time_current));
        assertTrue(shown(R.id.pause));

        click(R.id.next);
        assertEquals("Music", text(R.id.track_title));
        click(R.id.prev);
        assertEquals("Live", text(R.id.track_title));
        // Next then prev returns the list to index 0.
        assertEquals(0, playlist().getCurrentIndex());

        click(R.id.stop);
        assertEquals(PlaybackState.Stopped, service.getState());
        assertEquals("", text(R.id.track_title));
        // Stopping resets the time to 0:00 as well as clearing the title.
        assertEquals("0:00", text(R.id.time_current));
        assertTrue(shown(R.id.play));
    }

    @Test
    public void nextAndPreviousMoveTheListWhenAnotherListPlays() throws Exception {
        final Playlist other = new Playlist();
        // The service now plays a different list, so the screen's own list is not the one playing.
        service.setPlaylist(other);
        // The current index may be -1 before any choice; clamping makes it 0, so next must give 1
        // and prev 0.
        final int current = Math.max(playlist().getCurrentIndex(), 0);
        playlist().setCurrentIndex(current);

        click(R.id.next);
        assertEquals(current + 1, playlist().getCurrentIndex());
        click(R.id.prev);
        assertEquals(current, playlist().getCurrentIndex());
        // Moving through a list that is not playing changes only the selection; nothing starts
        // playing.
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void shuffleAndRepeatFromTheBoxesAndTheMenuAreKept() throws Exception {
        final SharedPreferences prefs = app.getSharedPreferences(PREFS, 0);

        click(R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SHUFFLE, playlist().getPlaylistMode());
        // The toast text is compared to the English string literally.
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        click(R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SEQUENTIAL, playlist().getPlaylistMode());
        assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));

        // Each tap steps on from the current mode.
        final List<RepeatMode> modes = new ArrayList<RepeatMode>();
        // Records the mode after each of three taps: ONE_TRACK, ALL_TRACKS, OFF.
        for (int i = 0; i < 3; i++) {
            click(R.id.indicator_repeat_box);
            modes.add(playlist().getRepeatMode());
        }
        assertEquals(List.of(RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF), modes);
        // The last tap, back to OFF, must announce that repeat is off.
        assertEquals(screen.getString(R.string.repeat_is_off), ShadowToast.getTextOfLatestToast());
        assertEquals("OFF", prefs.getString("REPEAT_MODE", null));

        assertTrue(option(R.id.repeat_mode_all));
        assertEquals(RepeatMode.ALL_TRACKS, playlist().getRepeatMode());
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
        option(R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylist().getPlaylistMode());
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
    }

    @Test
    public void contextMenuOffersTrackInfoAndShareAndSharesTheRow() throws Exception {
        // These screens offer no ringtone and no cache entries.
        assertEquals(List.of("Track info", "Share"), contextMenu(0));
        // Dismissed so the next long press opens a new dialog, which `getLatestAlertDialog` will
        // then return.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Row 1 is Music; the share text is the title, a space and its URI.
        chooseFromContextMenu(1, "Share");
        final Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Music " + uri("stream", "music"), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void trackInfoForAStreamShowsItsServersStatus() throws Exception {
        chooseFromContextMenu(0, "Track info");

        final String newLine = System.getProperty("line.separator");
        // The stream's title, a blank line, then the song field of the status page.
        assertEquals("Live" + newLine + newLine + "Some Song", trackInfoTitle());
        final Dialog info = ShadowDialog.getLatestDialog();
        // With a one-character line separator, "Status: online" (14), the separator (1) and
        // "Listeners: 12 (10 unique)" (25) make exactly 40 characters; 12 and 10 are the first and
        // fifth fields of the status page.
        assertEquals("Status: online" + newLine + "Listeners: 12 (10 unique)",
                ((TextView) info.findViewById(R.id.shoutcast_text)).getText().toString().substring(0, 40));
        // A stream has no tag lines, so the artist view is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());
        // The progress dialog is gone.
        assertNull(shadowOf(screen).getDialogById(3));
    }

    @Test
    public void trackInfoForAFileShowsItsTags() throws Exception {
        final String show = HOST + "/audio/" + station + "_show.mp3";
        // Tags are registered under the show's URI, so only that file reports an artist and a
        // year.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(show), MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Host");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(show), MediaMetadataRetriever.METADATA_KEY_YEAR, "2001");

        // Row 2 is the Show file.
        chooseFromContextMenu(2, "Track info");

        assertEquals("Show", trackInfoTitle());
        final Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("The Host", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
        assertEquals("2001", ((TextView) info.findViewById(R.id.year_text)).getText().toString());
        // No album tag was registered, so the album line is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.album_text).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.shoutcast_text).getVisibility());
    }

    @Test
    public void optionsShareAboutStopAndHome() throws Exception {
        tapRow(0);
        assertTrue(option(R.id.share));
        assertEquals("Listening to Live " + uri("stream", "live"),
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(option(R.id.about));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Dismissed so the about dialog does not stay open while the later options run.
        ShadowDialog.getLatestDialog().dismiss();

        assertTrue(option(R.id.stop));
        assertEquals(PlaybackState.Stopped, service.getState());

        // Home must start MainActivity.
        assertTrue(option(android.R.id.home));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w320dp-h220dp")
    public void goToCurrentTrackScrollsToItOrSaysThereIsNone() throws Exception {
        // On the small 320×220 dp screen the list scrolls; before any track has played, going to
        // the current track only shows a toast.
        option(R.id.goto_current_track);
        assertEquals("No current track", ShadowToast.getTextOfLatestToast());

        tapRow(2);
        // Scrolls back to the top, so any later movement comes from the go-to option.
        screen.getListView().setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, screen.getListView().getFirstVisiblePosition());
        ShadowToast.reset();
        option(R.id.goto_current_track);
        shadowOf(Looper.getMainLooper()).idle();
        // The option scrolls the list so the current row 2 is the first visible row, and no toast
        // is shown.
        assertEquals(2, screen.getListView().getFirstVisiblePosition());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    @Config(qualifiers = "w320dp-h220dp")
    public void trackInfoDialogAndListPositionSurviveAConfigurationChange() throws Exception {
        chooseFromContextMenu(0, "Track info");
        final String title = trackInfoTitle();
        assertTrue(title.startsWith("Live"));
        // Scrolls down so the position after the change proves it was restored rather than reset
        // to 0.
        screen.getListView().setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        final int position = screen.getListView().getFirstVisiblePosition();
        assertTrue(position > 0);

        // Recreate destroys the activity and builds it again from its saved state; `pump` reruns
        // its startup work.
        controller.recreate();
        screen = controller.get();
        pump();

        // Android brings back the managed dialog that showed by creating and preparing it again;
        // Robolectric keeps showDialog's dialogs to itself, so showDialog does that here.
        screen.showDialog(2);
        // The dialog `showDialog` rebuilt for id 2 must carry the same title text as before the
        // change.
        final Dialog dialog = shadowOf(screen).getDialogById(2);
        assertEquals(title, ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals(position, screen.getListView().getFirstVisiblePosition());
    }
}
