/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread.
 * It reports each outcome twice: as a broadcast, and as a status name saved in a private
 * SharedPreferences file. LOAD reads a stored playlist through PlaylistStore and accepts it only
 * if it is young enough. EXPAND rebuilds the static current playlist with PlaylistBuilder from
 * four string-array resources, and may then save it. SAVE writes the current playlist to a file. A
 * CANCEL intent is acted on in onStartCommand on the main thread, where it flags the running store
 * and builder so the worker reports a cancelled status.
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

public class Radio19785_PlaylistManager extends IntentService {

	/**
	 * Static, so it is shared by every instance of this service and by callers of the static
	 * accessors; LOAD and EXPAND replace it only on success.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Volatile because the worker thread assigns these while onStartCommand and onDestroy read
	 * them on the main thread to cancel them.
	 */
	private volatile PlaylistBuilder expander;
	private volatile PlaylistStore fileStore;
	/**
	 * In-memory copy of the last status written by setStatus; broadcasts read it, so setStatus
	 * must run before them.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent and never cleared here, so it stays true for the rest of this
	 * instance's life.
	 */
	private volatile boolean cancelled;

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the stored playlist only when it loads and is fresh; every other path returns null
	 * and leaves NOT_FOUND, STALE or ERROR_LOADING as the status.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		fileStore = new PlaylistStore();
		if (fileStore != null) {
			try {
				// The clock is read before loading, so a slow load does not add to the measured
				// age.
				long now = System.currentTimeMillis();
				fileStore.load(this, filename);
				// When the store is cancelled, no status is set here, so it stays LOADING from
				// onHandleIntent.
				if (!fileStore.isCancelled() && !fileStore.isFailed()) {
					// check the age
					long age = now - fileStore.timestamp;
					// A maxAge of zero or less turns the age check off. With the 24-hour default,
					// a store written 2 hours ago has age 7200000 and is FRESH; one written 25
					// hours ago is STALE. A timestamp in the future gives a negative age, which
					// counts as STALE.
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						playlist = fileStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						// A stale store yields a null playlist, so the caller sends
						// PLAYLIST_NOT_LOADED carrying STALE.
						setStatus(PlaylistStatus.STALE);
					}
				} else if (!fileStore.isCancelled()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Lets other components learn this service's state without binding; UNKNOWN is returned until
	 * setStatus has run once. valueOf needs the stored text to match a PlaylistStatus constant
	 * name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences("com.mivorio.dev137436.app238723.Radio19785.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains("STATUS")) {
			status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}


	/**
	 * Sends PLAYLIST_SAVED on success. A null playlist, a null or empty filename, or an
	 * IOException all end in ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean savedOk = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			fileStore = new PlaylistStore(playlist);
			if (fileStore != null) {
				try {
					fileStore.save(this, filename);
					savedOk = true;
					// SAVED is set before the broadcast so receivers that call readStatus already
					// see it.
					setStatus(PlaylistStatus.SAVED);
					// Notify to activity
					Intent broadcast = new Intent();
					broadcast.setAction("com.mivorio.dev137436.app238723.Radio19785.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcast);
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				return;
			}
		}
		if (!savedOk) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * The name is passed to IntentService, which uses it for its worker thread.
	 */
	public Radio19785_PlaylistManager() {
		super("Radio19785_PlaylistManager");
	}

	/**
	 * Writes both the field and the preferences; commit blocks until the value is on disk, so a
	 * later readStatus from another component sees it.
	 */
	private void setStatus(PlaylistStatus status ) {
		this.status = status;
		// Save status to shared preferences so that it is available for other activities
		SharedPreferences preferences = getSharedPreferences("com.mivorio.dev137436.app238723.Radio19785.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends one ERROR broadcast for every failure or cancel. The STATUS extra comes from the
	 * current field, and the filename and playlist id extras are added only when not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev137436.app238723.Radio19785.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcast.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcast.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcast);
	}

	/**
	 * These three checks read the persisted status, not the field, so they work from any
	 * ContextWrapper even when no instance of the service exists.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	} 

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	} 

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store that is saving is left alone so the write is not marked cancelled while the
		// service is torn down.
		if (status != PlaylistStatus.SAVING) {
			if (fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
				fileStore.state = CancelState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService calls this on its single worker thread, one queued intent at a time.
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev137436.app238723.Radio19785.PlaylistManager.action.LOAD".equals(action)) {
				// load a single file
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME");
				// Missing extra means 86400000 ms; pass zero or less to accept any age.
				long maxAge = intent.getLongExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L); // 24 hours
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Any cancel flag (the service flag, the store state, or the builder) turns
					// the result into CANCELLED_LOADING even if a playlist was read.
					if (!cancelled && (fileStore == null || !fileStore.isCancelled()) && (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								// Notify the actvity
								Intent broadcast = new Intent();
								broadcast.setAction("com.mivorio.dev137436.app238723.Radio19785.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcast.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								broadcast.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcast);
							}
						} else {
							// Sent for NOT_FOUND, STALE or ERROR_LOADING, carrying that status so
							// receivers can tell them apart.
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev137436.app238723.Radio19785.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							broadcast.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS", status.name());
							broadcast.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// A null or empty filename skips loading entirely.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if ("com.mivorio.dev137436.app238723.Radio19785.PlaylistManager.action.EXPAND".equals(action)) {
				// expand the original playlist
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = null;
				// EXPAND needs a playlist already set by LOAD, EXPAND or setCurrentPlaylist;
				// without one it ends in ERROR_EXPANDING with no playlist id.
				Playlist source = currentPlaylist;
				String playlistId = null;
				if (source != null) {
					playlistId = source.getId();
					// The four resource ids must name string arrays. Each defaults to 0 when its
					// extra is missing.
					int filesResId = intent.getIntExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME");
					// A null filename passes this test. With the save flag true it reaches
					// savePlaylist, which then reports ERROR_SAVING.
					boolean savePlaylist = (!"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
					// expand the original playlist keeping the metadata, but updating the track information from the xml
					if (!cancelled) {
						if (source != null) {
							Resources resources = getResources();
							if (resources != null) {
								// The new builder keeps the source id and folder and copies its
								// title, description, link and image. Only the track lists come
								// from the resource arrays.
								expander = new PlaylistBuilder(source.getId(), source.getFolder());
								if (expander != null) {
									String[] files = resources.getStringArray(filesResId);
									String[] titles = resources.getStringArray(titlesResId);
									String[] descriptions = resources.getStringArray(descriptionsResId);
									String[] trackTypes = resources.getStringArray(trackTypesResId);
									playlist = expander
													.setTitle(source.getTitle())
													.setDescription(source.getDescription())
													.setLink(source.getLink())
													.setImage(source.getImage())
													.addTracks(files, titles, descriptions, trackTypes)
													.build();
								}
							}
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, source.getId());
						return;
					}
					// The builder may have been cancelled from onStartCommand while it was
					// building, and that is checked before the result is used.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							// Send the broadcast
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev137436.app238723.Radio19785.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the shared one before receivers of
							// PLAYLIST_EXPANDED can fetch it.
							currentPlaylist = playlist;
							broadcast.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcast);
						}
						// Save the result if filename is specified and savePlaylist is true
						if (savePlaylist) {
							// Saving moves the status on from EXPANDED to SAVING and then SAVED or
							// ERROR_SAVING.
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev137436.app238723.Radio19785.PlaylistManager.action.SAVE".equals(action)) {
				// save the current playlist
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever the static playlist holds now; if it is null, the result is
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev137436.app238723.Radio19785.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel the current tasks
		if (intent != null && "com.mivorio.dev137436.app238723.Radio19785.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			// This runs on the main thread while the worker may still be busy, so the flags reach
			// the running load or build.
			cancelled = true;
			if (fileStore != null) {
				fileStore.state = CancelState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
			// Cancel the service, will be removed as soon as the current operation completes, if any
			stopSelf();
		}
		// The super call still queues the intent, so CANCEL also reaches onHandleIntent later,
		// where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

}
