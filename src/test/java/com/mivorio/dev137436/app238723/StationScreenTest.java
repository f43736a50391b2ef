/*
 * Runs each station screen named in the parameters through its jobs under Robolectric, one test
 * instance per screen. Before each test, setUp starts a local HttpServer that serves the station
 * list, a redirect, a status page and 404s for streams. It also gives Robolectric's MediaPlayer
 * info for each stream, binds the screen to one real AudioService instance, and opens the screen
 * from the start screen. Every driving helper ends in settle(), which pumps the main looper and
 * hands each started-service intent by hand to that AudioService or to a cached playlist-manager
 * instance. The tests then assert on rows, views, dialogs, toasts, preferences and the service's
 * state. The server, the station list it serves, the service, the managers and the screen are
 * shared state, and the screen must be re-read from the controller after a recreate.
 */
package com.mivorio.dev137436.app238723;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The station screens Radio19764, Radio19775 and Radio19782 (expanding playlists), Radio19765,
 * Radio19766, Radio19771, Radio19772, Radio19774, Radio19776, Radio19777, Radio19778, Radio19779,
 * Radio19780, Radio19781 and Radio19783 (lists from their arrays), each opened from the start
 * screen: every job of the screen. AudioService and the playlist manager are the app's own
 * services, run on the intents the screen sends; Robolectric's MediaPlayer and
 * MediaMetadataRetriever are the device, and the streams, the station playlist and the Shoutcast
 * status page are served on localhost:18089.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h320dp")
public class StationScreenTest {
	/**
	 * Every stream, playlist and status URL registered or asserted is built on this address, and
	 * its port must match the one setUp binds.
	 */
	private static final String HOST = "http://localhost:18089";
	/**
	 * Body of the status page; trackInfoOfAStream expects its 12, 9, 30, 100, 128 and "Song A" to
	 * appear in the track info dialog.
	 */
	private static final String STATUS_PAGE = "<html><body>12,1,30,100,9,128,Song A</body></html>";

	/**
	 * Each array holds one screen's activity simple name, passed to the constructor; "{0}" labels
	 * each run with it.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		// The expanding flag and the ringtone-receiver rule key off these exact names, so a screen
		// added here must be placed in those checks too.
		return Arrays.asList(new Object[] { "Radio19764" }, new Object[] { "Radio19765" }, new Object[] { "Radio19766" },
				new Object[] { "Radio19771" }, new Object[] { "Radio19774" }, new Object[] { "Radio19775" },
				new Object[] { "Radio19778" }, new Object[] { "Radio19779" }, new Object[] { "Radio19780" },
				new Object[] { "Radio19781" }, new Object[] { "Radio19782" }, new Object[] { "Radio19783" },
				new Object[] { "Radio19772" }, new Object[] { "Radio19776" }, new Object[] { "Radio19777" });
	}

	/**
	 * Matched against the start screen's names array and used to build receiver and manager class
	 * names.
	 */
	private final String name;
	/**
	 * The digits after "Radio", e.g. "Radio19771" gives "19771", used in every server path.
	 */
	private final String number;
	// Whether the screen's list is expanded from a playlist entry by its playlist manager.
	private final boolean expanding;
	/**
	 * A fresh server per test, stopped in tearDown only after queued background tasks have run.
	 */
	private HttpServer server;
	/**
	 * Volatile because server handler threads read it while the test thread replaces it before a
	 * refresh.
	 */
	private volatile String stationList;
	private Application app;
	private AudioService service;
	/**
	 * One IntentService per manager class name, created on first use so later intents reach the
	 * same instance and its state.
	 */
	private final Map<String, IntentService> managers = new HashMap<>();
	/**
	 * Kept to drive the lifecycle (pause, stop, recreate); screen is replaced from it after a
	 * recreate.
	 */
	private ActivityController<? extends SherlockListActivity> controller;
	private SherlockListActivity screen;

	public StationScreenTest(String name) {
		this.name = name;
		this.number = name.substring("Radio".length());
		// Only these three screens load their rows through a playlist manager; every other screen
		// lists its rows from its arrays.
		this.expanding = name.equals("Radio19764") || name.equals("Radio19775") || name.equals("Radio19782");
	}

