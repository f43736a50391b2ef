/*
 * Background service that loads a playlist from a file with an age limit, rebuilds the current
 * playlist from string-array resources, and saves it back to a file, reporting each outcome by
 * broadcast. onHandleIntent runs load, expand and save requests one at a time on the worker
 * thread, while onStartCommand acts on cancel requests at once by flagging the store and builder
 * that the worker is using. The loaded or expanded playlist is kept in a static field that expand
 * and save start from, so a load or setPlaylist must come first. Each step goes through setStatus,
 * which keeps the status in a field that the broadcasts carry and also writes it to shared
 * preferences, where the static helpers read it.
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
 * Runs on IntentService's single worker thread, so queued requests never overlap one another,
 * while cancel is handled on the main thread in onStartCommand; the volatile fields are how the
 * two threads see each other's changes.
 */
public class Radio19766_PlaylistManager extends IntentService
{
  public Radio19766_PlaylistManager()
  {
    super("Radio19766_PlaylistManager");
  }

  protected void onHandleIntent(Intent intent)
  {
    if (intent != null)
    {
      final String action = intent.getAction();

      if (ActionLoad.equals(action))
      {
        /*
         * Load action
         *
         * Load named playlist from file.
         *
         * If MaxAgeMilliSecs > 0, then the timestamp of the file must not be more that this number of milliseconds
         * ago, otherwise the file is ignored and the stale status is broadcast.
         *
         * When file or playlist loading completes, result is broadcast or an error is returned by setting
         * the manager status and broadcasting the status.
         */

        Playlist playlist = null;

        setStatus(PlaylistStatus.LOADING);

        // Extract action parameters
        final String filename = intent.getStringExtra(ExtraFilename);
        // A missing extra falls back to one day (86,400,000 ms); passing 0 or a negative value
        // turns off the age check in loadPlaylist.
        final long msMaxAge = intent.getLongExtra(ExtraMaxAgeMilliSecs, MAX_AGE_DEFAULT_MS);

        // The status is set before broadcastError because the error intent carries the current
        // status name.
        if (filename == null || "".equals(filename))
        {
          // Error - no filename
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
        else
        {
          // Load playlist
          playlist = loadPlaylist(filename, msMaxAge);

          // Cancellation outranks the result: even if loadPlaylist set FRESH and returned a
          // playlist, any cancel seen here replaces the status with CANCELLED_LOADING and the
          // playlist is dropped. The expander may be left from an earlier expand handled by this
          // same service instance.
          if (cancelled == true || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()))
          {
            // Cancelled
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
          else if (playlist != null)
          {
            // Loaded
            Intent notification = null;

            notification = new Intent();
            if (notification != null)
            {
              notification.setAction(Radio19766_PlaylistManager.BcPlaylistLoaded);
              notification.addCategory(Intent.CATEGORY_DEFAULT);
              // The shared playlist is replaced only on a successful load; receivers of the loaded
              // broadcast get it through getPlaylist, since the intent carries only the filename.
              currentPlaylist = playlist;
              notification.putExtra(ExtraFilename, filename);

              sendBroadcast(notification);
            }
          }
          else
          {
            // Not loaded
            Intent notification;

            notification = new Intent();
            if (notification != null)
            {
              notification.setAction(Radio19766_PlaylistManager.BcPlaylistNotLoaded);
              notification.addCategory(Intent.CATEGORY_DEFAULT);
              // The status sent here is whatever loadPlaylist last set, such as STALE, NOT_FOUND
              // or ERROR_LOADING, so receivers can tell why nothing was loaded.
              notification.putExtra(ExtraStatus, status.name());
              notification.putExtra(ExtraFilename, filename);

              sendBroadcast(notification);
            }
          }
        }
      }
      else if (ActionExpand.equals(action))
      {
        /*
         * Expand action
         *
         * The specified string array resources are read and expanded to a Playlist object. If a filename is supplied
         * and saveAfterExpanding is true, then the expanded playlist is saved to the specified filename.
         *
         * When the expansion has completed, the expanded playlist is broadcast. If any error occurs the status is set
         * and appropriate information broadcast.
         */

        Resources resources = null;
        Playlist playlist = null;

        // Expansion starts from the shared playlist, so a load or setPlaylist must have run first;
        // with none, the request ends in ERROR_EXPANDING and an error broadcast with no filename
        // or id.
        setStatus(PlaylistStatus.EXPANDING);

        // Get base playlist
        playlist = currentPlaylist;

        // Get action verbose parameters
        String playlistId = null;
        int filesResId = 0;
        int titlesResId = 0;
        int descriptsResId = 0;
        int typesResId = 0;
        String filename = null;
        boolean saveAfterExpanding = false;

        if (playlist != null)
        {
          // Playlist id for the result broadcasts
          playlistId = playlist.getId();

          // Get action parameters
          filesResId = intent.getIntExtra(ExtraFilesResId, 0);
          titlesResId = intent.getIntExtra(ExtraTitlesResId, 0);
          descriptsResId = intent.getIntExtra(ExtraDescriptsResId, 0);
          typesResId = intent.getIntExtra(ExtraTypesResId, 0);
          filename = intent.getStringExtra(ExtraFilename);
          // When the filename extra is absent the string test still passes, because
          // "".equals(null) is false; savePlaylist then rejects the null name and reports
          // ERROR_SAVING after the expanded broadcast.
          saveAfterExpanding = (!"".equals(filename)) && intent.getBooleanExtra(ExtraSaveAfterExpanding, false);

          // The cancel flag is checked only here, before any resources are read; a cancel that
          // arrives while building is seen through the builder's own state further down.
          if (cancelled == true)
          {
            // Expanding cancelled
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.getId());
            playlist = null;
            return;
          }
          else if (playlist != null)
          {
            // Expand Playlist
            resources = getResources();
            if (resources != null)
            {
              // Kept in the field so that onStartCommand and onDestroy can cancel the builder
              // while addTracks or build is still running.
              expander = new PlaylistBuilder(playlist.getId(), playlist.getFolder());
              if (expander != null)
              {
                // Each resource id defaults to 0 when its extra is missing, and 0 is not a valid
                // resource id, so getStringArray would throw Resources.NotFoundException.
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptsResId);
                String[] types = resources.getStringArray(typesResId);

                // The rebuilt playlist keeps the base playlist's id, folder, description, image,
                // category and link, and takes its tracks from the four arrays passed together to
                // addTracks.
                playlist =
                           expander.setDescription(playlist.getDescription()).setImage(playlist.getImage()).setCategory(playlist.getCategory()).setLink(playlist.getLink()).addTracks(files, titles,
                                                                              descriptions, types).build();
              }
              else
              {
                playlist = null;
              }
            }
            else
            {
              playlist = null;
            }
          }

          // Checked after build, so a cancel that arrived mid-build reports CANCELLED_EXPANDING
          // even if build still returned a playlist.
          if (expander != null && expander.isCancelled() == true)
          {
            // Expanding cancelled
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          }
          else if (playlist != null)
          {
            // Expanded
            setStatus(PlaylistStatus.EXPANDED);

            if (playlist != null)
            {
              Intent notification = null;

              // Notify expanding done
              notification = new Intent();
              if (notification != null)
              {
                notification.setAction(Radio19766_PlaylistManager.BcPlaylistExpanded);
                notification.addCategory(Intent.CATEGORY_DEFAULT);
                // The shared playlist is swapped for the expanded one before the broadcast goes
                // out, so a receiver calling getPlaylist already sees the new tracks.
                currentPlaylist = playlist;
                notification.putExtra(ExtraPlaylistId, playlist.getId());

                sendBroadcast(notification);
              }
            }

            // Save expanded playlist
            if (saveAfterExpanding == true)
            {
              // Saving follows the expanded broadcast, so receivers hear of the expansion first
              // and then get a separate saved or error broadcast; the status moves from EXPANDED
              // to SAVING and on to SAVED or ERROR_SAVING.
              savePlaylist(playlist, filename);
            }
          }
          else
          {
            // Error - Expanding failed
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
        else
        {
          // Error - no playlist to expand
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      }
      else if (ActionSave.equals(action))
      {
        /*
         * Save action
         *
         * If the specified filename is not empty, and a playlist is supplied, then the playlist is written
         * to the specified filename.
         *
         * If saving completes, the status is set and an intent is broadcast, otherwise the status is set to error,
         * and appropriate information is broadcast.
         */

        setStatus(PlaylistStatus.SAVING);

        String filename = intent.getStringExtra(ExtraFilename);
        // Saves whatever playlist is currently shared; a null playlist or a missing or empty
        // filename is turned into ERROR_SAVING by savePlaylist.
        Playlist playlist = currentPlaylist;

        savePlaylist(playlist, filename);
      }
      else if (ActionCancel.equals(action))
      {
        /*
         * Cancel action - handled in onStartCommand
         */
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    if (intent != null)
    {
      final String action = intent.getAction();

      // onStartCommand runs on the main thread before the intent is queued, so a cancel takes
      // effect while a long load or expand is still running on the worker thread instead of
      // waiting behind it.
      if (ActionCancel.equals(action))
      {
        // Cancel
        cancelled = true;
        // Marking the store cancelled makes the isCancelled checks after store.load and in
        // onHandleIntent treat the current load as cancelled.
        if (store != null)
          store.state = CancelState.CANCELLED;
        if (expander != null)
          expander.cancel();
        // Stopping the service leads to onDestroy, which again cancels any store or builder that
        // is still pending or running.
        stopSelf();
      }
    }

    // The cancel intent is still passed on and queued, but onHandleIntent does nothing with it.
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
  }

  @Override
  public void onDestroy()
  {
    // Ensure all processing is cancelled
    if (status != PlaylistStatus.SAVING)
    {
      // While the status is SAVING the store is left alone, so a save under way continues; in any
      // other status a pending or running store is marked cancelled. The builder is cancelled
      // whatever the status.
      if (store != null && (store.isPending() || store.isRunning()))
      {
        store.state = CancelState.CANCELLED;
      }
    }

    if (expander != null && (expander.isPending() || expander.isRunning()))
    {
      expander.cancel();
    }

    super.onDestroy();
  }

  private void setStatus(PlaylistStatus playlistStatus)
  {
    // The field feeds the broadcasts, and the preference lets other components read the status
    // through getStatus without a reference to this service; commit writes synchronously, so the
    // value is stored before any broadcast that follows.
    status = playlistStatus;

    SharedPreferences statusPrefs = getSharedPreferences(PreferencesName, ContextWrapper.MODE_PRIVATE);
    if (statusPrefs != null)
    {
      SharedPreferences.Editor pedit = statusPrefs.edit();

      if (pedit != null)
      {
        pedit.putString("STATUS", status.name());
        pedit.commit();
      }
    }
  }

  /**
   * Returns UNKNOWN when no status has been stored yet. The stored name is mapped back with
   * valueOf, which throws IllegalArgumentException if it matches no constant.
   */
  static PlaylistStatus getStatus(ContextWrapper cw)
  {
    PlaylistStatus retVal = PlaylistStatus.UNKNOWN;

    SharedPreferences statusPrefs = cw.getSharedPreferences(PreferencesName, ContextWrapper.MODE_PRIVATE);
    if (statusPrefs != null)
    {
      if (statusPrefs.contains("STATUS"))
        retVal = PlaylistStatus.valueOf(statusPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    return retVal;
  }

  private Playlist loadPlaylist(String filename, long msMaxAge)
  {
    Playlist playlist = null;
    long now = 0;

    store = new PlaylistStore();
    if (store != null)
    {
      try
      {
        // The time is taken before loading, so the age is measured from when the request started
        // reading, not from when reading ended.
        now = java.lang.System.currentTimeMillis();
        store.load(this, filename);

        // After load returns, the store's own state decides the outcome: a failure sets
        // ERROR_LOADING, while a cancel alone leaves the status for onHandleIntent to set to
        // CANCELLED_LOADING.
        if (store.isCancelled() || store.isFailed())
        {
          // Cancelled or failed - no playlist
          if (store.isFailed())
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        else
        {
          long ageMs = now - store.timestamp;

          // Example: now 10,000 and file timestamp 4,000 give an age of 6,000; with a limit of
          // 5,000 the file is stale. A negative age, from a timestamp later than now, is stale as
          // well. With a limit of 0 or less every loaded file counts as fresh.
          if (msMaxAge > 0 && (ageMs < 0 || ageMs > msMaxAge))
          {
            // Too old
            setStatus(PlaylistStatus.STALE);
          }
          else
          {
            // This is the one path that returns a playlist; every other path returns null and
            // leaves the reason in the status.
            playlist = store.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        }
      }
      catch (FileNotFoundException fnfe)
      {
        // FileNotFoundException is a subclass of IOException, so this catch has to come first; a
        // missing file is reported as NOT_FOUND, not as a load error.
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException ioe)
      {
        ioe.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return playlist;
  }

  private void savePlaylist(Playlist playlist, String filename)
  {
    // A null playlist, or a null or empty filename, skips straight to the error status and
    // broadcast at the end.
    if (playlist != null && filename != null && !"".equals(filename))
    {
      setStatus(PlaylistStatus.SAVING);

      // The new store replaces the field, so onDestroy's SAVING check applies to this save.
      store = new PlaylistStore(playlist);
      if (store != null)
      {
        try
        {
          store.save(this, filename);

          setStatus(PlaylistStatus.SAVED);

          // Notify saved
          Intent notification = null;
          notification = new Intent();
          if (notification != null)
          {
            notification.setAction(Radio19766_PlaylistManager.BcPlaylistSaved);
            notification.addCategory(Intent.CATEGORY_DEFAULT);
            notification.putExtra(ExtraFilename, filename);

            sendBroadcast(notification);
          }

          // Returning here keeps a successful save from reaching the error status and broadcast
          // below; an IOException falls through to them.
          return;
        }
        catch (IOException ioe)
        {
          ioe.printStackTrace();
        }
      }
    }

    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  /**
   * Puts the current status name in the intent, so callers must call setStatus first; the filename
   * and id extras are added only when they are non-null.
   */
  private void broadcastError(String filename, String playlistId)
  {
    Intent notification = null;
    notification = new Intent();
    if (notification != null)
    {
      notification.setAction(Radio19766_PlaylistManager.BcError);
      notification.addCategory(Intent.CATEGORY_DEFAULT);
      notification.putExtra(ExtraStatus, status.name());
      if (filename != null)
        notification.putExtra(ExtraFilename, filename);
      if (playlistId != null)
        notification.putExtra(ExtraPlaylistId, playlistId);

      sendBroadcast(notification);
    }
  }

  /**
   * These helpers read the persisted status, so they report the last status written under this
   * preferences name rather than needing a running service.
   */
  static boolean isExpanding(ContextWrapper cw)
  {
    return (getStatus(cw) == PlaylistStatus.EXPANDING);
  }

  static boolean isLoadingOrExpanding(ContextWrapper cw)
  {
    PlaylistStatus status = getStatus(cw);
    return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
  }

  static boolean isSavingOrExpanding(ContextWrapper cw)
  {
    PlaylistStatus status = getStatus(cw);
    return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
  }

  /**
   * Held in a static field, so the playlist stays available across separate starts of the service
   * within the same process.
   */
  static Playlist getPlaylist()
  {
    return currentPlaylist;
  }

  static void setPlaylist(Playlist playlist)
  {
    currentPlaylist = playlist;
  }
  private static Playlist currentPlaylist;

  /**
   * Written on the worker thread and read or changed by onStartCommand and onDestroy on the main
   * thread, hence volatile.
   */
  private volatile PlaylistStore store;
  private volatile PlaylistBuilder expander;
  /**
   * Set by a cancel request and never reset in this class, so every later load or expand handled
   * by the same service instance reports cancelled.
   */
  private volatile boolean cancelled;
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  /**
   * Name of the private preferences file that holds the STATUS key.
   */
  private final static String PreferencesName = "com.mivorio.dev137436.app238723.Radio19766.PlaylistManager";

  // Actions
  public final static String ActionLoad = "com.mivorio.dev137436.app238723.Radio19766.PlaylistManager.action.LOAD";
  public final static String ActionSave = "com.mivorio.dev137436.app238723.Radio19766.PlaylistManager.action.SAVE";
  public final static String ActionExpand = "com.mivorio.dev137436.app238723.Radio19766.PlaylistManager.action.EXPAND";
  public final static String ActionCancel = "com.mivorio.dev137436.app238723.Radio19766.PlaylistManager.action.CANCEL";

  /**
   * Keys read from request intents and written into the broadcasts sent back; filename appears in
   * both, while status and playlist id are only sent back.
   */
  public final static String ExtraStatus =
    "com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS";
  public final static String ExtraPlaylistId =
    "com.mivorio.dev137436.app238723.PlaylistManager.extra.PLAYLIST_ID";
  public final static String ExtraFilename =
    "com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME";
  public final static String ExtraMaxAgeMilliSecs =
    "com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS";
  public final static String ExtraFilesResId =
    "com.mivorio.dev137436.app238723.PlaylistManager.extra.FILES_RES_ID";
  public final static String ExtraTitlesResId =
    "com.mivorio.dev137436.app238723.PlaylistManager.extra.TITLES_RES_ID";
  public final static String ExtraDescriptsResId =
    "com.mivorio.dev137436.app238723.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  public final static String ExtraTypesResId =
    "com.mivorio.dev137436.app238723.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  public final static String ExtraSaveAfterExpanding =
    "com.mivorio.dev137436.app238723.PlaylistManager.extra.SAVE_AFTER_EXPANDING";


  // Broadcasts
  public final static String BcPlaylistLoaded = "com.mivorio.dev137436.app238723.Radio19766.PlaylistManager.broadcast.PLAYLIST_LOADED";
  public final static String BcPlaylistNotLoaded = "com.mivorio.dev137436.app238723.Radio19766.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  public final static String BcPlaylistSaved = "com.mivorio.dev137436.app238723.Radio19766.PlaylistManager.broadcast.PLAYLIST_SAVED";
  public final static String BcPlaylistExpanded = "com.mivorio.dev137436.app238723.Radio19766.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  public final static String BcError = "com.mivorio.dev137436.app238723.Radio19766.PlaylistManager.broadcast.ERROR";

  /**
   * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms, which fits in int arithmetic before being
   * widened to long.
   */
  public static final long MAX_AGE_DEFAULT_MS = 24 * 60 * 60 * 1000;
}
