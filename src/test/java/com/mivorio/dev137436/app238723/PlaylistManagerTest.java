/*
 * Runs Radio19764_PlaylistManager's onHandleIntent directly and checks three results: the
 * broadcasts it sends, the status readStatus reports, and the playlist held in the static
 * current-playlist slot. A small HttpServer on localhost:18089 answers the playlist request. setUp
 * binds that server and seeds the slot as the screen would. The helpers expand, load and intent
 * build the action intents, with extras keyed under EXTRA. Each test sets the server's body and
 * contentType. Two latches let one test stall a request mid-flight so that it can cancel it.
 */
package com.mivorio.dev137436.app238723;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A playlist manager service (Radio19764's) loading, expanding and saving the station list of
 * its screen's arrays, whose playlist entry is served on localhost:18089 by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {

    /**
     * Every broadcast action starts with this prefix; broadcasts() cuts it off so tests compare
     * short names such as broadcast.PLAYLIST_LOADED.
     */
    private static final String PREFIX = "com.mivorio.dev137436.app238723.Radio19764.PlaylistManager.";
    /**
     * Extra keys use a shorter prefix than the actions, without the screen name.
     */
    private static final String EXTRA = "com.mivorio.dev137436.app238723.PlaylistManager.extra.";
    /**
     * Name of the saved playlist file in app-private storage, shared by the save, load and
     * cut-short-file cases.
     */
    private static final String FILE = "Radio19764_playlist.json";

    private HttpServer server;
    /**
     * Read by the server thread on each request; null makes the handler answer 404.
     */
    private volatile String body;
    private volatile String contentType;
    /**
     * Counted down when a request arrives, so a test knows the manager has reached the network.
     */
    private volatile CountDownLatch requested;
    /**
     * While set and not yet released, it makes the handler wait up to ten seconds before
     * answering, which holds the manager mid-download.
     */
    private volatile CountDownLatch hold;
    private Application app;
    private Radio19764_PlaylistManager service;

    @Before
    public void setUp() throws Exception {
        // Retries the bind every half second; after more than 60 failures, about thirty seconds,
        // the BindException is rethrown and the test fails.
        for (int tries = 0; server == null; tries++) {
            try {
                server = HttpServer.create(new InetSocketAddress("localhost", 18089), 0);
            } catch (BindException e) {
                // Another test run holds the port for a while.
                if (tries > 60)
                    throw e;
                Thread.sleep(500);
            }
        }
        // Relative entries in a served playlist resolve against this URL, so song.mp3 becomes
        // /playlist/song.mp3 on the same host.
        server.createContext("/playlist/radio19764.m3u", exchange -> {
            if (requested != null)
                requested.countDown();
            try {
                if (hold != null)
                    hold.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the server thread's owner still sees it.
                Thread.currentThread().interrupt();
            }
            String text = body;
            if (text == null) {
                // A length of -1 sends headers with no body.
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] bytes = text.getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", contentType);
                // The content length is the UTF-8 byte count, not the character count.
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
            exchange.close();
        });
        server.start();
        app = RuntimeEnvironment.getApplication();
        // Built through Robolectric so the service has a context; tests then call onHandleIntent
        // themselves, on the test thread or a worker.
        service = Robolectric.buildService(Radio19764_PlaylistManager.class).create().get();
        // What the screen hands the manager before asking it to expand.
        Radio19764_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app)
                .setPath("Radio19764/radio_playlist_238723_137436_19764")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setOwner("com.mivorio.dev137436.app238723.Radio19764")
                .build());
    }

    @After
    public void tearDown() {
        // stop(0) does not wait for open exchanges; clearing the static slot keeps one test's
        // playlist from reaching the next.
        server.stop(0);
        Radio19764_PlaylistManager.setCurrentPlaylist(null);
    }

    private Intent intent(String action) {
        // For example, LOAD gives the action PREFIX followed by action.LOAD.
        return new Intent(PREFIX + "action." + action);
    }

    private Intent expand() {
        // Points the manager at the Radio19764 track arrays; SAVE_AFTER_EXPANDING makes a
        // successful expansion also write FILE, hence the PLAYLIST_SAVED broadcast that follows.
        return intent("EXPAND")
                .putExtra(EXTRA + "FILES_RES_ID", R.array.Radio19764_track_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.Radio19764_track_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Radio19764_track_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Radio19764_track_types)
                .putExtra(EXTRA + "FILENAME", FILE)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    private Intent load(long maxAgeMillis) {
        // MAX_AGE_MILLISECS bounds how old the saved file may be; the tests pass 0 for no limit.
        return intent("LOAD").putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAgeMillis);
    }

    // The actions of the broadcasts sent so far, with the STATUS extra where there is one.
    private List<String> broadcasts() {
        // For example, a PLAYLIST_NOT_LOADED broadcast whose STATUS is NOT_FOUND becomes
        // "broadcast.PLAYLIST_NOT_LOADED NOT_FOUND".
        List<String> sent = new ArrayList<String>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            String status = i.getStringExtra(EXTRA + "STATUS");
            sent.add(i.getAction().substring(PREFIX.length()) + (status != null ? " " + status : ""));
        }
        return sent;
    }

    /**
     * Reduces each track to its uri, title and source joined by spaces, so whole playlists compare
     * as lists of strings.
     */
    private static List<String> uris(Playlist p) {
        List<String> uris = new ArrayList<String>();
        for (AudioItem item : p.getTracks())
            uris.add(item.getUri() + " " + item.getTitle() + " " + item.getSource());
        return uris;
    }

    @Test
    public void expandsEachFormatSavesAndLoadsItBack() {
        // The same two entries in M3U, PLS, ASX and XSPF, each paired with the content type the
        // server sends. Each has a live stream, given length -1 or no length, and a relative
        // song.mp3.
        String[][] formats = {
                { "audio/x-mpegurl", "#EXTM3U\n#EXTINF:-1,Radio One\nhttp://localhost:18089/stream/one\n"
                        + "#EXTINF:215,Song\nsong.mp3\n" },
                { "audio/x-scpls", "[playlist]\nFile1=http://localhost:18089/stream/one\nTitle1=Radio One\nLength1=-1\n"
                        + "File2=song.mp3\nTitle2=Song\nLength2=215\nNumberOfEntries=2\nVersion=2\n" },
                { "video/x-ms-asf", "<ASX version=\"3.0\"><Entry><Title>Radio One</Title>"
                        + "<Ref href=\"http://localhost:18089/stream/one\"/></Entry>"
                        + "<Entry><Title>Song</Title><Ref href=\"song.mp3\"/></Entry></ASX>" },
                { "application/xspf+xml", "<?xml version=\"1.0\"?><playlist version=\"1\" xmlns=\"http://xspf.org/ns/0/\">"
                        + "<trackList><track><location>http://localhost:18089/stream/one</location><title>Radio One</title></track>"
                        + "<track><location>song.mp3</location><title>Song</title><duration>215000</duration></track>"
                        + "</trackList></playlist>" },
        };
        for (String[] format : formats) {
            contentType = format[0];
            body = format[1];
            // Cleared each round so that only this format's broadcasts are compared.
            shadowOf(app).clearBroadcastIntents();
            service.onHandleIntent(expand());

            assertEquals(format[0], List.of("broadcast.PLAYLIST_EXPANDED", "broadcast.PLAYLIST_SAVED"), broadcasts());
            assertEquals(PlaylistStatus.SAVED, Radio19764_PlaylistManager.readStatus(app));
            Playlist expanded = Radio19764_PlaylistManager.getCurrentPlaylist();
            // ASX gives no lengths, so its entries stay live streams.
            String songType = format[0].startsWith("video") ? "STREAM" : "FILE";
            // The first two tracks come from the served body; the News stream appears in none of
            // the bodies, so it comes from the screen's own arrays.
            assertEquals(format[0], List.of(
                    "http://localhost:18089/stream/one Radio One STREAM",
                    "http://localhost:18089/playlist/song.mp3 Song " + songType,
                    "http://localhost:18089/stream/radio19764_news News STREAM"), uris(expanded));
            // The folder set on the builder in setUp survives expansion.
            assertEquals("Radio19764/radio_playlist_238723_137436_19764", expanded.getFolder());

            // Emptying the slot first shows that the loaded list comes from the file, not from
            // memory.
            Radio19764_PlaylistManager.setCurrentPlaylist(null);
            shadowOf(app).clearBroadcastIntents();
            service.onHandleIntent(load(60000));
            assertEquals(List.of("broadcast.PLAYLIST_LOADED"), broadcasts());
            // A file younger than the 60000 ms limit reads as FRESH.
            assertEquals(PlaylistStatus.FRESH, Radio19764_PlaylistManager.readStatus(app));
            Playlist loaded = Radio19764_PlaylistManager.getCurrentPlaylist();
            assertEquals(uris(expanded), uris(loaded));
            assertEquals(expanded.getId(), loaded.getId());
            assertEquals(expanded.getFolder(), loaded.getFolder());
            // Puts a playlist back in the slot before the next format is expanded.
            Radio19764_PlaylistManager.setCurrentPlaylist(expanded);
        }
    }

    @Test
    public void loadReportsMissingStaleAndBrokenFiles() throws Exception {
        // Nothing has been saved yet in this test, so loading reports NOT_FOUND.
        service.onHandleIntent(load(60000));
        assertEquals(List.of("broadcast.PLAYLIST_NOT_LOADED NOT_FOUND"), broadcasts());

        // SAVE writes the playlist seeded in setUp.
        service.onHandleIntent(intent("SAVE").putExtra(EXTRA + "FILENAME", FILE));
        assertEquals(PlaylistStatus.SAVED, Radio19764_PlaylistManager.readStatus(app));
        // Waiting 20 ms makes the file older than the 10 ms limit passed next.
        Thread.sleep(20);
        shadowOf(app).clearBroadcastIntents();
        service.onHandleIntent(load(10));
        assertEquals(List.of("broadcast.PLAYLIST_NOT_LOADED STALE"), broadcasts());
        // With no age limit the same file is taken.
        shadowOf(app).clearBroadcastIntents();
        service.onHandleIntent(load(0));
        assertEquals(List.of("broadcast.PLAYLIST_LOADED"), broadcasts());

        // A file cut short is an error, and the next start loads again.
        try (OutputStream out = app.openFileOutput(FILE, 0)) {
            // Overwrites the saved file with a JSON object cut off mid-way; mode 0 is
            // MODE_PRIVATE.
            out.write("{\"timestamp\":".getBytes("UTF-8"));
        }
        shadowOf(app).clearBroadcastIntents();
        service.onHandleIntent(load(0));
        assertEquals(List.of("broadcast.PLAYLIST_NOT_LOADED ERROR_LOADING"), broadcasts());
        // The loading flag is released on this error path too.
        assertFalse(Radio19764_PlaylistManager.isLoading(app));
    }

    @Test
    public void unreachablePlaylistIsAnExpandingError() {
        // With no body the handler answers 404, which the manager reports as ERROR_EXPANDING.
        body = null;
        service.onHandleIntent(expand());
        assertEquals(List.of("broadcast.ERROR ERROR_EXPANDING"), broadcasts());
        assertEquals(PlaylistStatus.ERROR_EXPANDING, Radio19764_PlaylistManager.readStatus(app));
    }

    @Test
    public void cancelStopsAnExpansionUnderWayAndALoad() throws Exception {
        contentType = "audio/x-mpegurl";
        // A single bare URL line, served as M3U.
        body = "http://localhost:18089/stream/one\n";
        requested = new CountDownLatch(1);
        hold = new CountDownLatch(1);
        // Expansion runs on its own thread, since it blocks inside the HTTP request while hold
        // stays closed.
        Thread worker = new Thread(() -> service.onHandleIntent(expand()));
        worker.start();
        // Waits until the request reaches the server, so the cancel lands while the download is
        // under way.
        assertTrue(requested.await(10, TimeUnit.SECONDS));
        // CANCEL goes through onStartCommand on the test thread while the worker is still inside
        // onHandleIntent.
        service.onStartCommand(intent("CANCEL"), 0, 2);
        // Releasing the server lets the worker finish its request and then see the cancel.
        hold.countDown();
        worker.join(10000);

        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Radio19764_PlaylistManager.readStatus(app));
        assertEquals(List.of("broadcast.ERROR CANCELLED_EXPANDING"), broadcasts());
        // A cancelled expansion writes no file, even with SAVE_AFTER_EXPANDING set.
        assertFalse(app.getFileStreamPath(FILE).exists());

        shadowOf(app).clearBroadcastIntents();
        // The cancel set earlier still applies to this load, which ends as CANCELLED_LOADING.
        service.onHandleIntent(load(0));
        assertEquals(PlaylistStatus.CANCELLED_LOADING, Radio19764_PlaylistManager.readStatus(app));
        assertEquals(List.of("broadcast.ERROR CANCELLED_LOADING"), broadcasts());
    }

    @Test
    public void savingWithoutAPlaylistFails() {
        // With the slot empty there is nothing to write, so SAVE ends in ERROR_SAVING.
        Radio19764_PlaylistManager.setCurrentPlaylist(null);
        service.onHandleIntent(intent("SAVE").putExtra(EXTRA + "FILENAME", FILE));
        assertEquals(PlaylistStatus.ERROR_SAVING, Radio19764_PlaylistManager.readStatus(app));
        assertEquals(List.of("broadcast.ERROR ERROR_SAVING"), broadcasts());
    }
}
