package com.mivorio.dev137436.app238723;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.io.File;

/**
 * The app's playback service, started by intents and bound by the screens (LocalBinder). It
 * plays the playlist it is handed with a MediaPlayer: a stream URL, an asset, or the cached copy
 * of a file when the download cache holds one. It advances under the playlist's shuffle and
 * repeat modes, holds the audio focus and a foreground notification while it plays, reads a live
 * stream's title with MetadataFetchTask, and broadcasts its state, now-playing text, position,
 * track changes and errors to the screens' $AudioServiceReceiver classes.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MetadataListener {
	static final String TAG = "AudioService";

	public static final String ACTION_START = "com.mivorio.dev137436.app238723.audio.action.START";
	public static final String ACTION_PLAY = "com.mivorio.dev137436.app238723.audio.action.PLAY";
	public static final String ACTION_PAUSE = "com.mivorio.dev137436.app238723.audio.action.PAUSE";
	public static final String ACTION_STOP = "com.mivorio.dev137436.app238723.audio.action.STOP";
	public static final String ACTION_NEXT = "com.mivorio.dev137436.app238723.audio.action.NEXT";
	public static final String ACTION_PREVIOUS = "com.mivorio.dev137436.app238723.audio.action.PREVIOUS";
	public static final String ACTION_URL = "com.mivorio.dev137436.app238723.audio.action.URL";
	public static final String ACTION_PAUSE_IF_PLAYING = "com.mivorio.dev137436.app238723.audio.action.PAUSE_IF_PLAYING";
	public static final String ACTION_PLAY_IF_PAUSED = "com.mivorio.dev137436.app238723.audio.action.PLAY_IF_PAUSED";

	public static final String EXTRA_TRACK_INDEX = "com.mivorio.dev137436.app238723.extra.TRACK_INDEX";
	public static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev137436.app238723.extra.PLAYER_TYPE";
	public static final String EXTRA_AUDIO_ITEM = "com.mivorio.dev137436.app238723.extra.AUDIO_ITEM";
	public static final String EXTRA_STATE = "com.mivorio.dev137436.app238723.extra.STATE";
	public static final String EXTRA_SEEK_POSITION = "com.mivorio.dev137436.app238723.extra.SEEK_POSITION";
	public static final String EXTRA_NOW_PLAYING_TEXT = "com.mivorio.dev137436.app238723.extra.NOW_PLAYING_TEXT";
	public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev137436.app238723.extra.ERROR_MESSAGE";

	public static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED";
	public static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED";
	public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED";
	public static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev137436.app238723.broadcast.ERROR";

	/**
	 * One id, so each updateNotification replaces the notification already shown.
	 */
	static final int NOTIFICATION_ID = 1;
	static final String NOTIFICATION_CHANNEL = "playback";
	// Volume while another app may play over us (ducking).
	static final float DUCK_VOLUME = 0.1f;
	// How long the stream title reader waits for a stalled stream.
	static final long METADATA_STALL_MILLIS = 10000;

	/**
	 * Null when nothing is loaded; each track gets a new player, and relaxResources releases the
	 * old one.
	 */
	AudioPlayer player;
	PlaybackState state = PlaybackState.Stopped;
	AudioFocusState audioFocus = AudioFocusState.NoFocusNoDuck;
	AudioFocusHelper audioFocusHelper;

	Playlist playlist;
	// The track loaded in the player; kept after a stop, so only a new service is idle.
	AudioItem currentItem;
	String nowPlayingText = "";
	// True while the loaded track comes from the network (not an asset or cached copy).
	boolean streaming;
	// Set when a short focus loss paused playback: focus coming back resumes it.
	boolean autoResume;
	boolean debug;
	// The PLAYER_TYPE of the last START or PLAY, sent back with each state change.
	int playerType = getPlayerMode();

	MetadataFetchTask metadataTask;
	AudioCacheService cacheService;
	private final ServiceConnection cacheConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// Any other binder leaves cacheService null, and tracks then always play from their
			// URI.
			if (binder instanceof LocalBinder)
				cacheService = (AudioCacheService) ((LocalBinder) binder).getReference();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Until it reconnects, cachedCopyOf finds nothing and tracks stream.
			cacheService = null;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
		// Bound, not started: BIND_AUTO_CREATE creates the cache service, and onDestroy unbinds
		// it.
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_START.equals(action)) {
				// START only records the player type; it plays nothing.
				playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
			} else if (ACTION_PLAY.equals(action)) {
				play(intent);
			} else if (ACTION_PAUSE.equals(action)) {
				pause(true);
			} else if (ACTION_STOP.equals(action)) {
				stop();
			} else if (ACTION_NEXT.equals(action)) {
				skip();
			} else if (ACTION_PREVIOUS.equals(action)) {
				rewind();
			} else if (ACTION_URL.equals(action)) {
				playUrl(intent);
			} else if (ACTION_PAUSE_IF_PLAYING.equals(action)) {
				pauseIfPlaying();
			} else if (ACTION_PLAY_IF_PAUSED.equals(action)) {
				playIfPaused(intent);
			}
		}
		// Not restarted after the system kills it; the playlist and track live only in memory.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		// Releasing the player also cancels a stream title read still running.
		relaxResources();
		giveUpAudioFocus();
		stopForeground(true);
		unbindService(cacheConnection);
		super.onDestroy();
	}

	//------------------------------------------------------------------------------------------
	// The actions the screens send (SoundboardService has its own)
	//------------------------------------------------------------------------------------------

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	/** The PLAYER_TYPE this service reports by default (3, what the screens send). */
	int getPlayerMode() {
		return 3;
	}

	/** Seconds into a track after which PREVIOUS restarts it rather than going back a track. */
	int getRewindAmount() {
		return 3;
	}

	//------------------------------------------------------------------------------------------
	// Playlist and state, for the bound screens
	//------------------------------------------------------------------------------------------

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Brings a playlist just handed over up to date with the player: the track it plays becomes
	 * the current one, and the playlist takes the player's state.
	 */
	public void refresh() {
		if (playlist != null) {
			// A stopped player keeps currentItem, but the playlist is not moved to it.
			int index = playlist.indexOf(currentItem);
			if (index != -1 && state != PlaybackState.Stopped)
				playlist.setCurrentIndex(index);
			playlist.setPlaybackState(state);
		}
	}

	public PlaybackState getState() {
		return state;
	}

	/** Playing, or preparing to play. */
	public boolean isPlaying() {
		return state == PlaybackState.Playing || state == PlaybackState.Preparing;
	}

	public boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	public boolean isStopped() {
		return state == PlaybackState.Stopped;
	}

	/** Nothing was ever loaded (or the service was reset): stopped with no track. */
	public boolean isIdle() {
		return state == PlaybackState.Stopped && currentItem == null;
	}

	/** A track is loaded in the player: preparing, playing or paused. */
	public boolean hasCurrentTrack() {
		return currentItem != null && state != PlaybackState.Stopped;
	}

	/** The loaded track plays from the network, not from an asset or the cache. */
	public boolean isStreaming() {
		return streaming && state != PlaybackState.Stopped;
	}

	/** The track loaded in the player (kept after a stop), or null. */
	public AudioItem getCurrentItem() {
		return currentItem;
	}

	/** The loaded track's title (its URI if it has none), or a live stream's current title. */
	public String getNowPlayingText() {
		return nowPlayingText;
	}

	/** The position in the loaded track in milliseconds, or -1 when there is none. */
	public int getPosition() {
		// Preparing and Stopped give -1, since the position is read only from a prepared player.
		if (player != null && player.prepared
				&& (state == PlaybackState.Playing || state == PlaybackState.Paused))
			return player.getCurrentPosition();
		return -1;
	}

	public PlaylistMode getPlaylistMode() {
		return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
	}

	/** Sets the repeat mode of the playlist the service plays. */
	public void setRepeatMode(RepeatMode mode) {
		if (playlist != null)
			playlist.setRepeatMode(mode);
	}

	/**
	 * Whether playback paused by a short loss of audio focus resumes when focus comes back; the
	 * screens clear it before a user's play, pause or stop.
	 */
	public void setAutoResume(boolean autoResume) {
		this.autoResume = autoResume;
	}

	/** Turns the service's debug log on or off. */
	public void configure(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Stops and releases the player, so it lets go of the file it played (before the cache
	 * replaces or deletes it); the track stays current and plays again from its start.
	 */
	public void releasePlayer() {
		// currentItem is kept; the state and the stop hook change only if it was not already
		// Stopped, so nothing is broadcast twice.
		relaxResources();
		stopForeground(true);
		if (state != PlaybackState.Stopped) {
			setState(PlaybackState.Stopped);
			onPlaybackStopped();
		}
	}

	//------------------------------------------------------------------------------------------
	// Commands
	//------------------------------------------------------------------------------------------

	/**
	 * Plays the playlist's track at TRACK_INDEX (its current track when there is none). A paused
	 * track resumes; a track already playing goes on.
	 */
	void play(Intent intent) {
		// Recorded before the checks, so even a failing PLAY changes the type that later
		// broadcasts carry.
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		if (playlist == null || playlist.size() == 0) {
			sendError(getString(R.string.error_no_playlist));
			return;
		}
		int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
		// Fallback order: TRACK_INDEX, then the playlist's current index, then 0.
		if (!playlist.isValidIndex(index))
			index = playlist.isValidIndex(playlist.getCurrentIndex()) ? playlist.getCurrentIndex() : 0;
		AudioItem item = playlist.getItem(index);
		playlist.setCurrentIndex(index);
		// The same track paused resumes; the same track playing or preparing is left alone; a
		// different track, or any track after a stop, is loaded afresh.
		if (item.isSameItem(currentItem) && state == PlaybackState.Paused) {
			resume();
		} else if (!item.isSameItem(currentItem) || state == PlaybackState.Stopped) {
			playItem(item);
		}
	}

	/**
	 * Pauses a playing track.
	 *
	 * @param userRequest True when the user asked for it: focus coming back then does not resume.
	 */
	void pause(boolean userRequest) {
		// Cleared even when nothing is playing, so a user's pause cancels a pending resume.
		if (userRequest)
			autoResume = false;
		if (state == PlaybackState.Playing) {
			player.pause();
			setState(PlaybackState.Paused);
			updateNotification(getNowPlayingText());
			onPlaybackPaused();
		}
	}

	void stop() {
		autoResume = false;
		// Unlike releasePlayer alone, stop also gives up focus and ends the service.
		releasePlayer();
		giveUpAudioFocus();
		stopSelf();
	}

	/** Plays the next track; at the end of the list with repeat off, nothing changes. */
	void skip() {
		if (playlist != null && playlist.moveToNext(AdvanceReason.MANUAL))
			playItem(playlist.getCurrentItem());
	}

	/**
	 * Restarts the track when it has played for more than getRewindAmount() seconds, else plays
	 * the previous one (before the first with repeat off, the track restarts).
	 */
	void rewind() {
		boolean canSeek = player != null && player.supports(PlayerCapability.SEEK_TO);
		// getRewindAmount is in seconds and getPosition in milliseconds: with 3, a track more than
		// 3000 ms in restarts.
		if (canSeek && getPosition() > getRewindAmount() * 1000) {
			seekToStart();
		} else if (playlist != null && playlist.moveToPrevious()) {
			playItem(playlist.getCurrentItem());
		} else if (canSeek) {
			seekToStart();
		}
	}

	/** Plays the stream whose URL is the intent's data, as a playlist of its own. */
	void playUrl(Intent intent) {
		String url = intent.getDataString();
		if (url == null || url.length() == 0) {
			sendError(getString(R.string.error_invalid_parameters));
			return;
		}
		Playlist single = new Playlist();
		// STREAM type, so isCacheable is false and the cache is never asked for it.
		single.items.add(new AudioItem(url, null, null, null, null, null, TrackType.STREAM));
		single.setCurrentIndex(0);
		// Replaces the playlist the screens gave the service.
		setPlaylist(single);
		playItem(single.getCurrentItem());
	}

	/** Pauses for an interruption (an ad), keeping the track for playIfPaused. */
	void pauseIfPlaying() {
		// Not a user request, so autoResume keeps its value.
		pause(false);
	}

	/** Resumes a paused track if it is the AUDIO_ITEM of the intent (or the intent names none). */
	void playIfPaused(Intent intent) {
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		if (state == PlaybackState.Paused && (item == null || item.isSameItem(currentItem)))
			resume();
	}

	//------------------------------------------------------------------------------------------
	// The player
	//------------------------------------------------------------------------------------------

	// Loads the item into a new player and prepares it; onPrepared starts it.
	private void playItem(AudioItem item) {
		// The old player and any stream title read go first, so only one player exists at a time.
		relaxResources();
		currentItem = item;
		nowPlayingText = textOf(item);
		// Focus is asked for before loading, but a refusal does not stop playback.
		tryAcquireAudioFocus();
		player = new AudioPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try {
			if (item.isAsset()) {
				// Asset paths are relative to the playlist's folder when it names one: folder
				// "sounds" and URI "a.mp3" open "sounds/a.mp3".
				String folder = playlist != null ? playlist.getFolder() : null;
				String path = (folder != null && folder.length() > 0) ? folder + "/" + item.getUri() : item.getUri();
				AssetFileDescriptor afd = getAssets().openFd(path);
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				// MediaPlayer allows the descriptor to be closed once setDataSource returns.
				afd.close();
				streaming = false;
			} else {
				String cached = cachedCopyOf(item);
				streaming = cached == null;
				player.setDataSource(streaming ? item.getUri() : cached);
			}
			// Preparing is broadcast before prepareAsync, so onPrepared's Playing always comes
			// after it.
			setState(PlaybackState.Preparing);
			sendNowPlayingText();
			player.prepareAsync();
		} catch (Exception e) {
			// IOException, or an IllegalArgument/IllegalState/SecurityException for a bad source.
			fail(item);
		}
	}

	// The path of the item's file in the download cache, if the cache holds it.
	private String cachedCopyOf(AudioItem item) {
		if (cacheService != null && item.isCacheable() && cacheService.isCached(item.getUri())) {
			String path = cacheService.getCacheFilePath(item.getUri());
			// isCached alone is not enough: the file must still exist on disk, or else the track
			// streams.
			if (path != null && path.length() > 0 && new File(path).exists())
				return path;
		}
		return null;
	}

	private static String textOf(AudioItem item) {
		String title = item.getTitle();
		// playUrl's items have no title, so their text is the URL.
		return (title != null && title.length() > 0) ? title : item.getUri();
	}

	// A prepared or paused player starts (again).
	private void resume() {
		tryAcquireAudioFocus();
		// Unlike onPrepared, resuming sends no track-changed broadcast.
		setState(PlaybackState.Playing);
		updateNotification(getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")");
		startPlayer();
	}

	/** Starts the prepared player at the volume the audio focus allows. */
	void startPlayer() {
		// Ducked focus plays at 0.1; otherwise full volume, even with no focus at all.
		float volume = audioFocus == AudioFocusState.NoFocusCanDuck ? DUCK_VOLUME : 1.0f;
		player.setVolume(volume, volume);
		// When the player already runs, as after regained focus, only the volume changes.
		if (!player.isPlaying())
			player.start();
		onPlaybackStarted();
	}

	private void seekToStart() {
		player.seekTo(0);
		Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
		intent.putExtra(EXTRA_SEEK_POSITION, 0);
		send(intent);
	}

	// Releases the player and stops reading a stream title; the state is left to the caller.
	private void relaxResources() {
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		if (player != null) {
			player.reset();
			player.release();
			player = null;
		}
	}

	private void fail(AudioItem item) {
		// currentItem is kept, but the state is Stopped, so a later PLAY of the same track loads
		// it again.
		relaxResources();
		stopForeground(true);
		setState(PlaybackState.Stopped);
		sendError(getString(R.string.error_unable_to_play, textOf(item)));
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		setState(PlaybackState.Playing);
		updateNotification(getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")");
		onTrackInfoUpdated(getNowPlayingText(), player.getDuration());
		startPlayer();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Runs first: a next track loaded here leaves the state at Preparing, so the stop below is
		// skipped.
		onPlaybackCompleted();
		// Nothing took over from the track that ended.
		if (state == PlaybackState.Playing)
			stop();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true, even with no loaded track, keeps MediaPlayer from also calling
		// onCompletion.
		if (currentItem != null)
			fail(currentItem);
		return true;
	}

	void setState(PlaybackState state) {
		this.state = state;
		if (debug)
			Log.d(TAG, "state " + state + " " + nowPlayingText);
		if (playlist != null)
			playlist.setPlaybackState(state);
		Intent intent = new Intent(BROADCAST_STATE_CHANGED);
		intent.putExtra(EXTRA_STATE, state.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
		send(intent);
	}

	//------------------------------------------------------------------------------------------
	// Hooks (SoundboardService turns them off)
	//------------------------------------------------------------------------------------------

	/** A live stream that starts playing has its title read. */
	protected void onPlaybackStarted() {
		// Only for a live source that streams, and only while no title read is already running.
		if (currentItem != null && currentItem.getSource().isLiveStream() && metadataTask == null && streaming) {
			metadataTask = new MetadataFetchTask(this, METADATA_STALL_MILLIS);
			metadataTask.execute(new String[] { currentItem.getUri() });
		}
	}

	protected void onPlaybackPaused() {
	}

	protected void onPlaybackStopped() {
	}

	/** A track that ended is followed by the playlist's next one (its modes decide which). */
	protected void onPlaybackCompleted() {
		if (playlist != null && playlist.moveToNext(AdvanceReason.COMPLETED))
			playItem(playlist.getCurrentItem());
	}

	/** The stream title read from the stream becomes the now-playing text. */
	protected void onTitleUpdated(String title) {
		nowPlayingText = title;
		sendNowPlayingText();
		if (state == PlaybackState.Playing)
			updateNotification(title + " (" + getString(R.string.audio_notification_playing) + ")");
	}

	/** A prepared track: tells the screens the track changed. */
	protected void onTrackInfoUpdated(String name, long duration) {
		send(new Intent(BROADCAST_TRACK_CHANGED));
	}

	@Override
	public void onMetadata(String songName, String stationName) {
		// The task has finished; clearing it lets a later start read the title again.
		metadataTask = null;
		// An empty or missing song name keeps the current text.
		if (songName != null && songName.length() > 0)
			onTitleUpdated(songName);
	}

	//------------------------------------------------------------------------------------------
	// Audio focus
	//------------------------------------------------------------------------------------------

	void tryAcquireAudioFocus() {
		if (audioFocus == AudioFocusState.Focused || audioFocusHelper == null
				|| !audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC))
			return;
		audioFocus = AudioFocusState.Focused;
	}

	void giveUpAudioFocus() {
		// The state changes only when the release is granted.
		if (audioFocus == AudioFocusState.Focused && audioFocusHelper != null && audioFocusHelper.abandonFocus())
			audioFocus = AudioFocusState.NoFocusNoDuck;
	}

	void onGainedAudioFocus() {
		audioFocus = AudioFocusState.Focused;
		if (state == PlaybackState.Playing) {
			// Already playing, perhaps ducked: startPlayer restores full volume.
			startPlayer();
		} else if (state == PlaybackState.Paused && autoResume) {
			autoResume = false;
			resume();
		}
	}

	/**
	 * @param canDuck   Playing on quietly is allowed.
	 * @param shortLoss The loss is short: playback paused for it resumes when focus comes back.
	 */
	void onLostAudioFocus(boolean canDuck, boolean shortLoss) {
		// Not playing: autoResume keeps the value it had.
		audioFocus = canDuck ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
		if (state == PlaybackState.Playing) {
			if (canDuck) {
				player.setVolume(DUCK_VOLUME, DUCK_VOLUME);
			} else {
				// pause(false) keeps autoResume, which is then set by whether the loss is short.
				pause(false);
				autoResume = shortLoss;
			}
		}
	}

	//------------------------------------------------------------------------------------------
	// Notification and broadcasts
	//------------------------------------------------------------------------------------------

	/** Shows the text in the service's foreground notification. */
	void updateNotification(String text) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Creating a channel that already exists is allowed, so each update does it.
			manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, NOTIFICATION_CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(R.drawable.icon_000).setContentTitle(getString(R.string.app_name))
				.setContentText(text).setOngoing(true);
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (launch != null)
			builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE));
		// Each update calls startForeground, so the service stays in the foreground while paused;
		// only stopForeground ends that.
		startForeground(NOTIFICATION_ID, builder.build());
	}

	private void sendNowPlayingText() {
		Intent intent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
		intent.putExtra(EXTRA_NOW_PLAYING_TEXT, nowPlayingText);
		send(intent);
	}

	private void sendError(String message) {
		Intent intent = new Intent(BROADCAST_ERROR);
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);
		send(intent);
	}

	private void send(Intent intent) {
		// Receivers' intent filters must list the DEFAULT category, or these broadcasts do not
		// match them.
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}
}
