/*
 * Shows one playlist of radio tracks in a list screen and drives an audio service for it. onCreate
 * builds the list from resource arrays or asks Radio19765_PlaylistManager to load or expand it,
 * and the manager's broadcasts hand the result back through a receiver. onStart binds the audio
 * service and registers four receivers, which onStop unregisters and unbinds again. Buttons, list
 * taps and menus send play, pause, stop, next and previous intents to the service, while its
 * broadcasts update the title, time, seek bar and buttons, but only while isPlaylistActive finds
 * this list in the service. The playlist, audioService, statusText and lazily found view fields
 * are shared by all these paths.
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

public class Radio19765 extends SherlockListActivity implements View.OnClickListener
{
  static boolean debugFlag = true;
  /**
   * Shared by all instances; onCreate asks it whether the action bar's home button acts as up for
   * the list screen.
   */
  private static ThemeHelper themeHelper = new ThemeHelper();

  private ImageButton playButton;
  private ImageButton pauseButton;
  private ImageButton stopButton;
  private TextView trackTitleView;
  /**
   * -1 means not yet chosen; onCreate reads the theme from ActionBarHelper only in that case.
   */
  int themeId;
  private MenuItem refreshMenuItem;
  private PlayerType playerMode;
  private ServiceConnection serviceConnection;
  private ServiceConnection fallbackConnection;
  /**
   * Null means no service is available; callers test it before use, and onDestroy drops it.
   */
  AudioService audioService;
  AudioCacheService audioCacheService;
  private ImageView backgroundView;
  /**
   * Scroll state of the list, held from onRestoreInstanceState until onResume applies and clears
   * it.
   */
  private Parcelable listState;
  /**
   * Created lazily by showToast and reused for every later message.
   */
  private Toast toast;
  /**
   * True when the track resources need expanding through the playlist manager; then onStop saves
   * the list and onRestart reloads or re-expands it.
   */
  private boolean playlistExpandable;
  Playlist playlist;
  private Radio19765$AudioServiceReceiver audioServiceReceiver;
  private Radio19765$PlaylistManagerReceiver playlistManagerReceiver;
  private Radio19765$SetRingtoneReceiver ringtoneReceiver;
  private Radio19765$AudioCacheServiceReceiver audioCacheServiceReceiver;
  boolean bound = false;
  boolean cacheBound = false;
  /**
   * onStop unbinds only while bound is true and then clears both flags; bindRequested keeps
   * onStart and playTrack from binding twice while a bind is still pending.
   */
  private boolean bindRequested = false;
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;
  /**
   * Of the four context-menu switches for sounds and sharing, only sharing starts enabled.
   */
  private boolean shareEnabled = true;
  /**
   * False removes the share item from the options menu in onCreateOptionsMenu.
   */
  private boolean shareActionEnabled;
  boolean stateFlag;
  /**
   * Keeps the refresh menu item; set when the playlist is expandable, and saved across recreation.
   */
  private boolean needRefreshAction;
  /**
   * Records a spinner request made before the refresh menu item exists; onCreateOptionsMenu shows
   * it once the item is found, and it is saved across recreation.
   */
  private boolean progressPending;
  private View trackInfoView;
  AudioCacheStore infoLoader;
  private CacheSyncTaskAlt loadTask;
  /**
   * Created in the constructor, so it posts to the looper of the thread that builds the activity;
   * onPrepareDialog uses it to defer dialog work.
   */
  private final Handler handler;
  /**
   * -1 until onCreate reads the display's rotation.
   */
  private int rotation;
  /**
   * Set by onRetainNonConfigurationInstance and cleared in onPause.
   */
  private boolean configChanging;
  // Offset between list positions and playlist indexes.
  private int listOffset;
  /**
   * Last text given to setTrackTitle; the receivers compare it with the no-track string, and it is
   * saved and restored across recreation.
   */
  String statusText;
  boolean unusedFlag;
  /**
   * Saved and restored across recreation; while true, onPrepareDialog fills the info view and
   * onSaveInstanceState records its scroll position.
   */
  boolean showingTrackInfo;
  /**
   * The item whose info is being fetched for the info dialog; saved across recreation so a restart
   * knows a look-up was under way.
   */
  AudioItem pendingTrack;
  /**
   * The running info look-up; onDestroy cancels it.
   */
  TrackInfoTask trackInfoTask;
  /**
   * Vertical scroll of the info view, saved and restored so a recreated dialog can return to it; 0
   * means the top.
   */
  int trackInfoScrollY;
  /**
   * Info-dialog fields; each null or empty one hides its section in onPrepareDialog, and all six
   * are saved across recreation.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;

  /**
   * When true and a service is present, updateList restarts playback at track 0 if the service is
   * playing, or is paused on a different list, and then clears the flag; onCreate starts it as
   * false.
   */
  boolean needsSync;
  /**
   * The time view and seek bar are looked up lazily; onStop drops the seek bar so the next lookup
   * finds the current view.
   */
  TextView currentTimeView;
  SeekBar seekBar;
  /**
   * Wraps BlinkRunnable; started when the service pauses and stopped in the other states.
   */
  ProgressTimer progressTimer;
  /**
   * Posted one second ahead by refreshNowPlaying while the service is playing.
   */
  Runnable progressUpdater;

  /**
   * Builds the two service connections, the blink timer, the progress runnable and the handler up
   * front; a themeId and rotation of -1 mark values onCreate fills in.
   */
  public Radio19765()
  {
    this.themeId = -1;
    this.playerMode = PlayerType.STREAM;
    this.toast = null;
    this.shareActionEnabled = false;
    this.stateFlag = false;

    this.handler = new Handler();

    this.rotation = -1;

    this.serviceConnection = new RadioServiceConnection(this);
    this.fallbackConnection = new CacheServiceConnection(this);
    this.progressTimer = new ProgressTimer(new BlinkRunnable(this));
    this.progressUpdater = new ProgressUpdateRunnable(this);
  }

  /**
   * Builds the share text for one item. A non-empty title gets the non-empty artist, album and
   * year in parentheses, separated by commas, and the URI appended when the item shows it; with no
   * title the URI alone is used. The result is then formatted into the listening_to string. For
   * title "Song", no artist, album "B" and year "1999", the inner text is "Song (B, 1999)".
   */
  private String describeTrack(AudioItem currentItem)
  {
    String description = "";
    if (currentItem != null)
    {
      description = currentItem.getTitle();
      if ((description != null) && (description.length() > 0))
      {
        String artist = currentItem.getArtist();
        String album = currentItem.getAlbum();
        String year = currentItem.getYear();
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        // Only the parts that are present are joined, so the comma rules below never produce a
        // leading comma or an empty pair of parentheses.
        if ((hasArtist) || (hasAlbum) || (hasYear))
        {
          description = description + " (";
          if (hasArtist)
          {
            description = description + artist;
            if (hasAlbum)
              description = description + ", " + album;
            if (hasYear)
              description = description + ", " + year;
          }
          else if (hasAlbum)
          {
            description = description + album;
            if (hasYear)
              description = description + ", " + year;
          }
          else if (hasYear)
          {
            description = description + year;
          }
          description = description + ")";
        }
        if (currentItem.showsUri())
        {
          if (description.length() > 0)
            description = description + " ";
          description = description + currentItem.getUri();
        }
      }
      else
      {
        // Without a title the URI stands in; a null or empty URI gives an empty string, which is
        // still passed through listening_to.
        description = currentItem.getUri();
        if ((description == null) || (description.length() <= 0))
          description = "";
        else
          description = currentItem.getUri();
      }
    }
    else
    {
      description = "";
    }
    description = getString(R.string.listening_to, description);
    return description;
  }

  /**
   * Checks in turn that external storage is mounted, a playlist exists, the index holds an item,
   * the item is not a live stream, and that a ringtone is set only on a device with a phone radio.
   * The first check that fails shows its own toast; otherwise SetRingtoneService is started with
   * the item, the playlist folder and the type, and its result broadcasts go to
   * SetRingtoneReceiver.
   */
  private void setAsSound(int index, int type)
  {

	String extState = Environment.getExternalStorageState();
  	if (Environment.MEDIA_MOUNTED.equals(extState))
	{
        if (playlist != null)
        {
          AudioItem item = null;
          if (playlist.isValidIndex(index))
            item = playlist.getItem(index);
          if (item != null)
          {
            if (!(item.getSource()).isLiveStream())
            {
              // Notification and alarm sounds are allowed on any device; only TYPE_RINGTONE needs
              // a phone.
              if ((isPhoneDevice()) || (type != RingtoneManager.TYPE_RINGTONE) )
              {
                Intent intent = new Intent(this, SetRingtoneService.class);
                intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_ITEM", item);
                intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_TYPE", type);
                startService(intent);
              }
              else
              {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
              }
            }
            else
              Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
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
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks the playlist manager to load the saved list from its JSON file. The age limit is sent
   * under the milliseconds key; callers pass 86400000, which is 24 × 60 × 60 × 1000, one day, or
   * 0. The reply is handled as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED by the manager receiver.
   */
  private void loadPlaylist(long maxAgeSecs)
  {
    Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19765.PlaylistManager.action.LOAD", null, this, Radio19765_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19765_playlist.json");
    intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeSecs);
    startService(intent);
  }

  /**
   * Creates the adapter on first use and afterwards only swaps the playlist into it. It then
   * restores the scroll position saveListPosition stored in the activity's private preferences,
   * defaulting to the top. A null listView does nothing at all.
   */
  void updateList(ListView listView)
  {
    if (listView != null)
    {
      if (getListAdapter() == null)
      {
        setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio19765));
      }
      else
      {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null)
          adapter.setPlaylist(this.playlist);
      }
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null)
      {
        int listIndex = prefs.getInt("listIndex", 0);
        int listTop = prefs.getInt("listTop", 0);
        ListView listView2 = getListView();
        listView2.setSelectionFromTop(listIndex, listTop);
      }
      // With the service paused on this same list nothing is restarted, and the flag is cleared
      // either way.
      if ((this.needsSync) && (this.playlist != null) && (this.audioService != null))
      {
        boolean sameList = this.playlist.matches(this.audioService.getPlaylist());
        if ((this.audioService.isPlaying()) || ((this.audioService.isPaused()) && (!sameList)))
          playTrack(0);
        this.needsSync = false;
      }
    }
  }

  // Hands the new playlist to the service, keeping the service's current track where possible.
  void syncServicePlaylist(Playlist newPlaylist)
  {
    // With no service or a null list nothing happens. When the service has no list, the new list
    // is handed over as it is, with no index or state copied.
    if ((this.audioService != null) && (newPlaylist != null))
    {
      Playlist audioServicePlaylist = this.audioService.getPlaylist();
      if (audioServicePlaylist != null)
      {
        // Called before any comparison below.
        Playlist.checkState();
        // When the service already holds the activity's current list, the index search is skipped
        // and only the playback state is copied.
        if (!audioServicePlaylist.equals(this.playlist))
        {
          // A service holding a list that does not match the new one keeps it; nothing is handed
          // over.
          if (!audioServicePlaylist.matches(newPlaylist))
            return;
          int index = audioServicePlaylist.getCurrentIndex();
          // The service's own index is trusted only when it points at the item the service reports
          // as current. Otherwise that item is searched for in the new list, first as an item and
          // then by URI: a current item at index 4 of the old list and index 2 of the new one
          // gives 2.
          if ((index == -1) || (!AudioItem.isSameItem(audioServicePlaylist.getItem(index), this.audioService.getCurrentItem())))
          {
            AudioItem item = this.audioService.getCurrentItem();
            if (item != null)
            {
              index = newPlaylist.indexOf(item);
              if (index == -1)
                index = newPlaylist.indexOfUri(item.getUri());
            }
            else
            {
              index = -1;
            }
          }
          // An index of -1 or out of range leaves the new list's current index as it was.
          if (newPlaylist.isValidIndex(index))
            newPlaylist.setCurrentIndex(index);
        }
        // The new list takes the service's playback state, so its rows show the same state after
        // the swap.
        newPlaylist.setPlaybackState(this.audioService.getState());
      }
      this.audioService.setPlaylist(newPlaylist);
      this.audioService.refresh();
    }
  }

  /**
   * Applies the mode to the activity's list and to the service's list, stores its name under
   * PLAYLIST_MODE in the AudioActivity preferences, and shows the message when one is given; menu
   * calls pass null and stay silent.
   */
  private void setPlaylistMode(PlaylistMode mode, String message)
  {
    if (this.playlist != null)
      this.playlist.setPlaylistMode(mode);
    Playlist audioServicePlaylist = null;
    if (this.audioService != null)
      audioServicePlaylist = this.audioService.getPlaylist();
    if (audioServicePlaylist != null)
      audioServicePlaylist.setPlaylistMode(mode);
    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", mode.name());
        // commit writes the preference synchronously on this thread.
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0))
      showToast(message);
  }

  /**
   * Same pattern as setPlaylistMode, but the service receives the repeat mode directly rather than
   * through its list, and the name is stored under REPEAT_MODE.
   */
  private void setRepeatMode(RepeatMode mode, String message)
  {
    if (this.audioService != null)
      this.audioService.setRepeatMode(mode);
    if (this.playlist != null)
      this.playlist.setRepeatMode(mode);
    SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", mode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0))
      showToast(message);
  }

  /**
   * Null or empty messages show nothing; a new message replaces the text of the toast on screen
   * instead of queuing another.
   */
  private void showToast(String message)
  {
    if ((message != null) && (message.length() > 0))
    {
      if (this.toast == null)
        this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      if (this.toast != null)
      {
        this.toast.setText(message);
        this.toast.show();
      }
    }
  }

  /**
   * Shows pause and hides play only when playing is true and this list is the one in the service;
   * in every other case play is shown and pause hidden. The buttons are looked up once and kept.
   */
  void updatePlayPauseButtons(boolean playing)
  {
    boolean isPlayingThisList = (playing) && (isPlaylistActive());
    if (this.playButton == null)
    {
      this.playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (this.playButton != null)
    {
      if (isPlayingThisList)
        this.playButton.setVisibility(View.GONE);
      else
        this.playButton.setVisibility(View.VISIBLE);
    }
    if (this.pauseButton == null)
    {
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (this.pauseButton != null)
    {
      if (isPlayingThisList)
        this.pauseButton.setVisibility(View.VISIBLE);
      else
        this.pauseButton.setVisibility(View.GONE);
    }
  }

  /**
   * True only when the cache service is present, the URI is non-empty and the file the cache
   * service names for that URI exists on disk.
   */
  boolean isCached(String uri)
  {
    return (this.audioCacheService != null) && (uri != null) && (uri.length() > 0) && (new File(this.audioCacheService.getCacheFilePath(uri)).exists());
  }

  /**
   * Marks the index current in the activity's list, hands that list to the service with
   * auto-resume off, and sends a play intent carrying the index. The track is read from the list
   * adapter, so the adapter must already exist; when it returns null or there is no service, only
   * the current index changes.
   */
  void playTrack(int trackIndex)
  {
    if (this.playlist != null)
      this.playlist.setCurrentIndex(trackIndex);
    AudioItem track = (AudioItem)getListAdapter().getItem(trackIndex);
    if ((track != null) && (this.audioService != null))
    {
      this.audioService.setPlaylist(this.playlist);
      this.audioService.refresh();
      this.audioService.setAutoResume(false);
      Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
      intent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", trackIndex);
      startService(intent);
      // Clearing the cached title view makes refreshNowPlaying, which sets the title only while
      // that field is null, show the new track's text.
      this.trackTitleView = null;
      if (!this.bound)
      {
        this.bindRequested = true;
        // Flag 1 is Context.BIND_AUTO_CREATE; bindRequested keeps onStart from asking again while
        // this bind is pending.
        bindService(intent, this.serviceConnection, 1);
      }
      else
      {
        refreshNowPlaying();
      }
    }
  }

  /**
   * The view is looked up once and kept; if the layout has no such view, the text is dropped.
   */
  void setCurrentTime(String msg)
  {
    if (this.currentTimeView == null)
    {
      this.currentTimeView = ((TextView)findViewById(R.id.time_current));
    }
    if (this.currentTimeView != null)
      this.currentTimeView.setText(msg);
  }

  /**
   * Maps the three RingtoneManager types to their display names for toasts; any other value throws
   * IllegalArgumentException.
   */
  private String getSoundTypeName(int ringtoneType)
  {
    String soundType = "";
    switch (ringtoneType)
    {
	    case RingtoneManager.TYPE_RINGTONE:
	      soundType = getString(R.string.ringtone);
	      break;
	    case RingtoneManager.TYPE_NOTIFICATION:
	      soundType = getString(R.string.notification_sound);
	      break;
	    case RingtoneManager.TYPE_ALARM:
	      soundType = getString(R.string.alarm_sound);
	      break;
	    default:
	      throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
    return soundType;
    
  }

  // The track-info look-up has ended: its task is no longer running.
  void resetTrackInfo()
  {
    this.trackInfoTask = null;
  }

  // The track-info look-up has ended: no item is waiting for its info any more.
  void updateTrackInfoViews()
  {
    this.pendingTrack = null;
  }

  // New track info is shown from its top.
  void prepareTrackInfoDialog()
  {
    this.trackInfoScrollY = 0;
  }

  /**
   * statusText is stored even when no title view exists, so the saved state and the receivers'
   * no-track checks still see the text.
   */
  void setTrackTitle(String msg)
  {
    this.statusText = msg;
    if (this.trackTitleView == null)
    {
      this.trackTitleView = ((TextView)findViewById(R.id.track_title));
    }
    if (this.trackTitleView != null)
    {
      this.trackTitleView.setText(msg);
    }
  }

  /**
   * Builds an empty playlist with the storage path and the current shuffle mode, publishes it as
   * the manager's current list, and sends EXPAND with the four track resource ids and the file
   * name, asking the manager to save after expanding. The spinner stays until PLAYLIST_EXPANDED or
   * an expansion error reaches the manager receiver. If building fails, a toast appears and the
   * list is redrawn from the current playlist.
   */
  final void expandPlaylist()
  {
    Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19765.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio19765_PlaylistManager.class);
    int trackFilesId = R.array.Radio19765_track_files;
    int trackTitlesId = R.array.Radio19765_track_titles;
    int trackDescriptionsId = R.array.Radio19765_track_descriptions;
    int trackTypesId = R.array.Radio19765_track_types;

    Playlist playlist = new PlaylistBuilder(this).setPath("Radio19765/radio_playlist_238723_137436_19765").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
    if (playlist != null)
    {
      // The manager reads the list from this static field, so it is set before the intent goes
      // out.
      Radio19765_PlaylistManager.setCurrentPlaylist(playlist);
      intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILES_RES_ID", trackFilesId);
      intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TITLES_RES_ID", trackTitlesId);
      intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.DESCRIPTIONS_RES_ID", trackDescriptionsId);
      intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TRACK_TYPES_RES_ID", trackTypesId);
      intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19765_playlist.json");
      intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showProgress();
    }
    else
    {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      updateList(getListView());
    }
  }

  /**
   * The mode of this screen's playlist, else of the service's, else SEQUENTIAL.
   */
  final PlaylistMode getPlaylistMode()
  {
    PlaylistMode mode = null;
    if (mode == null)
      if (this.playlist != null)
        mode = this.playlist.getPlaylistMode();
      else if (this.audioService != null)
        mode = this.audioService.getPlaylistMode();
      else
        mode = PlaylistMode.SEQUENTIAL;
    return mode;
  }

  /**
   * Stores the first visible row and its pixel offset, which updateList reads back, plus the
   * list's player state and current index; an empty list stores an offset of 0. Called from
   * onPause and before a refresh.
   */
  private void saveListPosition()
  {
    int listIndex = getListView().getFirstVisiblePosition();
    View v = getListView().getChildAt(0);
    int listTop = v == null ? 0 : v.getTop();
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null)
      {
        editor.putInt("listIndex", listIndex);
        editor.putInt("listTop", listTop);
        if (this.playlist != null)
        {
          editor.putString("playerState", this.playlist.getPlayerState().name());
          editor.putInt("currentTrack", this.playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  /**
   * True only when the service exists and the activity's list matches the service's list; the
   * receivers, the buttons and refreshNowPlaying all depend on this.
   */
  final boolean isPlaylistActive()
  {
    boolean active = false;
    if ((this.audioService != null) && (this.playlist != null) && (this.playlist.matches(this.audioService.getPlaylist())))
      active = true;
    return active;
  }

  /**
   * Treated as a phone unless TelephonyManager reports PHONE_TYPE_NONE; without a telephony
   * service at all the result stays true.
   */
  private boolean isPhoneDevice()
  {
    boolean isPhone = true;
    TelephonyManager telephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    if (telephony != null)
    {
      int type = telephony.getPhoneType();
      // No telephony radio, as on a Wi-Fi-only tablet.
      if (type == TelephonyManager.PHONE_TYPE_NONE)
        isPhone = false;
    }
    return isPhone;
  }

  /**
   * Builds plain text for ACTION_SEND, preferring the service's now-playing text, then the list's
   * current item through describeTrack, then the app title. For example, with the service playing
   * "News" from an item that shows its URI, the text is the listening_to text for "News", a space,
   * then that URI.
   */
  private Intent buildShareIntent()
  {
    String message = "";
    if ((this.audioService != null) && (this.audioService.hasCurrentTrack()))
    {
      String title = this.audioService.getNowPlayingText();
      // The no-track placeholder is not shared as a title, though the URI may still be added.
      if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track))))
        message = getString(R.string.listening_to, title);
      AudioItem track = this.audioService.getCurrentItem();
      if ((track != null) && (track.showsUri()))
      {
        if (message.length() > 0)
          message = message + " ";
        message = message + track.getUri();
      }
    }
    else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1))
    {
      AudioItem track = this.playlist.getCurrentItem();
      String description = describeTrack(track);
      message = description;
    }
    // When nothing above produced text, the app title fills the listening_to string.
    if (message.length() == 0)
      message = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.themeId));
    Intent intent = new Intent("android.intent.action.SEND");
    intent.setType("text/plain");
    intent.putExtra("android.intent.extra.TEXT", message);
    return intent;
  }

  /**
   * Puts an indeterminate progress view on the refresh item; when the menu has not been built yet,
   * the request is remembered in progressPending instead.
   */
  private void showProgress()
  {
    if (this.refreshMenuItem != null)
    {
      this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      this.progressPending = false;
    }
    else
    {
      this.progressPending = true;
    }
  }

  /**
   * Removes the progress view and drops any request still waiting for the menu.
   */
  final void hideProgress()
  {
    if (this.refreshMenuItem != null)
    {
      this.refreshMenuItem.setActionView(null);
    }
    this.progressPending = false;
  }

  /**
   * Works only for the active list: sets the title if the title view has not been looked up yet,
   * shows the position, or "0:00" when the service reports -1 or has no track, schedules
   * progressUpdater one second later while playing, and sets the buttons.
   */
  final void refreshNowPlaying()
  {
    if ((this.audioService != null) && (isPlaylistActive()))
    {
      if (this.audioService.hasCurrentTrack())
      {
        if (this.trackTitleView == null)
          setTrackTitle(this.audioService.getNowPlayingText());
        int position = this.audioService.getPosition();
        if (position != -1)
        {
          setCurrentTime(TimeFormatter.format(position));
        }
        else
        {
          setCurrentTime("0:00");
        }
        // If currentTimeView is still null, no update is scheduled.
        if ((this.audioService.isPlaying()) && (this.currentTimeView != null))
          this.currentTimeView.postDelayed(this.progressUpdater, 1000L);
      }
      else
      {
        setCurrentTime("0:00");
      }
      updatePlayPauseButtons(this.audioService.isPlaying());
    }
  }

  /**
   * Publishes the activity's list as the manager's current list before sending SAVE with the file
   * name; a PLAYLIST_SAVED broadcast is ignored by the manager receiver.
   */
  final void savePlaylist()
  {
    Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19765.PlaylistManager.action.SAVE", null, this, Radio19765_PlaylistManager.class);
    intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19765_playlist.json");
    Radio19765_PlaylistManager.setCurrentPlaylist(this.playlist);
    startService(intent);
  }

  @Override
protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * The helper runs before the default back handling, which may finish the activity.
   */
  public void onBackPressed()
  {
    LifecycleHelper.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Play hands the list to the service and starts at the list's current index, or 0 when there is
   * no list; pause and stop go straight to the service. Previous and next go through the service
   * only while it plays this list; otherwise they just move the list's current index and redraw
   * the rows, or show a toast when there is no list. The two indicator boxes toggle shuffle and
   * cycle the repeat mode.
   */
  public void onClick(View v)
  {
    if (v != null)
    {
      int id = v.getId();
      if (id == R.id.play)
      {
        if (this.audioService != null)
        {
          this.audioService.setPlaylist(this.playlist);
          this.audioService.refresh();
          Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
          int trackIndex = this.playlist != null ? this.playlist.getCurrentIndex() : 0;
          intent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", trackIndex);
          intent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);
          startService(intent);
        }
      }
      else
      {
        Intent intent;
        if (id == R.id.pause)
        {
          if (this.audioService != null)
          {
            intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
            startService(intent);
          }
        }
        else if (id == R.id.stop)
        {
          if (this.audioService != null)
          {
            intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
            startService(intent);
          }
        }
        else if (id == R.id.prev)
        {
          if (isPlaylistActive())
          {
            intent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
            startService(intent);
          }
          else if (this.playlist != null)
          {
            this.playlist.moveToPrevious();
            BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
            if (listAdapter != null)
              listAdapter.notifyDataSetChanged();
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
        else if (id == R.id.next)
        {
          if (isPlaylistActive())
          {
            intent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
            startService(intent);
          }
          else if (this.playlist != null)
          {
            this.playlist.moveToNext(AdvanceReason.MANUAL);
            BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
            if (listAdapter != null)
              listAdapter.notifyDataSetChanged();
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
        else if (id == R.id.indicator_shuffle_box)
        {
          // The shuffle box turns SEQUENTIAL into SHUFFLE; any other mode goes back to SEQUENTIAL.
          PlaylistMode mode = getPlaylistMode();
          if (mode == PlaylistMode.SEQUENTIAL)
            setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
          else
            setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
        else if (id == R.id.indicator_repeat_box)
        {
          // Each tap moves on from the current mode: off, one track, all tracks, off.
          RepeatMode mode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
          switch (mode)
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
  }

  /**
   * Each context item's id is the list row it was opened on, so adding listOffset gives the
   * playlist index, and the group id picks the action. An id of -1 and any group not listed go to
   * the superclass, and every listed group reports the item as handled even when its own
   * conditions fail.
   */
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    boolean handled = false;
    int index = item.getItemId();
    if (index != -1)
    {
      index += this.listOffset;
      switch (item.getGroupId())
      {
        case 14:
          playTrack(index);
          break;
        case 18:
          // Resets the item's cached progress to 0; if it is the current track of the list the
          // service is playing, the service's player is released first.
          if ((this.audioService != null) && (this.playlist != null))
          {
            boolean cacheReset = false;
            if ((this.playlist.matches(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index)))
            {
              this.audioService.refresh();
              this.audioService.setAutoResume(false);
              this.audioService.releasePlayer();
              if (this.audioCacheService != null)
                this.audioCacheService.setProgress(this.playlist.getItemUri(index), 0);
              cacheReset = true;
            }
            else if (this.audioCacheService != null)
            {
              this.audioCacheService.setProgress(this.playlist.getItemUri(index), 0);
              cacheReset = true;
            }
            if (cacheReset)
            {
              BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
              if (listAdapter != null)
                listAdapter.notifyDataSetChanged();
            }
          }
          break;
        case 15:
          playTrack(index);
          break;
        case 16:
          // Pause and stop act only when the item is the current track of the active list;
          // otherwise the choice does nothing.
          if ((this.audioService != null) && (this.playlist != null) && (this.playlist.matches(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index)))
          {
            this.audioService.refresh();
            this.audioService.setAutoResume(false);
            Intent intent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
            startService(intent);
          }
          break;
        case 17:
          if ((this.audioService != null) && (this.playlist != null) && (this.playlist.matches(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(index)))
          {
            this.audioService.refresh();
            this.audioService.setAutoResume(false);
            Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
            startService(intent);
          }
          break;
        case 1:
          // Each sound type is set only while its switch is on, and setAsSound then makes its own
          // checks.
          if (this.ringtoneEnabled)
          {
            setAsSound(index, RingtoneManager.TYPE_RINGTONE);
          }
          break;
        case 2:
          if (this.notificationEnabled)
          {
            setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
          }
          break;
        case 3:
          if (this.alarmEnabled)
          {
            setAsSound(index, RingtoneManager.TYPE_ALARM);
          }
          break;
        case 4:
          if (this.shareEnabled)
          {
            Intent shareIntent = null;
            if (this.playlist != null)
            {
              AudioItem item2 = this.playlist.getItem(index);
              if (item2 != null)
              {
                String message = describeTrack(item2);
                String description = message;
                // An empty description falls back to the app title in listening_to.
                if (description.length() == 0)
                  description = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, this.themeId));
                shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", description);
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
            if (shareIntent != null)
              startActivity(shareIntent);
          }
          break;
        case 6:
          if (this.playlist != null)
          {
            AudioItem item2 = this.playlist.getItem(index);
            if (item2 != null)
            {
              item2.getSource().isLiveStream();
              // The item waits in pendingTrack; showDialog(3) leads to onPrepareDialog, which
              // starts the info look-up for it.
              this.pendingTrack = item2;
              showDialog(3);
            }
          }
          break;
        case 19:
          if (this.playlist != null)
          {
            AudioItem item2 = this.playlist.getItem(index);
            if ((item2 != null))
            {
              // Without a bound cache service the same request goes out as an intent to
              // AudioCacheService; cancelling a download works only with the service bound.
              if (this.audioCacheService != null)
              {
                this.audioCacheService.deleteItem(item2.getUri());
              }
              else
              {
                Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", item2.getUri());
                startService(intent);
              }
            }
          }
          break;
        case 13:
          if ((this.playlist != null) && (this.audioCacheService != null))
          {
            AudioItem item2 = this.playlist.getItem(index);
            if ((item2 != null))
            {
              this.audioCacheService.cancelDownload(item2.getUri());
            }
          }
          break;
        case 11:
          if (this.playlist != null)
          {
            AudioItem item2 = this.playlist.getItem(index);
            // Downloads only cacheable items that are not live streams; the last argument and the
            // AUTOPLAY extra are true here and false in the next group.
            if ((item2 != null) && (item2.isCacheable()) && (!item2.getSource().isLiveStream()))
            {
              if (this.audioCacheService != null)
              {
                this.audioCacheService.startDownload(item2.getUri(), false, true);
              }
              else
              {
                Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", item2.getUri());
                intent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", true);
                startService(intent);
              }
            }
          }
          break;
        case 12:
          if (this.playlist != null)
          {
            AudioItem item2 = this.playlist.getItem(index);
            if ((item2 != null) && (item2.isCacheable()) && (!item2.getSource().isLiveStream()))
            {
              if (this.audioCacheService != null)
              {
                this.audioCacheService.startDownload(item2.getUri(), false, false);
              }
              else
              {
                Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", item2.getUri());
                intent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", false);
                startService(intent);
              }
            }
          }
          break;
        default:
          return super.onContextItemSelected(item);
      }
      handled = true;
    }
    else
    {
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }

  /**
   * Inflates the radio controls into the stub, wires the buttons, theme and action bar, registers
   * the list for context menus, and restores track-info and title state. It then decides where the
   * playlist comes from: when the manager is idle, an expandable list is loaded from the saved
   * file and any other list is built straight from the track resource arrays; when the manager is
   * busy, only the flags and the spinner are restored.
   */
  @Override
public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    ViewStub buttons = (ViewStub)findViewById(R.id.music_controls);
    if (buttons != null)
    {
      buttons.setLayoutResource(R.layout.radio_controls);
      // View.NO_ID lets the inflated view keep the id from its layout rather than replacing it.
      buttons.setInflatedId(-1);
      View inflatedView = buttons.inflate();
      if (inflatedView == null)
      {
        buttons.setVisibility(View.GONE);
      }
      else
      {
        TextView trackTitle = (TextView)inflatedView.findViewById(R.id.track_title);
        if (trackTitle != null)
          try
          {
            // If ColorParser rejects the string, the title keeps its layout color.
            trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
          }
          catch (IllegalArgumentException e)
          {
          }
      }
    }
    if (this.playButton == null)
      this.playButton = ((ImageButton)findViewById(R.id.play));
    if (this.playButton != null)
      this.playButton.setOnClickListener(this);
    if (this.pauseButton == null)
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    if (this.pauseButton != null)
      this.pauseButton.setOnClickListener(this);
    if (this.stopButton == null)
      this.stopButton = ((ImageButton)findViewById(R.id.stop));
    if (this.stopButton != null)
      this.stopButton.setOnClickListener(this);
    if (this.themeId == -1)
      this.themeId = ActionBarHelper.getThemeId(this);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
      ActionBarHelper.applyTheme(this, actionBar, this.themeId);
    }
    ListView lv = getListView();
    registerForContextMenu(lv);
    View backgroundFrosting = findViewById(R.id.background_frosting);
    if (backgroundFrosting != null)
      backgroundFrosting.setBackgroundColor(2134061875);
    boolean trackInfoPending = false;
    // These keys are the ones onSaveInstanceState writes; a fresh start skips them and keeps the
    // defaults.
    if (savedInstanceState != null)
    {
      this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      this.pendingTrack = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
      // trackInfoPending is true when a look-up was under way or the info was on screen; it makes
      // the load below pass 0 instead of one day.
      trackInfoPending = (this.pendingTrack != null) || (this.showingTrackInfo);
      this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      this.statusText = savedInstanceState.getString("StatusText");
      if (this.statusText != null)
        setTrackTitle(this.statusText);
      this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    this.needsSync = false;
    // When the manager reports it is loading, no new request is sent here.
    if (!Radio19765_PlaylistManager.isLoading(this))
    {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio19765_track_types, R.array.Radio19765_track_files);
      if (this.playlistExpandable)
      {
        this.needRefreshAction = true;
        // A saved playlist up to one day old is reused unless track info is being restored.
        loadPlaylist((!this.showingTrackInfo) && (!trackInfoPending) ? 86400000L : 0L);
      }
      else
      {
        // A list that needs no expansion is built directly from the four resource arrays and shown
        // at once.
        this.playlist = new PlaylistBuilder(this).setPath("Radio19765/radio_playlist_238723_137436_19765").setTracks(this, R.array.Radio19765_track_files, R.array.Radio19765_track_titles, R.array.Radio19765_track_descriptions, R.array.Radio19765_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        updateList(lv);
      }
    }
    else
    {
      if (savedInstanceState == null)
      {
        // On a fresh start while the manager is busy, the refresh item is kept exactly when the
        // list is expandable.
        this.needRefreshAction = (this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio19765_track_types, R.array.Radio19765_track_files));
      }
      // Restores the spinner for an expansion still under way; showProgress defers it until the
      // menu exists.
      if (Radio19765_PlaylistManager.isExpanding(this))
        showProgress();
    }
    // Hardware volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    LifecycleHelper.onCreate(this);
    ActivityHelper.init(this);
    Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null)
      this.rotation = display.getRotation();
  }

  /**
   * Builds the menu only for rows whose index is valid in the playlist. Items use the list
   * position as their id, and onContextItemSelected adds listOffset back. The header falls back to
   * a generic title when the row has no item, and then the info entry is left out; a ringtone
   * entry also needs a phone radio.
   */
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    int index = info.position + this.listOffset;
    if ((this.playlist != null) && (this.playlist.isValidIndex(index)))
    {
      AudioItem track = this.playlist.getItem(index);
      if (track != null)
      {
        menu.setHeaderTitle(track.getTitle());
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if ((this.ringtoneEnabled) && (isPhoneDevice()))
      {
        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (this.notificationEnabled)
      {
        menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (this.alarmEnabled)
      {
        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (this.shareEnabled)
      {
        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Dialog 2 inflates the info layout and keeps it in trackInfoView, which onPrepareDialog and
   * onSaveInstanceState read; dialog 3 is an indeterminate progress dialog whose cancel goes to
   * CancelTaskListener; 0 comes from DialogFactory, and other ids go to the superclass.
   */
  @Override
protected Dialog onCreateDialog(int id)
  {
    Dialog dialog = null;
    switch (id)
    {
	    default:
	      dialog = super.onCreateDialog(id);
	      break;
	    case 0:
	      dialog = DialogFactory.create(this);
	      break;
	    case 2:
	      LayoutInflater inflater = LayoutInflater.from(this);
	      this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
	      dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener(this)).setOnCancelListener(new PlayerDialogCancelListener(this)).create();
	      break;
	    case 3:
	      ProgressDialog progressDialog = new ProgressDialog(this);
	      dialog = progressDialog;
	      progressDialog.setMessage(getString(R.string.getting_track_info));
	      progressDialog.setIndeterminate(true);
	      progressDialog.setOnCancelListener(new CancelTaskListener(this));
    }
    return dialog;
  }

  /**
   * Inflates the radio menu, keeps the share provider only when shareActionEnabled is set, then
   * adds the default menu. The share intent is built once here, from the state at menu creation.
   * The refresh item is kept for showProgress when needRefreshAction is set and removed otherwise.
   */
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.radio_list_options_menu, menu);
    if (this.shareActionEnabled)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
        if (actionProvider != null)
        {
          actionProvider.setShareHistoryFileName("share_history.xml");
          actionProvider.setShareIntent(buildShareIntent());
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);
    if (this.needRefreshAction)
    {
      this.refreshMenuItem = menu.findItem(R.id.refresh);
      // A spinner requested before the menu existed is shown now.
      if (this.progressPending)
        showProgress();
    }
    else
    {
      this.refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Cancels any info look-up with interruption, drops the pending item and the service reference,
   * and clears the background image drawables.
   */
  @Override
protected void onDestroy()
  {
    LifecycleHelper.onDestroy(this);
    super.onDestroy();
    AudioService audioServiceToClear = this.audioService;
    if (this.trackInfoTask != null)
    {
      this.trackInfoTask.cancel(true);
      this.trackInfoTask = null;
    }
    this.pendingTrack = null;
    this.audioService = null;
    if (this.backgroundView != null)
    {
      this.backgroundView.setImageDrawable(null);
      this.backgroundView.setBackgroundDrawable(null);
      this.backgroundView = null;
    }
  }

  /**
   * Plays the tapped row's track; an index below 0 after adding listOffset is skipped, and the
   * superclass is called either way.
   */
  protected void onListItemClick(ListView list, View view, int position, long id)
  {
    int trackIndex = position + this.listOffset;
    if (trackIndex >= 0)
    {
      playTrack(trackIndex);
    }
    super.onListItemClick(list, view, position, id);
  }

  /**
   * Shuffle items apply silently and leave handled false, so ActionBarHelper and the superclass
   * still receive them; repeat items count as handled only when a list exists. Stop,
   * go-to-current, refresh and share are always handled here.
   */
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = false;
    switch (item.getItemId())
    {
	    case R.id.shuffle_mode_on:
	      setPlaylistMode(PlaylistMode.SHUFFLE, null);
	      break;
	    case R.id.shuffle_mode_off:
	      setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
	      break;
	    case R.id.repeat_mode_all:
	      if (this.playlist != null)
	      {
	       setRepeatMode(RepeatMode.ALL_TRACKS, null);
	        handled = true;
	      }
	      break;
	    case R.id.repeat_mode_single:
	      if (this.playlist != null)
	      {
	        setRepeatMode(RepeatMode.ONE_TRACK, null);
	        handled = true;
	      }
	      break;
	    case R.id.repeat_mode_off:
	      if (this.playlist != null)
	      {
	        setRepeatMode(RepeatMode.OFF, null);
	        handled = true;
	      }
	      break;
	    case R.id.stop:
	      if (this.audioService != null)
	      {
	        Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
	        startService(intent);
	      }
	      handled = true;
	      break;
	    case R.id.goto_current_track:
	      // Scrolls to the track the service plays from this playlist; without one, says so.
	      if ((this.playlist != null) && (isPlaylistActive()) && (this.playlist.isValidIndex(this.playlist.getCurrentIndex())))
	        getListView().setSelection(this.playlist.getCurrentIndex() - this.listOffset);
	      else
	        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	      handled = true;
	      break;
	    case R.id.refresh:
	      // The scroll position is saved first so updateList can restore it once the expanded list
	      // arrives.
	      saveListPosition();
	      expandPlaylist();
	      handled = true;
	      break;
	    case R.id.share:
	      startActivity(buildShareIntent());
	      handled = true;
	      break;
    }
    return (handled) || (ActionBarHelper.handleOptionsItem(this, item)) || (super.onOptionsItemSelected(item));
  }

  /**
   * Saves the scroll position and track on every pause, so updateList can restore them when the
   * list is next filled.
   */
  @Override
protected void onPause()
  {
    LifecycleHelper.onPause(this);
    super.onPause();
    saveListPosition();
    this.configChanging = false;
  }

  /**
   * For dialog 2 while info is showing, sets the title, falling back to the no-title string, and
   * shows each of artist, album, year, Shoutcast and description, with its heading and line, only
   * when non-empty. For dialog 3 it starts the look-up for pendingTrack: a live stream's URI goes
   * to InfoDownloadTask, an asset is opened from the app assets and read by AssetInfoTask, and any
   * other item is read from its URI by FileTask.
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
          if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0))
            titleText.setText(this.trackInfoTitle);
          else
            titleText.setText(getString(R.string.track_has_no_title));
        }

        View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
        if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
        {
          if (artistHeading != null)
            artistHeading.setVisibility(View.VISIBLE);
          if (artistLine != null)
            artistLine.setVisibility(View.VISIBLE);
          if (artistText != null)
          {
            artistText.setText(this.trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (artistHeading != null)
            artistHeading.setVisibility(View.GONE);
          if (artistLine != null)
            artistLine.setVisibility(View.GONE);
          if (artistText != null)
            artistText.setVisibility(View.GONE);
        }

        View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
        View albumLine = this.trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
        if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
        {
          if (albumHeading != null)
            albumHeading.setVisibility(View.VISIBLE);
          if (albumLine != null)
            albumLine.setVisibility(View.VISIBLE);
          if (albumText != null)
          {
            albumText.setText(this.trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (albumHeading != null)
            albumHeading.setVisibility(View.GONE);
          if (albumLine != null)
            albumLine.setVisibility(View.GONE);
          if (albumText != null)
            albumText.setVisibility(View.GONE);
        }

        View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
        View yearLine = this.trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
        if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
        {
          if (yearHeading != null)
            yearHeading.setVisibility(View.VISIBLE);
          if (yearLine != null)
            yearLine.setVisibility(View.VISIBLE);
          if (yearText != null)
          {
            yearText.setText(this.trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (yearHeading != null)
            yearHeading.setVisibility(View.GONE);
          if (yearLine != null)
            yearLine.setVisibility(View.GONE);
          if (yearText != null)
            yearText.setVisibility(View.GONE);
        }

        View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
        if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
        {
          if (shoutcastHeading != null)
            shoutcastHeading.setVisibility(View.VISIBLE);
          if (shoutcastLine != null)
            shoutcastLine.setVisibility(View.VISIBLE);
          if (shoutcastText != null)
          {
            shoutcastText.setText(this.trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (shoutcastHeading != null)
            shoutcastHeading.setVisibility(View.GONE);
          if (shoutcastLine != null)
            shoutcastLine.setVisibility(View.GONE);
          if (shoutcastText != null)
            shoutcastText.setVisibility(View.GONE);
        }

        View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
        if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
        {
          if (descriptionHeading != null)
            descriptionHeading.setVisibility(View.VISIBLE);
          if (descriptionLine != null)
            descriptionLine.setVisibility(View.VISIBLE);
          if (descriptionText != null)
          {
            descriptionText.setText(this.trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            // The scroll runnable is posted so it runs after this pass, once the description text
            // is in place.
            ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
              scrollView.post(new ScrollToPositionRunnable(this, scrollView));
          }
        }
        else
        {
          if (descriptionHeading != null)
            descriptionHeading.setVisibility(View.GONE);
          if (descriptionLine != null)
            descriptionLine.setVisibility(View.GONE);
          if (descriptionText != null)
            descriptionText.setVisibility(View.GONE);
        }
      }
    }
    else if (id == 3)
    {
      AudioItem track = this.pendingTrack;
      if (track != null)
      {
        if ((track.getSource().isLiveStream()))
        {
          this.pendingTrack = track;
          MetadataResultHandler resultHandler = new MetadataResultHandler(this, track);
          InfoDownloadTask task = new InfoDownloadTask(resultHandler);
          this.trackInfoTask = task;
          task.execute(new String[] { track.getUri() });
        }
        else
        {
          this.pendingTrack = track;
          TrackInfoResultHandler resultHandler = new TrackInfoResultHandler(this, track);
          if (track.isAsset())
          {
            AssetInfoTask task = new AssetInfoTask(resultHandler);
            this.trackInfoTask = task;
            try
            {
              String uri = track.getUri();
              String folder = this.playlist != null ? this.playlist.getFolder() : null;
              // Asset paths are joined with the playlist folder when it is non-empty: folder
              // "music" and URI "a.mp3" open "music/a.mp3".
              if ((folder != null) && (!"".equals(folder)))
                uri = folder + "/" + uri;
              AssetFileDescriptor afd = getAssets().openFd(uri);
              task.execute(new AssetFileDescriptor[] { afd });
            }
            catch (IOException e)
            {
              // If the asset cannot be opened, no task runs; the look-up state is cleared and
              // ShowInfoDialogRunnable is posted for the item.
              e.printStackTrace();
              this.trackInfoTask = null;
              this.pendingTrack = null;
              if (this.handler != null)
                this.handler.post(new ShowInfoDialogRunnable(this, track));
            }
          }
          else
          {
            FileTask task = new FileTask(resultHandler);
            this.trackInfoTask = task;
            task.execute(new String[] { track.getUri() });
          }
        }
      }
      else if (this.handler != null)
      {
        // With no pending item, the failure runnable is posted rather than run inside this
        // callback.
        this.handler.post(new UnableToGetInfoRunnable(this));
      }
    }
  }

  public boolean onPrepareOptionsMenu(Menu menu)
  {
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Acts only for expandable lists: an EXPANDED manager status expands the list again and SAVED
   * reloads the saved file with a one-day limit; other statuses change nothing.
   */
  @Override
protected void onRestart()
  {
    super.onRestart();
    if (this.playlistExpandable)
    {
      LifecycleHelper.onRestart();
      PlaylistStatus status = Radio19765_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED)
        expandPlaylist();
      else if (status == PlaylistStatus.SAVED)
        loadPlaylist(86400000L);
    }
  }

  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    // getParcelable returns null when the key is absent, and onResume then skips the restore.
    this.listState = savedInstanceState.getParcelable("listState");
  }

  @Override
protected void onResume()
  {
    super.onResume();
    if (this.listState != null)
    {
      getListView().onRestoreInstanceState(this.listState);
      this.listState = null;
    }
    LifecycleHelper.onResume(this);
  }

  public Object onRetainNonConfigurationInstance()
  {
    this.configChanging = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Writes the keys onCreate reads back, plus the list's scroll state. The info view's scroll
   * position is written only while the info is showing; otherwise it reads back as 0.
   */
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    this.listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", this.listState);
    if (this.pendingTrack != null)
      outState.putParcelable("GettingTrackInfo", this.pendingTrack);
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
    outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
    outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    outState.putString("StatusText", this.statusText);
  }

  /**
   * Binds the audio service with a START intent unless it is already bound or a bind is pending,
   * registers the four receivers, and refreshes the now-playing display. Each receiver field
   * doubles as a flag: it is null only when not registered, since onStop unregisters and clears
   * it.
   */
  @Override
protected void onStart()
  {
    super.onStart();
    LifecycleHelper.onStart(this);
    ActionBarHelper.updateActionBar(getSupportActionBar(), this.themeId);
    this.playerMode = PodcastPreferences.getPlayerType(this);
    if (!this.bound)
    {
      if (!this.bindRequested)
      {
        this.bindRequested = true;

        Intent intent = new Intent("com.mivorio.dev137436.app238723.audio.action.START", null, this, AudioService.class);
        intent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);
        bindService(intent, this.serviceConnection, 1);
      }

    }
    IntentFilter filter;
    if (this.audioServiceReceiver == null)
    {
      filter = new IntentFilter("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev137436.app238723.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.audioServiceReceiver = new Radio19765$AudioServiceReceiver(this);
      if (this.audioServiceReceiver != null)
        registerReceiver(this.audioServiceReceiver, filter);
    }
    if (this.ringtoneReceiver == null)
    {
      filter = new IntentFilter("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.ringtoneReceiver = new Radio19765$SetRingtoneReceiver(this);
      if (this.ringtoneReceiver != null)
        registerReceiver(this.ringtoneReceiver, filter);
    }
    if (this.playlistManagerReceiver == null)
    {
      filter = new IntentFilter("com.mivorio.dev137436.app238723.Radio19765.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev137436.app238723.Radio19765.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev137436.app238723.Radio19765.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev137436.app238723.Radio19765.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev137436.app238723.Radio19765.PlaylistManager.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.playlistManagerReceiver = new Radio19765$PlaylistManagerReceiver(this);
      if (this.playlistManagerReceiver != null)
        registerReceiver(this.playlistManagerReceiver, filter);
    }
    if (this.audioCacheServiceReceiver == null)
    {
      filter = new IntentFilter("com.mivorio.dev137436.app238723.AudioCache.broadcast.LOADED");
      filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.SAVED");
      filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADING");
      filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DELETED");
      filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.audioCacheServiceReceiver = new Radio19765$AudioCacheServiceReceiver(this);
      registerReceiver(this.audioCacheServiceReceiver, filter);
    }
    refreshNowPlaying();
  }

  /**
   * Saves an expandable list unless the manager is already saving, cancels the load task, unbinds,
   * unregisters every receiver, drops cached views so later lookups find fresh ones, and hides the
   * spinner.
   */
  @Override
protected void onStop()
  {
    super.onStop();
    if (this.playlistExpandable)
      if (!Radio19765_PlaylistManager.isSaving(this))
        savePlaylist();
    if (this.loadTask != null)
    {
      this.loadTask.cancel(true);
      this.loadTask = null;
    }
    // Both flags are cleared only when bound; a bind still pending stays requested.
    if (this.bound)
    {
      unbindService(this.serviceConnection);
      this.bound = false;
      this.bindRequested = false;
    }
    if (this.audioServiceReceiver != null)
    {
      unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }
    if (this.ringtoneReceiver != null)
    {
      unregisterReceiver(this.ringtoneReceiver);
      this.ringtoneReceiver = null;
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
    this.trackTitleView = null;
    this.seekBar = null;
    hideProgress();
    LifecycleHelper.onStop(this);
  }

  protected void onUserLeaveHint()
  {
    if (this.audioService != null);
  }
}
