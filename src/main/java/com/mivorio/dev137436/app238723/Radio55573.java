/*
 * Shows one radio playlist as a list screen with play, pause and stop controls, and keeps it in
 * step with a bound audio service. onCreate either builds the playlist from resource arrays or,
 * when it is expandable, asks a playlist manager service to load or expand it, and that manager's
 * broadcasts then install it. onStart binds the audio service and registers four receivers that
 * push playback state back into this activity's fields, and onStop unbinds and unregisters them,
 * so the receivers only act between those two calls. User actions from clicks, the context menu
 * and the options menu become intents or calls to the audio, cache, ringtone and playlist manager
 * services.
 */
package com.mivorio.dev137436.app238723;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio55573
  extends SherlockListActivity
  implements View.OnClickListener
{
  static boolean sFirstRun = true;
  private static ThemeHelper themeHelper = new ThemeHelper();
  private Radio55573$PlaylistManagerReceiver playlistManagerReceiver;
  private Radio55573$AudioCacheServiceReceiver audioCacheServiceReceiver;
  private TrackInfoTask trackInfoTask;
  private View trackInfoView;
  /**
   * Scroll offset of the track-info dialog, saved with the instance state and read back in
   * onCreate.
   */
  int trackInfoScrollY;
  /**
   * Track-info values read by onPrepareDialog for dialog 2; a null or empty value hides that row
   * of the dialog.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose info is being fetched behind progress dialog 3; when it is non-null in the saved
   * state, onCreate treats track info as being restored.
   */
  AudioItem pendingTrackInfoItem;
  /**
   * Info task started by onPrepareDialog for dialog 3; onDestroy cancels it.
   */
  TrackInfoTask audioTask;
  /**
   * True when the track resources need the manager to expand them; it chooses between loading and
   * building in onCreate, and it gates saving in onStop and reloading in onRestart.
   */
  private boolean playlistIsExpandable;
  /**
   * When set, showPlaylist starts track 0 once the service is known; onCreate clears it.
   */
  boolean autoPlayOnLoad;
  /**
   * Set in onRetainNonConfigurationInstance and cleared in onPause.
   */
  private boolean retainingInstance;
  /**
   * List scroll state carried from onRestoreInstanceState to onResume, then dropped.
   */
  private Parcelable listState;
  /**
   * Refresh menu item whose action view shows progress; it is null until the options menu is
   * created, and stays null when no refresh action is needed.
   */
  private MenuItem refreshItem;
  /**
   * Remembers a progress request made before refreshItem existed; onCreateOptionsMenu replays it.
   */
  private boolean startProgressWhenActionReady;
  /**
   * Whether the options menu keeps the refresh item; it is set for expandable playlists.
   */
  private boolean needRefreshAction;
  boolean showingTrackInfo;
  /**
   * Added to list positions to get playlist indices, and subtracted again when the list is
   * scrolled to a playlist index.
   */
  private int listOffset;
  Playlist playlist;
  Radio55573CacheSyncTask backgroundTask;
  SeekBar seekBar;
  TextView timeCurrentView;
  private TextView trackTitleView;
  private ImageView albumArtView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  /**
   * Last title passed to setTrackTitle; the receivers compare it with the no-track string, and it
   * is saved with the instance state.
   */
  String statusText;
  AudioService audioService;
  private Radio55573$AudioServiceReceiver audioServiceReceiver;
  boolean cacheServiceBound;
  /**
   * Set through cacheServiceConnection; while it is null, the cache actions in the context menu
   * fall back to intents.
   */
  AudioCacheService audioCacheService;
  private Radio55573$SetRingtoneReceiver setRingtoneReceiver;
  /**
   * Stays -1 until onCreate asks ActionBarHelper for the theme.
   */
  int themeId = -1;
  private PlayerType playbackMode = PlayerType.STREAM;
  private Toast statusToast = null;
  /**
   * audioServiceBound is set by the connection; bindingAudioService stops onStart from binding
   * again while a bind is pending. onStop clears both.
   */
  boolean audioServiceBound = false;
  private boolean bindingAudioService = false;
  /**
   * Feature switches read by both menus. With these values, the ringtone, notification and alarm
   * entries are left out of the context menu, share is kept, and the options menu drops its share
   * item.
   */
  private boolean allowRingtone = false;
  private boolean allowNotificationSound = false;
  private boolean allowAlarmSound = false;
  private boolean allowShare = true;
  private boolean shareActionEnabled = false;
  // Flipped by each blink of the time view
  boolean hasWakeLock = false;
  /**
   * Runs the info-error and no-info runnables from onPrepareDialog after that method returns.
   */
  private final Handler handler = new Handler();
  /**
   * Display rotation read at the end of onCreate; it stays -1 if there is no display.
   */
  private int rotation = -1;
  private ServiceConnection audioServiceConnection = new PlayerServiceConnectionAlt2(this);
  private ServiceConnection cacheServiceConnection = new CacheServiceConnectionAlt3(this);
  /**
   * Drives the time-text blink while paused; startTimeBlink and stopTimeBlink start and stop it.
   */
  ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnableAlt3(this));
  /**
   * Posted with a one-second delay by refreshPlaybackUi while the service is playing.
   */
  Runnable updateProgressRunnable = new Radio55573ProgressUpdater(this);

  /**
   * Static entry point the receivers use to format broadcast positions, delegating to
   * TimeFormatter.
   */
  static String formatTime(int millis)
  {
    return TimeFormatter.format(millis);
  }

  /**
   * Builds the share line from the title, with artist, album and year in parentheses,
   * comma-separated and skipping empty ones, then the URI when the item shows it. An item with no
   * title uses its URI alone, and a null item uses an empty string. For title T, artist A, no
   * album and year Y, the text is "T (A, Y)", always wrapped in the listening_to string.
   */
  private String getShareText(AudioItem item)
  {
    String text;
    if (item != null)
    {
      text = item.getTitle();
      if ((text != null) && (text.length() > 0))
      {
        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        if ((hasArtist) || (hasAlbum) || (hasYear))
        {
          String details = text + " (";
          if (hasArtist)
          {
            details = details + artist;
            if (hasAlbum) {
              details = details + ", " + album;
            }
            if (hasYear) {
              details = details + ", " + year;
            }
          }
          else if (hasAlbum)
          {
            details = details + album;
            if (hasYear) {
              details = details + ", " + year;
            }
          }
          else if (hasYear)
          {
            details = details + year;
          }
          text = details + ")";
        }
        if (item.showsUri())
        {
          // text is non-empty on this path because the title was, so a space always separates the
          // details from the URI.
          if (text.length() > 0) {
            text = text + " ";
          }
          text = text + item.getUri();
        }
      }
      else
      {
        String uri = item.getUri();
        if ((uri != null) && (uri.length() > 0)) {
          text = item.getUri();
        } else {
          text = "";
        }
      }
    }
    else
    {
      text = "";
    }
    return getString(R.string.listening_to, text);
  }

  /**
   * index is a playlist index and type a ringtone type (1, 2 or 4, as accepted by
   * getRingtoneTypeName); any other type throws inside getRingtoneTypeName when a toast needs its
   * name.
   */
  private void setRingtone(int index, int type)
  {
    // "mounted" is Environment.MEDIA_MOUNTED; without external storage nothing is sent to the
    // service and the toast names the requested type.
    if ("mounted".equals(Environment.getExternalStorageState()))
    {
      if (this.playlist != null)
      {
        AudioItem item;
        // An out-of-range index gives a null item and the could-not-get-item toast instead of an
        // exception.
        if (this.playlist.isValidIndex(index)) {
          item = this.playlist.getItem(index);
        } else {
          item = null;
        }
        if (item != null)
        {
          if (item.getSource().isLiveStream())
          {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
          }
          else if ((!hasTelephony()) && (type == RingtoneManager.TYPE_RINGTONE))
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          }
          else
          {
            // The service receives the item, the playlist folder and the type, and its result
            // comes back as a RINGTONE_SET or ERROR broadcast to setRingtoneReceiver.
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
            intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    }
    else
    {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * maxAgeMillis is the maximum age in milliseconds of the saved playlist file that the manager may
   * reuse; 0 forces a fresh load and 86400000 allows one day.
   */
  private void loadPlaylist(long maxAgeMillis)
  {
    // The manager reports the outcome through the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast
    // that onStart registers for.
    Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio55573.PlaylistManager.action.LOAD", null, this, Radio55573_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio55573_playlist.json");
    intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  /**
   * Creates the adapter on the first call and afterwards swaps the playlist into the existing one.
   * It then restores the saved scroll position and, when autoPlayOnLoad is set, may start track 0.
   * A null listView does nothing.
   */
  private void showPlaylist(ListView listView)
  {
    if (listView != null)
    {
      if (getListAdapter() == null)
      {
        setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio55573));
      }
      else
      {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(this.playlist);
        }
      }
      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      if (preferences != null)
      {
        // Position written by saveListPosition; with nothing saved, the list opens at its top.
        int index = preferences.getInt("listIndex", 0);
        int top = preferences.getInt("listTop", 0);
        getListView().setSelectionFromTop(index, top);
      }
      if ((this.autoPlayOnLoad) && (this.playlist != null) && (this.audioService != null))
      {
        boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
        // Playback starts when the service is stopped, or paused on another playlist; a service
        // paused on this same playlist is left paused.
        if ((this.audioService.isStopped()) || ((this.audioService.isPaused()) && (!samePlaylist))) {
          playTrack(0);
        }
        // The flag is cleared only once the check above has run, so a load that happens before the
        // service binds keeps it for a later call.
        this.autoPlayOnLoad = false;
      }
    }
  }

  static void refreshList(Radio55573 activity, ListView listView)
  {
    activity.showPlaylist(listView);
  }

  /**
   * Applies the mode to both the activity's playlist and the service's playlist and persists it
   * under PLAYLIST_MODE in the shared preferences file. A null or empty message shows no toast.
   */
  private void setPlaylistMode(PlaylistMode mode, String message)
  {
    if (this.playlist != null) {
      this.playlist.setPlaylistMode(mode);
    }
    Playlist servicePlaylist;
    if (this.audioService != null) {
      servicePlaylist = this.audioService.getPlaylist();
    } else {
      servicePlaylist = null;
    }
    if (servicePlaylist != null) {
      servicePlaylist.setPlaylistMode(mode);
    }
    SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity", Context.MODE_PRIVATE);
    if (sharedPreferences != null)
    {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", mode.name());
        // commit writes synchronously, so the mode is on disk before the toast appears.
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }

  /**
   * Mirrors setPlaylistMode under REPEAT_MODE, except that the service's repeat mode is set
   * through the service itself rather than through its playlist.
   */
  private void setRepeatMode(RepeatMode mode, String message)
  {
    if (this.audioService != null) {
      this.audioService.setRepeatMode(mode);
    }
    if (this.playlist != null) {
      this.playlist.setRepeatMode(mode);
    }
    SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity", Context.MODE_PRIVATE);
    if (sharedPreferences != null)
    {
      SharedPreferences.Editor editor = sharedPreferences.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0)) {
      showToast(message);
    }
  }

  /**
   * Reuses one Toast, so quick successive changes replace the message instead of queuing several
   * toasts.
   */
  private void showToast(String message)
  {
    if ((message != null) && (message.length() > 0))
    {
      if (this.statusToast == null) {
        this.statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (this.statusToast != null)
      {
        this.statusToast.setText(message);
        this.statusToast.show();
      }
    }
  }

  /**
   * Pause replaces play only when playing is true and the service plays this playlist. The buttons
   * are looked up lazily in case onCreate did not find them.
   */
  private void updatePlayButtons(boolean playing)
  {
    boolean showPause = (playing) && (isPlayingThisPlaylist());
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.playButton != null)
    {
      if (showPause) {
        this.playButton.setVisibility(View.GONE);
      } else {
        this.playButton.setVisibility(View.VISIBLE);
      }
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.pauseButton != null)
    {
      if (showPause) {
        this.pauseButton.setVisibility(View.VISIBLE);
      } else {
        this.pauseButton.setVisibility(View.GONE);
      }
    }
  }

  static boolean isAlbumArtEnabled()
  {
    return false;
  }

  /**
   * True only with a bound cache service, a non-empty uri, and an existing file at the path that
   * service maps the uri to.
   */
  static boolean isCached(Radio55573 activity, String uri)
  {
    return (activity.audioCacheService != null) && (uri != null) && (uri.length() > 0) && (new File(activity.audioCacheService.getCacheFilePath(uri)).exists());
  }

  /**
   * The playlist's current index is set before the service is handed the playlist, so the service
   * starts at the given index.
   */
  private void playTrack(int index)
  {
    if (this.playlist != null) {
      this.playlist.setCurrentIndex(index);
    }
    // The adapter item is only a presence check; the service is sent the index, not this object.
    AudioItem item = (AudioItem)getListAdapter().getItem(index);
    if ((item != null) && (this.audioService != null))
    {
      this.audioService.setPlaylist(this.playlist);
      this.audioService.refresh();
      this.audioService.setAutoResume(false);
      Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
      intent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", index);
      startService(intent);
      // Clearing the cached title view makes refreshPlaybackUi set the title again from the
      // service's now-playing text.
      this.trackTitleView = null;
      // Before the service is bound, the same play intent is used to bind it (flag 1 is
      // Context.BIND_AUTO_CREATE); once bound, the controls refresh straight away.
      if (!this.audioServiceBound)
      {
        this.bindingAudioService = true;
        bindService(intent, this.audioServiceConnection, 1);
      }
      else
      {
        refreshPlaybackUi();
      }
    }
  }

  // Hands the loaded playlist to the service, keeping the service's current track and state when it plays the same playlist.
  static void syncServicePlaylist(Radio55573 activity, Playlist newPlaylist)
  {
    if ((activity.audioService != null) && (newPlaylist != null))
    {
      Playlist servicePlaylist = activity.audioService.getPlaylist();
      if (servicePlaylist != null)
      {
        Playlist.checkState();
        // A service playlist that matches neither the activity's playlist nor the new one belongs
        // elsewhere and is left untouched. One that matches only the new playlist has its playing
        // track located in the new playlist.
        if (!servicePlaylist.matches(activity.playlist))
        {
          if (!servicePlaylist.matches(newPlaylist)) {
            return;
          }
          int index = servicePlaylist.getCurrentIndex();
          // The service's index is trusted only while it still points at the item actually
          // playing. Otherwise the item is searched by identity and then by URI. For example, if
          // the service index is 3 but the playing item sits at 5 in the new list, the index
          // becomes 5.
          if ((index == -1) || (!AudioItem.isSameItem(servicePlaylist.getItem(index), activity.audioService.getCurrentItem())))
          {
            AudioItem item = activity.audioService.getCurrentItem();
            if (item != null)
            {
              index = newPlaylist.indexOf(item);
              if (index == -1) {
                index = newPlaylist.indexOfUri(item.getUri());
              }
            }
            else
            {
              index = -1;
            }
          }
          // A track that is not found (-1) leaves the new playlist's current index as it was
          // built.
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // Playback state is copied whenever the service had a playlist, so the list can show
        // whether the current track is playing or paused.
        newPlaylist.setPlaybackState(activity.audioService.getState());
      }
      // Reached in every case except the early return above, including when the service had no
      // playlist yet.
      activity.audioService.setPlaylist(newPlaylist);
      activity.audioService.refresh();
    }
  }

  static void showPlayButtons(Radio55573 activity, boolean playing)
  {
    activity.updatePlayButtons(playing);
  }

  private void setTimeText(String text)
  {
    if (this.timeCurrentView == null) {
      this.timeCurrentView = ((TextView)findViewById(R.id.time_current));
    }
    if (this.timeCurrentView != null) {
      this.timeCurrentView.setText(text);
    }
  }

  static boolean useTimers()
  {
    return true;
  }

  private String getRingtoneTypeName(int type)
  {
    String name;
    switch (type)
    {
    case RingtoneManager.TYPE_RINGTONE: 
      name = getString(R.string.ringtone);
      break;
    case RingtoneManager.TYPE_NOTIFICATION: 
      name = getString(R.string.notification_sound);
      break;
    case RingtoneManager.TYPE_ALARM: 
      name = getString(R.string.alarm_sound);
      break;
    default: 
      throw new IllegalArgumentException("Invalid type: " + type);
    }
    return name;
  }

  /**
   * statusText is updated even when no title view exists, so the title still reaches the saved
   * state.
   */
  private void setTrackTitle(String title)
  {
    this.statusText = title;
    if (this.trackTitleView == null) {
      this.trackTitleView = ((TextView)findViewById(R.id.track_title));
    }
    if (this.trackTitleView != null) {
      this.trackTitleView.setText(title);
    }
  }

  static boolean isNowPlayingTextEnabled()
  {
    return true;
  }

  /**
   * Static helpers like this one let the separate listener and task classes reset activity fields;
   * each returns the value it just stored.
   */
  static AudioItem clearPendingTrackInfoItem(Radio55573 activity)
  {
    activity.pendingTrackInfoItem = null;
    return null;
  }

  static boolean isCacheEnabled()
  {
    return false;
  }

  static int resetTrackInfoScroll(Radio55573 activity)
  {
    activity.trackInfoScrollY = 0;
    return 0;
  }

  static RepeatMode getDefaultRepeatMode()
  {
    return RepeatMode.OFF;
  }

  static TrackInfoTask clearAudioTask(Radio55573 activity)
  {
    activity.audioTask = null;
    return null;
  }

  /**
   * Builds a playlist with a path, modes and owner but no tracks, and parks it in the manager's
   * static slot. It then asks the manager to fill it from the four resource arrays and save it to
   * the same JSON file that loadPlaylist reads. The result arrives as PLAYLIST_EXPANDED, whose
   * handler hides the progress started here. If the builder returns null, the screen just shows
   * the playlist it already has.
   */
  final void expandPlaylist()
  {
    Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio55573.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio55573_PlaylistManager.class);
    Playlist expanded = new PlaylistBuilder(this).setPath("Radio55573/radio_playlist_238723_137436_55573").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
    if (expanded != null)
    {
      Radio55573_PlaylistManager.setCurrentPlaylist(expanded);
      intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILES_RES_ID", R.array.Radio55573_track_files);
      intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio55573_track_titles);
      intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio55573_track_descriptions);
      intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio55573_track_types);
      intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio55573_playlist.json");
      intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showRefreshProgress();
    }
    else
    {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      showPlaylist(getListView());
    }
  }

  /**
   * The mode of this screen's playlist, else of the service's playlist, else SEQUENTIAL.
   */
  final PlaylistMode getPlaylistMode()
  {
    PlaylistMode mode = null;
    if (mode == null)
    {
      if (this.playlist != null) {
        mode = this.playlist.getPlaylistMode();
      } else if (this.audioService != null) {
        mode = this.audioService.getPlaylistMode();
      } else {
        mode = PlaylistMode.SEQUENTIAL;
      }
    }
    return mode;
  }

  /**
   * Stores the first visible row and its pixel offset (0 when the list has no children) so
   * showPlaylist can reopen at the same scroll, plus the player state and current track when a
   * playlist exists. These values go to the activity's own preferences, not the shared file that
   * holds the playlist and repeat modes.
   */
  private void saveListPosition()
  {
    int firstVisiblePosition = getListView().getFirstVisiblePosition();
    View firstChild = getListView().getChildAt(0);
    int top = firstChild == null ? 0 : firstChild.getTop();
    SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putInt("listIndex", firstVisiblePosition);
        editor.putInt("listTop", top);
        if (this.playlist != null)
        {
          editor.putString("playerState", this.playlist.getPlayerState().name());
          editor.putInt("currentTrack", this.playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  static void updateTrackTitle(Radio55573 activity, String title)
  {
    activity.setTrackTitle(title);
  }

  static void updateTimeText(Radio55573 activity, String text)
  {
    activity.setTimeText(text);
  }

  /**
   * True when the service's playlist matches this screen's, whatever the playback state; most
   * controls and every audio broadcast branch on it.
   */
  final boolean isPlayingThisPlaylist()
  {
    return (this.audioService != null) && (this.playlist != null) && (this.playlist.matches(this.audioService.getPlaylist()));
  }

  /**
   * Makes the time text visible after stopping, in case the blink stopped while the text was
   * hidden. Nothing happens until the time view has been found.
   */
  static void stopTimeBlink(Radio55573 activity)
  {
    if ((activity.progressTimer != null) && (activity.timeCurrentView != null))
    {
      activity.progressTimer.stop();
      activity.timeCurrentView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Reports telephony present when the manager is unavailable; PHONE_TYPE_NONE means no phone radio.
   */
  private boolean hasTelephony()
  {
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  /**
   * Prefers the service's now-playing text, unless it equals the no-track string, followed by the
   * current item's URI when that item shows it. Without a current service track, it uses the
   * playlist's current item through getShareText. If both give nothing, it shares the app title in
   * the listening_to string.
   */
  private Intent createShareIntent()
  {
    String text = "";
    if ((this.audioService != null) && (this.audioService.hasCurrentTrack()))
    {
      String nowPlaying = this.audioService.getNowPlayingText();
      if ((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track)))) {
        text = getString(R.string.listening_to, nowPlaying);
      }
      AudioItem item = this.audioService.getCurrentItem();
      if ((item != null) && (item.showsUri()))
      {
        if (text.length() > 0) {
          text = text + " ";
        }
        text = text + item.getUri();
      }
    }
    else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
    {
      text = getShareText(this.playlist.getCurrentItem());
    }
    String shareText = text.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.themeId)) : text;
    Intent intent = new Intent("android.intent.action.SEND");
    intent.setType("text/plain");
    intent.putExtra("android.intent.extra.TEXT", shareText);
    return intent;
  }

  /**
   * Before onCreateOptionsMenu sets refreshItem, the request is only remembered, and
   * onCreateOptionsMenu replays it.
   */
  private void showRefreshProgress()
  {
    if (this.refreshItem != null)
    {
      this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      this.startProgressWhenActionReady = false;
    }
    else
    {
      this.startProgressWhenActionReady = true;
    }
  }

  /**
   * Looks up the seek bar again if onStop cleared it, and sets the time text even when no seek bar
   * is found.
   */
  static void resetSeekBar(Radio55573 activity)
  {
    if (activity.seekBar == null) {
      activity.seekBar = ((SeekBar)activity.findViewById(R.id.seekbar));
    }
    if (activity.seekBar != null) {
      activity.seekBar.setProgress(0);
    }
    activity.setTimeText("0:00");
  }

  /**
   * Also drops a pending request, so a menu created later does not start a spinner that nothing
   * will stop.
   */
  final void hideRefreshProgress()
  {
    if (this.refreshItem != null) {
      this.refreshItem.setActionView(null);
    }
    this.startProgressWhenActionReady = false;
  }

  /**
   * Pulls the title, position and button state from the service when it plays this playlist, and
   * does nothing otherwise. The title is only set when the view reference was cleared by playTrack
   * or onStop, or was never looked up.
   */
  final void refreshPlaybackUi()
  {
    if ((this.audioService != null) && (isPlayingThisPlaylist()))
    {
      if (this.audioService.hasCurrentTrack())
      {
        if (this.trackTitleView == null) {
          setTrackTitle(this.audioService.getNowPlayingText());
        }
        int position = this.audioService.getPosition();
        // A getPosition result of -1 means no position yet and is shown as 0:00.
        if (position != -1) {
          setTimeText(TimeFormatter.format(position));
        } else {
          setTimeText("0:00");
        }
        // Keep the position display updated once a second while playing.
        if ((this.audioService.isPlaying()) && (this.timeCurrentView != null)) {
          this.timeCurrentView.postDelayed(this.updateProgressRunnable, 1000L);
        }
      }
      else
      {
        setTimeText("0:00");
      }
      updatePlayButtons(this.audioService.isPlaying());
    }
  }

  /**
   * The playlist travels through the manager's static slot rather than the intent, so the slot is
   * set before the service is started.
   */
  final void savePlaylist()
  {
    Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio55573.PlaylistManager.action.SAVE", null, this, Radio55573_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio55573_playlist.json");
    Radio55573_PlaylistManager.setCurrentPlaylist(this.playlist);
    startService(intent);
  }

  static void startTimeBlink(Radio55573 activity)
  {
    if (activity.progressTimer != null) {
      activity.progressTimer.start();
    }
  }

  static void playFirstTrack(Radio55573 activity)
  {
    activity.playTrack(0);
  }

  static boolean clearAutoPlay(Radio55573 activity)
  {
    activity.autoPlayOnLoad = false;
    return false;
  }

  static Radio55573CacheSyncTask clearBackgroundTask(Radio55573 activity)
  {
    activity.backgroundTask = null;
    return null;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed()
  {
    LifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Routes the control buttons. Play hands this playlist to the service and starts at its current
   * index (0 without a playlist), while pause and stop just send the service's actions. Prev and
   * next go to the service when it plays this playlist; otherwise they only move this playlist's
   * current index and redraw the list.
   */
  @Override
  public void onClick(View view)
  {
    if (view != null)
    {
      int id = view.getId();
      if (id == R.id.play)
      {
        if (this.audioService != null)
        {
          this.audioService.setPlaylist(this.playlist);
          this.audioService.refresh();
          Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
          intent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
          // PLAYER_TYPE 3 is the same type that onStart binds with.
          intent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);
          startService(intent);
        }
      }
      else if (id == R.id.pause)
      {
        if (this.audioService != null) {
          startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
        }
      }
      else if (id == R.id.stop)
      {
        if (this.audioService != null) {
          startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
        }
      }
      else if (id == R.id.prev)
      {
        if (isPlayingThisPlaylist())
        {
          startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
        }
        else if (this.playlist != null)
        {
          this.playlist.moveToPrevious();
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.next)
      {
        if (isPlayingThisPlaylist())
        {
          startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
        }
        else if (this.playlist != null)
        {
          this.playlist.moveToNext(AdvanceReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.indicator_shuffle_box)
      {
        // Shuffle toggles, so any mode other than SEQUENTIAL switches back to SEQUENTIAL.
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
          setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        } else {
          setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      }
      else if (id == R.id.indicator_repeat_box)
      {
        // Steps on from the current mode: off, one track, all tracks, off again.
        RepeatMode repeatMode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
        switch (repeatMode)
        {
        case OFF: 
          setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
          break;
        case ONE_TRACK: 
          setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
          break;
        case ALL_TRACKS: 
          setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
          break;
        default: 
          break;
        }
      }
    }
  }

  /**
   * Item ids carry the raw list position and group ids select the action; listOffset shifts the
   * position into a playlist index. Recognised groups return true even when their guard skips the
   * action, and unknown groups go to the superclass.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem menuItem)
  {
    int itemId = menuItem.getItemId();
    boolean handled;
    // An id of -1 carries no position and goes straight to the superclass.
    if (itemId != -1)
    {
      int position = this.listOffset + itemId;
      switch (menuItem.getGroupId())
      {
      case 1: 
        // Each ringtone group checks its switch again before asking the service.
        if (this.allowRingtone) {
          setRingtone(position, RingtoneManager.TYPE_RINGTONE);
        }
        break;
      case 2: 
        if (this.allowNotificationSound) {
          setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
        }
        break;
      case 3: 
        if (this.allowAlarmSound) {
          setRingtone(position, RingtoneManager.TYPE_ALARM);
        }
        break;
      case 4: 
        if (this.allowShare)
        {
          Intent intent;
          if (this.playlist != null)
          {
            AudioItem selected = this.playlist.getItem(position);
            if (selected != null)
            {
              String text = getShareText(selected);
              String shareText = text.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.themeId)) : text;
              intent = new Intent("android.intent.action.SEND");
              intent.setType("text/plain");
              intent.putExtra("android.intent.extra.TEXT", shareText);
            }
            else
            {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
              intent = null;
            }
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            intent = null;
          }
          if (intent != null) {
            startActivity(intent);
          }
        }
        break;
      case 6: 
        if (this.playlist != null)
        {
          AudioItem selected = this.playlist.getItem(position);
          if (selected != null)
          {
            selected.getSource().isLiveStream();
            this.pendingTrackInfoItem = selected;
            // Dialog 3 is the progress dialog; onPrepareDialog starts the info fetch for
            // pendingTrackInfoItem.
            showDialog(3);
          }
        }
        break;
      case 11: 
        if (this.playlist != null)
        {
          AudioItem selected = this.playlist.getItem(position);
          // Only cacheable, non-live items are downloaded. A bound cache service is called
          // directly; otherwise a DOWNLOAD intent starts it, with AUTOPLAY true for this group and
          // false for group 12.
          if ((selected != null) && (selected.isCacheable()) && (!selected.getSource().isLiveStream()))
          {
            if (this.audioCacheService != null)
            {
              this.audioCacheService.startDownload(selected.getUri(), false, true);
              // break leaves the switch, skipping the intent fallback below.
              break;
            }
            Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", selected.getUri());
            intent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", true);
            startService(intent);
          }
        }
        break;
      case 12: 
        if (this.playlist != null)
        {
          AudioItem selected = this.playlist.getItem(position);
          if ((selected != null) && (selected.isCacheable()) && (!selected.getSource().isLiveStream()))
          {
            if (this.audioCacheService != null)
            {
              this.audioCacheService.startDownload(selected.getUri(), false, false);
              break;
            }
            Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", selected.getUri());
            intent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", false);
            startService(intent);
          }
        }
        break;
      case 13: 
        if ((this.playlist != null) && (this.audioCacheService != null))
        {
          AudioItem selected = this.playlist.getItem(position);
          if (selected != null) {
            this.audioCacheService.cancelDownload(selected.getUri());
          }
        }
        break;
      // Groups 14 and 15 both play the selected position.
      case 14: 
        playTrack(position);
        break;
      case 15: 
        playTrack(position);
        break;
      case 16: 
        // Pause is sent only when the selected row is the service's current track in this
        // playlist; group 17 applies the same check to stop.
        if ((this.audioService != null) && (this.playlist != null) && (this.playlist.matches(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(position)))
        {
          this.audioService.refresh();
          this.audioService.setAutoResume(false);
          startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
        }
        break;
      case 17: 
        if ((this.audioService != null) && (this.playlist != null) && (this.playlist.matches(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(position)))
        {
          this.audioService.refresh();
          this.audioService.setAutoResume(false);
          startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
        }
        break;
      case 18: 
        // Resets the item's cached playback progress to 0, releasing the player first when that
        // item is the loaded track. The list redraws only when something was reset, which needs
        // the cache service unless the item is the loaded track.
        if ((this.audioService != null) && (this.playlist != null))
        {
          boolean changed;
          if ((this.playlist.matches(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(position)))
          {
            this.audioService.refresh();
            this.audioService.setAutoResume(false);
            this.audioService.releasePlayer();
            if (this.audioCacheService != null) {
              this.audioCacheService.setProgress(this.playlist.getItemUri(position), 0);
            }
            changed = true;
          }
          else if (this.audioCacheService != null)
          {
            this.audioCacheService.setProgress(this.playlist.getItemUri(position), 0);
            changed = true;
          }
          else
          {
            changed = false;
          }
          if (changed)
          {
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        break;
      case 19: 
        if (this.playlist != null)
        {
          AudioItem selected = this.playlist.getItem(position);
          if (selected != null)
          {
            if (this.audioCacheService != null)
            {
              this.audioCacheService.deleteItem(selected.getUri());
              break;
            }
            Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
            intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", selected.getUri());
            startService(intent);
          }
        }
        break;
      default: 
        // Unknown groups return the superclass result directly instead of marking the item
        // handled.
        return super.onContextItemSelected(menuItem);
      }
      handled = true;
    }
    else
    {
      handled = super.onContextItemSelected(menuItem);
    }
    return handled;
  }

  /**
   * Sets up the layout and controls, then restores dialog, progress and title state from
   * savedInstanceState. Unless the manager is already loading or expanding, it then either
   * requests a saved expandable playlist or builds a playlist from the resource arrays and shows
   * it at once. While the manager is busy, its later broadcast supplies the playlist instead.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
    if (controlsStub != null)
    {
      controlsStub.setLayoutResource(R.layout.radio_controls);
      // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
      controlsStub.setInflatedId(-1);
      View controls = controlsStub.inflate();
      if (controls == null)
      {
        controlsStub.setVisibility(View.GONE);
      }
      else
      {
        TextView titleView = (TextView)controls.findViewById(R.id.track_title);
        if (titleView != null) {
          try
          {
            titleView.setTextColor(ColorParser.parseColor("#bebebe"));
          }
          catch (IllegalArgumentException localIllegalArgumentException)
          {
            // keep the default color if the value cannot be parsed
          }
        }
      }
    }
    if (this.playButton == null) {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.playButton != null) {
      this.playButton.setOnClickListener(this);
    }
    if (this.pauseButton == null) {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.pauseButton != null) {
      this.pauseButton.setOnClickListener(this);
    }
    if (this.stopButton == null) {
      this.stopButton = ((ImageButton)findViewById(R.id.stop));
    }
    if (this.stopButton != null) {
      this.stopButton.setOnClickListener(this);
    }
    if (this.themeId == -1) {
      this.themeId = ActionBarHelper.getThemeId(this);
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
      ActionBarHelper.applyTheme(this, actionBar, this.themeId);
    }
    ListView listView = getListView();
    registerForContextMenu(listView);
    View frosting = findViewById(R.id.background_frosting);
    if (frosting != null) {
      frosting.setBackgroundColor(2134061875);
    }
    boolean restoringTrackInfo;
    if (savedInstanceState != null)
    {
      this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      this.pendingTrackInfoItem = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
      // Track info counts as restored when either a fetch was pending or the dialog was showing.
      restoringTrackInfo = this.pendingTrackInfoItem != null ? true : this.showingTrackInfo;
      this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      this.statusText = savedInstanceState.getString("StatusText");
      if (this.statusText != null) {
        setTrackTitle(this.statusText);
      }
      this.startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      this.playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      restoringTrackInfo = false;
    }
    this.autoPlayOnLoad = false;
    if (!Radio55573_PlaylistManager.isLoadingOrExpanding(this))
    {
      this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio55573_track_types, R.array.Radio55573_track_files);
      if (this.playlistIsExpandable)
      {
        this.needRefreshAction = true;
        // A saved playlist is normally reused for up to one day; while track info is showing or
        // being restored, a max age of 0 forces a fresh load.
        loadPlaylist((!this.showingTrackInfo) && (!restoringTrackInfo) ? 86400000L : 0L);
      }
      else
      {
        this.playlist = new PlaylistBuilder(this).setPath("Radio55573/radio_playlist_238723_137436_55573").setTracks(this, R.array.Radio55573_track_files, R.array.Radio55573_track_titles, R.array.Radio55573_track_descriptions, R.array.Radio55573_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        showPlaylist(listView);
      }
    }
    else
    {
      // Expandability is recomputed only when there is no saved state; otherwise the value from
      // the bundle stands.
      if (savedInstanceState == null) {
        this.needRefreshAction = (this.playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio55573_track_types, R.array.Radio55573_track_files));
      }
      // Shows the spinner again for an expansion that is still running, for example after a
      // rotation.
      if (Radio55573_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }
    // The hardware volume keys control music volume on this screen.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    LifecycleHelper.onCreate(this);
    ActivityHelper.init(this);
    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      this.rotation = display.getRotation();
    }
  }

  /**
   * Item ids hold the raw list position, and onContextItemSelected adds listOffset back. No
   * playlist or an invalid position gives an empty menu, and the ringtone entry needs both its
   * switch and telephony.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo)
  {
    super.onCreateContextMenu(menu, view, contextMenuInfo);
    AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
    int position = menuInfo.position + this.listOffset;
    if ((this.playlist != null) && (this.playlist.isValidIndex(position)))
    {
      AudioItem item = this.playlist.getItem(position);
      if (item != null)
      {
        menu.setHeaderTitle(item.getTitle());
        menu.add(6, menuInfo.position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if ((this.allowRingtone) && (hasTelephony())) {
        menu.add(1, menuInfo.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (this.allowNotificationSound) {
        menu.add(2, menuInfo.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (this.allowAlarmSound) {
        menu.add(3, menuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (this.allowShare) {
        menu.add(4, menuInfo.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Dialog 0 comes from DialogFactory. Dialog 2 is the track-info view, kept in trackInfoView for
   * onPrepareDialog and onSaveInstanceState. Dialog 3 is the indeterminate progress shown while
   * info is fetched.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
    case 0: 
      dialog = DialogFactory.create(this);
      break;
    case 2: 
      this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Radio55573TrackInfoDismissListener(this)).setOnCancelListener(new Radio55573TrackInfoCancelListener(this)).create();
      break;
    case 3: 
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new Radio55573TrackInfoProgressCancelListener(this));
      break;
    default: 
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }

  /**
   * Inflates the radio menu and then the default menu. The share item is dropped unless
   * shareActionEnabled, and the refresh item is kept and stored only when needRefreshAction,
   * replaying any progress requested before the menu existed.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater menuInflater = getSupportMenuInflater();
    menuInflater.inflate(R.menu.radio_list_options_menu, menu);
    if (this.shareActionEnabled)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
        if (actionProvider != null)
        {
          actionProvider.setShareHistoryFileName("share_history.xml");
          actionProvider.setShareIntent(createShareIntent());
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    menuInflater.inflate(R.menu.default_options_menu, menu);
    if (this.needRefreshAction)
    {
      this.refreshItem = menu.findItem(R.id.refresh);
      if (this.startProgressWhenActionReady) {
        showRefreshProgress();
      }
    }
    else
    {
      this.refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Cancels a running info task and drops the service and image references; unbinding and
   * unregistering have already happened in onStop.
   */
  @Override
  protected void onDestroy()
  {
    LifecycleHelper.onDestroy(this);
    super.onDestroy();
    if (this.audioTask != null)
    {
      this.audioTask.cancel(true);
      this.audioTask = null;
    }
    this.pendingTrackInfoItem = null;
    this.audioService = null;
    if (this.albumArtView != null)
    {
      this.albumArtView.setImageDrawable(null);
      this.albumArtView.setBackgroundDrawable(null);
      this.albumArtView = null;
    }
  }

  /**
   * A tap plays the row's playlist index; negative positions are ignored.
   */
  @Override
  protected void onListItemClick(ListView listView, View view, int listPosition, long id)
  {
    int position = this.listOffset + listPosition;
    if (position >= 0) {
      playTrack(position);
    }
    super.onListItemClick(listView, view, listPosition, id);
  }

  /**
   * The shuffle items apply their mode but return false, so ActionBarHelper and the superclass
   * still receive them. The repeat items are unhandled when there is no playlist.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem)
  {
    boolean handled;
    switch (menuItem.getItemId())
    {
    case R.id.stop: 
      if (this.audioService != null) {
        startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
      }
      handled = true;
      break;
    case R.id.refresh: 
      saveListPosition();
      expandPlaylist();
      handled = true;
      break;
    case R.id.share: 
      startActivity(createShareIntent());
      handled = true;
      break;
    case R.id.shuffle_mode_on: 
      setPlaylistMode(PlaylistMode.SHUFFLE, null);
      handled = false;
      break;
    case R.id.shuffle_mode_off: 
      setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
      handled = false;
      break;
    case R.id.repeat_mode_off: 
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.OFF, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.repeat_mode_single: 
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.repeat_mode_all: 
      if (this.playlist != null)
      {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        handled = true;
        break;
      }
      handled = false;
      break;
    case R.id.goto_current_track: 
      // Scrolls to the track the service plays from this playlist; without one, says so.
      if ((this.playlist != null) && (isPlayingThisPlaylist()) && (this.playlist.isValidIndex(this.playlist.getCurrentIndex()))) {
        getListView().setSelection(this.playlist.getCurrentIndex() - this.listOffset);
      } else {
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      }
      handled = true;
      break;
    default: 
      handled = false;
      break;
    }
    // Anything not handled here goes to ActionBarHelper and then to the superclass.
    return (handled) || (ActionBarHelper.handleOptionsItem(this, menuItem)) || (super.onOptionsItemSelected(menuItem));
  }

  @Override
  protected void onPause()
  {
    LifecycleHelper.onPause(this);
    super.onPause();
    // Saves the list scroll each time the screen leaves the foreground, so showPlaylist can
    // restore it.
    saveListPosition();
    this.retainingInstance = false;
  }

  /**
   * Dialog 2 fills each info row, hiding the heading, divider and text together when a value is
   * empty. Dialog 3 starts the info task that matches the item: a download task for live streams,
   * an asset task opened from the playlist folder for assets, and a file task otherwise.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if (id == 2)
    {
      if ((this.showingTrackInfo) && (this.trackInfoView != null))
      {
        TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
        if (titleText != null)
        {
          if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0)) {
            titleText.setText(this.trackInfoTitle);
          } else {
            titleText.setText(getString(R.string.track_has_no_title));
          }
        }
        View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
        if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
        {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistText != null)
          {
            artistText.setText(this.trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if (artistText != null) {
            artistText.setVisibility(View.GONE);
          }
        }
        View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
        View albumLine = this.trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
        if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
        {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (albumText != null)
          {
            albumText.setText(this.trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }
          if (albumText != null) {
            albumText.setVisibility(View.GONE);
          }
        }
        View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
        View yearLine = this.trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
        if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
        {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (yearText != null)
          {
            yearText.setText(this.trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }
          if (yearText != null) {
            yearText.setVisibility(View.GONE);
          }
        }
        View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
        if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
        {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if (shoutcastText != null)
          {
            shoutcastText.setText(this.trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
          }
          if (shoutcastText != null) {
            shoutcastText.setVisibility(View.GONE);
          }
        }
        View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
        if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
        {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (descriptionText != null)
          {
            descriptionText.setText(this.trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // The scroll is restored in a posted runnable so it runs after the description text
              // has been laid out.
              scrollView.post(new Radio55573TrackInfoScrollRestorer(this, scrollView));
            }
          }
        }
        else
        {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }
          if (descriptionText != null) {
            descriptionText.setVisibility(View.GONE);
          }
        }
      }
    }
    else if (id == 3)
    {
      AudioItem item = this.pendingTrackInfoItem;
      if (item != null)
      {
        if (item.getSource().isLiveStream())
        {
          this.pendingTrackInfoItem = item;
          StreamInfoResponse streamResponse = new StreamInfoResponse(this, item);
          InfoDownloadTask urlTask = new InfoDownloadTask(streamResponse);
          this.audioTask = urlTask;
          urlTask.execute(new String[] { item.getUri() });
        }
        else
        {
          this.pendingTrackInfoItem = item;
          FileInfoResponse fileResponse = new FileInfoResponse(this, item);
          if (item.isAsset())
          {
            AssetInfoTask assetTask = new AssetInfoTask(fileResponse);
            this.audioTask = assetTask;
            try
            {
              String uri = item.getUri();
              String folder = this.playlist != null ? this.playlist.getFolder() : null;
              // The asset path is folder/uri, or just uri when the folder is null or empty; for
              // example, folder "f" and uri "a.mp3" give "f/a.mp3".
              String path = (folder != null) && (!"".equals(folder)) ? folder + "/" + uri : uri;
              assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
            }
            catch (IOException localIOException)
            {
              // When the asset cannot be opened, the fetch is abandoned and the error runnable is
              // posted to run after this method returns.
              localIOException.printStackTrace();
              this.audioTask = null;
              this.pendingTrackInfoItem = null;
              if (this.handler != null) {
                this.handler.post(new AssetInfoErrorRunnable(this, item));
              }
            }
          }
          else
          {
            FileTask fileTask = new FileTask(fileResponse);
            this.audioTask = fileTask;
            fileTask.execute(new String[] { item.getUri() });
          }
        }
      }
      else if (this.handler != null)
      {
        // With no pending item, a runnable is posted to report that there is no info.
        this.handler.post(new Radio55573NoTrackInfoRunnable(this));
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * For expandable playlists, acts on the manager's last status: EXPANDED runs the expansion
   * again, SAVED reloads a saved copy up to a day old, and any other status does nothing.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();
    if (this.playlistIsExpandable)
    {
      LifecycleHelper.onRestart();
      PlaylistStatus status = Radio55573_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (status == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    this.listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // The list state is applied once and then cleared, so a later resume does not jump back to it.
    if (this.listState != null)
    {
      getListView().onRestoreInstanceState(this.listState);
      this.listState = null;
    }
    LifecycleHelper.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance()
  {
    this.retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Saves every value that onCreate reads back. The scroll offset is read from the live view only
   * while the info dialog shows; otherwise the last stored value is kept.
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    this.listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", this.listState);
    if (this.pendingTrackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
    }
    outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    if ((this.showingTrackInfo) && (this.trackInfoView != null))
    {
      View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null)
      {
        this.trackInfoScrollY = scrollView.getScrollY();
        outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", this.trackInfoTitle);
    outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
    outState.putString("TrackInfoArtist", this.trackInfoArtist);
    outState.putString("TrackInfoYear", this.trackInfoYear);
    outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    outState.putString("TrackInfoDescription", this.trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", this.startProgressWhenActionReady);
    outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", this.playlistIsExpandable);
    outState.putString("StatusText", this.statusText);
  }

  /**
   * Binds the audio service unless it is already bound or binding, registers each of the four
   * receivers once, then refreshes the controls. Every receiver holds this activity; onStop
   * unregisters them and sets them to null, so the next onStart registers them again.
   */
  @Override
  protected void onStart()
  {
    super.onStart();
    LifecycleHelper.onStart(this);
    ActionBarHelper.updateActionBar(getSupportActionBar(), this.themeId);
    this.playbackMode = PodcastPreferences.getPlayerType(this);
    if ((!this.audioServiceBound) && (!this.bindingAudioService))
    {
      this.bindingAudioService = true;
      Intent intent = new Intent("com.mivorio.dev137436.app238723.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);
      bindService(intent, this.audioServiceConnection, 1);
    }
    if (this.audioServiceReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev137436.app238723.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.audioServiceReceiver = new Radio55573$AudioServiceReceiver(this);
      if (this.audioServiceReceiver != null) {
        registerReceiver(this.audioServiceReceiver, filter);
      }
    }
    if (this.setRingtoneReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.setRingtoneReceiver = new Radio55573$SetRingtoneReceiver(this);
      if (this.setRingtoneReceiver != null) {
        registerReceiver(this.setRingtoneReceiver, filter);
      }
    }
    if (this.playlistManagerReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app238723.Radio55573.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev137436.app238723.Radio55573.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev137436.app238723.Radio55573.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev137436.app238723.Radio55573.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev137436.app238723.Radio55573.PlaylistManager.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.playlistManagerReceiver = new Radio55573$PlaylistManagerReceiver(this);
      if (this.playlistManagerReceiver != null) {
        registerReceiver(this.playlistManagerReceiver, filter);
      }
    }
    if (this.audioCacheServiceReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app238723.AudioCache.broadcast.LOADED");
      filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.SAVED");
      filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADING");
      filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DELETED");
      filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.audioCacheServiceReceiver = new Radio55573$AudioCacheServiceReceiver(this);
      registerReceiver(this.audioCacheServiceReceiver, filter);
    }
    // Does nothing until the service is connected and plays this playlist.
    refreshPlaybackUi();
  }

  /**
   * Saves an expandable playlist unless the manager is already saving or expanding, cancels any
   * info task, unbinds the service and unregisters the receivers. It also clears cached view
   * references so they are looked up again after the next start.
   */
  @Override
  protected void onStop()
  {
    super.onStop();
    if ((this.playlistIsExpandable) && (!Radio55573_PlaylistManager.isSavingOrExpanding(this))) {
      savePlaylist();
    }
    if (this.trackInfoTask != null)
    {
      this.trackInfoTask.cancel(true);
      this.trackInfoTask = null;
    }
    if (this.audioServiceBound)
    {
      unbindService(this.audioServiceConnection);
      this.audioServiceBound = false;
      // bindingAudioService is reset together with the bound flag, so onStart can bind again.
      this.bindingAudioService = false;
    }
    if (this.audioServiceReceiver != null)
    {
      unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }
    if (this.setRingtoneReceiver != null)
    {
      unregisterReceiver(this.setRingtoneReceiver);
      this.setRingtoneReceiver = null;
    }
    if (this.playlistManagerReceiver != null)
    {
      unregisterReceiver(this.playlistManagerReceiver);
      this.playlistManagerReceiver = null;
    }
    if (this.audioCacheServiceReceiver != null)
    {
      unregisterReceiver(this.audioCacheServiceReceiver);
      this.audioCacheServiceReceiver = null;
    }
    // With trackTitleView cleared, refreshPlaybackUi sets the title again on the next start.
    this.trackTitleView = null;
    this.seekBar = null;
    hideRefreshProgress();
    LifecycleHelper.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {}
}
