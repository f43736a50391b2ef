/*
 * Runs playlist load, expand and save jobs as an IntentService: each job intent is handled on the
 * service's worker thread in onHandleIntent, and every outcome is sent back as a broadcast
 * carrying a filename, playlist ID or status name. Each step records a PlaylistStatus both in a
 * field and in private SharedPreferences, so the static query methods can report the most recent
 * state from any context. The loaded or expanded playlist is kept in a static field, so an expand
 * or save request works on whatever an earlier load, expand or setCurrentPlaylist left there. A
 * cancel intent is caught in onStartCommand on the main thread, which raises a flag and cancels
 * the live store or builder; the volatile fields carry those changes to the worker.
 */
package com.mivorio.dev137436.app238723;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio19782_PlaylistManager extends IntentService {
    /**
     * Actions this service accepts; LOAD, EXPAND and SAVE are queued to onHandleIntent, while
     * CANCEL takes effect in onStartCommand before it reaches the queue.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev137436.app238723.Radio19782.PlaylistManager.action.LOAD";
    private static final String ACTION_SAVE = "com.mivorio.dev137436.app238723.Radio19782.PlaylistManager.action.SAVE";
    private static final String ACTION_EXPAND = "com.mivorio.dev137436.app238723.Radio19782.PlaylistManager.action.EXPAND";
    private static final String ACTION_CANCEL = "com.mivorio.dev137436.app238723.Radio19782.PlaylistManager.action.CANCEL";

    /**
     * Actions of the result broadcasts; every one is sent with CATEGORY_DEFAULT, so receivers must
     * match both the action string and that category.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev137436.app238723.Radio19782.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev137436.app238723.Radio19782.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev137436.app238723.Radio19782.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev137436.app238723.Radio19782.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.mivorio.dev137436.app238723.Radio19782.PlaylistManager.broadcast.ERROR";

    /**
     * Extra keys used both on incoming job intents and on outgoing broadcasts; unlike the action
     * names they carry no per-service segment.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_STATUS = "com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev137436.app238723.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev137436.app238723.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev137436.app238723.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev137436.app238723.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev137436.app238723.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev137436.app238723.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Private preferences file and the key under which setStatus stores the status enum's name().
     */
    private static final String SHARED_PREFS_FILENAME = "com.mivorio.dev137436.app238723.Radio19782.PlaylistManager";
    private static final String PREFS_STATUS = "STATUS";

    // one day
    private static final long DEFAULT_MAX_PLAYLIST_AGE_MILLIS = 86400000L;

    /**
     * Static, so the playlist outlives a single job and any service instance, and later EXPAND or
     * SAVE intents read it.
     */
    private static Playlist currentPlaylist;
    /**
     * Written on the worker thread by loadPlaylist and savePlaylist and marked cancelled from the
     * main thread, hence volatile.
     */
    private volatile PlaylistStore store;
    private volatile PlaylistBuilder expander;
    /**
     * In-memory copy of the last status; broadcasts read this field, while other components read
     * the persisted copy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set by a CANCEL intent and checked by the LOAD and EXPAND branches; nothing in this class
     * sets it back to false.
     */
    private volatile boolean cancelled;

    public Radio19782_PlaylistManager() {
        super("Radio19782_PlaylistManager");
    }

    /**
     * Returns UNKNOWN when the key is absent; otherwise the stored string must be a PlaylistStatus
     * constant name for valueOf, which setStatus guarantees by writing name().
     */
    static PlaylistStatus getStoredStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILENAME, Context.MODE_PRIVATE);
        if ((prefs != null) && (prefs.contains(PREFS_STATUS))) {
            status = PlaylistStatus.valueOf(prefs.getString(PREFS_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Reads the persisted value, so a status such as LOADING stays reported until the next
     * setStatus call, even if the process ended before the job finished.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context); // get status from last run
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context); // get status from last run
        return (status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context); // get status from last run
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * Plain static access without locking; the worker thread replaces this value after a
     * successful load or expand.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist p) {
        currentPlaylist = p;
    }

    public void onCreate() {
        super.onCreate();

    }

    /**
     * Shutdown signal for work still in progress; the builder is always cancelled, the store only
     * when not saving.
     */
    public void onDestroy() {
        // make sure any outstanding processes know we're shutting down
        if (status != PlaylistStatus.SAVING) {
            // Skipped while SAVING so that a save in progress is not interrupted when the service
            // stops.
            if ((store != null) && (store.isPending() || store.isRunning())) {
                store.state = CancelState.CANCELLED;
            }
        }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    // use startService() to cancel a lengthy operation
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on the main thread, so a cancel is seen at once even while onHandleIntent is busy
        // with an earlier job.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                // Flag first, then the store and builder, so a job between steps and a job inside
                // a store or builder call both see the cancel.
                cancelled = true;

                if (store != null) {
                    store.state = CancelState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf() without a start id stops the service even with intents still queued;
                // the IntentService then quits its worker, so pending jobs are not run.
                stopSelf();
            }
        }

        // Passing every intent, CANCEL included, to super is what queues it for onHandleIntent;
        // the CANCEL branch there does nothing.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Dispatches one job per intent on the worker thread; each branch sets a status first, so the
     * stored status reflects work in progress, and ends with exactly one result broadcast, except
     * a successful expand with save, which may send two.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Default age limit of one day: 24 × 60 × 60 × 1000 = 86400000 ms.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_PLAYLIST_AGE_MILLIS);
                Playlist playlist = null;

                if ((filename != null) && (!"".equals(filename))) {
                    playlist = loadPlaylist(filename, maxAge);
                    // Cancellation is checked before the result, because loadPlaylist leaves the
                    // status at LOADING when the store was cancelled and this branch replaces it.
                    if (cancelled || ((store != null) && store.isCancelled()) || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        broadcastError(filename, null);

                    } else if (playlist != null) {

                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The shared playlist is replaced only on a successful load; a failed
                            // or stale load keeps the previous one.
                            currentPlaylist = playlist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Its status extra holds what loadPlaylist set, such as STALE, NOT_FOUND
                        // or ERROR_LOADING, so receivers can tell why nothing was loaded.
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);

                    }
                } else {
                    // A null or empty filename never reaches loadPlaylist; the error broadcast
                    // then omits the filename extra when it is null.
                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion needs an existing playlist; without one the error broadcast carries no
                // filename and no playlist ID.
                Playlist playlist = Radio19782_PlaylistManager.getCurrentPlaylist();
                if (playlist != null) {
                    String playlistID = playlist.getId();
                    // The four ids default to 0, which names no resource, so callers must supply
                    // all of them for getStringArray to succeed.
                    final int fileNamesArrayResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesArrayResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descArrayResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesArrayResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    // Saving follows only when the flag is true and the filename is not empty;
                    // savePlaylist also rejects a null filename.
                    final boolean saveAfterExpanding = !"".equals(intent.getStringExtra(EXTRA_FILENAME)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;

                    // A cancel that arrived before the build starts ends the job here, without
                    // creating a builder.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlist.getId());
                        return;

                    } else {
                        if ((playlist != null) && (getResources() != null)) {
                            // Stored in the field before building so that onStartCommand and
                            // onDestroy can cancel this builder while build() runs.
                            expander = new PlaylistBuilder(playlist.getId(), playlist.getFolder());
                            if (expander != null) {
                                final String[] fileNames = getResources().getStringArray(fileNamesArrayResId);
                                final String[] titles = getResources().getStringArray(titlesArrayResId);
                                final String[] desc = getResources().getStringArray(descArrayResId);
                                final String[] playMode = getResources().getStringArray(trackTypesArrayResId);
                                // The new playlist keeps the type, options, extras and player
                                // state of the current one and adds tracks from the four parallel
                                // string arrays.
                                expandedPlaylist = expander.withType(playlist.getType()).setOptions(playlist.getOptions())
                                        .withExtras(playlist.getExtras()).withState(playlist.getPlayerState())
                                        .addTracks(fileNames, titles, desc, playMode).build();

                            }
                        }
                    }
                    // Checked before the result, so a build cancelled mid-way reports
                    // CANCELLED_EXPANDING even if build() returned a playlist.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, playlistID);

                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (expandedPlaylist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist becomes the shared one before the broadcast is
                            // sent, so receivers calling getCurrentPlaylist see it.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }

                        // Runs after the EXPANDED broadcast; savePlaylist then overwrites the
                        // status with SAVING and SAVED or ERROR_SAVING and sends its own
                        // broadcast.
                        if (saveAfterExpanding) {
                            String filename = intent.getStringExtra(EXTRA_FILENAME);
                            savePlaylist(expandedPlaylist, filename);
                        }

                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        broadcastError(null, playlistID);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves the shared playlist; a null playlist or null or empty filename ends in
                // ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Loads into a fresh store kept in the field for cancellation and returns the playlist only
     * when the saved copy is within maxAge; every other outcome returns null with the reason left
     * in the status.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        store = new PlaylistStore();

        if (store != null) {
            try {
                // Taken before the load, so the time spent reading the file does not count towards
                // the playlist's age.
                long now = System.currentTimeMillis();
                store.load(this, filename);

                if (!store.isCancelled() && !store.isFailed()) {
                    long diff = (now - store.timestamp);

                    // A maxAge of 0 or less disables the check. With maxAge 86400000 and a
                    // playlist saved 90000000 ms ago, diff exceeds the limit and the result is
                    // STALE; a timestamp later than now gives a negative diff and is also STALE.
                    if ((maxAge > 0) && ((diff < 0) || (diff > maxAge))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (!store.isCancelled()) {
                    // Reached only on failure; a cancelled store keeps LOADING here and the caller
                    // sets CANCELLED_LOADING.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // This catch must precede the IOException one, since FileNotFoundException is a
                // subclass and would otherwise be reported as ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();

                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Writes the playlist through a new store and broadcasts SAVED; invalid arguments and
     * IOException both fall through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist != null) && (filename != null) && (!"".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            // Replacing the field lets onStartCommand reach this store, while onDestroy leaves it
            // alone because the status is SAVING.
            store = new PlaylistStore(playlist);

            if (store == null) {
                return;
            }
            try {
                store.save(this, filename);

                setStatus(PlaylistStatus.SAVED);

                final Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);
                // Returning here skips the shared error path below, which runs only when the
                // arguments were rejected or save threw.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);

        broadcastError(filename, null);
    }

    /**
     * Updates the field and persists the name with commit(), which writes synchronously, so the
     * stored status is current before the next step or broadcast.
     */
    private void setStatus(PlaylistStatus st) {
        status = st;

        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_FILENAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREFS_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status extra is always present; filename and playlist ID are added only when non-null,
     * so receivers must handle either one missing.
     */
    private void broadcastError(String filename, String playlistID) {
        final Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistID != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
        }
        sendBroadcast(broadcastIntent);
    }

}
