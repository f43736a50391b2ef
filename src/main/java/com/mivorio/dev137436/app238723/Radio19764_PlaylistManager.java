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
 * A service that supports the construction, loading and saving of a Playlist in a background thread.
 * <p>
 * It behaves differently depending on the action it is initiated with.
 */
public class Radio19764_PlaylistManager extends IntentService {

    //------------------------------------------------------------------------------------------
    // Private variables
    //------------------------------------------------------------------------------------------
    // The current Playlist.
    private static Playlist currentPlaylist;
    // The current status of this PlaylistManager.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // Flag to indicate if this PlaylistManager has been cancelled.
    private volatile boolean cancelled;
    // The PlaylistStore used to load and save Playlists from and to file if this PlaylistManager is
    // either loading or saving a Playlist.
    private volatile PlaylistStore loader;
    // The PlaylistBuilder used to expand a Playlist if it is expanding a Playlist.
    private volatile PlaylistBuilder expander;

    //------------------------------------------------------------------------------------------
    // Constructors
    //------------------------------------------------------------------------------------------

    public Radio19764_PlaylistManager() {
        super("Radio19764_PlaylistManager");
    }

    //------------------------------------------------------------------------------------------
    // Private methods
    //------------------------------------------------------------------------------------------

    /**
     * Loads the specified playlist file into a Playlist.
     *
     * @param filename     The name of the file to load.
     * @param maxAgeMillis The maximum age in millisecs of the file at which it is still being used.
     *                     A value of 0 or less means that if the file exists then it will be used
     *                     whatever its age.
     * @return The Playlist loaded from file, or null if there was an error.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Stays null on every path except a fresh load, so callers treat null as "no playlist".
        // The reason is in the status.
        Playlist playlist = null;

        loader = new PlaylistStore();
        if (loader != null) {
            try {
                // The time is taken before the load, so age is measured from when the request
                // started, not from when reading finished.
                long time = System.currentTimeMillis();
                loader.load(this, filename);
                // A cancelled load sets no status here and a failed one sets ERROR_LOADING. Both
                // return null.
                if (!loader.isCancelled() && !loader.isFailed()) {
                    // Example: with the default limit of 86,400,000 ms, a file stamped 25 hours
                    // ago is 90,000,000 ms old and is reported STALE. A timestamp in the future
                    // gives a negative age, which is also STALE while a limit is set.
                    long age = time - loader.timestamp;
                    // Only load a playlist that is not stale.
                    if ((maxAgeMillis > 0) && ((age < 0) || (age > maxAgeMillis))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (!loader.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND, apart from other IO errors, so clients
                // can tell "never saved" from "unreadable".
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Saves the specified Playlist to file.
     *
     * @param playlist The Playlist to save to file.
     * @param filename The name of the file to which it will be saved.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A null or empty playlist or filename skips the save and falls through to ERROR_SAVING
        // below.
        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            loader = new PlaylistStore(playlist);
            if (loader == null) {
                return;
            }
            try {
                loader.save(this, filename);
                // SAVED is written before the broadcast so that a receiver calling readStatus
                // already sees it.
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.mivorio.dev137436.app238723.Radio19764.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);

                // This return keeps a successful save from reaching the error path below. An
                // IOException falls through to it.
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        // The filename may be null here. broadcastError then omits the FILENAME extra.
        broadcastError(filename, null);
    }

    /**
     * Sets the current status of this PlaylistManager.
     * <p>
     * It also writes this status to the shared preferences file so that clients can see it.
     *
     * @param status The current status of this PlaylistManager.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        // The file name must match the one in readStatus, or clients always read UNKNOWN.
        SharedPreferences sp = getSharedPreferences("com.mivorio.dev137436.app238723.Radio19764.PlaylistManager", Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor e = sp.edit();
            if (e != null) {
                e.putString("STATUS", status.name());
                // commit() writes synchronously, so the status is stored before any broadcast that
                // follows it.
                e.commit();
            }
        }
    }

    /**
     * Broadcasts an error.
     *
     * @param filename   The name of the playlist file (may be null).
     * @param playlistId The ID of the playlist (may be null).
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev137436.app238723.Radio19764.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // This reads the status field, so callers must call setStatus before broadcastError for
        // the broadcast to carry the right status.
        intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS", status.name());

        if (filename != null) {
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", filename);
        }

        if (playlistId != null) {
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }

        sendBroadcast(intent);
    }

    //------------------------------------------------------------------------------------------
    // Static methods
    //------------------------------------------------------------------------------------------

    /**
     * Returns the current playlist.
     *
     * @return The current playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Reads the current status of the PlaylistManager from the shared preferences file.
     *
     * @param cw The Context in which to retrieve the shared preferences file.
     *
     * @return The current status of the Playlist Manager.
     */
    static PlaylistStatus readStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // A missing key gives UNKNOWN. The stored string must be a PlaylistStatus constant name,
        // because valueOf accepts nothing else.
        SharedPreferences sp = cw.getSharedPreferences("com.mivorio.dev137436.app238723.Radio19764.PlaylistManager", Context.MODE_PRIVATE);
        if ((sp != null) && sp.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sp.getString("STATUS",
                                                         PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    /**
     * Sets the current Playlist.
     *
     * @param playlist The current Playlist.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Indicates if the PlaylistManager is loading.
     *
     * @param cw A Context so that this method can read the shared preferences file for the status.
     *
     * @return True if it is loading, false if not.
     */
    static boolean isLoading(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);

        // EXPANDING counts as loading, so a client waiting for a load also waits for an expansion.
        return (status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Indicates if the PlaylistManager is expanding.
     *
     * @param cw A Context so that this method can read the shared preferences file for the status.
     *
     * @return True if it is expanding, false if not.
     */
    static boolean isExpanding(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);

        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Indicates if the PlaylistManager is saving.
     *
     * @param cw A Context so that this method can read the shared preferences file for the status.
     *
     * @return True if it is saving, false if not.
     */
    static boolean isSaving(ContextWrapper cw) {
        PlaylistStatus status = readStatus(cw);

        // EXPANDING also counts as saving, because an expansion may end in a save.
        return (status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING);
    }

    //------------------------------------------------------------------------------------------
    // Overridden methods
    //------------------------------------------------------------------------------------------

    /**
     * Called when the Service is being created.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Called when the Service is being destroyed.
     * <p>
     * It cancels the current load operation if necessary.
     * It cancels the playlist builder if necessary.
     * </p>
     */
    @Override
    public void onDestroy() {
        // A save in progress is not cancelled, so that the file can finish being written.
        if (status != PlaylistStatus.SAVING) {
            if ((loader != null)
                    && (loader.isPending() || loader.isRunning())) { // We have a loader in use.
                // This only marks the store as cancelled. The store is expected to check this
                // state and stop on its own.
                loader.state = CancelState.CANCELLED;
            }
        }

        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * The method executed when this PlaylistManager is handling an intent.
     * <p>
     * This version of the method can handle the {@code LOAD}, {@code SAVE} and {@code EXPAND}
     * actions.
     * </p>
     *
     * @param intent The intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev137436.app238723.Radio19764.PlaylistManager.action.LOAD".equals(action)) { // LOAD
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME");
                // The default limit is 24 h, which is 86,400,000 ms. Pass 0 or less to accept a
                // file of any age.
                long maxAgeMillis = intent.getLongExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
                if ((filename == null) || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else { // Should be OK.
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Any of the three cancel sources turns the result into CANCELLED_LOADING,
                    // even if a playlist was loaded.
                    if (!cancelled
                            && ((loader == null) || !loader.isCancelled())
                            && ((expander == null) || !expander.isCancelled())) { // Not cancelled so send status update.
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent statusIntent = new Intent();
                                statusIntent.setAction("com.mivorio.dev137436.app238723.Radio19764.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static playlist is set before the broadcast, so receivers
                                // can fetch it at once through getCurrentPlaylist.
                                Radio19764_PlaylistManager.currentPlaylist = playlist;
                                statusIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(statusIntent);
                            }
                        } else { // Didn't load successfully.
                            Intent statusIntent = new Intent();
                            statusIntent.setAction("com.mivorio.dev137436.app238723.Radio19764.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The STATUS extra tells receivers why nothing loaded, such as STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            statusIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS", status.name());
                            statusIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(statusIntent);
                        }
                    } else { // Cancelled.
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }
            } else if ("com.mivorio.dev137436.app238723.Radio19764.PlaylistManager.action.EXPAND".equals(action)) { // EXPAND
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // A local copy is taken so that a concurrent setCurrentPlaylist cannot swap the
                // source during expansion.
                Playlist p = currentPlaylist;
                if (p != null) {
                    // The id is captured here so the cancel and error broadcasts below can still
                    // name the source playlist.
                    String pId = p.getId();
                    // Resource ids default to 0 when an extra is absent, and they are passed
                    // directly to getStringArray.
                    int filesId = intent.getIntExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesId = intent.getIntExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsId = intent.getIntExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesId = intent.getIntExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String saveFilename = intent.getStringExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME");
                    // A null filename passes the empty check. If SAVE_AFTER_EXPANDING is set,
                    // savePlaylist then reports ERROR_SAVING.
                    boolean saveFile = (!"".equals(saveFilename)
                            && intent.getBooleanExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

                    if (cancelled) { // It has been cancelled so send "cancelled" status.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, p.getId());
                        return;
                    } else if (p != null) {
                        Resources r = getResources();
                        if (r != null) {
                            expander = new PlaylistBuilder(p.getId(), p.getFolder());
                            if (expander != null) {
                                String[] files = r.getStringArray(filesId);
                                String[] titles = r.getStringArray(titlesId);
                                String[] descriptions = r.getStringArray(descriptionsId);
                                String[] trackTypes = r.getStringArray(trackTypesId);

                                playlist = expander.setDescription(p.getDescription())
                                                   .setImage(p.getImage())
                                                   .setCategory(p.getCategory())
                                                   .setOptions(p.getOptions())
                                                   .addTracks(files, titles, descriptions, trackTypes)
                                                   .build();
                            }
                        }
                    }

                    // Cancellation is checked before the result, so a builder cancelled after
                    // build() still reports CANCELLED_EXPANDING.
                    if ((expander != null) && expander.isCancelled()) { // The builder was cancelled.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, pId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent statusIntent = new Intent();
                            statusIntent.setAction("com.mivorio.dev137436.app238723.Radio19764.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the source playlist before the
                            // broadcast, so receivers see the new one.
                            Radio19764_PlaylistManager.currentPlaylist = playlist;
                            statusIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(statusIntent);
                        }

                        if (saveFile) {
                            // The save runs only after EXPANDED has been broadcast. Its outcome
                            // arrives as a separate SAVED or ERROR broadcast.
                            savePlaylist(playlist, saveFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, pId);
                    }
                } else { // No current Playlist.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev137436.app238723.Radio19764.PlaylistManager.action.SAVE".equals(action)) { // SAVE
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME");
                // This saves whatever playlist is current when the intent is handled. If there is
                // none, savePlaylist reports ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if ("com.mivorio.dev137436.app238723.Radio19764.PlaylistManager.action.CANCEL".equals(action)) { // CANCEL
                // The handling of a CANCEL action is done in onStartCommand().
            }
        }
    }

    /**
     * Called by the system every time a request is made to start a command.
     * <p>
     * If the specified intent has the {@code CANCEL} action then we immediately
     * set {@code cancelled} to true, cancel the playlist load operation if there is one,
     * and cancel the playlist builder if there is one.
     *
     * @param intent  The intent to be handled.
     * @param flags   Flags for handling the intent.
     * @param startId A unique ID for this command.
     *
     * @return How the system should handle the Service if it dies before having finished
     * processing the intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread while onHandleIntent runs on the worker thread, so CANCEL
        // takes effect at once instead of waiting in the queue.
        if ((intent != null) && "com.mivorio.dev137436.app238723.Radio19764.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            // Ensure that any operation within onHandleIntent() will cancel properly.
            cancelled = true;
            if (loader != null) {
                loader.state = CancelState.CANCELLED;
            }
            if (expander != null) {
                expander.cancel();
            }
            stopSelf();
        }

        // The CANCEL intent is still queued, and onHandleIntent ignores it when it arrives.
        return super.onStartCommand(intent, flags, startId);
    }
}
