/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through broadcasts whose actions start with BROADCAST_PREFIX. A load
 * reads a stored playlist through PlaylistStore and keeps it in the static currentPlaylist only
 * when it is fresh. An expand rebuilds currentPlaylist through PlaylistBuilder, adding tracks from
 * four string-array resources, and can then save it. A save writes currentPlaylist to a named
 * file. Every step records its PlaylistStatus both in a field and in SharedPreferences so clients
 * can poll it, and a cancel request is caught in onStartCommand, which flags the live loader or
 * builder.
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

/**
 * IntentService queues intents, so onHandleIntent never runs two requests at once, while
 * onStartCommand and onDestroy run on the main thread and reach the worker's state through the
 * volatile fields.
 */
public class Radio19774_PlaylistManager extends IntentService {
	private static final String PACKAGE_NAME = "com.mivorio.dev137436.app238723";
	
	/**
	 * Actions and Broadcasts for client to send to and receive from PlaylistManager
	 */
	static final String ACTION_PREFIX = PACKAGE_NAME + ".Radio19774.PlaylistManager.action.";
	/**
	 * Actions are matched with equals in onHandleIntent and onStartCommand, so a client must send
	 * these exact strings; the extra keys below use a prefix without the class number.
	 */
	static final String BROADCAST_PREFIX = PACKAGE_NAME + ".Radio19774.PlaylistManager.broadcast.";

	/*
	 * Action and broadcast identification strings.
	 */
	static final String ACTION_LOAD_PLAYLIST = ACTION_PREFIX + "LOAD";
	static final String ACTION_CANCEL_PLAYLIST_LOAD = ACTION_PREFIX + "CANCEL";
	static final String ACTION_EXPAND_PLAYLIST = ACTION_PREFIX + "EXPAND";
	static final String ACTION_SAVE_PLAYLIST = ACTION_PREFIX + "SAVE";
	static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	/*
	 * Extra identifiers to add to Broadcasts and Intents.
	 */
	static final String EXTRA_STATUS = PACKAGE_NAME + ".PlaylistManager.extra.STATUS";
	static final String EXTRA_FILENAME = PACKAGE_NAME + ".PlaylistManager.extra.FILENAME";
	/**
	 * Read with getLongExtra and a default of 86400000 ms (24 hours); a value of 0 or below turns
	 * off the staleness check in loadPlaylist.
	 */
	static final String EXTRA_MAX_PLAYLIST_AGE_MILLISECS = PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_PLAYLIST_ID = PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * The four resource-id extras each default to 0 when absent, and each must name a string-array
	 * resource because the expand branch passes them straight to getStringArray.
	 */
	static final String EXTRA_FILES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Static, so the playlist outlives a single intent and service instance within the process;
     * load and expand replace it, expand and save read it, and clients reach it through the static
     * accessors.
     */
    private static Playlist currentPlaylist;
    /**
     * Holds the PlaylistStore of the latest load or save; volatile because onStartCommand and
     * onDestroy set its state to CANCELLED from the main thread while the worker is using it.
     */
    private volatile PlaylistStore loader;
    /**
     * Holds the builder of the latest expand after that request ends, so a cancelled builder from
     * an earlier expand also makes a later load report CANCELLED_LOADING.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Set by a cancel request and never cleared in this class, so after one cancel, every later
     * load or expand handled by the same service instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status passed to writeStatus; broadcastError and the NOT_LOADED
     * broadcast read it, so a status must be written before those broadcasts are sent.
     */
    private volatile PlaylistStatus status;

