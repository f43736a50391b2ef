/*
 * Runs playlist load, expand and save requests one after another on the IntentService worker
 * thread and reports their outcomes through broadcasts under BROADCAST_PREFIX. A load reads a
 * stored playlist through PlaylistStore and keeps it in the static currentPlaylist only when it is
 * fresh. An expand rebuilds currentPlaylist with PlaylistBuilder from four string-array resources
 * and can save the result, and a save writes currentPlaylist to a named file. Each step records a
 * PlaylistStatus in a field and in SharedPreferences for clients to poll, and cancel requests are
 * handled on arrival in onStartCommand by flagging the live loader or builder.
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
 * Queued intents run one at a time in onHandleIntent, while onStartCommand and onDestroy run on
 * the main thread and share the worker's state through the volatile fields.
 */
public class Radio19775_PlaylistManager extends IntentService {
	private static final String PACKAGE_NAME = "com.mivorio.dev137436.app238723";
	
	/**
	 * Actions and Broadcasts for client to send to and receive from PlaylistManager
	 */
	static final String ACTION_PREFIX = PACKAGE_NAME + ".Radio19775.PlaylistManager.action.";
	/**
	 * Action strings are compared with equals, so clients must send them exactly; the extra keys
	 * below use a prefix that carries no class number.
	 */
	static final String BROADCAST_PREFIX = PACKAGE_NAME + ".Radio19775.PlaylistManager.broadcast.";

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
	 * Read with getLongExtra and a default of 86400000 ms, which is 24 hours; zero or a negative
	 * value disables the age check in loadPlaylist.
	 */
	static final String EXTRA_MAX_PLAYLIST_AGE_MILLISECS = PACKAGE_NAME + ".PlaylistManager.extra.MAX_AGE_MILLISECS";
	static final String EXTRA_PLAYLIST_ID = PACKAGE_NAME + ".PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * Each resource-id extra defaults to 0 when missing and must name a string-array resource,
	 * because the expand branch hands it directly to getStringArray.
	 */
	static final String EXTRA_FILES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.FILES_RES_ID";
	static final String EXTRA_TITLES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TITLES_RES_ID";
	static final String EXTRA_DESCRIPTIONS_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	static final String EXTRA_TRACK_TYPES_RES_ID = PACKAGE_NAME + ".PlaylistManager.extra.TRACK_TYPES_RES_ID";
	static final String EXTRA_SAVE_AFTER_EXPANDING = PACKAGE_NAME + ".PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Static, so it persists across intents and service instances within the process; load and
     * expand replace it, expand and save read it, and clients use the static getter and setter.
     */
    private static Playlist currentPlaylist;
    /**
     * PlaylistStore of the most recent load or save; volatile because the main thread marks its
     * state CANCELLED in onStartCommand and onDestroy while the worker runs it.
     */
    private volatile PlaylistStore loader;
    /**
     * Builder of the most recent expand, kept after that request ends, so a cancelled builder from
     * an earlier expand also makes a later load end as CANCELLED_LOADING.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Raised by a cancel request and not reset anywhere in this class, so every later load or
     * expand in the same service instance finishes as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Last status given to writeStatus; broadcastError and the NOT_LOADED broadcast read it, so
     * writeStatus has to run before those broadcasts go out.
     */
    private volatile PlaylistStatus status;

