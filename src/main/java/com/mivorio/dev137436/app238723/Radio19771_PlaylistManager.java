/*
 * Handles playlist load, expand and save requests in sequence on the IntentService worker thread,
 * and announces every outcome by broadcast. onHandleIntent branches on the action. LOAD reads a
 * stored playlist through a PlaylistStore and accepts it only within a maximum age. EXPAND hands
 * the current playlist's server settings and four string-array resources to a PlaylistBuilder.
 * SAVE writes the current playlist with a new PlaylistStore. The static currentPlaylist passes a
 * successful LOAD or EXPAND result on, so EXPAND and SAVE depend on one being present. Status
 * changes are persisted for the static queries, and CANCEL takes effect from onStartCommand.
 */
package com.mivorio.dev137436.app238723;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio19771_PlaylistManager extends IntentService
{
    // Status updates
    private volatile PlaylistStatus         status        = PlaylistStatus.UNKNOWN;
    // Oversees loading, saving playlists
    private volatile PlaylistStore          loader;
    // Oversees playlist expansion
    private volatile PlaylistBuilder        expander;
    // Last good playlist, whether deserialized or expanded
    private          static Playlist currentPlaylist;
    // Cancellation requested via CANCEL command
    private          volatile boolean       cancelled     = false;
    
    /**
     * Intent actions
     */
    public class actions
    {
        /**
         * CANCEL takes effect in onStartCommand the moment it is delivered, instead of waiting on
         * the worker queue; the other actions run in arrival order in onHandleIntent.
         */
        public         static final String ACTION_CANCEL = "com.mivorio.dev137436.app238723.Radio19771.PlaylistManager.action.CANCEL";
        public   		static final String ACTION_LOAD   = "com.mivorio.dev137436.app238723.Radio19771.PlaylistManager.action.LOAD";
        public   		static final String ACTION_EXPAND = "com.mivorio.dev137436.app238723.Radio19771.PlaylistManager.action.EXPAND";
        public   		static final String ACTION_SAVE   = "com.mivorio.dev137436.app238723.Radio19771.PlaylistManager.action.SAVE";
        private actions() {}
    }

    /**
     * Intent extras
     */
    @SuppressWarnings("WeakerAccess")
    public class extras
    {
        /**
         * Keys for extras on incoming requests; FILENAME, PLAYLIST_ID and STATUS are also used for
         * the extras placed on outgoing broadcasts.
         */
        public         static final String FILENAME                 = "com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME";
        public         static final String FILES_RES_ID             = "com.mivorio.dev137436.app238723.PlaylistManager.extra.FILES_RES_ID";
        public         static final String TITLES_RES_ID            = "com.mivorio.dev137436.app238723.PlaylistManager.extra.TITLES_RES_ID";
        public         static final String DESCRIPTIONS_RES_ID      = "com.mivorio.dev137436.app238723.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
        public         static final String TRACK_TYPES_RES_ID       = "com.mivorio.dev137436.app238723.PlaylistManager.extra.TRACK_TYPES_RES_ID";
        /**
         * LOAD reads this as a long, defaulting to one day; zero or a negative value disables the
         * age check.
         */
        public         static final String MAX_AGE_MILLISECS        = "com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS";
        public         static final String PLAYLIST_ID              = "com.mivorio.dev137436.app238723.PlaylistManager.extra.PLAYLIST_ID";
        /**
         * Read only by EXPAND, and it takes effect only when FILENAME is not an empty string.
         */
        public         static final String SAVE_AFTER_EXPANDING     = "com.mivorio.dev137436.app238723.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
        public         static final String STATUS                   = "com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS";
        private extras() {}
    }

    /**
     * Intent broadcast information
     */
    public class broadcast
    {
        /**
         * Result broadcast actions, all sent with CATEGORY_DEFAULT; any failed or cancelled
         * request is announced as ERROR, with a STATUS extra holding the PlaylistStatus name.
         */
        public         static final String PLAYLIST_LOADED         = "com.mivorio.dev137436.app238723.Radio19771.PlaylistManager.broadcast.PLAYLIST_LOADED";
        public         static final String PLAYLIST_NOT_LOADED     = "com.mivorio.dev137436.app238723.Radio19771.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
        public         static final String PLAYLIST_EXPANDED       = "com.mivorio.dev137436.app238723.Radio19771.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
        public         static final String PLAYLIST_SAVED          = "com.mivorio.dev137436.app238723.Radio19771.PlaylistManager.broadcast.PLAYLIST_SAVED";
        public         static final String ERROR                   = "com.mivorio.dev137436.app238723.Radio19771.PlaylistManager.broadcast.ERROR";
        /**
         * Same key string as extras.FILENAME, as PLAYLIST_ID below is for extras.PLAYLIST_ID, so
         * either constant reads the extra; outgoing broadcasts are built with the extras
         * constants.
         */
        public         static final String FILENAME                = "com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME";
        public         static final String PLAYLIST_ID             = "com.mivorio.dev137436.app238723.PlaylistManager.extra.PLAYLIST_ID";
        private broadcast() {}
    }
    
    /**
     * Get the current playlist
     * 
     * @return - the current playlist - may be null
     */
    static Playlist getCurrentPlaylist()
    {
        // Returns the static field, so it yields whatever the last successful LOAD or EXPAND, or
        // setCurrentPlaylist, stored, independent of any one service instance.
        return currentPlaylist;
    }
    
    /**
     * Deserialize a playlist
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
    {
        // Only a fresh playlist is returned; every other outcome returns null and leaves its
        // reason in status for onHandleIntent to broadcast.
        Playlist playlist = null;
        // Each load gets a new store that replaces any earlier one in the shared loader field,
        // which is where onStartCommand and onDestroy cancel it.
        loader = new PlaylistStore();
        if (null != loader)
        {
            // The time is captured before loading, so reading the file does not add to the
            // computed age.
            try
            {
                // Get date & time now
                long nowMillisecsSinceLastEpoch = System.currentTimeMillis();
                
                // Load playlist from file and check age of playlist (if required)
                loader.load(this, filename);
                // A store that was cancelled or failed bypasses the age check and produces no
                // playlist.
                if (!loader.isCancelled() && !loader.isFailed())
                {
                    long ageMillisecs = nowMillisecsSinceLastEpoch - loader.timestamp;
                    // Example: with the one-day default of 86,400,000 ms, a file stamped two hours
                    // ago has age 7,200,000 and is FRESH, while one stamped 25 hours ago has age
                    // 90,000,000 and is STALE. A timestamp in the future gives a negative age and
                    // is STALE unless the maximum is zero or less.
                    if (maxAgeMillisecs <= 0 || (ageMillisecs >= 0 && ageMillisecs <= maxAgeMillisecs))
                    {
                        // The playlist is taken from the store only once the age test passes, so a
                        // stale file makes the method return null.
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                    else
                    {
                        // STALE also returns null, so onHandleIntent sends PLAYLIST_NOT_LOADED
                        // carrying this status.
                        setStatus(PlaylistStatus.STALE);
                    }
                }
                else if (loader.isFailed())
                {
                    // Only a failed store sets ERROR_LOADING; a cancelled one leaves status at
                    // LOADING for onHandleIntent's cancellation check to replace.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException extends IOException, so this catch has to come first to
                // give a missing file the NOT_FOUND status instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }
    
    /**
     * Get the last known status of the playlist manager
     */
    static PlaylistStatus getStatus(ContextWrapper ctx)
    {
        // Uses the persisted copy rather than the instance field, so any component with a context
        // can ask without a service instance; when nothing is stored it returns UNKNOWN.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The preferences name and STATUS key here must stay in step with setStatus, or this only
        // ever returns UNKNOWN.
        SharedPreferences preferences = ctx.getSharedPreferences("com.mivorio.dev137436.app238723.Radio19771.PlaylistManager", MODE_PRIVATE);
        if (null != preferences && preferences.contains("STATUS"))
        {
            String savedValue = preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            // setStatus writes status.name(), which valueOf turns back into the same constant; a
            // different string under this key would make valueOf throw IllegalArgumentException.
            status = PlaylistStatus.valueOf(savedValue);
        }
        return status;
    }
    
    /**
     * Set the current playlist
     * 
     * @param playlist - the new current playlist - may be null
     */
    static void setCurrentPlaylist(Playlist playlist)
    {
        // Allows other components to provide the playlist used by EXPAND and SAVE without running
        // a LOAD.
        currentPlaylist = playlist;
    }
    
    /**
     * Serialize a playlist
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        // A missing playlist, a null filename or an empty filename goes directly to the
        // ERROR_SAVING tail.
        if (null != playlist && null != filename && !"".equals(filename))
        {
            // SAVING is recorded before the store is built so onDestroy does not cancel the loader
            // during the write.
            setStatus(PlaylistStatus.SAVING);
            // Replaces loader, so a CANCEL during the save marks this store, not an earlier
            // load's.
            loader = new PlaylistStore(playlist);
            if (null != loader)
            {
                try
                {
                    loader.save(this, filename);
                				// SAVED is stored before broadcasting, so a receiver querying
                				// getStatus finds the final state.
                				setStatus(PlaylistStatus.SAVED);

                			// Broadcast notification that the playlist was saved
                			Intent broadcastIntent = new Intent();
                			broadcastIntent.setAction(broadcast.PLAYLIST_SAVED);
                			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                			// The broadcast echoes the filename so receivers can match it to the
                			// save request.
                			broadcastIntent.putExtra(extras.FILENAME, filename);
                			sendBroadcast(broadcastIntent);

                            // Returning skips the shared failure tail that all other paths through
                            // the method reach.
                            return;
                }
                catch (IOException e)
                {
                    // After an IOException, execution falls through to the failure tail.
                    e.printStackTrace();
                }
            }
        }
        // The status has to be updated before broadcastError, since that method copies the status
        // field into the STATUS extra.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * Keeps the status both in the field, read by onDestroy and broadcastError, and in
     * SharedPreferences, read by the static helpers. commit writes synchronously on the calling
     * thread, so a query right after this call sees the new value.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;

        // Store the status into a persisted place
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev137436.app238723.Radio19771.PlaylistManager", MODE_PRIVATE);
        if (null != preferences)
        {
            SharedPreferences.Editor editor = preferences.edit();
            if (null != editor)
            {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }
    
    /**
     * Broadcast an error
     */
    private void broadcastError(String filename, String playlistId)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(broadcast.ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // STATUS is always included, since the ERROR action by itself says neither which request
        // failed nor why.
        broadcastIntent.putExtra(extras.STATUS, status.name());
        // Filename and playlist id are added only when given; callers pass null for whichever does
        // not fit the failed request.
        if (null != filename)
        {
            broadcastIntent.putExtra(extras.FILENAME, filename);
        }
        if (null != playlistId)
        {
            broadcastIntent.putExtra(extras.PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }
    
    /**
     * Is the playlist expanding?
     */
    static boolean isExpanding(ContextWrapper ctx)
    {
        PlaylistStatus status = getStatus(ctx);
        // This and the two checks below read the persisted status, so they reflect the last value
        // written, even one from an earlier run of the service.
        return (status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Is the playlist loading or expanding?
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx)
    {
        PlaylistStatus status = getStatus(ctx);
        // LOADING lasts only from the start of a LOAD request until loadPlaylist or the filename
        // check writes the next status.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }
    
    /**
     * Is the playlist saving or expanding?
     */
    static boolean isSavingOrExpanding(ContextWrapper ctx)
    {
        PlaylistStatus status = getStatus(ctx);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Construction
     */
    public Radio19771_PlaylistManager()
    {
        // The name is given to the worker thread that IntentService starts.
        super("Radio19771_PlaylistManager");
    }

    /**
     * onCreate
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
    }
    
    /**
     * onDestroy
     */
    @Override
    public void onDestroy()
    {
        // Cancel the store's work unless we are currently saving to a file
        if (status != PlaylistStatus.SAVING)
        {
            // Skipped while SAVING so an ongoing write can complete; a pending or running load is
            // marked cancelled through its state field.
            if (null != loader && (loader.isPending() || loader.isRunning()))
            {
                loader.state = CancelState.CANCELLED;
            }
        }
        
        // Cancel/stop expanding and exit
        if (null != expander && (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        // Intents arrive here one at a time on the single worker thread, so LOAD, EXPAND and SAVE
        // never overlap; the volatile fields serve onStartCommand and onDestroy on other threads.
        if (null != intent)
        {
            final String action = intent.getAction();
            if (actions.ACTION_LOAD.equals(action))
            {
                // LOADING is persisted before the filename check, so isLoadingOrExpanding reports
                // the request from its first moment.
                setStatus(PlaylistStatus.LOADING);
                
                final String filename = intent.getStringExtra(extras.FILENAME);
                // A missing MAX_AGE_MILLISECS defaults to one day, which is 86,400,000 ms.
                final long maxAgeMillisecs = intent.getLongExtra(extras.MAX_AGE_MILLISECS,
                                                                 DateUtils.DAY_IN_MILLIS);
                if (null != filename && !"".equals(filename))
                {
                    // After the load, any of three signals counts as cancellation: the cancelled
                    // flag from CANCEL, the store's own state, or a cancelled builder still in
                    // expander from an earlier EXPAND.
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    
                    // Was canceled?
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
                    {
                        // Load was canceled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        // Cancellation takes priority over a successful read, so the playlist is
                        // dropped and currentPlaylist keeps its old value.
                        broadcastError(filename, null);
                    }
                    else if (null != playlist)
                    {
                        if (null != playlist)
                        {
                            // Broadcast notification that a playlist was loaded
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(broadcast.PLAYLIST_LOADED);
                            // currentPlaylist is set before sendBroadcast, so a receiver that
                            // calls getCurrentPlaylist gets this playlist.
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    
                            // Set app's intermediate playlist
                            currentPlaylist = playlist;
    
                            broadcastIntent.putExtra(extras.FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else
                    {
                        // Broadcast notification that a playlist was NOT loaded
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(broadcast.PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                        // Receiver will need to know the reason
                        broadcastIntent.putExtra(extras.STATUS, status.name());
                        // The STATUS put just above is whatever loadPlaylist last set, for
                        // instance NOT_FOUND, STALE or ERROR_LOADING, so receivers can distinguish
                        // these cases.
                        broadcastIntent.putExtra(extras.FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
                else
                {
                    // A null or empty filename fails here, before any store is created.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (actions.ACTION_EXPAND.equals(action))
            {
                // EXPANDING is persisted at the start, so isExpanding and the combined checks
                // cover the whole request, failure paths included.
                setStatus(PlaylistStatus.EXPANDING);
                
                // Expand it
                Playlist newPlaylist = null;
                // Expansion works from the static currentPlaylist, so a prior LOAD, EXPAND or
                // setCurrentPlaylist has to have provided one; without it the request ends in
                // ERROR_EXPANDING with no filename or id.
                Playlist builtPlaylist = currentPlaylist;
                if (null != builtPlaylist)
                {
                    // Save identifier
                    String playlistId = builtPlaylist.getId();
                    
                    // Fetch arrays off resource identifiers
                    final int filesResId = intent.getIntExtra(extras.FILES_RES_ID, 0);
                    // Callers must pass all four resource ids; an absent extra gives 0, which
                    // getStringArray cannot resolve and answers with Resources.NotFoundException.
                    final int titlesResId = intent.getIntExtra(extras.TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(extras.DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(extras.TRACK_TYPES_RES_ID, 0);

                    // Get saved filename (may be null)
                    final String filename = intent.getStringExtra(extras.FILENAME);
                    // Only an empty filename is ruled out; a null filename with the flag set gets
                    // through, and savePlaylist then rejects it with ERROR_SAVING after a
                    // successful expansion.
                    final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(extras.SAVE_AFTER_EXPANDING, false));
                    
                    // The CANCEL flag is tested before any resources are read, so an earlier
                    // cancel ends the request without building.
                    if (cancelled)
                    {
                        // Expansion was canceled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        
                        // Broadcast an error message
                        broadcastError(null, builtPlaylist.getId());
                        // Returning skips the post-build status checks that follow.
                        return;
                    }
                    else if (null != builtPlaylist)
                    {
                        // Fetch parts of the playlist
                        Resources resources = getResources();
                        if (null != resources)
                        {
                            // Get an expander for it
                            expander = new PlaylistBuilder(builtPlaylist.getId(), builtPlaylist.getFolder());
                            // The builder goes into the shared expander field before building, so
                            // onStartCommand and onDestroy can cancel it while it runs.
                            if (null != expander)
                            {
                                // Get assets
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                // The built playlist keeps the current one's id, folder, server
                                // address and media, volume and now-playing ports; only its tracks
                                // come from these four resource arrays.
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                
                                // Build it from the server address, ports and assets
                                newPlaylist = expander.setServerAddress(builtPlaylist.getServerAddress())
                                                      .setMediaPort(builtPlaylist.getMediaPort())
                                                      .setVolumePort(builtPlaylist.getVolumePort())
                                                      .setNowPlayingPort(builtPlaylist.getNowPlayingPort())
                                                      .addTracks(files, titles, descriptions, trackTypes)
                                                      .build();
                            }
                        }
                    }
                    
                    // Was canceled?
                    if (null != expander && expander.isCancelled())
                    {
                        // Expansion was canceled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // A cancel during the build reports CANCELLED_EXPANDING with the id saved
                        // before building, and currentPlaylist is not replaced even if build
                        // returned a playlist.
                        broadcastError(null, playlistId);
                    }
                    else if (null != newPlaylist)
                    {
                        // EXPANDED is written before the broadcast and before any save, which
                        // afterwards moves status to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        // Broadcast notification that a playlist was expanded
                        if (null != newPlaylist)
                        {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(broadcast.PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set app's intermediate playlist
                            currentPlaylist = newPlaylist;

                            // currentPlaylist was replaced ahead of this broadcast, so
                            // getCurrentPlaylist returns the expanded playlist to receivers; the
                            // id is taken from the new playlist, whose builder received the old
                            // id.
                            broadcastIntent.putExtra(extras.PLAYLIST_ID, newPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        
                        // Save it
                        if (saveAfterExpanding)
                        {
                            // Saving happens on the worker thread inside this same request, so the
                            // next queued intent waits until it is done.
                            savePlaylist(newPlaylist, filename);
                        }
                    }
                    else
                    {
                        // Reached when no new playlist came out, for example when build returned
                        // null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (actions.ACTION_SAVE.equals(action))
            {
                // Set before savePlaylist validates its arguments, so bad input takes the status
                // from SAVING straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(extras.FILENAME);
                // Saves the static currentPlaylist; if none is set, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            }
            else if (actions.ACTION_CANCEL.equals(action))
            {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread for each delivered intent, before IntentService queues it, which is
     * how CANCEL can reach a LOAD or EXPAND already running on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (null != intent)
        {
            final String action = intent.getAction();
            if (actions.ACTION_CANCEL.equals(action))
            {
                // Nothing else writes cancelled, and it is only ever set to true, so every later
                // LOAD or EXPAND in this service instance is handled as cancelled.
                cancelled = true;

                // Set cancellation for loading of files
                if (null != loader)
                {
                    // The store is marked whether or not its work has finished; LOAD's post-load
                    // check reads isCancelled on it.
                    loader.state = CancelState.CANCELLED;
                }
                
                // Cancel/stop expanding and exit
                if (null != expander)
                {
                    expander.cancel();
                }

                // Stop it all
                stopSelf();
            }
        }

        // super still queues the CANCEL intent, which onHandleIntent ignores; stopSelf above asks
        // the service to stop, and onDestroy then runs its own cancellation checks.
        return super.onStartCommand(intent, flags, startId);
    }
}