    /**
     * Returns the playlist only when the store loaded it without being cancelled or failing and it
     * is fresh; otherwise it returns null after writing STALE, ERROR_LOADING or NOT_FOUND. A
     * cancelled store that did not fail writes nothing here, and the caller records the
     * cancellation.
     */
    private Playlist loadPlaylist(String fileName, long stalePlaylistTimeoutMillisecs) {
    	Playlist p = null;
    	loader = new PlaylistStore();

        if(loader != null) {
            try {
                // The time is taken before loading, so the age is measured from when the request
                // started rather than from when reading finished.
                long now = System.currentTimeMillis();
                loader.load(this, fileName);
                if(!loader.isCancelled() && !loader.isFailed()) {
                    long age = now - loader.timestamp;
                    // With the 24-hour default, a timestamp 25 hours old gives an age of 90000000,
                    // which is more than 86400000, so the status is STALE and null is returned. A
                    // timestamp in the future gives a negative age and is also treated as stale.
                    if(stalePlaylistTimeoutMillisecs > 0 && (age < 0 || age > stalePlaylistTimeoutMillisecs)) {
                        writeStatus(PlaylistStatus.STALE);
                        p = null;
                    }
                    else {
                        // The playlist is taken from the store only after the age check passes, so
                        // a stale file never reaches currentPlaylist.
                        p = loader.getPlaylist(this);
                        writeStatus(PlaylistStatus.FRESH);
                    }
                }
                else if(loader.isFailed()) {
                    // A store that is both cancelled and failed also lands here, and the caller
                    // then overwrites this status with CANCELLED_LOADING.
                    writeStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch(FileNotFoundException e) {
                // A missing file is kept apart from other read errors, so clients see NOT_FOUND in
                // the status extra of the NOT_LOADED broadcast.
                writeStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException e) {
                e.printStackTrace();
                writeStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return p;
    }
    
    public Radio19774_PlaylistManager() {
        super("Radio19774_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Static, so any Activity or Service can poll progress without binding. It reads the same
     * preferences file and key that writeStatus commits to, and returns UNKNOWN when no status has
     * been written yet.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        String storageKey = "com.mivorio.dev137436.app238723.Radio19774.PlaylistManager";
        SharedPreferences prefs = contextWrapper.getSharedPreferences(storageKey, Context.MODE_PRIVATE);

        if(prefs != null && prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    /**
     * Lets a client supply the playlist that later expand and save requests work on, without
     * loading one first.
     */
    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }
    
    /**
     * Rejects a null playlist, or a null or empty name, with ERROR_SAVING and an error broadcast.
     * Otherwise it writes through a PlaylistStore that wraps the playlist, then broadcasts
     * PLAYLIST_SAVED with the file name, or ERROR_SAVING on IOException.
     */
    private void savePlaylist(Playlist p, String fileName) {
        if(p == null || fileName == null || "".equals(fileName)) {
            writeStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
        else {
            writeStatus(PlaylistStatus.SAVING);
            // Replacing loader means onDestroy sees this store, but onDestroy skips cancelling it
            // while the status is SAVING, so a save in progress is left to finish.
            loader = new PlaylistStore(p);

            if(loader == null) {
                return;
            }

            try {
                loader.save(this, fileName);
                writeStatus(PlaylistStatus.SAVED);

                Intent myBroadcast = new Intent();
                myBroadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                myBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                myBroadcast.putExtra(EXTRA_FILENAME, fileName);
                sendBroadcast(myBroadcast);
            }
            catch(IOException e) {
                e.printStackTrace();
                writeStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(fileName, null);
            }
        }
    }

    /**
     * Keeps the field and the stored value in step; commit writes synchronously before the caller
     * broadcasts, so a client that calls readStatus on receiving the broadcast sees the new
     * status.
     */
    private void writeStatus(PlaylistStatus s) {
        status = s;
        String storageKey = "com.mivorio.dev137436.app238723.Radio19774.PlaylistManager";
        SharedPreferences prefs = getSharedPreferences(storageKey, Context.MODE_PRIVATE);

        if(prefs != null) {
            SharedPreferences.Editor e = prefs.edit();

            if(e != null) {
                e.putString("STATUS", status.name());
                e.commit();
            }
        }
    }

    /**
     * The status extra comes from the status field, so each caller first calls writeStatus with
     * the error it reports; the file name and playlist id extras are added only when they are not
     * null.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent myBroadcast = new Intent();
        myBroadcast.setAction(BROADCAST_ERROR);
        myBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        myBroadcast.putExtra(EXTRA_STATUS, status.name());
        if(fileName != null)
            myBroadcast.putExtra(EXTRA_FILENAME, fileName);
        if(playlistId != null)
            myBroadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(myBroadcast);
    }

    /**
     * These helpers read the persisted status, so they reflect the last status the worker
     * committed, which can be a finished state such as SAVED rather than work in progress.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        boolean expanding = readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
        return expanding;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus s = readStatus(contextWrapper);
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus s = readStatus(contextWrapper);
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A pending or running load is cancelled on destroy, but not while a save is in progress;
        // the expander is cancelled whatever the status.
        if(status != PlaylistStatus.SAVING) {
            if(loader != null) {
                if(loader.isPending() || loader.isRunning()) {
                    loader.state = CancelState.CANCELLED;
                }
            }
        }
        if(expander != null) {
            if(expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread, one intent at a time. Each branch writes a starting status, does
     * its work, then writes a final status before sending the matching broadcast.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    	String filename;
    	long stalePlaylistTimeoutMillisecs;
    	int filesResId, titlesResId, descriptionsResId, trackTypesResId;
    	boolean saveAfterExpanding;

        if(intent != null) {
            final String action = intent.getAction();
            if(ACTION_LOAD_PLAYLIST.equals(action)) {
                writeStatus(PlaylistStatus.LOADING);
            	filename = intent.getStringExtra(EXTRA_FILENAME);
            	stalePlaylistTimeoutMillisecs = intent.getLongExtra(EXTRA_MAX_PLAYLIST_AGE_MILLISECS, 86400000);
            	//Default Playlist age is 24 hours

            	if(filename == null || "".equals(filename)) {
                    writeStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else {
                	// call the loader
                	Playlist p = loadPlaylist(filename, stalePlaylistTimeoutMillisecs);

                	// Cancellation is decided after loading finishes. The service-wide flag, a
                	// cancelled store, or a cancelled builder left from an earlier expand each
                	// turn the result into CANCELLED_LOADING, even if a playlist was read.
                	boolean cancel = cancelled || (loader != null && loader.isCancelled());

                	if(!cancel && expander != null && expander.isCancelled()) {
                		cancel = true;
                	}

                	if(cancel) {
                        writeStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                	}
                	else if(p != null) {
                		if(p != null) {
	                        Intent myBroadcast = new Intent();
	                        myBroadcast.setAction(BROADCAST_PLAYLIST_LOADED);
	                        myBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
	                        currentPlaylist = p;
	                        myBroadcast.putExtra(EXTRA_FILENAME, filename);
	                        sendBroadcast(myBroadcast);
                		}
                	}
                	else {
                        Intent myBroadcast = new Intent();
                        myBroadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        myBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status written by loadPlaylist, such as STALE, NOT_FOUND or
                        // ERROR_LOADING, so clients can tell a stale playlist from a missing or
                        // unreadable one.
                        myBroadcast.putExtra(EXTRA_STATUS, status.name());
                        myBroadcast.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(myBroadcast);
                	}
                }
            }
            else if(ACTION_EXPAND_PLAYLIST.equals(action)) {
                // Expansion works on whatever currentPlaylist holds, so a load or
                // setCurrentPlaylist must come first; without one, this branch reports
                // ERROR_EXPANDING with no file or id extras.
                writeStatus(PlaylistStatus.EXPANDING);
                Playlist p = currentPlaylist;

                if(p != null) {
                	String masterPlaylistId = p.getId();

                	filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                	titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                	descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                	trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                	filename = intent.getStringExtra(EXTRA_FILENAME);
                	// A null file name passes this test, so saving is attempted and savePlaylist
                	// reports ERROR_SAVING; only an empty name turns saving off.
                	saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                	// A cancel that arrived before this request ran ends it here, before any
                	// resources are read, and leaves currentPlaylist untouched.
                	if(cancelled) {
                        writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.getId());
                        p = null;
                        return;
                	}
                	else if(p != null) {
                		Resources res = getResources();

                		if(res != null) {
                        	// The new playlist is built under the master's id and folder and
                        	// copies its description, image, link and owner before the four
                        	// resource arrays are passed to addTracks.
                        	expander = new PlaylistBuilder(p.getId(), p.getFolder());

                        	if(expander != null) {
                        		String[] files = res.getStringArray(filesResId);
                        		String[] titles = res.getStringArray(titlesResId);
                        		String[] descriptions = res.getStringArray(descriptionsResId);
                        		String[] trackTypes = res.getStringArray(trackTypesResId);
                        		p = expander.setDescription(p.getDescription())
                        				.setImage(p.getImage())
                        				.setLink(p.getLink())
                        				.setOwner(p.getOwner())
                        				.addTracks(files, titles, descriptions, trackTypes)
                        				.build();
                        	}
                        	else {
                        		p = null;
                        	}
                		}
                		else {
                    		p = null;
                		}
                	}
                	else {
                		p = null;
                	}

                	// Checked after build, so a cancel that arrives during building wins over a
                	// built playlist; the error broadcast uses the master id captured before p was
                	// replaced.
                	if(expander != null && expander.isCancelled()) {
                        writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, masterPlaylistId);
                	}
                	else if(p != null) {
                        writeStatus(PlaylistStatus.EXPANDED);

                        if(p != null) {
                            Intent myBroadcast = new Intent();
                            myBroadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            myBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = p;
                            myBroadcast.putExtra(EXTRA_PLAYLIST_ID, p.getId());
                            sendBroadcast(myBroadcast);
                        }

                        // Saving runs after the EXPANDED broadcast, so clients receive
                        // PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or an error for the same
                        // request.
                        if(saveAfterExpanding) {
                        	savePlaylist(p, filename);
                        }
                    }
                	else {
                        writeStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, masterPlaylistId);
                	}
                }
                else {
                    writeStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if(ACTION_SAVE_PLAYLIST.equals(action)) {
                // savePlaylist writes SAVING again itself, or ERROR_SAVING; a null currentPlaylist
                // or a missing name produces an error broadcast.
                writeStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            }
            else if(ACTION_CANCEL_PLAYLIST_LOAD.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Handles cancel requests as soon as they arrive, before queued work runs.
     */

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Setting the flag and marking the live loader and builder lets the worker see the cancel
        // at its next check; which request stops depends on how far the worker has got.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL_PLAYLIST_LOAD.equals(action)) {
                cancelled = true;
                if(loader != null)
                	loader.state = CancelState.CANCELLED;
                if(expander != null)
                    expander.cancel();
                // stopSelf asks the system to stop the service, which leads to onDestroy
                // cancelling pending work; the cancel intent still goes to super, and if it
                // reaches onHandleIntent it is ignored there.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
