/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * reporting each outcome as a broadcast Intent. Each step's PlaylistStatus is written to this
 * class's own SharedPreferences file, and its action strings are also its own, so its status and
 * static playlist are kept apart from Radio19780_PlaylistManager's. The static Playlist field is
 * shared with other components through getPlaylist and setPlaylist. Loading checks the stored
 * timestamp against a maximum age, and expansion appends tracks from four string-array resources
 * through a PlaylistBuilder, optionally saving afterwards. A CANCEL request, handled on the main
 * thread in onStartCommand, flags the instance and cancels the active store or builder, which the
 * worker checks after a load or build returns.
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

// Use an IntentService to load, expand or save the playlist
public class Radio19781_PlaylistManager extends IntentService {

    // Actions
    static final String ACTION_LOAD =
            "com.mivorio.dev137436.app238723.Radio19781.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND =
            "com.mivorio.dev137436.app238723.Radio19781.PlaylistManager.action.EXPAND";
    static final String ACTION_SAVE =
            "com.mivorio.dev137436.app238723.Radio19781.PlaylistManager.action.SAVE";
    static final String ACTION_CANCEL =
            "com.mivorio.dev137436.app238723.Radio19781.PlaylistManager.action.CANCEL";

    // Extra data in Intent Action Requests
    static final String EXTRA_FILENAME =
            "com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS";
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

    // Extra data in Intent Broadcast Results
    static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev137436.app238723.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Holds PlaylistStatus.name() of the status when the broadcast is sent; PlaylistStatus.valueOf
     * turns it back into the enum.
     */
    static final String EXTRA_STATUS = "com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS";

    // Intent Broadcast Actions
    static final String ACTION_PLAYLIST_LOADED =
            "com.mivorio.dev137436.app238723.Radio19781.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String ACTION_PLAYLIST_NOT_LOADED =
            "com.mivorio.dev137436.app238723.Radio19781.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String ACTION_PLAYLIST_EXPANDED =
            "com.mivorio.dev137436.app238723.Radio19781.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String ACTION_PLAYLIST_SAVED =
            "com.mivorio.dev137436.app238723.Radio19781.PlaylistManager.broadcast.PLAYLIST_SAVED";
    /**
     * Used by broadcastError for every failed or cancelled load, expansion or save; EXTRA_STATUS
     * distinguishes them.
     */
    static final String ACTION_ERROR =
            "com.mivorio.dev137436.app238723.Radio19781.PlaylistManager.broadcast.ERROR";

    // Key of the status in the shared preferences
    static final String SAVED_STATUS = "STATUS";

    // Shared Preferences to persist variables
    private static final String PREFERENCES = "com.mivorio.dev137436.app238723.Radio19781.PlaylistManager";

    // Keep track of the playlist
    private static Playlist playlist;

    // Read / write to this object to load / save and track loading / saving status
    private volatile PlaylistStore storage;

    // Read / write to this object to expand and track expansion status
    private volatile PlaylistBuilder expander;

    // Keep track of the state of the service: are we loading / expanding / saving the playlist
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Written by onStartCommand on the main thread and read by the worker thread, hence volatile;
     * each new service instance starts with it false.
     */
    private volatile boolean cancelled; // Avoid trying to load / expand once cancelled

    // Constructor
    public Radio19781_PlaylistManager() {
        // IntentService uses this name for the worker thread that runs onHandleIntent.
        super("Radio19781_PlaylistManager");
    }

    // Static methods to access playlist

    // Get the playlist
    static Playlist getPlaylist() {
        // The static field survives the destruction of any one service instance, so the last
        // loaded or expanded playlist stays readable within the process.
        return playlist;
    }

    // Set the playlist
    static void setPlaylist(Playlist playlist) {
        // A playlist installed here is what later EXPAND and SAVE requests operate on, as both
        // read this static field.
        Radio19781_PlaylistManager.playlist = playlist;
    }

    /**
     * Reads the last status committed by setStatus, which works even with no running service, and
     * returns UNKNOWN if none was ever stored. valueOf throws IllegalArgumentException unless the
     * stored text is a PlaylistStatus constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences mSharedPreferences = contextWrapper.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (mSharedPreferences != null && mSharedPreferences.contains(SAVED_STATUS)) {
            status = PlaylistStatus.valueOf(mSharedPreferences.getString(SAVED_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * The expand branch leaves EXPANDING for EXPANDED, ERROR_EXPANDING or CANCELLED_EXPANDING when
     * it reaches its end.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * An EXPAND that saves afterwards passes through EXPANDING and then SAVING, so this stays true
     * across both phases except for the moment the status is EXPANDED.
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    // IntentService overrides
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on the main thread while onHandleIntent may still be working on the worker thread,
     * which is why storage and expander are volatile.
     */
    @Override
    public void onDestroy() {
        // Cancel the storage work if the service is destroyed, unless it is saving; cancel any expansion
        if ((status != PlaylistStatus.SAVING) && (storage != null) && (storage.isPending() || storage.isRunning())) {
            // Marking the store cancelled is seen by the LOAD branch, which checks
            // storage.isCancelled() after loadPlaylist returns.
            storage.state = CancelState.CANCELLED;
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
                expander.cancel();
        }
        super.onDestroy();
    }

