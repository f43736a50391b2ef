/*
 * Handles the same LOAD, EXPAND, SAVE and CANCEL jobs for its own action and broadcast names, and
 * uses its own preference file, so its status and broadcasts stay apart from
 * Radio19778_PlaylistManager. Work runs one intent at a time on the service's worker thread. Each
 * step records its status in a field and commits it to preferences, then reports the outcome by
 * broadcast. The static currentPlaylist set by LOAD or EXPAND is the input for EXPAND and SAVE,
 * and a CANCEL intent is acted on early in onStartCommand through the volatile fields.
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

public class Radio19779_PlaylistManager extends IntentService {
	
	// STATIC
	
	private static Playlist currentPlaylist = null;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Returns UNKNOWN until setStatus has stored a value; otherwise it maps the stored name back
	 * through valueOf, which accepts only PlaylistStatus constant names.
	 */
	static PlaylistStatus readStoredStatus(ContextWrapper context) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		// The file name and key must be the same as in setStatus for the stored status to be
		// found.
		SharedPreferences sh = context.getSharedPreferences("com.mivorio.dev137436.app238723.Radio19779.PlaylistManager", Context.MODE_PRIVATE);
		if (sh != null) {
			
			if (sh.contains("STATUS")) {			
				status = PlaylistStatus.valueOf(sh.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
			}
			
		}
		
		return status;
		
	}
	
	static boolean isExpanding(ContextWrapper context) {
		
		return (readStoredStatus(context) == PlaylistStatus.EXPANDING);
		
	}
	
	/**
	 * EXPANDING is counted because an expand may replace currentPlaylist and may then save it.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		
		PlaylistStatus status = readStoredStatus(context);
		
		return (
			status == PlaylistStatus.LOADING ||
			status == PlaylistStatus.EXPANDING
		);
		
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		
		PlaylistStatus status = readStoredStatus(context);
		
		return (
			status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING
		);
		
	}

	public Radio19779_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super(LOG_TAG);
	}
	
	// MEMBERS
	
	private static final String LOG_TAG = "Radio19779_PlaylistManager";

	/**
	 * Read from the main thread by onStartCommand and onDestroy while the worker thread writes
	 * them, hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistStore loader = null;
	private volatile PlaylistBuilder expander = null;
	/**
	 * Never reset after a CANCEL, so later LOAD and EXPAND jobs on this instance report that they
	 * were cancelled.
	 */
	private volatile boolean cancelled = false;
	
	// LOAD PLAYLIST
	
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		
		// Returns null unless the stored playlist loaded and passed the age check; the status
		// tells why, and a cancelled load leaves it at LOADING.
		Playlist playlist = null;
		
		loader = new PlaylistStore();
		if (loader != null) {
		
			try {
				
				// Load playlist from local storage
				long now = System.currentTimeMillis();
				// The clock was read before this call, so the age does not include the load time.
				loader.load(this, filename);
				if (loader.isCancelled()) {
					
					// Cancelled loading
					
				} else if (loader.isFailed()) {
					
					setStatus(PlaylistStatus.NOT_FOUND);
					
					// Not found
					
				} else {
					
					long age = now - loader.timestamp;
					// maxAgeMillis of zero or less accepts any age. Example: with a limit of
					// 86400000 ms, a playlist stored 90000000 ms ago is STALE and null is
					// returned; a timestamp later than now also counts as STALE.
					if (maxAgeMillis <= 0L || ((age >= 0L) && (age <= maxAgeMillis))) {
						
						// Load it
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						
					} else {
						
						// Stale
						setStatus(PlaylistStatus.STALE);
						
					}
					
				}
				
			} catch (FileNotFoundException e) {
				
				// Catching the subclass first keeps a missing file as NOT_FOUND rather than
				// ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
				
			} catch (IOException e) {
				
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
				
			}
			
		}
		
		return playlist;
		
	}
	
	// SAVE PLAYLIST
	
	private void savePlaylist(Playlist playlist, String filename) {
		
		// Rejects a missing playlist or filename before any file is touched.
		if ((playlist == null) || (filename == null) || ("".equals(filename))) {
			
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
			
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		// After this, loader refers to the saving store, which onDestroy spares while the status
		// is SAVING.
		loader = new PlaylistStore(playlist);
		if (loader == null) {
			
			return;
			
		}
		
		try {
			
			// Store playlist to local storage
			loader.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			
			// Broadcast it
			Intent intent = new Intent();
			// Sent only after the write succeeded.
			intent.setAction("com.mivorio.dev137436.app238723.Radio19779.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(intent);
			
		} catch (IOException e) {
		
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			
		}
		
	}
	
	// STATUS
	
	private void setStatus(PlaylistStatus status) {
		
		this.status = status;
				
		// commit is synchronous, so the static status helpers see the change as soon as this
		// returns.
		SharedPreferences sh = getSharedPreferences("com.mivorio.dev137436.app238723.Radio19779.PlaylistManager", Context.MODE_PRIVATE);
		if (sh != null) {
			
			SharedPreferences.Editor ed = sh.edit();		
			if (ed != null) {
				
				ed.putString("STATUS", status.name());
				ed.commit();
				
			}
			
		}
		
	}
	
	// BROADCAST
	
	private void broadcastError(String filename, String playlistId) {
		
		// Broadcast the error
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev137436.app238723.Radio19779.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// Reports the status field, so each caller must set the status first.
		intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
		
	}

	// SERVICE LIFE-CYCLE
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
	}
	
	@Override
	public void onDestroy() {
		
		// A save in progress is allowed to finish its store, while a load that is still pending or
		// running is cancelled.
		if (status != PlaylistStatus.SAVING) {
			
			// Cancel loading if not saving
			if (loader != null) {
				
				if (loader.isPending() || loader.isRunning()) {
					
					loader.state = CancelState.CANCELLED;
					
				}
				
			}
			
		}
		
		if (expander != null) {
			
			if (expander.isPending() || expander.isRunning()) {
				
				expander.cancel();
				
			}
			
		}
		
		super.onDestroy();
		
	}
	
	// INTENT HANDLER
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
			
			String action = intent.getAction();
			
			// LOAD
			if ("com.mivorio.dev137436.app238723.Radio19779.PlaylistManager.action.LOAD".equals(action)) {
				
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME");
				// Absent the extra, the maximum age is 86400000 ms, which is 24 hours.
				long maxAgeMillis = intent.getLongExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				
				if ((filename == null) || ("".equals(filename))) {
					
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					
				} else {
					
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					
					// A cancel seen through any of the three flags reports CANCELLED_LOADING, even
					// when a playlist came back.
					if (
							!cancelled &&
							(loader == null || !loader.isCancelled()) &&
							(expander == null || !expander.isCancelled())
					) {
						
						if (playlist != null) {
						
							// Broadcast it
							if (playlist != null) {
								Intent i = new Intent();
								i.setAction("com.mivorio.dev137436.app238723.Radio19779.PlaylistManager.broadcast.PLAYLIST_LOADED");
								i.addCategory(Intent.CATEGORY_DEFAULT);
								// The new playlist is published before the broadcast goes out.
								currentPlaylist = playlist;
								i.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(i);
							}
							
						} else {
						
							// Broadcast the error
							Intent i = new Intent();
							i.setAction("com.mivorio.dev137436.app238723.Radio19779.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// The status here is the one loadPlaylist left, such as STALE or
							// ERROR_LOADING.
							i.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS", status.name());
							i.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(i);
							
						}
						
					} else {
						
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						
					}
					
				}

			// EXPAND
			} else if ("com.mivorio.dev137436.app238723.Radio19779.PlaylistManager.action.EXPAND".equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);
				
				String playlistId = null;
				Playlist output = null;
				
				Playlist playlist = getCurrentPlaylist();
				if (playlist != null) {
				
					playlistId = playlist.getId();
					int filesResId = intent.getIntExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILES_RES_ID", 0); // 0 = no res id
					int titlesResId = intent.getIntExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TITLES_RES_ID", 0); // 0 = no res id
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0); // 0 = no res id
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0); // 0 = no res id
					String filename = intent.getStringExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME");				
					// A null filename is not caught here; savePlaylist reports it later as
					// ERROR_SAVING.
					boolean saveAfterExpanding = (
							!"".equals(filename) &&
							intent.getBooleanExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)
					);
					
					// Returns before building if a CANCEL has already been received.
					if (cancelled) {
						
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
						
					} else if (playlist != null) {
					
						Resources res = getResources();
						if (res != null) {
						
							expander = new PlaylistBuilder(playlist.getId(), playlist.getFolder());
							if (expander != null) {
							
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								
								// The new playlist keeps the id and folder of the current one,
								// copies its other fields, and adds tracks from the four resource
								// arrays.
								output = (expander						
									.setDescription(playlist.getDescription())
									.setImage(playlist.getImage())
									.setCategory(playlist.getCategory())
									.setOptions(playlist.getOptions())
									.addTracks(files, titles, descriptions, trackTypes)
									.build()
								);
								
							}
							
						}
									
					}
					
					// Cancellation during the build is checked first, so a built output is dropped
					// if the expander was cancelled meanwhile.
					if ((expander != null) && (expander.isCancelled())) {
						
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						
					} else if (output != null) {
							
						setStatus(PlaylistStatus.EXPANDED);
											
						// Broadcast it
						if (output != null) {
							Intent i = new Intent();
							i.setAction("com.mivorio.dev137436.app238723.Radio19779.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							i.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast so that receivers read the expanded
							// playlist.
							currentPlaylist = output;
							i.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.PLAYLIST_ID", output.getId());
							sendBroadcast(i);
						}
						
						if (saveAfterExpanding) {
							// The save goes through the same checks and broadcasts as a SAVE job.
							savePlaylist(output, filename);
						}
						
					} else {
					
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
							
					}
					
				} else {
					
					// Reached when no playlist is current, so there is no id to report.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					
				}
			
			// SAVE
			} else if ("com.mivorio.dev137436.app238723.Radio19779.PlaylistManager.action.SAVE".equals(action)) {
				
				setStatus(PlaylistStatus.SAVING);
				
				// SAVE uses whatever currentPlaylist holds when the intent is handled.
				Playlist playlist = getCurrentPlaylist();
				String filename = intent.getStringExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
				
			// CANCEL
			} else if ("com.mivorio.dev137436.app238723.Radio19779.PlaylistManager.action.CANCEL".equals(action) ) {
				
				// Cancelling is handled in onStartCommand()
				
			}
			
		}
		
	}
	
	// START COMMAND
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Command
		if (intent != null) {
			
			// Runs on the main thread before the intent is queued, which lets CANCEL set the flags
			// while an earlier job is still working.
			String action = intent.getAction();
			if ("com.mivorio.dev137436.app238723.Radio19779.PlaylistManager.action.CANCEL".equals(action) ) {
				
				cancelled = true;
				
				if (loader != null) {
					loader.state = CancelState.CANCELLED;
				}
				
				if (expander != null) {
					expander.cancel();
				}
				
				// Stopping the service triggers onDestroy, which cancels pending work.
				stopSelf();
				
			}
			
		}
		
		// The CANCEL intent is still passed to the queue, where onHandleIntent does nothing with
		// it.
		return super.onStartCommand(intent, flags, startId);

	}

}
