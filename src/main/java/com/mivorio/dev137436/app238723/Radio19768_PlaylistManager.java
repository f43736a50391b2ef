/*
 * Runs playlist load, expand and save jobs from queued intents on a background worker thread,
 * reporting each outcome with a broadcast and tracking progress as a PlaylistStatus. Loading reads
 * a stored playlist through PlaylistStore and rejects it when it is older than a maximum age.
 * Expanding rebuilds the current playlist with PlaylistBuilder, adding tracks from string-array
 * resources, and can then save it. The result sits in a static field that other components read,
 * and each status change is written to private SharedPreferences so static helpers can query
 * progress without a service instance.
 */
package com.mivorio.dev137436.app238723;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio19768_PlaylistManager extends IntentService {

  /**
   * Static, so it outlives each service instance; the handlers replace it only after a successful
   * load or expansion, before the matching broadcast goes out.
   */
  private static Playlist currentPlaylist;

  private static final String
      PREFS_PLAYLISTMANAGER = "com.mivorio.dev137436.app238723.Radio19768.PlaylistManager",
      PREFS_KEY_STATUS = "STATUS",
      ACTION_LOAD = "com.mivorio.dev137436.app238723.Radio19768.PlaylistManager.action.LOAD",
      ACTION_EXPAND = "com.mivorio.dev137436.app238723.Radio19768.PlaylistManager.action.EXPAND",
      ACTION_CANCEL = "com.mivorio.dev137436.app238723.Radio19768.PlaylistManager.action.CANCEL",
      ACTION_SAVE = "com.mivorio.dev137436.app238723.Radio19768.PlaylistManager.action.SAVE",
      BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev137436.app238723.Radio19768.PlaylistManager.broadcast.PLAYLIST_LOADED",
      BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev137436.app238723.Radio19768.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
      BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev137436.app238723.Radio19768.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
      BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev137436.app238723.Radio19768.PlaylistManager.broadcast.PLAYLIST_SAVED",
      BROADCAST_ERROR = "com.mivorio.dev137436.app238723.Radio19768.PlaylistManager.broadcast.ERROR",
      EXTRA_STATUS = "com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS",
      EXTRA_FILES_RES_ID = "com.mivorio.dev137436.app238723.PlaylistManager.extra.FILES_RES_ID",
      EXTRA_TITLES_RES_ID = "com.mivorio.dev137436.app238723.PlaylistManager.extra.TITLES_RES_ID",
      EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev137436.app238723.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
      EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev137436.app238723.PlaylistManager.extra.TRACK_TYPES_RES_ID",
      EXTRA_FILENAME = "com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME",
      EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS",
      EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev137436.app238723.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
      EXTRA_PLAYLIST_ID = "com.mivorio.dev137436.app238723.PlaylistManager.extra.PLAYLIST_ID";

  public Radio19768_PlaylistManager() {
    super("Radio19768_PlaylistManager");
  }
  
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }

  /**
   * These fields are volatile because onStartCommand and onDestroy use them on the main thread
   * while onHandleIntent writes them on the worker thread.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  private volatile PlaylistStore loader;
  private volatile PlaylistBuilder expander;
  private volatile boolean cancelled;

  /**
   * Returns a playlist only when the load succeeded, was not cancelled and is fresh enough. The
   * age is the load start time minus the store's timestamp: with a limit of 86,400,000 ms, a file
   * stamped 90,000,000 ms before the load is over the limit, so the status becomes STALE and null
   * is returned. A maxAgeMillis of zero or less skips the age check.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    Playlist playlist = null;
    loader = new PlaylistStore();
    if (loader != null) {
      try {
        long loadStartTime = System.currentTimeMillis();
        loader.load(this, filename);
        if (!loader.isCancelled() && !loader.isFailed()) {
          // A negative age means the stored timestamp lies after the load began, and it is treated
          // as stale just like an over-age file.
          long expiryTime = loadStartTime - loader.timestamp;
          if ((maxAgeMillis > 0)
              && ((expiryTime < 0) || (expiryTime > maxAgeMillis)))
            setStatus(PlaylistStatus.STALE);
          else {
            playlist = loader.getPlaylist(this);
            setStatus(PlaylistStatus.FRESH);
          }
        } else if (!loader.isCancelled()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    // Null when cancelled, failed, stale, missing or unreadable. In the cancelled case the status
    // stays LOADING.
    return playlist;
  }

  /**
   * Returns UNKNOWN when no status has been stored yet; the stored text must name a PlaylistStatus
   * constant, because Enum.valueOf throws IllegalArgumentException for any other string.
   */
  static PlaylistStatus readStatus(ContextWrapper cw) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences prefs = cw.getSharedPreferences(PREFS_PLAYLISTMANAGER,
        MODE_PRIVATE);
    if ((prefs != null) && (prefs.contains(PREFS_KEY_STATUS))) {
      String prefsStatus = prefs.getString(PREFS_KEY_STATUS,
          PlaylistStatus.UNKNOWN.name());
      status = PlaylistStatus.valueOf(prefsStatus);
    }
    return status;
  }

  static void setCurrentPlaylist(Playlist newPlaylist) {
    currentPlaylist = newPlaylist;
  }

  /**
   * A null playlist, or a null or empty filename, skips the write and goes straight to
   * ERROR_SAVING with an error broadcast. Otherwise a new PlaylistStore wrapping the playlist
   * writes it, and success gives SAVED plus a saved broadcast carrying the filename.
   */
  private void savePlaylist(Playlist playlist, String filename) {
    boolean errorSaving = ((playlist == null)
        || (filename == null) || ("".equals (filename)));

    if (!errorSaving) {
      // SAVING is recorded before the write so onDestroy leaves this store running rather than
      // cancelling it.
      setStatus(PlaylistStatus.SAVING);
      loader = new PlaylistStore(playlist);
      if (loader != null) {
        try {
          loader.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          // Announce that the playlist has been saved.
          Intent saveIntent = new Intent();
          saveIntent.setAction(BROADCAST_PLAYLIST_SAVED);
          saveIntent.addCategory(Intent.CATEGORY_DEFAULT);
          saveIntent.putExtra(EXTRA_FILENAME, filename);
          sendBroadcast(saveIntent);
        } catch (IOException e) {
          errorSaving = true;
          e.printStackTrace();
        }
      }
    }

    if (errorSaving) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      broadcastError(filename, null);
    }

  }

  /**
   * The field feeds the status extras of the broadcasts, while the preference copy serves
   * readStatus; commit writes synchronously, so the stored status is updated before any broadcast
   * that follows.
   */
  private void setStatus(PlaylistStatus newStatus) {
    status = newStatus;
    SharedPreferences prefs = getSharedPreferences(PREFS_PLAYLISTMANAGER,
        MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor prefsEditor = prefs.edit();
      if (prefsEditor != null) {
        prefsEditor.putString(PREFS_KEY_STATUS, newStatus.name());
        prefsEditor.commit();
      }
    }
  }

  /**
   * Reads the status field for its extra, so callers set the status first; filename and playlist
   * id extras are added only when non-null.
   */
  private void broadcastError(String filename, String playlistId) {
    Intent errorIntent = new Intent();
    errorIntent.setAction(BROADCAST_ERROR);
    errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
    errorIntent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      errorIntent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      errorIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    sendBroadcast(errorIntent);
  }

  /**
   * These helpers read the persisted status, so they answer even when no instance of the service
   * exists.
   */
  static boolean isExpanding(ContextWrapper cw) {
    return (readStatus(cw) == PlaylistStatus.EXPANDING);
  }

  static boolean isLoadingOrExpanding(ContextWrapper cw) {
    PlaylistStatus status = readStatus(cw);
    return ((status == PlaylistStatus.LOADING) ||
        (status == PlaylistStatus.EXPANDING));
  }

  static boolean isSavingOrExpanding(ContextWrapper cw) {
    PlaylistStatus status = readStatus(cw);
    return ((status == PlaylistStatus.SAVING) ||
        (status == PlaylistStatus.EXPANDING));
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  /**
   * On teardown a pending or running load is cancelled unless the status is SAVING, so a write can
   * finish; a pending or running expansion is cancelled in any status.
   */
  @Override
  public void onDestroy() {
    if ((status != PlaylistStatus.SAVING) && (loader != null)
        && (loader.isPending() || loader.isRunning()))
      loader.state = CancelState.CANCELLED;
    if ((expander != null) && (expander.isPending() || expander.isRunning()))
      expander.cancel();
    super.onDestroy();
  }

  /**
   * This method does not run on the UI/main thread, so it is not allowed to
   * update the UI.
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // A caller passing zero or a negative maximum age turns off the staleness check in
        // loadPlaylist.
        long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
            1000 * 60 * 60 * 24); // 1 Day
        if ((filename != null) && (!"".equals(filename))) {
          Playlist playlist = loadPlaylist(filename, maxAgeMillis);

          // Cancellation outranks the load result: the instance flag, a cancelled store or a
          // cancelled builder left by an earlier expansion all give CANCELLED_LOADING, even if a
          // playlist was read.
          if (cancelled
              || ((loader != null) && (loader.isCancelled()))
              || ((expander != null) && (expander.isCancelled()))) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else if (playlist == null) {
            Intent notLoadedIntent = new Intent();
            notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
            notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(notLoadedIntent);
          } else {
            // Announce that the playlist has been loaded.
            Intent loadedIntent = new Intent();
            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Set before sending, so a receiver that calls getCurrentPlaylist sees the new
            // playlist.
            currentPlaylist = playlist;
            loadedIntent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(loadedIntent);
          }
        } else {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        final Playlist prevPlaylist = currentPlaylist;
        if (prevPlaylist != null) {
          final String prevPlaylistId = prevPlaylist.getId();
          Playlist newPlaylist = null;
          final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          final int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,
              0);
          final String filename = intent.getStringExtra(EXTRA_FILENAME);
          // Saving after expansion needs a non-empty filename and the SAVE_AFTER_EXPANDING extra
          // set to true, which defaults to false.
          boolean saveAfterExpanding = !"".equals(filename); 
          saveAfterExpanding = saveAfterExpanding &&
              intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, prevPlaylist.getId());
            return;
          } else {
            Resources resources = getResources();
            if (resources != null) {
              // The rebuilt playlist copies the previous id, folder, description, image, category
              // and link, and adds tracks from the four resource arrays, so the expanded broadcast
              // reports the same id.
              expander = new PlaylistBuilder(prevPlaylist.getId(),
                  prevPlaylist.getFolder());
              if (expander != null) {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                newPlaylist = expander.setDescription(prevPlaylist.getDescription()).setImage(prevPlaylist.getImage()).
                    setCategory(prevPlaylist.getCategory()).setLink(prevPlaylist.getLink()).addTracks(files, titles, descriptions, trackTypes).build();
              }
            }
          }

          // A cancel that lands during the build is checked before the result, so a playlist built
          // before cancellation is not published.
          if ((expander != null) && (expander.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, prevPlaylistId);
          } else if (newPlaylist == null) {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, prevPlaylistId);
          } else {
            setStatus(PlaylistStatus.EXPANDED);
            // Announce that the playlist has been expanded.
            if (newPlaylist != null) {
              Intent expandedIntent = new Intent();
              expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
              expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
              currentPlaylist = newPlaylist;
              expandedIntent.putExtra(EXTRA_PLAYLIST_ID, newPlaylist.getId());
              sendBroadcast(expandedIntent);
            }
            // The save runs after the expanded broadcast, so a save failure leaves the new
            // playlist as the current one.
            if (saveAfterExpanding) {
              savePlaylist(newPlaylist, filename);
            }
          }
        } else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if (ACTION_SAVE.equals(action)) {
        // SAVING is set before savePlaylist checks its arguments, so a missing playlist or
        // filename moves from SAVING to ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(currentPlaylist, filename);
      } else if (ACTION_CANCEL.equals(action)) {
        // Cancelling is handled in onStartCommand.
      }

    }

  }

  /**
   * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL takes effect
   * while an earlier job is still running on the worker thread. The CANCEL intent is still passed
   * to super and later reaches onHandleIntent, where nothing is done with it.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();
      if (ACTION_CANCEL.equals(action)) {
        // Flag the cancellation first, then cancel any running load or expansion.
        cancelled = true;
        if (loader != null)
          loader.state = CancelState.CANCELLED;
        if (expander != null)
          expander.cancel();
        stopSelf();
      }
    }
    int ret = super.onStartCommand(intent, flags, startId);
    return (ret);
  }
  
}