    // Run the service
    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService delivers intents one at a time in arrival order, so requests sent as LOAD,
        // EXPAND, SAVE run in that order against the same static playlist.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default of 86400000 ms equals 24 hours; a value of 0 or below disables the
                // age check in loadPlaylist.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    // A null result means the copy was stale, missing, unreadable or cancelled,
                    // with the reason left in status.
                    Playlist loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
                    // Testing cancellation before the null result makes a cancelled load report
                    // CANCELLED_LOADING through ACTION_ERROR instead of
                    // ACTION_PLAYLIST_NOT_LOADED.
                    if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loadedPlaylist == null) {
                        // Failed to load playlist from storage
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the reason set by loadPlaylist, for example STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    } else {
                        if (loadedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist changes only on a successful fresh load;
                            // otherwise the earlier playlist is kept. The status stays FRESH from
                            // loadPlaylist.
                            playlist = loadedPlaylist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Working from a local copy means a setPlaylist call during the build does not
                // change which playlist is being expanded.
                Playlist currentPlaylist = playlist;
                if (currentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    Playlist expandedPlaylist = null;
                    String currentPlaylistId = currentPlaylist.getId();
                    // Each id must refer to a string-array resource; with the default 0,
                    // getStringArray throws Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    boolean saveAfterExpanding = false;
                    // An empty filename disables saving. With a null filename the flag is still
                    // read, and savePlaylist then sets ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }
                    // A CANCEL received before this point skips the build and leaves expander as
                    // it was.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        return;
                    } else {
                        Resources resources = getResources();

                        if (resources != null) {
                            // Use the PlaylistBuilder to expand the current playlist adding track info
                            expander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getFolder());
                            // Keeping the builder in the field lets onStartCommand or onDestroy
                            // call cancel() on it while build is running.
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // Starts from the current playlist's tracks, title, settings and
                                // options, then addTracks appends entries from the four parallel
                                // resource arrays.
                                expandedPlaylist = expander
                                        .setTracks(currentPlaylist.getTracks())
                                        .setTitle(currentPlaylist.getTitle())
                                        .setSettings(currentPlaylist.getSettings())
                                        .setOptions(currentPlaylist.getOptions())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                    // The cancel check comes first, so an interrupted build reports
                    // CANCELLED_EXPANDING even if it returned null.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else if (expandedPlaylist == null) {
                        // Failed to expand current playlist
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            playlist = expandedPlaylist; // Save the playlist statically in this class
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The save follows the EXPANDED broadcast, so receivers see
                        // ACTION_PLAYLIST_EXPANDED before ACTION_PLAYLIST_SAVED or ACTION_ERROR.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves the static playlist as it stands, whether it came from LOAD, EXPAND or
                // setPlaylist; a null playlist or a missing filename gives ERROR_SAVING.
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing; handled by onStartCommand
            }
        }
    }

    /**
     * Called on the main thread for each start request before the intent is queued, which is what
     * lets CANCEL interrupt work in progress on the worker.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (storage != null) {
                    storage.state = CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping the service triggers onDestroy, which cancels again any store or
                // builder still reporting pending or running.
                stopSelf();
            }
        }
        // Every intent, CANCEL included, goes on to IntentService to be queued; onHandleIntent
        // then ignores CANCEL.
        return super.onStartCommand(intent, flags, startId);
    }

    // Load a new playlist from storage, using the cached playlist if it is still fresh
    private Playlist loadPlaylist(String filename, long maxAgePlaylist) {
        Playlist result = null;
        // A new store per load replaces the field, so a cancel targets the load in progress rather
        // than an earlier one.
        storage = new PlaylistStore();
        if (storage != null) {
            try {
                // The clock is read before loading, so the read time does not add to the measured
                // age.
                long nowTime = System.currentTimeMillis();
                storage.load(this, filename);
                if (!storage.isCancelled() && !storage.isFailed()) {
                    long cachedPlaylistAge = nowTime - storage.timestamp;
                    // With the 24 hour default, a copy stamped 30 minutes ago has age 1800000 and
                    // is FRESH, while one stamped two days ago has age 172800000 and is STALE. A
                    // future timestamp gives a negative age and is STALE unless the limit is 0 or
                    // below.
                    if ((maxAgePlaylist <= 0) || ((cachedPlaylistAge >= 0) && (cachedPlaylistAge <= maxAgePlaylist))) {
                        // Load the playlist from internal storage
                        result = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        // Playlist is too old
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (!storage.isCancelled()) {
                    // A cancelled load leaves the status alone here, because the caller sets
                    // CANCELLED_LOADING after checking isCancelled().
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // Caught ahead of IOException, its superclass, so a missing file is reported as
                // NOT_FOUND.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    // Save a playlist to filename
    private void savePlaylist(Playlist playlistToSave, String filename) {
        // The EXPAND branch also calls this, possibly with a null filename.
        if (playlistToSave == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // The store replaces the field, and onDestroy does not cancel it while status is
            // SAVING.
            storage = new PlaylistStore(playlistToSave);
            if (storage == null) {
                // Need to throw an error
            } else {
                try {
                    // Save the playlist to internal storage
                    storage.save(this, filename);
                    // SAVED is committed before ACTION_PLAYLIST_SAVED is sent, so readStatus in a
                    // receiver already returns it.
                    setStatus(PlaylistStatus.SAVED);
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    // Set the status of the service in a shared preference
    private void setStatus(PlaylistStatus playlistStatus) {
        status = playlistStatus;
        // commit() writes synchronously on the worker thread, so other components calling
        // readStatus see the value as soon as this returns. The field copy is what broadcastError
        // and onDestroy use.
        SharedPreferences mSharedPreferences = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (mSharedPreferences != null) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            if (editor != null) {
                editor.putString(SAVED_STATUS, status.name());
                editor.commit();
            }
        }
    }

    // Error broadcast
    private void broadcastError(String filename, String id) {
        // EXTRA_STATUS comes from the status field, so callers set the status first; filename and
        // id are attached only when non-null.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (id != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, id);
        }
        sendBroadcast(broadcastIntent);
    }

}
