/*
 * Serves playlist load, expand and save requests sequentially on the IntentService worker thread
 * and reports each result through broadcasts. A CANCEL is handled on the main thread in
 * onStartCommand, setting volatile flags that the worker checks once loading or expanding returns.
 * The intent is still queued, and onHandleIntent ignores it. Every step writes a PlaylistStatus to
 * a field and to private SharedPreferences, so the static readStatus and is… helpers can report
 * progress to any ContextWrapper. The playlist from a successful load or expansion is held in a
 * static field that EXPAND extends and SAVE writes, so both depend on an earlier LOAD or
 * setCurrentPlaylist.
 */
package com.mivorio.dev137436.app238723;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio19777_PlaylistManager extends IntentService {

    /**
     * ARGS for control of SharedPreferences.
     */
    private static final String STATUS_SHARED_PREFERENCES =
            "com.mivorio.dev137436.app238723.Radio19777.PlaylistManager";
    /**
     * Key for the persisted status name written by setStatus and read by readStatus; broadcasts
     * use the in-memory field instead.
     */
    private static final String STATUS_SHARED_PREFERENCES_KEY = "STATUS";


    /**
     * FIELDS for PlaylistManager status.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * FIELDS for loading playlists.
     */
    private volatile PlaylistStore playlistStore;
    /**
     * Set on the main thread by a CANCEL and read by the worker. No code here resets it, so it
     * remains true for the rest of this instance's life.
     */
    private volatile boolean cancelled;

    /**
     * FIELDS for storing latest playlists.
     */
    private static Playlist currentPlaylist;


    /**
     * FIELDS for expanding playlists.
     */
    private volatile PlaylistBuilder playlistExpander;


    /**
     * CONSTANTS for actions handled by the {@link IntentService}.
     */
    private static final String ACTION_TS_PLAYLIST_LOAD =
            "com.mivorio.dev137436.app238723.Radio19777.PlaylistManager.action.LOAD";
    private static final String ACTION_TS_PLAYLIST_SAVE =
            "com.mivorio.dev137436.app238723.Radio19777.PlaylistManager.action.SAVE";
    private static final String ACTION_TS_PLAYLIST_EXPAND =
            "com.mivorio.dev137436.app238723.Radio19777.PlaylistManager.action.EXPAND";
    /**
     * Caught in onStartCommand; onHandleIntent later receives it and ignores it.
     */
    private static final String ACTION_TS_PLAYLIST_CANCEL =
            "com.mivorio.dev137436.app238723.Radio19777.PlaylistManager.action.CANCEL";


    /**
     * ARGS for control of broadcast.
     */
    private static final String ACTION_TS_PLAYLIST_CALLBACK_LOADED =
            "com.mivorio.dev137436.app238723.Radio19777.PlaylistManager.broadcast.PLAYLIST_LOADED";
    /**
     * Sent when a load ends with no playlist, carrying the filename and the status loadPlaylist
     * recorded.
     */
    private static final String ACTION_TS_PLAYLIST_CALLBACK_NOT_LOADED =
            "com.mivorio.dev137436.app238723.Radio19777.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_TS_PLAYLIST_CALLBACK_SAVED =
            "com.mivorio.dev137436.app238723.Radio19777.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String ACTION_TS_PLAYLIST_CALLBACK_EXPANDED =
            "com.mivorio.dev137436.app238723.Radio19777.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    /**
     * Error broadcasts hold the status name plus the filename or playlist id whenever these are
     * not null.
     */
    private static final String ACTION_TS_PLAYLIST_CALLBACK_ERROR =
            "com.mivorio.dev137436.app238723.Radio19777.PlaylistManager.broadcast.ERROR";


    /**
     * ARGS for intent extra information.
     */
    private static final String EXTRA_PARAM_TS_PLAYLIST_FILENAME =
            "com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME";
    /**
     * Ids of the string arrays that EXPAND reads and hands to addTracks; an absent extra becomes
     * 0.
     */
    private static final String EXTRA_PARAM_TS_PLAYLIST_FILES_RES_ID =
            "com.mivorio.dev137436.app238723.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_PARAM_TS_PLAYLIST_TITLES_RES_ID =
            "com.mivorio.dev137436.app238723.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_PARAM_TS_PLAYLIST_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev137436.app238723.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_PARAM_TS_PLAYLIST_TRACK_TYPES_RES_ID =
            "com.mivorio.dev137436.app238723.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * A value of zero or less accepts any age; an absent extra means one day.
     */
    private static final String EXTRA_PARAM_TS_PLAYLIST_MAX_AGE_MILLISECS =
            "com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS";
    /**
     * Saving happens only after the EXPANDED broadcast, with the filename extra as the target.
     */
    private static final String EXTRA_PARAM_TS_PLAYLIST_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev137436.app238723.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String EXTRA_PARAM_TS_PLAYLIST_STATUS =
            "com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PARAM_TS_PLAYLIST_PLAYLIST_ID =
            "com.mivorio.dev137436.app238723.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * CTORS.
     */
    public Radio19777_PlaylistManager() {
        super("Radio19777_PlaylistManager");
    }

    /**
     * The field is static, so a playlist set during one run remains for a later EXPAND or SAVE run
     * while the process lives.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when the store was neither cancelled nor failed and the file is
     * recent enough; otherwise it returns null and status holds the reason. Example: with max age
     * 86,400,000 ms and a timestamp 3,600,000 ms old, status becomes FRESH; at 100,000,000 ms it
     * becomes STALE with null returned.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist result = null;
        // Placed in the field before load so that onStartCommand or onDestroy can flag it
        // cancelled mid-load.
        playlistStore = new PlaylistStore();
        if (playlistStore != null) try {
            // Taken before load, so age counts from the start of loading.
            long nowMillisecs = System.currentTimeMillis();
            playlistStore.load(this, filename);
            if (!playlistStore.isCancelled() && !playlistStore.isFailed()) {
                long playlistAgeMillisecs = nowMillisecs - playlistStore.timestamp;
                // A timestamp later than the start of loading gives a negative age, which counts
                // as STALE unless max age is disabled.
                if ( (maxAgeMillisecs <= 0) ||
                        ( (playlistAgeMillisecs >= 0) && (playlistAgeMillisecs <= maxAgeMillisecs) ) ) {
                    result = playlistStore.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                } else {
                    setStatus(PlaylistStatus.STALE);
                }
            } else if (!playlistStore.isCancelled()) {
                // A cancelled store sets no status here; status remains LOADING until
                // onHandleIntent records CANCELLED_LOADING.
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        catch(FileNotFoundException exception) {
            // This catch must precede the IOException one, since FileNotFoundException extends it;
            // otherwise NOT_FOUND would never be reported.
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch(IOException exception) {
            exception.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return(result);
    }

    /**
     * Gives UNKNOWN until a status has been stored. Enum.valueOf throws IllegalArgumentException
     * for stored text that names no PlaylistStatus.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        // we are now keeping track of status updates thru SharedPreferences
        SharedPreferences statusSharedPreferences = contextWrapper.
                getSharedPreferences(STATUS_SHARED_PREFERENCES, MODE_PRIVATE);
        if (statusSharedPreferences != null &&
                statusSharedPreferences.contains(STATUS_SHARED_PREFERENCES_KEY))
            result = PlaylistStatus.valueOf(statusSharedPreferences.
                    getString(STATUS_SHARED_PREFERENCES_KEY, PlaylistStatus.UNKNOWN.name()));
        return(result);
    }

    /**
     * LOAD and EXPAND set this before their success broadcast, so receivers calling
     * getCurrentPlaylist get the new playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Needs a non-null playlist and a non-empty filename. Missing input or an IOException leads to
     * ERROR_SAVING and an error broadcast rather than SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // The new store replaces the field so onDestroy sees this save and, while status is
            // SAVING, lets it continue.
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore != null) try {
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent responseIntent = new Intent();
                responseIntent.setAction(ACTION_TS_PLAYLIST_CALLBACK_SAVED);
                responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                responseIntent.putExtra(EXTRA_PARAM_TS_PLAYLIST_FILENAME, filename);
                sendBroadcast(responseIntent);
                // The early return stops success from reaching the error handling below.
                return;
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        // The status is written first because broadcastError reads it into the intent.
        setStatus(PlaylistStatus.ERROR_SAVING); //if save was not successful
        broadcastError(filename, null);
    }

    /**
     * Sets the field, then persists the name. commit is synchronous, so readStatus returns the new
     * value once this call ends.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences statusSharedPreferences = getSharedPreferences(STATUS_SHARED_PREFERENCES, MODE_PRIVATE);
        if (statusSharedPreferences != null) {
            SharedPreferences.Editor statusSharedPreferencesEditor = statusSharedPreferences.edit();
            if (statusSharedPreferencesEditor != null) {
                // we are now keeping track of status updates thru SharedPreferences
                statusSharedPreferencesEditor.putString(STATUS_SHARED_PREFERENCES_KEY, newStatus.name());
                statusSharedPreferencesEditor.commit();
            }
        }
    }

    /**
     * Uses the current status name, so each caller sets the failure status beforehand.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent responseIntent = new Intent();
        responseIntent.setAction(ACTION_TS_PLAYLIST_CALLBACK_ERROR);
        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
        responseIntent.putExtra(EXTRA_PARAM_TS_PLAYLIST_STATUS, status.name());
        if (filename != null)
            responseIntent.putExtra(EXTRA_PARAM_TS_PLAYLIST_FILENAME, filename);
        if (playlistId != null)
            responseIntent.putExtra(EXTRA_PARAM_TS_PLAYLIST_PLAYLIST_ID, playlistId);
        sendBroadcast(responseIntent);
    }

    /**
     * The persisted status is read here, so results reflect the last value written even after the
     * service stopped.
     */
    static boolean isExpanding (ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding (ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = readStatus(contextWrapper);
        return (currentStatus == PlaylistStatus.LOADING || currentStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * A save chained after EXPAND goes from EXPANDED to SAVING, so this remains true through that
     * switch.
     */
    static boolean isSavingOrExpanding (ContextWrapper contextWrapper) {
        PlaylistStatus currentStatus = readStatus(contextWrapper);
        return (currentStatus == PlaylistStatus.SAVING || currentStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * OVERRIDES
     */

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs on stop, including after stopSelf from a CANCEL. A pending or running store is flagged
     * cancelled unless status is SAVING, so saves complete. A pending or running expander gets
     * cancelled.
     */
    @Override
    public void onDestroy() {
        // cancel pending or running work, unless a save is in progress
        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning()))
            playlistStore.state = CancelState.CANCELLED;
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning()))
            playlistExpander.cancel();
        // call super
        super.onDestroy();
    }

    /**
     * Processes one queued request at a time on the worker thread. A null intent or an
     * unrecognised action is ignored.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {

        if (intent != null) {

            final String action = intent.getAction();
            if (ACTION_TS_PLAYLIST_LOAD.equals(action)) {

                // start loading
                setStatus(PlaylistStatus.LOADING);

                // get extras
                final String filename = intent.getStringExtra(EXTRA_PARAM_TS_PLAYLIST_FILENAME);
                // 1000 * 60 * 60 * 24 = 86,400,000 is within int range before the cast, so it does
                // not overflow.
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_PARAM_TS_PLAYLIST_MAX_AGE_MILLISECS,
                        (long) (1000 * 60 * 60 * 24)); // one day default

                // A null or empty filename skips loading; a null filename is left out of the error
                // broadcast.
                if (filename != null && !"".equals(filename)) {

                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Tested first, since a CANCEL sets this even when the store finished
                    // normally.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlistStore == null || !playlistStore.isCancelled()) {
                        // An expander still cancelled from an earlier EXPAND also makes this load
                        // end as CANCELLED_LOADING.
                        if (playlistExpander == null || !playlistExpander.isCancelled()) {
                            if (playlist != null) {
                                if (playlist != null) {
                                    Intent responseIntent = new Intent();
                                    responseIntent.setAction(ACTION_TS_PLAYLIST_CALLBACK_LOADED);
                                    responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // Set ahead of the broadcast so receivers can read it
                                    // immediately.
                                    setCurrentPlaylist(playlist);
                                    responseIntent.putExtra(EXTRA_PARAM_TS_PLAYLIST_FILENAME, filename);
                                    sendBroadcast(responseIntent);
                                }
                            } else {
                                // Carries the status that loadPlaylist recorded, such as STALE,
                                // NOT_FOUND or ERROR_LOADING, so receivers can distinguish causes.
                                Intent responseIntent = new Intent();
                                responseIntent.setAction(ACTION_TS_PLAYLIST_CALLBACK_NOT_LOADED);
                                responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                responseIntent.putExtra(EXTRA_PARAM_TS_PLAYLIST_STATUS, status.name());
                                responseIntent.putExtra(EXTRA_PARAM_TS_PLAYLIST_FILENAME, filename);
                                sendBroadcast(responseIntent);
                            }
                        } else {
                            setStatus(PlaylistStatus.CANCELLED_LOADING);
                            broadcastError(filename, null);
                        }
                    } else {
                        // Reached when the store was flagged cancelled, as onDestroy does, while
                        // the cancelled flag is still false.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_TS_PLAYLIST_EXPAND.equals(action)) {

                // start expanding
                setStatus(PlaylistStatus.EXPANDING);

                // use the current playlist
                final Playlist currentPlaylist = getCurrentPlaylist();
                // With no current playlist there is nothing to extend, so ERROR_EXPANDING goes out
                // without filename or id.
                if (currentPlaylist != null) {

                    // keep the playlist id for the broadcasts after expanding
                    final String playlistId = currentPlaylist.getId();

                    // get extras
                    final int filesResId = intent.getIntExtra(EXTRA_PARAM_TS_PLAYLIST_FILES_RES_ID, 0);
                    // An absent id is 0, which getStringArray rejects with
                    // Resources.NotFoundException.
                    final int titlesResId = intent.getIntExtra(EXTRA_PARAM_TS_PLAYLIST_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_PARAM_TS_PLAYLIST_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_PARAM_TS_PLAYLIST_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_PARAM_TS_PLAYLIST_FILENAME);
                    // A null filename passes the empty-string test, leaving the boolean extra to
                    // decide, and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(filename)) && (intent.getBooleanExtra(EXTRA_PARAM_TS_PLAYLIST_SAVE_AFTER_EXPANDING, false));

                    // expand the playlist with resources received in extra
                    Playlist playlist = null;
                    // An earlier CANCEL ends this request before any expansion starts.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        return;
                    } else if (currentPlaylist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Reuses the current playlist's id and folder. It is kept in the field
                            // so a CANCEL can reach the builder while it runs.
                            playlistExpander = new PlaylistBuilder(currentPlaylist.getId(), currentPlaylist.getFolder());
                            if (playlistExpander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // Carries over the existing tracks, description, creation time and
                                // image, then adds tracks from the four arrays.
                                playlist = playlistExpander.setTracks(currentPlaylist.getTracks()).setDescription(currentPlaylist.getDescription()).setCreatedAt(currentPlaylist.getCreatedAt()).
                                        setImage(currentPlaylist.getImage()).addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // broadcast that playlist has been expanded
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        // A cancelled expander wins even when build produced a playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // EXPANDED is recorded and broadcast before any chained save, which then
                        // sets SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent responseIntent = new Intent();
                            responseIntent.setAction(ACTION_TS_PLAYLIST_CALLBACK_EXPANDED);
                            responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            responseIntent.putExtra(EXTRA_PARAM_TS_PLAYLIST_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(responseIntent);
                        }
                        // The save runs on the worker thread, so the next queued request waits
                        // until it finishes.
                        if (saveAfterExpanding)
                            savePlaylist(playlist, filename);
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_TS_PLAYLIST_SAVE.equals(action)) {

                // start saving
                setStatus(PlaylistStatus.SAVING);

                // try saving current playlist
                savePlaylist(getCurrentPlaylist(),
                        intent.getStringExtra(EXTRA_PARAM_TS_PLAYLIST_FILENAME));

            } else if (ACTION_TS_PLAYLIST_CANCEL.equals(action)) {

                // cancellation is handled in onStartCommand()

            }
        }

    }

    /**
     * Called on the main thread for each start request before queuing, so a CANCEL acts while the
     * worker is still handling an earlier request.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // cancel requests are handled here, before they reach the worker thread
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_TS_PLAYLIST_CANCEL.equals(action)) {
                // Set first, so the worker sees the cancellation even for a store or expander
                // created after this.
                cancelled = true;
                if (playlistStore != null)
                    playlistStore.state = CancelState.CANCELLED;
                if (playlistExpander != null)
                    playlistExpander.cancel();
                // stopSelf without a start id ends the service, which leads to onDestroy.
                stopSelf();
            }
        }

        // All intents, CANCEL too, go on to be queued for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