	@Before
	public void setUp() throws Exception {
		// The port can still be held by the previous test's server, so binding is retried every
		// 500 ms; after 62 failed attempts (about half a minute) the BindException is rethrown.
		for (int tries = 0; server == null; tries++) {
			try {
				server = HttpServer.create(new InetSocketAddress("localhost", 18089), 0);
			} catch (BindException e) {
				if (tries > 60)
					throw e;
				Thread.sleep(500);
			}
		}
		// The expanding screens also show a fourth "News" row (see expectedRows) that this list
		// lacks, so that row does not come from the server.
		stationList = stationList("Live", "/stream/radio" + number + "_live", "Music", "/stream/radio" + number + "_music",
				"Show", "/audio/radio" + number + "_show.mp3");
		// Registered for every screen number, whichever screen is under test.
		server.createContext("/playlist/radio" + number + ".m3u", exchange -> reply(exchange, stationList));
		// The path is fixed to 19782, and stationList() emits XSPF only when the screen is
		// Radio19782, so the body's format matches the path.
		server.createContext("/playlist/radio19782.xspf", exchange -> reply(exchange, stationList));
		// Radio19775's playlist entry has moved on to an M3U list.
		server.createContext("/playlist/radio19775.asx", exchange -> {
			// A 302 with length -1 sends no body; a client that follows it lands on the M3U
			// context registered above, which for Radio19775 serves the same station list.
			exchange.getResponseHeaders().set("Location", HOST + "/playlist/radio19775.m3u");
			exchange.sendResponseHeaders(302, -1);
			exchange.close();
		});
		// Answers the status request with the fixed status page.
		server.createContext("/7.html", exchange -> reply(exchange, STATUS_PAGE));
		// The streams themselves send nothing a stream title could be read from.
		server.createContext("/", exchange -> reply(exchange, null));
		// Started only after all contexts exist; handlers run on the server's own threads, not the
		// test thread.
		server.start();

		app = RuntimeEnvironment.getApplication();
		// Robolectric's MediaPlayer plays only data sources it has been given info for; the
		// "_news" path covers the extra row of the expanding screens.
		for (String path : new String[] { "/stream/radio" + number + "_live", "/stream/radio" + number + "_music",
				"/audio/radio" + number + "_show.mp3", "/stream/radio" + number + "_news" }) {
			// Each source lasts 1,800,000 ms (30 minutes) and is prepared with no delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HOST + path), new ShadowMediaPlayer.MediaInfo(1800000, 0));
		}
		// One real instance per test; settle() delivers its start commands directly, so the test
		// can assert on this same object.
		service = Robolectric.buildService(AudioService.class).create().get();
		// Any bind with an intent equal to this ACTION_START one gets this instance's binder, so
		// the screen and the test share the service; the screen's bind intent must match it.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(AudioService.ACTION_START, null, app, AudioService.class),
				new ComponentName(app, AudioService.class), service.onBind(null));
		// Opened last because the screen loads its list and binds to the service as it starts.
		open();
	}

	@After
	public void tearDown() throws Exception {
		// Waits for queued AsyncTasks before stopping the server, so a task still reading from it
		// is not left hanging.
		TestServers.stop(server);
	}

	/** The expanding screen's station list, as its playlist entry has it: XSPF for Radio19782, else M3U. */
	private String stationList(String... titlesAndPaths) {
		StringBuilder m3u = new StringBuilder("#EXTM3U\n");
		StringBuilder xspf = new StringBuilder("<?xml version=\"1.0\"?><playlist version=\"1\" xmlns=\"http://xspf.org/ns/0/\"><trackList>");
		for (int i = 0; i < titlesAndPaths.length; i += 2) {
			// The .mp3 lasts half an hour; the streams are live.
			boolean file = titlesAndPaths[i + 1].endsWith(".mp3");
			// The M3U duration is in seconds: 1800 for the file, -1 for a live stream.
			m3u.append("#EXTINF:").append(file ? 1800 : -1).append(',').append(titlesAndPaths[i]).append('\n')
					.append(HOST).append(titlesAndPaths[i + 1]).append('\n');
			// The XSPF duration is in milliseconds and is written only for the file.
			xspf.append("<track><location>").append(HOST).append(titlesAndPaths[i + 1]).append("</location><title>")
					.append(titlesAndPaths[i]).append("</title>").append(file ? "<duration>1800000</duration>" : "").append("</track>");
		}
		// Both forms are built; the choice depends on the screen under test, not on the path
		// requested.
		return name.equals("Radio19782") ? xspf.append("</trackList></playlist>").toString() : m3u.toString();
	}

	private static void reply(HttpExchange exchange, String body) throws IOException {
		// A null body means 404 with length -1, i.e. no body at all.
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			// The length must be the UTF-8 byte count, not the character count, since the header
			// promises exactly that many bytes.
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		}
		// Closing ends the exchange in both branches; the 404 branch never opens the body stream.
		exchange.close();
	}

	//------------------------------------------------------------------------------------------
	// Driving the app
	//------------------------------------------------------------------------------------------

	/** Taps the screen's entry on the start screen and starts what it opens. */
	@SuppressWarnings("unchecked")
	private void open() throws Exception {
		// setup() takes the start screen through create, start and resume so its list is laid out
		// and can be clicked.
		MainActivity start = Robolectric.buildActivity(MainActivity.class).setup().get();
		List<String> names = Arrays.asList(app.getResources().getStringArray(R.array.activity_000_names));
		// The start screen's rows are taken to follow the order of this names array.
		shadowOf(start.getListView()).performItemClick(names.indexOf(name));
		// The click's intent is reused to build the screen, so the screen receives whatever extras
		// the start screen put in it.
		Intent intent = shadowOf(start).getNextStartedActivity();
		controller = Robolectric.buildActivity(
				(Class<? extends SherlockListActivity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
		screen = controller.get();
		// Runs the service commands the screen sent while starting, such as loading its playlist.
		settle();
	}

	/** Runs the main looper and every service command the app sends, until all is done. */
	private void settle() throws Exception {
		// Idling first lets posted work send its service intents before the queue is read.
		idle();
		Intent started;
		// A command can cause further intents, so the queue is drained until empty, idling after
		// each one.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			String type = started.getComponent().getClassName();
			if (type.equals(AudioService.class.getName())) {
				// Every command is delivered with flags 0 and start id 1.
				service.onStartCommand(started, 0, 1);
			} else if (type.endsWith("_PlaylistManager")) {
				// onHandleIntent is protected; calling it by reflection runs it synchronously on
				// the test thread instead of IntentService's worker thread.
				Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(manager(type), started);
			}
			// Intents for any other service are taken off the queue and ignored.
			idle();
		}
	}

	private IntentService manager(String type) throws Exception {
		IntentService manager = managers.get(type);
		if (manager == null) {
			// The class is loaded by its binary name and built through create(), so it has a base
			// context like a service the system started.
			manager = (IntentService) Robolectric.buildService(Class.forName(type).asSubclass(IntentService.class)).create().get();
			managers.put(type, manager);
		}
		return manager;
	}

	private static void idle() {
		// Runs only what is due now; the virtual clock does not move.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void idleFor(long millis) {
		// Moves the virtual clock, e.g. 3500 ms lets the time display pass three whole seconds.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Waits for a background task's result to reach the main thread. */
	private void await(BooleanSupplier done) throws Exception {
		// The deadline is 20 s of real time, because background tasks run on real threads that the
		// virtual clock does not drive.
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			Thread.sleep(10);
			// Each poll settles, so a result posted to the main looper and any service intents it
			// causes are processed.
			settle();
		}
	}

	private ListView list() {
		return screen.getListView();
	}

	private List<String> rows() {
		List<String> titles = new ArrayList<>();
		ListAdapter adapter = list().getAdapter();
		// A screen with no adapter yields an empty list; each item is read as an AudioItem.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			titles.add(((AudioItem) adapter.getItem(i)).getTitle());
		return titles;
	}

	private void tapRow(int position) throws Exception {
		shadowOf(list()).performItemClick(position);
		settle();
	}

	private void click(int id) throws Exception {
		screen.findViewById(id).performClick();
		settle();
	}

	private boolean option(int id) throws Exception {
		// A bare menu item that carries only the id is enough for the screen's handler; its return
		// value tells whether the id was handled.
		boolean handled = screen.onOptionsItemSelected(new ActionMenuItem(screen, 0, id, 0, 0, ""));
		settle();
		return handled;
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return screen.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private Playlist playlist() throws Exception {
		// getDeclaredField does not search superclasses, so each screen class itself must declare
		// a field named "playlist".
		Field field = screen.getClass().getDeclaredField("playlist");
		field.setAccessible(true);
		return (Playlist) field.get(screen);
	}

	private SharedPreferences modes() {
		// The modes are kept under PLAYLIST_MODE and REPEAT_MODE as enum names in this preference
		// file.
		return app.getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity", Context.MODE_PRIVATE);
	}

	/** Long-presses a row and returns its context menu, as the dialog the device shows. */
	private AlertDialog contextMenu(int position) {
		// Scrolls the row into view; the child index is the position minus the first visible
		// position because the list holds views only for visible rows, e.g. position 2 with row 1
		// first visible is child 1.
		list().setSelection(position);
		idle();
		assertTrue(list().showContextMenuForChild(list().getChildAt(position - list().getFirstVisiblePosition())));
		idle();
		// The context menu the list opens appears as the latest AlertDialog.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private List<String> items(AlertDialog menu) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < menu.getListView().getAdapter().getCount(); i++)
			items.add(menu.getListView().getAdapter().getItem(i).toString());
		return items;
	}

	private void choose(int position, int title) throws Exception {
		AlertDialog menu = contextMenu(position);
		// The item is found by its displayed title; a missing title fails with that title as the
		// message.
		int index = items(menu).indexOf(screen.getString(title));
		assertTrue(screen.getString(title), index >= 0);
		shadowOf(menu).clickOnItem(index);
		settle();
	}

	private String dialogText(Dialog dialog, int id) {
		TextView view = (TextView) dialog.findViewById(id);
		// Returns null for a hidden view, so an absent field can be checked with assertNull.
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
	}

	private List<String> expectedRows() {
		// The expanding screens show the extra "News" row after their station list.
		return expanding ? Arrays.asList("Live", "Music", "Show", "News") : Arrays.asList("Live", "Music", "Show");
	}

	//------------------------------------------------------------------------------------------
	// The jobs
	//------------------------------------------------------------------------------------------

	@Test
	public void opensWithItsStationListAndRefreshesIt() throws Exception {
		assertEquals(expectedRows(), rows());
		MenuBuilder menu = new MenuBuilder(screen);
		// Builds the menu without showing it, so its items can be looked up.
		screen.onCreateOptionsMenu(menu);
		// Only the expanding playlist (loaded through the playlist manager) offers to fetch its
		// station list again.
		assertEquals(expanding, menu.findItem(R.id.refresh) != null);
		if (expanding) {
			// After the refresh the rows are "Talk" and "News", so "News" survives a refresh that
			// drops the old list.
			stationList = stationList("Talk", "/stream/radio" + number + "_talk");
			assertTrue(option(R.id.refresh));
			assertEquals(Arrays.asList("Talk", "News"), rows());
			// Radio19782's manager names its status reader getStoredStatus.
			assertEquals(PlaylistStatus.SAVED, Class.forName(Radio19764_PlaylistManager.class.getName().replace("19764", number))
					.getDeclaredMethod(name.equals("Radio19782") ? "getStoredStatus" : "readStatus", ContextWrapper.class)
					.invoke(null, screen));
		}
		// It listens to the services while it is started.
		List<String> receivers = new ArrayList<>(Arrays.asList(name + "$AudioServiceReceiver", name + "$PlaylistManagerReceiver",
				name + "$AudioCacheServiceReceiver"));
		// The written screens offer no ringtone, so they have no ringtone receiver.
		if (!Arrays.asList("Radio19772", "Radio19776", "Radio19777").contains(name))
			receivers.add(name + "$SetRingtoneReceiver");
		// The receivers must be registered while the screen is started and gone once it is paused
		// and stopped.
		assertTrue(receivers().containsAll(receivers));
		controller.pause().stop();
		assertTrue(Collections.disjoint(receivers(), receivers));
	}

	private List<String> receivers() {
		List<String> names = new ArrayList<>();
		// By binary name: inner classes (Radio19771) and classes named RadioNNNNN$... read the same.
		for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers())
			names.add(wrapper.getBroadcastReceiver().getClass().getName().substring(app.getPackageName().length() + 1));
		return names;
	}

	@Test
	public void tapPlaysTheRow() throws Exception {
		tapRow(1);
		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals(HOST + "/stream/radio" + number + "_music", service.getCurrentItem().getUri());
		assertEquals("Music", text(R.id.track_title));
		assertTrue(shown(R.id.pause));
		assertFalse(shown(R.id.play));
		// 3.5 s of virtual time shows as "0:03", whole seconds only.
		idleFor(3500);
		assertEquals("0:03", text(R.id.time_current));
	}

	@Test
	public void playPauseStopPreviousNext() throws Exception {
		tapRow(0);
		click(R.id.pause);
		assertEquals(PlaybackState.Paused, service.getState());
		assertTrue(shown(R.id.play));
		// The time blinks while paused.
		boolean visible = shown(R.id.time_current);
		idleFor(500);
		// The time's visibility has flipped within half a second of pausing.
		assertNotEquals(visible, shown(R.id.time_current));

		click(R.id.play);
		assertEquals(PlaybackState.Playing, service.getState());
		assertTrue(shown(R.id.pause));
		assertTrue(shown(R.id.time_current));

		click(R.id.next);
		assertEquals("Music", text(R.id.track_title));
		click(R.id.prev);
		assertEquals("Live", text(R.id.track_title));
		// Previous returns to the first row, index 0.
		assertEquals(0, playlist().getCurrentIndex());

		click(R.id.stop);
		assertEquals(PlaybackState.Stopped, service.getState());
		assertTrue(shown(R.id.play));
		// Stopping clears the title and resets the time.
		assertEquals("", text(R.id.track_title));
		assertEquals("0:00", text(R.id.time_current));
	}

	@Test
	public void shuffleAndRepeatBoxesAndMenuItemsAreKept() throws Exception {
		click(R.id.indicator_shuffle_box);
		assertEquals(screen.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
		assertEquals(PlaylistMode.SHUFFLE, playlist().getPlaylistMode());
		assertEquals("SHUFFLE", modes().getString("PLAYLIST_MODE", null));
		click(R.id.indicator_shuffle_box);
		assertEquals(PlaylistMode.SEQUENTIAL, playlist().getPlaylistMode());
		assertEquals("SEQUENTIAL", modes().getString("PLAYLIST_MODE", null));

		// The three arrays are paired by index: each tap of the repeat box moves to the next mode
		// with its toast and stored name.
		int[] toasts = { R.string.repeating_current_song, R.string.repeating_all_songs, R.string.repeat_is_off };
		RepeatMode[] modes = { RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF };
		for (int i = 0; i < 3; i++) {
			click(R.id.indicator_repeat_box);
			assertEquals(screen.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
			assertEquals(modes[i], playlist().getRepeatMode());
			assertEquals(modes[i].name(), modes().getString("REPEAT_MODE", null));
		}

		// Its result is not checked here; only the mode it leaves is.
		option(R.id.shuffle_mode_on);
		assertEquals(PlaylistMode.SHUFFLE, playlist().getPlaylistMode());
		assertTrue(option(R.id.repeat_mode_all));
		assertEquals(RepeatMode.ALL_TRACKS, playlist().getRepeatMode());
		assertEquals("ALL_TRACKS", modes().getString("REPEAT_MODE", null));
		// The service plays by the modes chosen here.
		tapRow(0);
		assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
	}

	@Test
	public void trackInfoOfAStream() throws Exception {
		AlertDialog menu = contextMenu(0);
		// These screens offer track info and share; ringtones and cache actions are switched off.
		assertEquals(Arrays.asList(screen.getString(R.string.audio_context_menu_track_info),
				screen.getString(R.string.audio_context_menu_share)), items(menu));
		// Dismissed so that choose() opens the menu afresh.
		menu.dismiss();

		choose(0, R.string.audio_context_menu_track_info);
		// Track info loads on a background task; the dialog counts only once it is an AlertDialog
		// with a title view.
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
		Dialog info = ShadowDialog.getLatestDialog();
		// The row title, a blank line and the song from the status page.
		assertEquals("Live\n\nSong A", dialogText(info, R.id.title_text));
		assertEquals("Status: online\nListeners: 12 (9 unique)\nPeak listeners: 30\nMax listeners: 100\nBitrate: 128 kbps",
				dialogText(info, R.id.shoutcast_text));
		assertNull(dialogText(info, R.id.artist_text));
		assertEquals(expanding ? "The station list of this screen" : "Live stream of the station",
				dialogText(info, R.id.description_text));
	}

	@Test
	public void trackInfoOfAFile() throws Exception {
		DataSource show = DataSource.toDataSource(HOST + "/audio/radio" + number + "_show.mp3");
		// Metadata is keyed to the file's data source and must be registered before its info is
		// requested.
		ShadowMediaMetadataRetriever.addMetadata(show, MediaMetadataRetriever.METADATA_KEY_ARTIST, "The Band");
		ShadowMediaMetadataRetriever.addMetadata(show, MediaMetadataRetriever.METADATA_KEY_ALBUM, "First");
		ShadowMediaMetadataRetriever.addMetadata(show, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		ShadowMediaMetadataRetriever.addMetadata(show, MediaMetadataRetriever.METADATA_KEY_TITLE, "Dawn");

		choose(2, R.string.audio_context_menu_track_info);
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals("Show", dialogText(info, R.id.title_text));
		assertEquals("The Band", dialogText(info, R.id.artist_text));
		assertEquals("First", dialogText(info, R.id.album_text));
		// Radio19776 shows the file's title tag where the others show its year.
		assertEquals(name.equals("Radio19776") ? "Dawn" : "1999", dialogText(info, R.id.year_text));
		assertNull(dialogText(info, R.id.shoutcast_text));
	}

	@Test
	public void shareTellsWhatTheRowPlays() throws Exception {
		choose(1, R.string.audio_context_menu_share);
		// The share action starts an activity rather than showing a dialog.
		Intent share = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		// A web track's address goes with its title.
		assertEquals("Listening to Music " + HOST + "/stream/radio" + number + "_music", share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void optionsAboutGoToCurrentTrackStopAndHome() throws Exception {
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		for (int id : new int[] { R.id.about, R.id.goto_current_track, R.id.stop, R.id.shuffle_mode_on, R.id.repeat_mode_all })
			assertTrue(menu.findItem(id) != null);
		// The share action is switched off on these screens; the row's share is in its context menu.
		assertNull(menu.findItem(R.id.share));

		// About shows a dialog titled with the app name.
		assertTrue(option(R.id.about));
		assertEquals(app.getString(R.string.app_name), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

		assertTrue(option(R.id.goto_current_track));
		// Before anything plays, going to the current track only shows a toast.
		assertEquals(screen.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
		tapRow(2);
		// Reset so that the null check proves the second call made no toast.
		ShadowToast.reset();
		option(R.id.goto_current_track);
		assertNull(ShadowToast.getLatestToast());
		// The second call selects the playing row instead.
		assertEquals(2, list().getSelectedItemPosition());

		option(R.id.stop);
		assertEquals(PlaybackState.Stopped, service.getState());

		// Home opens the start screen and finishes this one.
		assertTrue(option(android.R.id.home));
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void dialogAndListPositionSurviveARotation() throws Exception {
		choose(0, R.string.audio_context_menu_track_info);
		await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().findViewById(R.id.title_text) != null);
		// The 320dp-high screen cannot show every row, so selecting row 2 scrolls the list.
		list().setSelection(2);
		idle();
		int first = list().getFirstVisiblePosition();
		// A first visible row past zero gives the restore something to prove.
		assertTrue(first > 0);

		// Recreate destroys the activity and builds a new one, so screen must be re-read.
		controller.recreate();
		screen = controller.get();
		settle();

		Dialog info = ShadowDialog.getLatestDialog();
		// The info dialog is shown again on the new screen, with the same text.
		assertTrue(info.isShowing());
		assertEquals("Live\n\nSong A", dialogText(info, R.id.title_text));
		idle();
		// The list returns to the same scroll position and keeps the same rows.
		assertEquals(first, list().getFirstVisiblePosition());
		assertEquals(expectedRows(), rows());
	}
}
