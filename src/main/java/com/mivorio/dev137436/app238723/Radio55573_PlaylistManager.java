/*
 * An IntentService that loads a saved playlist file, expands the current playlist with tracks
 * taken from string-array resources, and saves it back to a file. LOAD, EXPAND and SAVE run one at
 * a time on the worker thread, but CANCEL is caught in onStartCommand on the main thread, where it
 * marks the running store or builder as cancelled. The static currentPlaylist links the steps:
 * LOAD sets it, EXPAND reads and replaces it, and SAVE writes it out, so EXPAND and SAVE report
 * errors unless a playlist was loaded or set first. Each step records a PlaylistStatus both in a
 * field and in SharedPreferences, so the static helpers can query it without a service instance,
 * and each step reports its outcome by broadcast.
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

public class Radio55573_PlaylistManager extends IntentService {
	/**
	 * Action strings are matched against the incoming intent's action in onHandleIntent and
	 * onStartCommand.
	 */
	public static final String ACTION_LOAD = "com.mivorio.dev137436.app238723.Radio55573.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.mivorio.dev137436.app238723.Radio55573.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.mivorio.dev137436.app238723.Radio55573.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.mivorio.dev137436.app238723.Radio55573.PlaylistManager.action.CANCEL";
	
	/**
	 * Every result broadcast adds CATEGORY_DEFAULT, so receivers' filters must accept that
	 * category.
	 */
	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev137436.app238723.Radio55573.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev137436.app238723.Radio55573.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev137436.app238723.Radio55573.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev137436.app238723.Radio55573.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev137436.app238723.Radio55573.PlaylistManager.broadcast.ERROR";
    
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev137436.app238723.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev137436.app238723.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev137436.app238723.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev137436.app238723.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev137436.app238723.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_FILENAME = "com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev137436.app238723.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_STATUS = "com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS";

	/**
	 * The preferences file holds a single key whose value is the name() of a PlaylistStatus
	 * constant.
	 */
	private static final String PREFS_PACKAGE_NAME = "com.mivorio.dev137436.app238723.Radio55573.PlaylistManager";
	private static final String PREFS_PLAYLIST_STATUS_KEY = "STATUS";
	/**
	 * 1000 × 60 × 60 × 24 = 86,400,000 ms, used when a LOAD intent carries no age extra.
	 */
	private static final long DEFAULT_MAX_AGE = 1000 * 60 * 60 * 24; // 1 day
	
	/**
	 * Static, so it outlives each service instance and stays readable after the service stops.
	 */
	private static Playlist currentPlaylist = null;	

	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistBuilder playlistBuilder;
	private volatile boolean cancelRequested = false;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio55573_PlaylistManager() {
		super("Radio55573_PlaylistManager");
	}
	
	/**
	 * Returns null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	// Must be called off UI thread
	private Playlist loadPlaylistFile(String restoreFilename, long maxAge) {
		// Stays null for every outcome except a fresh load; the status set below tells the caller
		// why.
		Playlist restoredPlaylist = null;
		
		// A new store is kept in the field so that a CANCEL arriving during the load can mark it
		// cancelled.
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// The time is taken before loading, so time spent reading the file does not count
				// toward the age.
				long now = System.currentTimeMillis();

				playlistStore.load(this, restoreFilename);
				// A cancelled load is recorded as ERROR_LOADING here; onHandleIntent then checks
				// isCancelled and changes it to CANCELLED_LOADING.
				if (playlistStore.isCancelled() || playlistStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				} else {
					long ageMillis = now - playlistStore.timestamp;

					// A maxAge of zero or less turns off the age check. A timestamp in the future
					// gives a negative age, which counts as stale. Example: with maxAge 86,400,000
					// and a file saved 25 hours ago, ageMillis is 90,000,000, so the status is
					// STALE and null is returned.
					if (maxAge > 0 && (ageMillis < 0 || ageMillis > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						restoredPlaylist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException ex) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return restoredPlaylist;
	}

	// Must be called off UI thread
	static PlaylistStatus readStatus(ContextWrapper context) {
		// UNKNOWN is returned when nothing has been stored yet; a stored name that matches no
		// constant makes valueOf throw.
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
    	SharedPreferences settings = context.getSharedPreferences(PREFS_PACKAGE_NAME, Context.MODE_PRIVATE);
    	
    	if (settings != null && settings.contains(PREFS_PLAYLIST_STATUS_KEY)) {
    		String stateName = settings.getString(PREFS_PLAYLIST_STATUS_KEY, PlaylistStatus.UNKNOWN.name());
    		result = PlaylistStatus.valueOf(stateName);
    	}
    	
		return result;
	}
	
	// Must be called off UI thread
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
    
    // Must be called off UI thread
	private void savePlaylistFile(Playlist playlist, String filename) {
	    // A null playlist, or a null or empty filename, skips to the ERROR_SAVING tail below.
	    if (playlist != null && filename != null && (!"".equals(filename))) {
    		setStatus(PlaylistStatus.SAVING);

    		playlistStore = new PlaylistStore(playlist);
    		if (playlistStore != null) {
    			try {
    				playlistStore.save(this, filename);
    				// SAVED is stored before the broadcast, so receivers that call readStatus see
    				// the finished state.
    				setStatus(PlaylistStatus.SAVED);
    				
        		    Intent intent = new Intent();
        		    intent.setAction(BROADCAST_PLAYLIST_SAVED);
        		    intent.addCategory(Intent.CATEGORY_DEFAULT);
        		    intent.putExtra(EXTRA_FILENAME, filename);
        		    sendBroadcast(intent);

        		    // The return skips the error tail; an IOException instead falls through to it.
        		    return;
    			} catch (IOException ex) {
    				ex.printStackTrace();
    			}
    		} else {
    			return;
    		}
	    }
	    
	    setStatus(PlaylistStatus.ERROR_SAVING);
	    broadcastError(filename, null);
    }

	private void setStatus(PlaylistStatus status) {
		// The field is set first because broadcastError copies it into EXTRA_STATUS. commit()
		// writes synchronously, so the new value is visible to readStatus as soon as this returns.
		this.status = status;
	    SharedPreferences settings = getSharedPreferences(PREFS_PACKAGE_NAME, Context.MODE_PRIVATE);
	    
	    if (settings != null) {
	    	SharedPreferences.Editor editor = settings.edit();
	   
	    	if (editor != null) {
	    	    editor.putString(PREFS_PLAYLIST_STATUS_KEY, status.name());
		    	editor.commit();
	    	}
	    }
	}
	
	/**
	 * The status extra comes from the field, so callers set the error status before calling this.
	 */
	private void broadcastError(String filename, String playlistId) {
	    Intent intent = new Intent();
	    intent.setAction(BROADCAST_ERROR);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra(EXTRA_STATUS, status.name());
	    if (filename != null) {
	    	intent.putExtra(EXTRA_FILENAME, filename);
	    }
	    if (playlistId != null) {
	    	intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
	    }   
	    sendBroadcast(intent);

	}

	/**
	 * These helpers read the stored preference, not the field, so any component with a context can
	 * ask what the service is doing.
	 */
	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus savedStatus = readStatus(context);
		return savedStatus == PlaylistStatus.EXPANDING ? true : false;
	}
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus savedStatus = readStatus(context);
		return savedStatus == PlaylistStatus.LOADING || savedStatus == PlaylistStatus.EXPANDING ? true : false;
	}
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus savedStatus = readStatus(context);
		return savedStatus == PlaylistStatus.SAVING || savedStatus == PlaylistStatus.EXPANDING ? true : false;
	}

    @Override
    public void onCreate() {
        super.onCreate();
    }
    
    @Override 
    public void onDestroy () {
    	// A save in progress is left to finish; only loads and builds are cancelled when the
    	// service is destroyed.
    	if (status != PlaylistStatus.SAVING) {
	    	if (playlistStore != null && (playlistStore.isRunning() || playlistStore.isPending())) {
	    		playlistStore.state = CancelState.CANCELLED;
	    	}
    	}
    	if (playlistBuilder != null && (playlistBuilder.isRunning() || playlistBuilder.isPending())) {
    		playlistBuilder.cancel();
    	}
    	
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            Intent broadcast = null;
            
        	if (ACTION_LOAD.equals(action)) {
        		setStatus(PlaylistStatus.LOADING);
        		String filename = intent.getStringExtra(EXTRA_FILENAME);
        		// This value is passed to loadPlaylistFile as the maximum age and defaults to one
        		// day.
        		long minAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);

        		if (filename != null && (!"".equals(filename))) {
            		Playlist playlist = loadPlaylistFile(filename, minAge);

            		// The check runs after the load returns, because a CANCEL may have marked the
            		// store cancelled during the load.
            		if (cancelRequested || (playlistStore != null && playlistStore.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
            			setStatus(PlaylistStatus.CANCELLED_LOADING);
            			broadcastError(filename, null);
            		} else {
            			// A non-null playlist means the file loaded and was fresh.
            			if (playlist != null) {
            				if (playlist != null) {
	            			    broadcast = new Intent();
	            			    broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
	            			    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	            			    
	            				// Set before the broadcast, so receivers that call
	            				// getCurrentPlaylist get the new playlist.
	            				setCurrentPlaylist(playlist);
	                		    
	            				broadcast.putExtra(EXTRA_FILENAME, filename);
	                			sendBroadcast(broadcast);           				
            				}
            			} else {
            			    // Covers NOT_FOUND, STALE and ERROR_LOADING; EXTRA_STATUS tells
            			    // receivers which one.
            			    broadcast = new Intent();
            			    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            			    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
            			    broadcast.putExtra(EXTRA_STATUS, status.name());
            			    broadcast.putExtra(EXTRA_FILENAME, filename);
            				sendBroadcast(broadcast);
            			}
            		}
        		} else {
        			setStatus(PlaylistStatus.ERROR_LOADING);
        			broadcastError(filename, null);
        		}
        	} else if (ACTION_EXPAND.equals(action)) {
        		setStatus(PlaylistStatus.EXPANDING);
        		Playlist shortPlaylist = getCurrentPlaylist();
        		
        		if (shortPlaylist != null) {
            		String playlistId = shortPlaylist.getId();
        			Playlist longPlaylist = null;
        			
	        		// Each id defaults to 0 when its extra is missing.
	        		int[] xIDs = new int[4];
	        		
	                xIDs[0] = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
	                xIDs[1] = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
	                xIDs[2] = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
	                xIDs[3] = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
	            
	                String filename = intent.getStringExtra(EXTRA_FILENAME);
	    	        // A save needs the flag to be set and a non-empty filename; a null filename
	    	        // with the flag set reaches savePlaylistFile, which reports ERROR_SAVING.
	    	        boolean doSave = (!"".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
	                // A cancel seen here ends the intent before any resources are read.
	                if (cancelRequested) {
	                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	        			broadcastError(null, shortPlaylist.getId());
	        			return;
	                } else if (shortPlaylist != null) {
	        			Resources resources = getResources();
	        			if (resources != null) {
	        				// The builder is kept in the field so that onStartCommand and
	        				// onDestroy can cancel it while it is building.
	        				playlistBuilder = 
	        					new PlaylistBuilder(shortPlaylist.getId(), shortPlaylist.getFolder());
		                    if (playlistBuilder != null) {
				        		String xFiles[] = resources.getStringArray(xIDs[0]);
				        		String xTitles[] = resources.getStringArray(xIDs[1]);
				        		String xDescriptions[] = resources.getStringArray(xIDs[2]);
				        		String xTypes[] = resources.getStringArray(xIDs[3]);
				                
			                	// The builder starts from the short playlist's id and folder,
			                	// copies its metadata and tracks, then appends the tracks
			                	// described by the four arrays.
			                	longPlaylist = 
			                		playlistBuilder.
			                        	setDescription(shortPlaylist.getDescription()).
			                        	setLink(shortPlaylist.getLink()).
			                        	setLastBuildDate(shortPlaylist.getLastBuildDate()).
			                        	setTracks(shortPlaylist.getTracks()).
			                        	addTracks(xFiles, xTitles, xDescriptions, xTypes).
			                        	build();
		                    }
	        			}
	                }
	        		
            		// Cancellation is checked before success, so a build that was cut off is
            		// reported as cancelled.
            		if (playlistBuilder != null && playlistBuilder.isCancelled()) {
            			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            			broadcastError(null, playlistId);
            		} else if (longPlaylist != null) {
            			
		                setStatus(PlaylistStatus.EXPANDED);
			
		                if (longPlaylist != null) {
		        		    broadcast = new Intent();
		        		    broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
		        		    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		        		    
		        			// Set before the broadcast, so receivers see the expanded playlist.
		        			setCurrentPlaylist(longPlaylist);

		        		    broadcast.putExtra(EXTRA_PLAYLIST_ID, longPlaylist.getId());
		        		    sendBroadcast(broadcast);
		                }
		
		                // The save comes after the EXPANDED broadcast, so receivers get that
		                // broadcast before SAVED or the save error.
		                if (doSave) {
		                	savePlaylistFile(longPlaylist, filename);
		                }
            		} else {
            			setStatus(PlaylistStatus.ERROR_EXPANDING);
            			broadcastError(null, playlistId);
            		}
        		} else {
        			// Reached when EXPAND arrives before any playlist has been loaded or set.
        			setStatus(PlaylistStatus.ERROR_EXPANDING);
        			broadcastError(null, null);
        		}
        	} else if (ACTION_SAVE.equals(action)) {
        		setStatus(PlaylistStatus.SAVING);
        		// A null currentPlaylist makes this report ERROR_SAVING.
        		savePlaylistFile(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        	} else if (ACTION_CANCEL.equals(action)) {
        		// Cancelling is handled in onStartCommand.
        	}
        }
    }

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			
			// CANCEL is handled here because onHandleIntent runs queued intents one at a time, so
			// a CANCEL queued behind a running LOAD or EXPAND would only arrive after that work
			// had finished.
			if (ACTION_CANCEL.equals(action)) {
				cancelRequested = true;
				if (playlistStore != null) {
					playlistStore.state = CancelState.CANCELLED;
				}
				if (playlistBuilder != null) {
					playlistBuilder.cancel();
				}
				// stopSelf leads to onDestroy, which cancels the store and builder again if they
				// are still running.
				stopSelf();
			}
		}
		
		// The intent, CANCEL included, is still passed to the base class, which queues it for
		// onHandleIntent.
		return super.onStartCommand(intent, flags, startId);
	}
}
