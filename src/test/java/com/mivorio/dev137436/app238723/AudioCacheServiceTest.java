/*
 * Tests the download cache end to end. A local HttpServer on a free port serves a full song, an
 * HTML page under an .mp3 name and a slow song held open on two latches. AudioCacheService is
 * created through Robolectric, and the services it starts (FileDownloader, AudioCacheSaver,
 * AudioCacheLoader) are run by hand in runStartedServices. The cancel test is the exception: there
 * the downloader gets its own worker thread. Results are checked against the files on disk, the
 * service's state queries and the last broadcast of each action.
 */
package com.mivorio.dev137436.app238723;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The download cache: AudioCacheService driving FileDownloader against a local HTTP server, its
 * deletes, and its map going through AudioCacheSaver and AudioCacheLoader.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Every action and extra name is this package prefix plus a suffix.
     */
    private static final String P = "com.mivorio.dev137436.app238723.";
    /**
     * setUp fills it with i*31 cut to a byte, so the content is not all zeros and a wrong or
     * truncated copy fails assertArrayEquals.
     */
    private static final byte[] SONG = new byte[100000];

    /**
     * slowStarted opens once the slow handler has sent its first 20000 bytes; slowRelease holds
     * that handler until the test lets the rest through, or until 10 s pass.
     */
    private final CountDownLatch slowStarted = new CountDownLatch(1);
    private final CountDownLatch slowRelease = new CountDownLatch(1);
    private HttpServer server;
    private String base;
    private Application app;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService service;

    @Before
    public void setUp() throws IOException {
        for (int i = 0; i < SONG.length; i++)
            SONG[i] = (byte) (i * 31);
        // Port 0 lets the system pick a free port, which is read back into base below; a backlog
        // of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/song.mp3", ex -> reply(ex, "audio/mpeg", SONG));
        server.createContext("/page.mp3", ex -> reply(ex, "text/html; charset=utf-8", "<html/>".getBytes()));
        server.createContext("/slow.mp3", ex -> {
            ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
            // Announces 400000 bytes but sends only 20000 before waiting, so the download is
            // caught mid-transfer.
            ex.sendResponseHeaders(200, SONG.length * 4L);
            OutputStream out = ex.getResponseBody();
            try {
                out.write(SONG, 0, 20000);
                out.flush();
                slowStarted.countDown();
                slowRelease.await(10, TimeUnit.SECONDS);
                // After release it writes the full 400000 bytes; if the client has already hung
                // up, the write throws and the catch ends the handler quietly.
                for (int i = 0; i < 4; i++)
                    out.write(SONG);
                out.close();
            } catch (IOException | InterruptedException e) {
                // the client hung up
            }
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only create() is run; the tests call onStartCommand and the public methods directly.
        controller = Robolectric.buildService(AudioCacheService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        // Releasing the latch first lets a slow handler that is still waiting finish, instead of
        // sitting out its ten seconds after the server stops.
        slowRelease.countDown();
        server.stop(0);
    }

    private static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** Plays the system: runs each service started so far and delivers the broadcasts it sends. */
    private void runStartedServices() throws ClassNotFoundException {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        // A worker may start further services, such as a save followed by a load, and the loop
        // keeps taking them until the queue is empty.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends IntentService> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(IntentService.class);
            ServiceController<? extends IntentService> c = Robolectric.buildService(type, intent).create();
            IntentService worker = c.get();
            // onHandleIntent is called inline, so each worker finishes before the next one is
            // built; any other type is cast to AudioCacheLoader and would fail the cast.
            if (worker instanceof FileDownloader)
                ((FileDownloader) worker).onHandleIntent(intent);
            else if (worker instanceof AudioCacheSaver)
                ((AudioCacheSaver) worker).onHandleIntent(intent);
            else
                ((AudioCacheLoader) worker).onHandleIntent(intent);
            c.destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void await(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 s, idling the main looper each time so that broadcasts
        // sent from worker threads are delivered; on timeout the assertion fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The last broadcast sent with the AudioCache action given, or null. */
    private Intent sent(String action) {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        // Scans from the end so that the latest broadcast of that action is the one returned.
        for (int i = all.size() - 1; i >= 0; i--)
            if ((P + "AudioCache.broadcast." + action).equals(all.get(i).getAction()))
                return all.get(i);
        return null;
    }

    private String download(String url) throws ClassNotFoundException {
        assertTrue(service.startDownload(url, false, false));
        runStartedServices();
        // Returns the path the cache assigns even when no file was written;
        // rejectedContentTypeEndsInError checks that this path does not exist.
        return service.getCacheFilePath(url);
    }

    @Test
    public void downloadIntentWritesTheFileAndBroadcastsDownloadedWithAutoplay() throws Exception {
        String url = base + "/song.mp3";
        Intent intent = new Intent(P + "AudioCache.action.DOWNLOAD", null, app, AudioCacheService.class);
        intent.putExtra(P + "extra.FROM_URI", url);
        intent.putExtra(P + "extra.AUTOPLAY", true);
        // Goes through the intent path, so the service decodes the DOWNLOAD action and its
        // FROM_URI and AUTOPLAY extras itself; AUTOPLAY must come back in DOWNLOADED.
        service.onStartCommand(intent, 0, 1);
        runStartedServices();

        String path = service.getCacheFilePath(url);
        assertTrue(path.startsWith(service.getCachePath()));
        assertArrayEquals(SONG, Files.readAllBytes(new File(path).toPath()));
        assertTrue(service.isCached(url));
        assertEquals(CacheState.DOWNLOADED, service.getItem(url).getState());
        Intent done = sent("DOWNLOADED");
        assertEquals(url, done.getStringExtra(P + "extra.FROM_URI"));
        assertEquals(path, done.getStringExtra(P + "extra.TO_PATH"));
        assertTrue(done.getBooleanExtra(P + "extra.AUTOPLAY", false));
    }

    @Test
    public void cancelMidwayEndsCancelledWithNoFile() throws Exception {
        String url = base + "/slow.mp3";
        assertTrue(service.startDownload(url, false, false));
        // The started FileDownloader intent is taken off the queue and run by hand below, unlike
        // in runStartedServices, so that the cancel can arrive while the transfer is blocked.
        Intent start = shadowOf(app).getNextStartedService();
        // The downloader runs on its own worker thread, as on a device.
        ServiceController<FileDownloader> downloader = Robolectric.buildService(FileDownloader.class, start).create().startCommand(0, 1);
        assertTrue(slowStarted.await(10, TimeUnit.SECONDS));
        await(() -> service.getStatus(url) == CacheState.DOWNLOADING);
        File file = new File(service.getCacheFilePath(url));
        // The worker thread opens the file once the first bytes are in.
        await(file::exists);

        service.cancelDownload(url);
        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals(FileDownloader.ACTION_CANCEL, cancel.getAction());
        // The cancel goes to the same downloader instance that holds the transfer; destroy and the
        // latch release then let the blocked transfer end.
        downloader.withIntent(cancel).startCommand(0, 2);
        downloader.destroy();
        slowRelease.countDown();

        // The partial file must be gone and the state CANCELLED, and no DOWNLOADED may be sent
        // even though the server then delivers the rest.
        await(() -> !file.exists());
        await(() -> service.getStatus(url) == CacheState.CANCELLED);
        assertFalse(service.isCached(url));
        assertEquals("CANCELLED", sent("STATUS_CHANGE").getStringExtra(P + "extra.STATUS"));
        assertNull(sent("DOWNLOADED"));
    }

    @Test
    public void rejectedContentTypeEndsInError() throws Exception {
        String url = base + "/page.mp3";
        // page.mp3 is served as text/html, so the download has to fail on its content type despite
        // the .mp3 name, and no file may be left behind.
        String path = download(url);
        assertFalse(new File(path).exists());
        assertEquals(CacheState.ERROR, service.getStatus(url));
        assertFalse(service.isCached(url));
        assertNotNull(sent("ERROR"));
        assertNull(sent("DOWNLOADED"));
    }

    @Test
    public void alreadyCachedIsReportedAndAVanishedFileIsFetchedAgain() throws Exception {
        String url = base + "/song.mp3";
        String path = download(url);

        // With the file present, no downloader is started; ALREADY_IN_CACHE instead carries the
        // existing path and, from the third argument, the autoplay flag.
        assertTrue(service.startDownload(url, false, true));
        Intent again = sent("ALREADY_IN_CACHE");
        assertEquals(path, again.getStringExtra(P + "extra.TO_PATH"));
        assertTrue(again.getBooleanExtra(P + "extra.AUTOPLAY", false));
        assertNull(shadowOf(app).getNextStartedService());

        // Once the file is deleted outside the cache, the map entry alone is not enough and
        // FileDownloader is started again.
        assertTrue(new File(path).delete());
        assertTrue(service.startDownload(url, false, true));
        assertEquals(FileDownloader.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void deleteRemovesTheFileAndItsCachedEntry() throws Exception {
        String url = base + "/song.mp3";
        String path = download(url);
        Intent intent = new Intent(P + "AudioCache.action.DELETE", null, app, AudioCacheService.class);
        intent.putExtra(P + "extra.FROM_URI", url);
        service.onStartCommand(intent, 0, 1);

        await(() -> sent("DELETED") != null);
        assertFalse(new File(path).exists());
        assertFalse(service.isCached(url));
        assertEquals(url, sent("DELETED").getStringExtra(P + "extra.FROM_URI"));
        assertFalse(service.deleteItem(url));
    }

    @Test
    public void mapIsSavedAndLoadedBackAcrossARestart() throws Exception {
        service.requestLoad("test_cache.dat");
        runStartedServices();
        assertEquals("test_cache.dat", sent("LOADED").getStringExtra(P + "extra.FILENAME"));
        String url = base + "/song.mp3";
        String path = download(url);

        // Destroying the service queues the save, and runStartedServices then runs it, so the map
        // file appears in app-private storage.
        controller.destroy();
        runStartedServices();
        assertTrue(app.getFileStreamPath("test_cache.dat").exists());

        // A new instance must get the entry back from test_cache.dat with the same path and the
        // DOWNLOADED state.
        controller = Robolectric.buildService(AudioCacheService.class).create();
        service = controller.get();
        service.requestLoad("test_cache.dat");
        runStartedServices();
        assertTrue(service.isCached(url));
        assertEquals(path, service.getCacheFilePath(url));
        assertEquals(CacheState.DOWNLOADED, service.getStatus(url));

        // Another file is loaded only after the current map has been saved.
        service.requestLoad("other_cache.dat");
        runStartedServices();
        // SAVED names the old file; after other_cache.dat, which has no entry for the URL, is
        // loaded, the URL is no longer known.
        assertEquals("test_cache.dat", sent("SAVED").getStringExtra(P + "extra.FILENAME"));
        assertEquals("other_cache.dat", sent("LOADED").getStringExtra(P + "extra.FILENAME"));
        assertFalse(service.containsItem(url));
    }
}
