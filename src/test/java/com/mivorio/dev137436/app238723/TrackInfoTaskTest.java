/*
 * Runs FileTask, AssetInfoTask and InfoDownloadTask as AsyncTasks, and sends every listener
 * callback into one shared list. Tags come from ShadowMediaMetadataRetriever, registered under the
 * exact data source that each task will open. Stream status comes from a local HttpServer that
 * each test configures. finish sleeps and idles the main looper until a task is FINISHED, so
 * results posted back to the main thread reach the list. The tests check the parsed values, a null
 * report for an unreadable file, the shared empty result, and silence after cancel.
 */
package com.mivorio.dev137436.app238723;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The track-info tasks: tags of an asset or a file, and a stream server's status. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {
	/**
	 * Both listeners add to this list; each test checks the count and casts the entry to the type
	 * it expects.
	 */
	private final List<Object> reports = new ArrayList<>();
	private final TrackInfoListener tagListener = reports::add;
	private final MetadataListener2 streamListener = reports::add;
	private HttpServer server;

	/**
	 * Only some tests start a server, so the field may still be null here.
	 */
	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	@Test
	public void fileTagsReachTheListener() throws Exception {
		File file = trackFile("song.mp3");
		String path = file.getAbsolutePath();
		// The shadow matches on the data source itself, so the path must equal the one given to
		// FileTask, or no tags are found.
		addTags(DataSource.toDataSource(path));

		finish(new FileTask(tagListener).execute(path));

		assertTags(reports);
	}

	@Test
	public void assetTagsReachTheListener() throws Exception {
		File file = trackFile("asset.mp3");
		// The descriptor covers the whole file from offset 0. The tags are registered under the
		// same descriptor, offset and length, so the shadow can match them.
		AssetFileDescriptor asset = new AssetFileDescriptor(
				ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
		addTags(DataSource.toDataSource(asset.getFileDescriptor(), 0, file.length()));

		finish(new AssetInfoTask(tagListener).execute(asset));

		assertTags(reports);
	}

	@Test
	public void unreadableFileReportsNull() throws Exception {
		String path = trackFile("broken.mp3").getAbsolutePath();
		// The shadow makes opening this source throw, and the task must still report once, with
		// null.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(path),
				new IllegalArgumentException("not a media file"));

		finish(new FileTask(tagListener).execute(path));

		assertEquals(1, reports.size());
		assertNull(reports.get(0));
	}

	@Test
	public void shoutcastStatusPageGivesEveryField() throws Exception {
		startServer();
		// The task asked for "/;stream.mp3" but gets its answer here, so it reads the status page
		// "/7.html" at the server root. The body's fields map as asserted below: 12 current
		// listeners, status 1, peak 50, max 100, 10 unique, 128 bitrate. Everything after the
		// sixth comma is the title, with its commas and its decoded &amp; kept.
		server.createContext("/7.html", exchange -> {
			byte[] page = ("<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head>"
					+ "<body>12,1,50,100,10,128,Artist &amp; Band - Song, Live</body></html>").getBytes("UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});

		finish(new InfoDownloadTask(streamListener).execute(serverUrl("/;stream.mp3")));

		StreamMetadata metadata = onlyReport();
		assertEquals("Artist & Band - Song, Live", metadata.getSongTitle());
		assertEquals(1, metadata.getStatus());
		assertEquals(128, metadata.getBitrate());
		assertEquals(12, metadata.getCurrentListeners());
		assertEquals(50, metadata.getPeakListeners());
		assertEquals(100, metadata.getMaxListeners());
		assertEquals(10, metadata.getUniqueListeners());
	}

	@Test
	public void icecastStreamIsOnlineWithItsIcyBitrate() throws Exception {
		startServer();
		// The root context catches every path, so the request for the status page gets 404 and the
		// task falls back to the stream's own headers.
		server.createContext("/", exchange -> {
			if (!exchange.getRequestURI().getPath().equals("/live")) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
			exchange.getResponseHeaders().add("icy-name", "Test Radio");
			// The bitrate of 96 is read from this header's bitrate entry.
			exchange.getResponseHeaders().add("ice-audio-info", "channels=2;samplerate=44100;bitrate=96");
			// A length of 0 tells HttpServer to send the body chunked, with no fixed length.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream body = exchange.getResponseBody()) {
				body.write(new byte[256]);
			} catch (java.io.IOException e) {
				// the client stops reading after the headers
			}
		});

		finish(new InfoDownloadTask(streamListener).execute(serverUrl("/live")));

		StreamMetadata metadata = onlyReport();
		// A stream found online is a new result, not the shared empty one; it has no title, so its
		// title reads as "".
		assertTrue(metadata != StreamMetadata.empty());
		assertEquals(1, metadata.getStatus());
		assertEquals(96, metadata.getBitrate());
		assertEquals("", metadata.getSongTitle());
	}

	@Test
	public void noStatusGivesTheEmptyResult() throws Exception {
		// A port nothing listens on.
		int port;
		// Binding to port 0 and closing the socket yields a port with nothing listening on it.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		finish(new InfoDownloadTask(streamListener).execute("http://localhost:" + port + "/stream"));
		assertSame(StreamMetadata.empty(), onlyReport());

		// A server that answers, but with neither a status page nor a stream.
		reports.clear();
		startServer();
		server.createContext("/", exchange -> {
			byte[] page = "<html><body>Welcome</body></html>".getBytes("UTF-8");
			// The status page is 404, and every other path answers 200 with HTML rather than
			// audio.
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/7.html") ? 404 : 200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		finish(new InfoDownloadTask(streamListener).execute(serverUrl("/index.html")));
		assertSame(StreamMetadata.empty(), onlyReport());
	}

	@Test
	public void cancelledTasksNeverReport() throws Exception {
		String path = trackFile("song.mp3").getAbsolutePath();
		addTags(DataSource.toDataSource(path));
		startServer();
		server.createContext("/7.html", exchange -> {
			byte[] page = "<body>1,1,1,1,1,64,Song</body>".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});

		AsyncTask<?, ?, ?> fileTask = new FileTask(tagListener).execute(path);
		AsyncTask<?, ?, ?> streamTask = new InfoDownloadTask(streamListener).execute(serverUrl("/"));
		// Both tasks are cancelled right after they are queued, and finish then waits until each
		// is FINISHED.
		fileTask.cancel(true);
		streamTask.cancel(true);
		finish(fileTask);
		finish(streamTask);

		assertTrue(reports.isEmpty());
	}

	private File trackFile(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// 64 zero bytes are enough: the shadow answers for this file, whatever it holds.
			out.write(new byte[64]);
		}
		return file;
	}

	private static void addTags(DataSource source) {
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Title");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
		// The year tag is missing: it reads as "".
	}

	/**
	 * Exactly one report is expected, a TrackInfo with the three registered tags and an empty
	 * year.
	 */
	private static void assertTags(List<Object> reports) {
		assertEquals(1, reports.size());
		TrackInfo info = (TrackInfo) reports.get(0);
		assertEquals("Title", info.getTrackTitle());
		assertEquals("Artist", info.getArtist());
		assertEquals("Album", info.getAlbum());
		assertEquals("", info.getYear());
	}

	private StreamMetadata onlyReport() {
		assertEquals(1, reports.size());
		return (StreamMetadata) reports.get(0);
	}

	private void startServer() throws Exception {
		// Port 0 picks a free port, and serverUrl reads it back.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.start();
	}

	private String serverUrl(String path) {
		return "http://localhost:" + server.getAddress().getPort() + path;
	}

	/** Runs the main looper until the task has reported (or, cancelled, has ended without). */
	private static void finish(AsyncTask<?, ?, ?> task) throws InterruptedException {
		// A 20-second limit on the wait; fail throws, which ends the loop.
		long end = System.currentTimeMillis() + 20000;
		while (task.getStatus() != AsyncTask.Status.FINISHED) {
			if (System.currentTimeMillis() > end) {
				fail("the task did not end");
			}
			// The sleep gives the background thread time to run. idle then runs what it posted to
			// the main looper, where the listener is called.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
