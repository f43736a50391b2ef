/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * keeping the working playlist in a static field that callers read and replace through getPlaylist
 * and setPlaylist. A LOAD reads a PlaylistStore from a named file and keeps its playlist only if
 * it is younger than a maximum age. An EXPAND appends tracks from four string-array resources onto
 * the kept playlist through a PlaylistBuilder and may then save it, and a SAVE writes the kept
 * playlist out. Each status change goes both into a field and into private SharedPreferences, so
 * other components can poll it through readStatus, and each request ends in a success or error
 * broadcast. A CANCEL is caught on the main thread in onStartCommand, where it flags the running
 * store or builder so the worker reports a cancelled outcome.
 */
package com.mivorio.dev137436.app238723;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio19772_PlaylistManager extends IntentService {

	/**
	 * Name of the private SharedPreferences file that holds the last status under the STATUS key;
	 * it differs between the manager classes, so each keeps its own status.
	 */
	static final String PLAYLIST_MANAGER_STATUS_PREFS = "com.mivorio.dev137436.app238723.Radio19772.PlaylistManager";
	static final String ACTION_LOAD = 
			"com.mivorio.dev137436.app238723.Radio19772.PlaylistManager.action.LOAD";
	static final String ACTION_SAVE = 
			"com.mivorio.dev137436.app238723.Radio19772.PlaylistManager.action.SAVE";
	static final String ACTION_EXPAND = 
			"com.mivorio.dev137436.app238723.Radio19772.PlaylistManager.action.EXPAND";
	// Send this to the service to ask it to cancel any operation in progress
	static final String ACTION_CANCEL = 
			"com.mivorio.dev137436.app238723.Radio19772.PlaylistManager.action.CANCEL";

	/**
	 * Outcome broadcasts, each sent with CATEGORY_DEFAULT; ERROR and PLAYLIST_NOT_LOADED carry the
	 * status name in EXTRA_STATUS.
	 */
	static final String BROADCAST_PLAYLIST_LOADED =
			"com.mivorio.dev137436.app238723.Radio19772.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.mivorio.dev137436.app238723.Radio19772.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_ERROR =
			"com.mivorio.dev137436.app238723.Radio19772.PlaylistManager.broadcast.ERROR";
	static final String BROADCAST_PLAYLIST_SAVED =
			"com.mivorio.dev137436.app238723.Radio19772.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.mivorio.dev137436.app238723.Radio19772.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	/**
	 * Unlike the action and broadcast names, these extra keys carry no per-service prefix, so both
	 * manager classes use the same keys.
	 */
	static final String EXTRA_FILENAME =
			"com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME";
	static final String EXTRA_MAX_AGE_MILLISECS =
			"com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_PLAYLIST_ID =
			"com.mivorio.dev137436.app238723.PlaylistManager.extra.PLAYLIST_ID"; 
	static final String EXTRA_FILES_RES_ID = 
			"com.mivorio.dev137436.app238723.PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID =
			"com.mivorio.dev137436.app238723.PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.mivorio.dev137436.app238723.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.mivorio.dev137436.app238723.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.mivorio.dev137436.app238723.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	static final String EXTRA_STATUS =
			"com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS";

	/**
	 * Key under which updateStatus stores the status name and readStatus looks it up.
	 */
	private static final String STATUS = "STATUS";

	// Volatile prevents caching by CPU and ensures main UI thread
	// can see changes made by service and vice-versa
	private static Playlist currentPlaylist;
	/**
	 * Store for the current load or save, replaced on each call to loadPlaylist or savePlaylist
	 * and read from the main thread by onStartCommand and onDestroy to cancel it.
	 */
	private volatile PlaylistStore playlistFile;
	/**
	 * Builder for the current expansion, kept in a field so a CANCEL arriving on the main thread
	 * can reach it.
	 */
	private volatile PlaylistBuilder expander;
	/**
	 * In-memory copy of the last status; broadcastError and the not-loaded broadcast read it, so
	 * it must be set before they run.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set by a CANCEL on the main thread and checked by the worker after a load and before an
	 * expansion.
	 */
	private volatile boolean cancelled;

	/**
	 * Returns the playlist last kept by a load or expansion, or whatever a caller set; null until
	 * one is set.
	 */
	static Playlist getPlaylist() {
		return currentPlaylist;
	}

	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Reads the last stored status and returns UNKNOWN when none has been stored; the stored text
	 * goes through valueOf, so it must match a PlaylistStatus constant name exactly or an
	 * IllegalArgumentException is thrown.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		String valueString;
		SharedPreferences prefs = context.getSharedPreferences(PLAYLIST_MANAGER_STATUS_PREFS, 
				Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS)) {
			valueString = prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name());
			status = PlaylistStatus.valueOf(valueString);
		}
		return status;
	}

	/**
	 * These helpers read the persisted status rather than the field, so they work without a
	 * reference to the running service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	public Radio19772_PlaylistManager() {
		super("Radio19772_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * An unfinished load is cancelled on teardown, but the store is left alone while status is
	 * SAVING so a save in progress is not cut short; an expander still pending or running is
	 * cancelled either way.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
				playlistFile.state = CancelState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the main thread before the intent is queued, which lets a CANCEL reach a load or
	 * expansion the worker is busy with instead of waiting behind it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				cancelled = true;

				if (playlistFile != null) {
					playlistFile.state = CancelState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}

				// The CANCEL intent is still passed to super below and queued, and onHandleIntent
				// does nothing with it.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Runs on the worker thread, one intent at a time, and dispatches on the action; intents with
	 * any other action are ignored.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				updateStatus(PlaylistStatus.LOADING);
				String fileName = intent.getStringExtra(EXTRA_FILENAME);
				// Defaults to one day
				long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 
						86400000L); 
				// A null or empty name fails at once with ERROR_LOADING, and the error broadcast
				// then omits the file name when it is null.
				if (fileName == null || "".equals(fileName)) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
				} else {
					// loadPlaylist sets FRESH, STALE, NOT_FOUND or ERROR_LOADING itself; a
					// cancelled store leaves LOADING, which the check below replaces with
					// CANCELLED_LOADING.
					Playlist loadedPlaylist = loadPlaylist(fileName, maxAgeMillis);
					// Cancellation takes priority over the result: even a loaded playlist is
					// dropped if the flag or either worker object reports cancelled.
					if (cancelled  
							|| (playlistFile != null && playlistFile.isCancelled()) 
							|| (expander != null && expander.isCancelled())) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(fileName, null);
					} else if (loadedPlaylist != null) {
						if (loadedPlaylist != null) {
							// The playlist is stored before the broadcast goes out, so a receiver
							// that calls getPlaylist sees it; status stays FRESH from
							// loadPlaylist.
							Intent loadedIntent = new Intent();
							loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Keep the loaded playlist
							setPlaylist(loadedPlaylist);
							loadedIntent.putExtra(EXTRA_FILENAME, fileName);
							sendBroadcast(loadedIntent);
						}
					} else {
						// Reached when loadPlaylist returned null without a cancel; EXTRA_STATUS
						// tells receivers why, such as STALE for a file older than the allowed age
						// or NOT_FOUND for a missing file.
						Intent notLoadedIntent = new Intent();
						notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
						notLoadedIntent.putExtra(EXTRA_FILENAME, fileName);
						sendBroadcast(notLoadedIntent);
					}
				}
			} else if (ACTION_EXPAND.equals(action)) {
				updateStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the playlist already kept in memory, so a LOAD or setPlaylist
				// must come first; with none, status becomes ERROR_EXPANDING and the error
				// broadcast carries only the status.
				Playlist compressed = getPlaylist();
				Playlist expanded = null;
				String currentPlaylistId = null;
				if (compressed != null) {
					currentPlaylistId = compressed.getId();
					// Each of the four ids must name a string-array resource for getStringArray
					// below; the default of 0 names none.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String fileName = intent.getStringExtra(EXTRA_FILENAME);
					// Saving follows only when the flag is set and the name is not empty; a null
					// name still passes this test, and savePlaylist then rejects it with
					// ERROR_SAVING.
					boolean save = (!"".equals(fileName) && 
									intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
					// A CANCEL that arrived before this point skips the build entirely.
					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, compressed.getId());
						return;
					} else if (compressed != null) {
						Resources res = getResources();
						if (res != null) {
							// The builder is stored in the field before building so a CANCEL from
							// onStartCommand can call cancel on it while build runs.
							expander = new PlaylistBuilder(compressed.getId(), compressed.getFolder());
							if (expander != null) {
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								// The expanded playlist keeps the existing tracks, current index,
								// position and repeat mode, then receives the tracks described by
								// the four resource arrays.
								expanded = expander
										.setTracks(compressed.getTracks())
										.setCurrentTrack(compressed.getCurrentIndex())
										.setPosition(compressed.getPosition())
										.setRepeatMode(compressed.getRepeatMode())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}
					// A cancel during build is checked first, so any result produced anyway is
					// discarded.
					if (expander != null && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
					} else if (expanded != null) {
						// Status moves to EXPANDED, and then to SAVING and SAVED or ERROR_SAVING
						// if a save follows.
						updateStatus(PlaylistStatus.EXPANDED);
						if (expanded != null) {
							// As with loading, the result replaces the kept playlist before
							// receivers are told, and the broadcast names it by its id.
							Intent expandedIntent = new Intent();
							expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Keep the expanded playlist
							setPlaylist(expanded);
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());
							sendBroadcast(expandedIntent);
						}
						if (save) {
							savePlaylist(expanded, fileName);
						}
					} else {
						// Reached when build returned null or no Resources were available.
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylistId);
					}
				} else {
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}				 
			} else if (ACTION_SAVE.equals(action)) {
				// Writes whichever playlist is currently kept; a null playlist or missing name
				// ends in ERROR_SAVING.
				updateStatus(PlaylistStatus.SAVING);
				savePlaylist(getPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Returns the stored playlist only when the store loaded without failure or cancel and its
	 * timestamp is within maxAgeMillis of the time taken before loading; otherwise returns null
	 * and leaves the reason in status.
	 */
	private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
		Playlist loaded = null;
		// Assigned to the field before loading so a CANCEL can mark it while load runs.
		playlistFile = new PlaylistStore();
		if (playlistFile != null) {
			try {
				// The clock is read before the load, so the time spent loading is not counted
				// against the file's age.
				long currentMs = System.currentTimeMillis();
				// Throws FileNotFoundException
				playlistFile.load(this, fileName);
				// A cancelled load leaves status at LOADING and a failed one sets ERROR_LOADING;
				// both return null.
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
					// Use the loaded data only if it is not too old
					long fileAge = currentMs - playlistFile.timestamp;
					// With the default limit of 86400000 ms (24 × 60 × 60 × 1000), a file stamped
					// 90000000 ms before the load gives fileAge 90000000, which exceeds the limit
					// and yields STALE; a timestamp later than now makes fileAge negative and is
					// also STALE, while a maxAgeMillis of 0 or less accepts any age.
					if (maxAgeMillis <= 0 || (fileAge >= 0 && fileAge <= maxAgeMillis)) {
						loaded = playlistFile.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					} else {
						updateStatus(PlaylistStatus.STALE);
					}
				} else if (!playlistFile.isCancelled()) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// A missing file is reported as NOT_FOUND rather than as an error; this catch must
				// come before the IOException one because FileNotFoundException is its subclass.
				loaded = null;
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				loaded = null;
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loaded;
	}

	/**
	 * Validates its inputs, writes the playlist through a new PlaylistStore, and reports SAVED or
	 * ERROR_SAVING with the file name attached.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		if (playlist == null || fileName == null || "".equals(fileName)) {
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
		} else {
			updateStatus(PlaylistStatus.SAVING);
			// Status is already SAVING when this store replaces the field, which is what makes
			// onDestroy leave it running.
			playlistFile = new PlaylistStore(playlist);
			if (playlistFile == null) {
				return;
			} else {
				try {
					playlistFile.save(this, fileName);
					updateStatus(PlaylistStatus.SAVED);
					
					Intent savedIntent = new Intent();
					savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
					savedIntent.putExtra(EXTRA_FILENAME, fileName);
					sendBroadcast(savedIntent);
				} catch (IOException e) {
					e.printStackTrace();
					updateStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(fileName, null);
				}
			}
		}
	}

	/**
	 * The field is set first because the broadcasts read it; commit then writes before returning,
	 * so a readStatus call made right afterwards sees the new value.
	 */
	private void updateStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences(PLAYLIST_MANAGER_STATUS_PREFS, 
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(STATUS, newStatus.name());
				// Commit synchronously
				edit.commit();
			}
		}
	}

	/**
	 * Sends BROADCAST_ERROR with the current status; the file name and playlist id extras are
	 * added only when non-null, so receivers must expect either to be absent.
	 */
	private void broadcastError(String fileName, String currentPlaylistId) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (fileName != null) {
			intent.putExtra(EXTRA_FILENAME, fileName);
		}
		if (currentPlaylistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, currentPlaylistId);
		}
		sendBroadcast(intent);
	}
}
