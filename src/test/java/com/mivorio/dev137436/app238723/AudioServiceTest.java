/*
 * Drives AudioService and SoundboardService through onStartCommand with action intents and idles
 * the main looper after each one. A receiver registered in setUp logs every broadcast of five
 * actions, and states() and last() read that log. Robolectric's ShadowMediaPlayer plays the device
 * player, with each playlist URI given a 60-second duration, and local HttpServers serve the ICY
 * stream. The checks cover the sequence of states, the now-playing text, the foreground
 * notification, whether the same player object is kept, and playback from the cache through a
 * bound AudioCacheService.
 */
package com.mivorio.dev137436.app238723;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * AudioService and SoundboardService driven by their intents, with Robolectric's MediaPlayer as
 * the device; the ICY stream comes from a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	/**
	 * The five broadcasts the log records; any other action is not recorded.
	 */
	private static final String[] ACTIONS = { AudioService.BROADCAST_STATE_CHANGED,
			AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED, AudioService.BROADCAST_POSITION_CHANGED,
			AudioService.BROADCAST_TRACK_CHANGED, AudioService.BROADCAST_ERROR };

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Intent> received = new ArrayList<Intent>();
	private AudioService service;

	@Before
	public void setUp() {
		// Listens as the screens' $AudioServiceReceiver classes do.
		IntentFilter filter = new IntentFilter();
		for (String action : ACTIONS)
			filter.addAction(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
		// Built and created but not started; each test starts it with intents through send.
		service = Robolectric.buildService(AudioService.class).create().get();
	}

	private static Playlist playlist(TrackType type, String... uris) {
		Playlist playlist = new Playlist();
		for (String uri : uris) {
			playlist.items.add(new AudioItem(uri, "Title " + uri.substring(uri.lastIndexOf('/') + 1), null, null, null, null, type));
			// MediaInfo(60000, 0) gives the track 60 s and no preparation delay, so prepare
			// completes as soon as the looper is idled.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		return playlist;
	}

	private void send(String action, int index) {
		Intent intent = new Intent(action);
		// A negative index leaves EXTRA_TRACK_INDEX out, as is done for PAUSE, STOP and PREVIOUS.
		if (index >= 0)
			intent.putExtra(AudioService.EXTRA_TRACK_INDEX, index);
		service.onStartCommand(intent, 0, 1);
		// Idling runs the player callbacks posted to the main looper before the test asserts.
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> states() {
		List<String> states = new ArrayList<String>();
		for (Intent intent : received) {
			if (AudioService.BROADCAST_STATE_CHANGED.equals(intent.getAction()))
				states.add(intent.getStringExtra(AudioService.EXTRA_STATE));
		}
		return states;
	}

	/**
	 * The value is overwritten on each match, so the latest matching broadcast wins; null means no
	 * such broadcast came.
	 */
	private String last(String action, String extra) {
		String value = null;
		for (Intent intent : received) {
			if (action.equals(intent.getAction()))
				value = intent.getStringExtra(extra);
		}
		return value;
	}

	private String currentUri() {
		return service.getCurrentItem().getUri();
	}

	@Test
	public void playsAPlaylistThenPausesAndStops() {
		Playlist playlist = playlist(TrackType.FILE, "http://localhost/a.mp3", "http://localhost/b.mp3");
		service.setPlaylist(playlist);
		send(AudioService.ACTION_PLAY, 1);

		// Exactly two state broadcasts are allowed: Preparing, then Playing.
		assertEquals(List.of("Preparing", "Playing"), states());
		assertEquals("Title b.mp3", last(AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED, AudioService.EXTRA_NOW_PLAYING_TEXT));
		assertEquals(PlaybackState.Playing, playlist.getPlayerState());
		assertEquals(1, playlist.getCurrentIndex());
		// isReallyPlaying checks that the shadow player was started, not only that the service
		// reports Playing.
		assertTrue(shadowOf(service.player).isReallyPlaying());
		Notification notification = shadowOf(service).getLastForegroundNotification();
		// The notification text is the title followed by the state in parentheses.
		assertEquals("Title b.mp3 (Playing)", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		send(AudioService.ACTION_PAUSE, -1);
		assertEquals(PlaybackState.Paused, service.getState());
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(service.player).getState());

		// Play on the paused track resumes it rather than loading it again.
		AudioPlayer player = service.player;
		send(AudioService.ACTION_PLAY, 1);
		assertSame(player, service.player);
		assertEquals(PlaybackState.Playing, service.getState());

		send(AudioService.ACTION_STOP, -1);
		assertEquals("Stopped", states().get(states().size() - 1));
		// Stop releases everything: there is no player, the position reads -1, there is no current
		// track and the foreground notification is removed.
		assertNull(service.player);
		assertEquals(-1, service.getPosition());
		assertFalse(service.hasCurrentTrack());
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void previousRestartsATrackThatPlayedAWhile() {
		service.setPlaylist(playlist(TrackType.FILE, "http://localhost/1", "http://localhost/2"));
		send(AudioService.ACTION_PLAY, 1);
		// At 10 seconds in, PREVIOUS must restart track 2 rather than go back to track 1.
		shadowOf(service.player).setCurrentPosition(10000);

		send(AudioService.ACTION_PREVIOUS, -1);
		assertEquals("http://localhost/2", currentUri());
		assertEquals(0, service.getPosition());
		// The last broadcast must carry EXTRA_SEEK_POSITION 0; a missing extra would read as -1.
		assertEquals("0", String.valueOf(received.get(received.size() - 1).getIntExtra(AudioService.EXTRA_SEEK_POSITION, -1)));
	}

	@Test
	public void aTrackThatEndsIsFollowedUnderTheRepeatMode() {
		Playlist playlist = playlist(TrackType.FILE, "http://localhost/1", "http://localhost/2");
		service.setPlaylist(playlist);
		send(AudioService.ACTION_PLAY, 0);

		// Ends track 1 by hand; under the mode set at start, playback moves on to track 2.
		shadowOf(service.player).invokeCompletionListener();
		idle();
		assertEquals("http://localhost/2", currentUri());
		assertEquals(PlaybackState.Playing, service.getState());

		// ONE_TRACK replays the same track once it ends.
		service.setRepeatMode(RepeatMode.ONE_TRACK);
		shadowOf(service.player).invokeCompletionListener();
		idle();
		assertEquals("http://localhost/2", currentUri());
		assertEquals(PlaybackState.Playing, service.getState());

		// OFF: the list ends with the last track.
		service.setRepeatMode(RepeatMode.OFF);
		shadowOf(service.player).invokeCompletionListener();
		idle();
		assertEquals(PlaybackState.Stopped, service.getState());
		assertNull(service.player);
	}

	@Test
	public void aFailingDataSourceStopsWithAnError() {
		service.setPlaylist(playlist(TrackType.FILE, "http://localhost/bad.mp3"));
		// Makes setDataSource throw for this URI, so playback fails before it prepares.
		ShadowMediaPlayer.addException(DataSource.toDataSource("http://localhost/bad.mp3"), new IOException("unreachable"));
		send(AudioService.ACTION_PLAY, 0);

		assertEquals(PlaybackState.Stopped, service.getState());
		assertNull(service.player);
		// The error text is "Unable to play " followed by the item title.
		assertEquals("Unable to play Title bad.mp3", last(AudioService.BROADCAST_ERROR, AudioService.EXTRA_ERROR_MESSAGE));

		// An error while playing ends the same way.
		service.setPlaylist(playlist(TrackType.FILE, "http://localhost/ok.mp3"));
		send(AudioService.ACTION_PLAY, 0);
		// Raises a player error while the track is playing.
		shadowOf(service.player).invokeErrorListener(1, 0);
		idle();
		assertEquals(PlaybackState.Stopped, service.getState());
		assertEquals("Unable to play Title ok.mp3", last(AudioService.BROADCAST_ERROR, AudioService.EXTRA_ERROR_MESSAGE));
	}

	@Test
	public void playWithoutAPlaylistReportsIt() {
		send(AudioService.ACTION_PLAY, 0);
		assertEquals("No playlist", last(AudioService.BROADCAST_ERROR, AudioService.EXTRA_ERROR_MESSAGE));
		// With no playlist, the service only reports the error and stays idle.
		assertTrue(service.isIdle());
	}

	@Test
	public void aLiveStreamTakesItsTitleFromTheIcyMetadata() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/live", exchange -> {
			// A SHOUTcast server sends its ICY headers at the start of the stream.
			byte[] headers = "ICY 200 OK\r\nicy-name: Station\r\nicy-metaint: 16\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
			// The title fills its 32-byte block exactly, with no zero padding after it.
			byte[] block = "StreamTitle='Harbour Lights 77';".getBytes(StandardCharsets.US_ASCII);
			// Length: the headers, 16 audio bytes, one length byte, the 32-byte block and 16 more
			// audio bytes, which is the header length plus 65.
			exchange.sendResponseHeaders(200, headers.length + 16 + 1 + block.length + 16);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(headers);
				// With icy-metaint 16, 16 audio bytes come before each metadata length byte.
				out.write(new byte[16]);
				// The length byte counts 16-byte units, so 32 / 16 = 2.
				out.write(block.length / 16);
				out.write(block);
				out.write(new byte[16]);
			}
		});
		server.start();
		try {
			String url = "http://localhost:" + server.getAddress().getPort() + "/live";
			service.setPlaylist(playlist(TrackType.STREAM, url));
			send(AudioService.ACTION_PLAY, 0);
			// A STREAM item counts as streaming from the start, before any metadata arrives.
			assertTrue(service.isStreaming());

			long end = System.currentTimeMillis() + 10000;
			// The title arrives asynchronously, so the test polls for up to 10 s, idling the
			// looper so that the update reaches the service.
			while (!"Harbour Lights 77".equals(service.getNowPlayingText()) && System.currentTimeMillis() < end) {
				Thread.sleep(20);
				idle();
			}
			// The ICY title replaces the item title in both the broadcast and the notification.
			assertEquals("Harbour Lights 77", last(AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED, AudioService.EXTRA_NOW_PLAYING_TEXT));
			Notification notification = shadowOf(service).getLastForegroundNotification();
			assertEquals("Harbour Lights 77 (Playing)", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void aCachedFilePlaysFromTheCache() throws Exception {
		String uri = "http://localhost/cached.mp3";
		File file = new File(app.getCacheDir(), "cached.mp3");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(1);
		}
		AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
		cache.setLocalPath(uri, file.getPath());
		cache.setCached(uri, true);
		// Makes bindService to AudioCacheService return a LocalBinder around the prepared cache,
		// so the AudioService built next can find the cached entry.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
				new ComponentName(app, AudioCacheService.class), new LocalBinder(cache));
		// Media info goes to the local path, not the URL, because that path is the source the
		// player is expected to open.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		service = Robolectric.buildService(AudioService.class).create().get();
		// Idling delivers the service connection before the play request is sent.
		idle();

		service.setPlaylist(playlist(TrackType.FILE, uri));
		send(AudioService.ACTION_PLAY, 0);
		// Playback must open the local file, and a cached file does not count as streaming.
		assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(service.player).getDataSource());
		assertFalse(service.isStreaming());
		assertEquals(PlaybackState.Playing, service.getState());
	}

	@Test
	public void aShortFocusLossPausesAndFocusBackResumes() {
		service.setPlaylist(playlist(TrackType.FILE, "http://localhost/a.mp3"));
		send(AudioService.ACTION_PLAY, 0);

		// A transient loss pauses playback, and regaining focus resumes it only because the pause
		// came from the focus loss.
		service.audioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertEquals(PlaybackState.Paused, service.getState());
		service.audioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(PlaybackState.Playing, service.getState());

		// Once the user pauses, focus coming back leaves it paused.
		service.audioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		send(AudioService.ACTION_PAUSE, -1);
		service.audioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(PlaybackState.Paused, service.getState());
	}

	@Test
	public void anAdPausesAndResumesOnlyTheSameTrack() {
		Playlist playlist = playlist(TrackType.FILE, "http://localhost/a.mp3", "http://localhost/b.mp3");
		service.setPlaylist(playlist);
		send(AudioService.ACTION_PLAY, 0);
		// PAUSE_IF_PLAYING pauses the current track, track 0.
		send(AudioService.ACTION_PAUSE_IF_PLAYING, -1);
		assertEquals(PlaybackState.Paused, service.getState());

		Intent other = new Intent(AudioService.ACTION_PLAY_IF_PAUSED);
		other.putExtra(AudioService.EXTRA_AUDIO_ITEM, playlist.getItem(1));
		// PLAY_IF_PAUSED naming a different item, track 1, leaves the paused track 0 paused.
		service.onStartCommand(other, 0, 1);
		assertEquals(PlaybackState.Paused, service.getState());

		Intent same = new Intent(AudioService.ACTION_PLAY_IF_PAUSED);
		same.putExtra(AudioService.EXTRA_AUDIO_ITEM, playlist.getItem(0));
		// Naming the paused item itself resumes it.
		service.onStartCommand(same, 0, 1);
		assertEquals(PlaybackState.Playing, service.getState());
	}

	@Test
	public void aUrlIntentPlaysThatStream() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost/radio"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// ACTION_URL with a data URI builds a one-item playlist and uses the URL as the
		// now-playing text.
		service.onStartCommand(new Intent(AudioService.ACTION_URL, Uri.parse("http://localhost/radio")), 0, 1);
		idle();
		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals("http://localhost/radio", service.getNowPlayingText());
		assertEquals(1, service.getPlaylist().size());
	}

	@Test
	public void soundboardRestartsAPlayingClipOnASecondPlay() {
		SoundboardService board = Robolectric.buildService(SoundboardService.class).create().get();
		board.setPlaylist(playlist(TrackType.FILE, "http://localhost/clip1", "http://localhost/clip2"));
		// PLAY without an index starts the first clip.
		board.onStartCommand(new Intent(SoundboardService.ACTION_PLAY), 0, 1);
		idle();
		AudioPlayer player = board.player;
		shadowOf(player).setCurrentPosition(2000);

		// A second PLAY on a clip playing at 2000 ms rewinds it to 0 on the same player instead of
		// pausing it.
		board.onStartCommand(new Intent(SoundboardService.ACTION_PLAY), 0, 1);
		idle();
		assertSame(player, board.player);
		assertEquals(0, board.getPosition());
		assertEquals(PlaybackState.Playing, board.getState());

		board.onStartCommand(new Intent(SoundboardService.ACTION_SKIP), 0, 1);
		idle();
		assertEquals("http://localhost/clip2", board.getCurrentItem().getUri());
		// A clip that ends is not followed by the next one.
		shadowOf(board.player).invokeCompletionListener();
		// No idle is needed here: the state has already changed when the completion callback
		// returns.
		assertEquals(PlaybackState.Stopped, board.getState());
	}
}