    /**
     * Returns the playlist only if the store loaded it without cancelling or failing and it is
     * fresh; otherwise it returns null after writing STALE, ERROR_LOADING or NOT_FOUND. A
     * cancelled store writes no status here, whether or not it failed, and the caller records the
     * cancellation.
     */
    private Playlist loadPlaylist(String fileName, long stalePlaylistTimeoutMillisecs) {
    	Playlist p = null;
    	loader = new PlaylistStore();

        if(loader != null) {
            try {
                // The time is sampled before the read, so the age counts from the start of the
                // request, not from the end of reading.
                long now = System.currentTimeMillis();
                loader.load(this, fileName);
                if(!loader.isCancelled() && !loader.isFailed()) {
                    long age = now - loader.timestamp;
                    // Using the default, a stored timestamp 25 hours back gives an age of
                    // 90000000, which exceeds 86400000, so the result is STALE and null. A future
                    // timestamp gives a negative age and is also treated as stale.
                    if(stalePlaylistTimeoutMillisecs > 0 && (age < 0 || age > stalePlaylistTimeoutMillisecs)) {
                        writeStatus(PlaylistStatus.STALE);
                        p = null;
                    }
                    else {
                        // The playlist is fetched from the store only after it passes the age
                        // check, so a stale file never becomes currentPlaylist.
                        p = loader.getPlaylist(this);
                        writeStatus(PlaylistStatus.FRESH);
                    }
                }
                else if(!loader.isCancelled()) {
                    // Reached only when the store failed without being cancelled; a cancelled
                    // store, failed or not, leaves the status to the caller, which writes
                    // CANCELLED_LOADING.
                    writeStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch(FileNotFoundException e) {
                // A missing file is kept apart from other I/O errors, so the NOT_LOADED broadcast
                // carries NOT_FOUND in its status extra.
                writeStatus(PlaylistStatus.NOT_FOUND);
            }
            catch(IOException e) {
                e.printStackTrace();
                writeStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return p;
    }
    
    public Radio19775_PlaylistManager() {
        super("Radio19775_PlaylistManager");
        status = PlaylistStatus.UNKNOWN;
    }


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Static, so any component can poll progress without binding. It reads the preferences file
     * and key that writeStatus commits to, and gives UNKNOWN when nothing has been stored.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        String storageKey = "com.mivorio.dev137436.app238723.Radio19775.PlaylistManager";
        SharedPreferences prefs = contextWrapper.getSharedPreferences(storageKey, Context.MODE_PRIVATE);

        if(prefs != null && prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return status;
    }

    /**
     * Allows a client to provide the playlist used by later expand and save requests without
     * loading it first.
     */
    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }
    
    /**
     * A null playlist, or a null or empty name, produces ERROR_SAVING and an error broadcast.
     * Otherwise the playlist is written through a PlaylistStore wrapping it, followed by
     * PLAYLIST_SAVED with the file name, or by ERROR_SAVING if an IOException occurs.
     */
    private void savePlaylist(Playlist p, String fileName) {
        if(p == null || fileName == null || "".equals(fileName)) {
            writeStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        }
        else {
            writeStatus(PlaylistStatus.SAVING);
            // loader now points at this store, but onDestroy leaves it alone while the status is
            // SAVING, so an ongoing save can complete.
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
     * Updates the field and the stored value together; commit is synchronous and runs before every
     * broadcast that follows, so clients calling readStatus on receipt see the new status.
     */
    private void writeStatus(PlaylistStatus s) {
        status = s;
        String storageKey = "com.mivorio.dev137436.app238723.Radio19775.PlaylistManager";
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
     * The status extra is taken from the status field, so callers write the error status first;
     * the file name and playlist id extras are included only when not null.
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
     * These helpers read the persisted status, which is the last status committed and may be a
     * finished state such as EXPANDED or SAVED rather than ongoing work.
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
        // Cancels a pending or running load on destroy unless a save is under way; a pending or
        // running expander is cancelled in every case.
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
     * Worker-thread handler for one intent at a time. Each branch writes a starting status, does
     * the work, and writes its final status before sending the matching broadcast.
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

                	// Cancellation is checked only once loading has returned. The service flag, a
                	// cancelled store, or a cancelled builder left from an earlier expand each
                	// make this CANCELLED_LOADING, even if a playlist was read.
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
                        // Carries whatever loadPlaylist recorded, such as STALE, NOT_FOUND or
                        // ERROR_LOADING, so clients can tell why no playlist arrived.
                        myBroadcast.putExtra(EXTRA_STATUS, status.name());
                        myBroadcast.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(myBroadcast);
                	}
                }
            }
            else if(ACTION_EXPAND_PLAYLIST.equals(action)) {
                // Works on the playlist already in currentPlaylist, so a load or
                // setCurrentPlaylist has to come first; if there is none, ERROR_EXPANDING is
                // broadcast with no file or id extras.
                writeStatus(PlaylistStatus.EXPANDING);
                Playlist p = currentPlaylist;

                if(p != null) {
                	String masterPlaylistId = p.getId();

                	filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                	titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                	descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                	trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                	filename = intent.getStringExtra(EXTRA_FILENAME);
                	// A null filename is not equal to "", so saving is still attempted and
                	// savePlaylist reports ERROR_SAVING; only an empty name turns saving off.
                	saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                	// A cancel received before this request began stops it here, before any
                	// resource is read, and currentPlaylist keeps its old value.
                	if(cancelled) {
                        writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.getId());
                        p = null;
                        return;
                	}
                	else if(p != null) {
                		Resources res = getResources();

                		if(res != null) {
                        	// The builder reuses the master's id and folder and carries over
                        	// description, image, link and owner before the four resource arrays
                        	// go to addTracks.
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

                	// Checked after build, so a cancel that arrives mid-build overrides the built
                	// playlist; the error broadcast uses the master id captured before p was
                	// reassigned.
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

                        // The save follows the EXPANDED broadcast, so clients see
                        // PLAYLIST_EXPANDED before PLAYLIST_SAVED or the save error for the same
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
                // savePlaylist writes SAVING again or ERROR_SAVING; a null currentPlaylist or a
                // missing filename ends in an error broadcast.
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
        // Raising the flag and marking the live loader and builder lets the worker notice at its
        // next check; the request that stops depends on how far the worker has progressed.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL_PLAYLIST_LOAD.equals(action)) {
                cancelled = true;
                if(loader != null)
                	loader.state = CancelState.CANCELLED;
                if(expander != null)
                    expander.cancel();
                // stopSelf requests shutdown, which brings onDestroy and its cancellation; the
                // intent is still handed to super, and if it reaches onHandleIntent it is ignored
                // there.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
