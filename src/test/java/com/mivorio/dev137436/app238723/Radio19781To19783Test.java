package com.mivorio.dev137436.app238723;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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
import java.util.Collections;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The station screens Radio19781, Radio19782 (whose list is a playlist on the web, expanded by its
 * playlist manager) and Radio19783, each opened from the start screen. The bound AudioService
 * and the playlist manager get the intents the screen starts, as the system would hand them on;
 * Robolectric's MediaPlayer is the device and the stations are served on localhost:18089.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
// A small screen: two stations show, so the list scrolls.
@Config(qualifiers = "w320dp-h300dp")
public class Radio19781To19783Test {

	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		return Arrays.asList(new Object[][] { { "Radio19781" }, { "Radio19782" }, { "Radio19783" } });
	}

	private static final String PREFS = "com.mivorio.dev137436.app238723.AudioActivity";

	private final String name;
	private final boolean expandable;
	private HttpServer server;
	private volatile String xspf;
	private Application app;
	private AudioService audio;
	private ActivityController<SherlockListActivity> controller;
	private SherlockListActivity screen;

	public Radio19781To19783Test(String name) {
		this.name = name;
		this.expandable = name.equals("Radio19782");
	}

	@Before
	public void setUp() throws Exception {
		for (int tries = 0; server == null; tries++) {
			try {
				server = HttpServer.create(new InetSocketAddress("localhost", 18089), 0);
			} catch (BindException e) {
				if (tries > 60)
					throw e;
				Thread.sleep(500);
			}
		}
		xspf = playlist("One", "Show");
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// A Shoutcast status page, and Radio19782's station list.
			String body = path.equals("/7.html") ? "<body>12,1,50,100,10,128,Song A</body>"
					: path.equals("/playlist/radio19782.xspf") ? xspf : null;
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] bytes = body.getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", path.endsWith(".xspf") ? "application/xspf+xml" : "text/html");
				exchange.sendResponseHeaders(200, bytes.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(bytes);
				}
			}
			exchange.close();
		});
		server.start();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));

		app = RuntimeEnvironment.getApplication();
		audio = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), audio.onBind(new Intent()));
		open();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** An XSPF station list: a live stream, then files of 215 s, after the first. */
	private static String playlist(String... titles) {
		StringBuilder tracks = new StringBuilder();
		for (int i = 0; i < titles.length; i++) {
			String file = i == 0 ? "http://localhost:18089/stream/one" : "http://localhost:18089/audio/" + titles[i] + ".mp3";
			tracks.append("<track><location>").append(file).append("</location><title>").append(titles[i])
					.append("</title>").append(i == 0 ? "" : "<duration>215000</duration>").append("</track>");
		}
		return "<?xml version=\"1.0\"?><playlist version=\"1\" xmlns=\"http://xspf.org/ns/0/\"><trackList>" + tracks
				+ "</trackList></playlist>";
	}

	/** Taps the screen's entry on the start screen and opens what it starts. */
	@SuppressWarnings("unchecked")
	private void open() throws Exception {
		MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
		List<String> names = Arrays.asList(start.getResources().getStringArray(R.array.activity_000_names));
		assertTrue(shadowOf(start.getListView()).performItemClick(names.indexOf(name)));
		Intent intent = shadowOf(start).getNextStartedActivity();
		Class<SherlockListActivity> type = (Class<SherlockListActivity>) Class.forName(intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(type, intent).setup();
		screen = controller.get();
		deliver();
	}

	/**
	 * Hands the intents the screen started to the services, as the system would, and runs the main
	 * looper until nothing more is started.
	 */
	private void deliver() throws Exception {
		for (int round = 0; round < 50; round++) {
			idle();
			Intent intent = shadowOf(app).getNextStartedService();
			if (intent == null)
				return;
			String service = intent.getComponent().getClassName();
			if (service.equals(AudioService.class.getName())) {
				audio.onStartCommand(intent, 0, 1);
			} else if (service.endsWith("_PlaylistManager")) {
				Object manager = Robolectric.buildService(Class.forName(service).asSubclass(android.app.Service.class)).create().get();
				Method handle = manager.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(manager, intent);
			}
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> rows() {
		List<String> titles = new ArrayList<String>();
		ListView list = screen.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			titles.add(((AudioItem) list.getAdapter().getItem(i)).getTitle());
		return titles;
	}

	private List<String> receivers() {
		List<String> names = new ArrayList<String>();
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
			names.add(wrapper.getBroadcastReceiver().getClass().getSimpleName());
		return names;
	}

	private List<String> stations() {
		return expandable ? List.of("One", "Show", "News") : List.of("Live", "Music", "Show");
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Whether the time shows, at each of the next four ticks of the blink timer. */
	private List<Boolean> timeShown() {
		List<Boolean> shown = new ArrayList<Boolean>();
		for (int i = 0; i < 4; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ProgressTimer.INTERVAL_MILLIS));
			shown.add(shown(R.id.time_current));
		}
		return shown;
	}

	private void tapRow(int position) throws Exception {
		ListView list = screen.getListView();
		shadowOf(list).performItemClick(position);
		deliver();
	}

	private void click(int id) throws Exception {
		screen.findViewById(id).performClick();
		deliver();
	}

	/** The options menu, as the action bar asks the screen for it. */
	private MenuBuilder menu() {
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		return menu;
	}

	private boolean option(int id) throws Exception {
		boolean handled = screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, id, 0, 0, ""));
		deliver();
		return handled;
	}

	/** Long-presses a row: the titles of its context menu's items. */
	private List<String> contextMenu(int position) {
		ListView list = screen.getListView();
		list.setSelection(position);
		idle();
		assertTrue(list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition())));
		List<String> titles = new ArrayList<String>();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
			titles.add(menu.getListView().getAdapter().getItem(i).toString());
		return titles;
	}

	private void choose(String title) throws Exception {
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (items.getAdapter().getItem(i).toString().equals(title))
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		}
		deliver();
	}

	/** Runs the main looper until the track-info dialog shows. */
	private Dialog trackInfo() throws Exception {
		for (int wait = 0; wait < 2000; wait++) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.title_text) != null)
				return dialog;
			Thread.sleep(10);
			idle();
		}
		throw new AssertionError("no track info");
	}

	private static String field(Dialog dialog, int id) {
		TextView view = (TextView) dialog.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	private int fileRow() {
		return stations().indexOf("Show");
	}

	private String preference(String key) {
		return app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, null);
	}

	@Test
	public void opensWithItsStationListAndRefreshesIt() throws Exception {
		assertEquals(stations(), rows());
		// Only the list from the web is refreshed: the manager expands it again.
		assertEquals(expandable, menu().findItem(R.id.refresh) != null);
		if (expandable) {
			xspf = playlist("One", "Show", "Two");
			assertTrue(option(R.id.refresh));
			assertEquals(List.of("One", "Show", "Two", "News"), rows());
		}
		// It listens to the services while it is started.
		List<String> receivers = List.of(name + "$AudioServiceReceiver", name + "$PlaylistManagerReceiver",
				name + "$SetRingtoneReceiver", name + "$AudioCacheServiceReceiver");
		assertTrue(receivers().containsAll(receivers));
		controller.pause().stop();
		assertTrue(Collections.disjoint(receivers(), receivers));
	}

	@Test
	public void tapPlaysTheRowAndTheTimeMoves() throws Exception {
		tapRow(1);

		assertEquals(stations().get(1), text(R.id.track_title));
		assertTrue(shown(R.id.pause));
		assertFalse(shown(R.id.play));
		assertEquals(PlaybackState.Playing, audio.getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNotEquals("0:00", text(R.id.time_current));
	}

	@Test
	public void transportButtons() throws Exception {
		// With nothing chosen, play plays the first station.
		click(R.id.play);
		assertEquals(stations().get(0), text(R.id.track_title));
		assertTrue(shown(R.id.pause));

		click(R.id.next);
		assertEquals(stations().get(1), text(R.id.track_title));
		click(R.id.prev);
		assertEquals(stations().get(0), text(R.id.track_title));

		click(R.id.pause);
		assertEquals(PlaybackState.Paused, audio.getState());
		assertTrue(shown(R.id.play));
		assertFalse(shown(R.id.pause));
		// The paused time blinks; playing again it stays.
		assertEquals(List.of(false, true, false, true), timeShown());
		click(R.id.play);
		assertEquals(PlaybackState.Playing, audio.getState());
		assertEquals(List.of(true, true, true, true), timeShown());

		click(R.id.stop);
		assertEquals(PlaybackState.Stopped, audio.getState());
		assertTrue(shown(R.id.play));
		assertEquals("", text(R.id.track_title));
	}

	@Test
	public void shuffleAndRepeatAreKeptInPreferences() throws Exception {
		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
		assertEquals("SHUFFLE", preference("PLAYLIST_MODE"));
		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is off", ShadowToast.getTextOfLatestToast());
		assertEquals("SEQUENTIAL", preference("PLAYLIST_MODE"));

		// The repeat box goes round the three modes.
		String[] toasts = { "Repeating the current song", "Repeating all songs", "Repeat is off" };
		String[] modes = { "ONE_TRACK", "ALL_TRACKS", "OFF" };
		for (int i = 0; i < 3; i++) {
			click(R.id.indicator_repeat_box);
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			assertEquals(modes[i], preference("REPEAT_MODE"));
		}

		option(R.id.repeat_mode_all);
		assertEquals("ALL_TRACKS", preference("REPEAT_MODE"));
		option(R.id.shuffle_mode_on);
		assertEquals("SHUFFLE", preference("PLAYLIST_MODE"));
	}

	@Test
	public void trackInfoForAStream() throws Exception {
		contextMenu(0);
		choose("Track info");
		Dialog dialog = trackInfo();
		assertEquals(stations().get(0) + "\n\nSong A", field(dialog, R.id.title_text));
		assertEquals("Status: online\nListeners: 12 (10 unique)\nPeak listeners: 50\nMax listeners: 100\nBitrate: 128 kbps",
				field(dialog, R.id.shoutcast_text));
		assertNull(field(dialog, R.id.artist_text));
	}

	@Test
	public void trackInfoForAFile() throws Exception {
		String uri = ((AudioItem) screen.getListAdapter().getItem(fileRow())).getUri();
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(uri), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
		ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(uri), MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		contextMenu(fileRow());
		choose("Track info");
		Dialog dialog = trackInfo();
		assertEquals("Show", field(dialog, R.id.title_text));
		assertEquals("Artist", field(dialog, R.id.artist_text));
		assertNull(field(dialog, R.id.album_text));
		assertEquals("1999", field(dialog, R.id.year_text));
		assertNull(field(dialog, R.id.shoutcast_text));
	}

	@Test
	public void contextMenuSharesTheStation() throws Exception {
		// Ringtones and the download cache are not offered on these station lists.
		assertEquals(List.of("Track info", "Share"), contextMenu(0));
		choose("Share");
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		String uri = ((AudioItem) screen.getListAdapter().getItem(0)).getUri();
		assertEquals("Listening to " + stations().get(0) + " " + uri, share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void optionsShareAboutGoToCurrentStopAndHome() throws Exception {
		assertTrue(option(R.id.goto_current_track));
		assertEquals("No current track", ShadowToast.getTextOfLatestToast());
		tapRow(2);
		screen.getListView().setSelection(0);
		idle();
		ShadowToast.reset();
		assertTrue(option(R.id.goto_current_track));
		idle();
		assertEquals(2, screen.getListView().getLastVisiblePosition());
		assertNull(ShadowToast.getLatestToast());

		// Share is off on these screens' menus (the context menu shares); its action shares the
		// station that plays.
		assertNull(menu().findItem(R.id.share));
		assertTrue(option(R.id.share));
		Intent share = shadowOf(screen).getNextStartedActivity();
		String uri = ((AudioItem) screen.getListAdapter().getItem(2)).getUri();
		assertEquals("Listening to " + stations().get(2) + " " + uri, share.getStringExtra(Intent.EXTRA_TEXT));

		assertTrue(option(R.id.stop));
		assertEquals(PlaybackState.Stopped, audio.getState());

		assertTrue(option(R.id.about));
		assertEquals("Radio", shadowOf(ShadowDialog.getLatestDialog()).getTitle());

		assertTrue(option(android.R.id.home));
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void trackInfoAndListPositionOutliveARotation() throws Exception {
		contextMenu(fileRow());
		choose("Track info");
		trackInfo();
		int first = screen.getListView().getFirstVisiblePosition();

		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		screen = controller.get();
		deliver();

		Dialog dialog = trackInfo();
		assertEquals("Show", field(dialog, R.id.title_text));
		assertEquals(stations(), rows());
		assertEquals(first, screen.getListView().getFirstVisiblePosition());
	}
}
