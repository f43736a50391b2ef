/*
 * Shows a radio playlist as a list and drives a bound audio service by sending it start-service
 * intents. Receivers created in onStart carry results from the audio, playlist manager, cache and
 * ringtone services back into the package-visible fields and methods here. onStart binds and
 * registers; onStop saves an expandable playlist, unbinds and unregisters. A plain playlist is
 * built from resource arrays in onCreate, while an expandable one is loaded or expanded by a
 * playlist manager service and handed over through that manager's static slot. Track info is
 * fetched by background tasks started when the progress dialog is prepared.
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

public class Radio19764 extends SherlockListActivity implements View.OnClickListener {
    // Theme control
    static boolean sDebugMode = true;
    /**
     * Shared by every instance; onCreate asks it whether the action bar's home button acts as up.
     */
    private static ThemeHelper sThemeHelper = new ThemeHelper();
    /**
     * -1 means not read yet. onCreate fills it from ActionBarHelper once; it then picks the action
     * bar theme and the app title used in share text.
     */
    int themeIndex = -1;

    private CacheSyncTask trackInfoTask;

    // Data for track info display
    String trackInfoTitle;
    /**
     * These track info fields are written to the saved state and read back in onCreate;
     * onPrepareDialog hides a field's heading, line and text when its value is null or empty.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Inflated by onCreateDialog for the track info dialog; onPrepareDialog and
     * onSaveInstanceState look up views inside it and skip that work while it is null.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog. onSaveInstanceState captures it only while that
     * dialog shows, and onCreate reads it back with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * Item whose info is being fetched. While non-null it is saved as GettingTrackInfo, so after
     * recreation onCreate treats a dialog as showing and loads with a max age of 0. A failed asset
     * open and onDestroy clear it.
     */
    AudioItem itemForTrackInfo;
    /**
     * Background fetch started in onPrepareDialog; onDestroy calls cancel(true) on it and drops
     * it.
     */
    TrackInfoTask fetchTask;

    // Expanding playlist
    private boolean playlistExpandable;
    private boolean retainingConfig;
    private Parcelable savedListState;  // List state to be restored when resuming activity
    /**
     * When true, the next updatePlaylistView that finds the service bound starts track 0 if needed
     * and then clears the flag; onCreate starts it false.
     */
    boolean needsListSync;

    // Refresh button
    private MenuItem refreshMenuItem;
    /**
     * refreshInProgress means a spinner was requested before the refresh menu item existed;
     * onCreateOptionsMenu shows it once refreshMenuItem is set, and it is saved as
     * StartProgressWhenActionReady.
     */
    private boolean refreshInProgress;
    /**
     * Keeps the refresh action in the options menu; it is set only for expandable playlists.
     */
    private boolean needRefreshAction;

    /**
     * Added to list row positions to get playlist indices, and subtracted when scrolling to a
     * playlist index.
     */
    private int listOffset;

    // Track info dialog
    boolean showingTrackInfo;

    /**
     * This screen's playlist; null until onCreate builds it or the playlist manager's broadcast
     * delivers it.
     */
    Playlist playlist;
    LocalBinder audioBinding;

    /**
     * Null before binding and after onDestroy; the play, pause, stop and track-change intents are
     * built from its action getters and class.
     */
    AudioService audioService;
    /**
     * Read again from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * serviceConnected and serviceBinding together stop a second bindService: onStart binds only
     * when neither is set, playTrack only when not connected, and onStop clears both after
     * unbinding a connected service.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;
    /**
     * These flags decide which context menu entries are added and acted on; shareMenuEnabled
     * decides whether the options menu keeps its share action provider.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    /**
     * Created on first use by showToast and then reused, so a new message replaces the text of the
     * toast already on screen.
     */
    private Toast toast = null;

    // Misc
    AudioCacheService audioCacheService;
    boolean seekingFlag = false;
    boolean busy = false;
    /**
     * Posts track info error runnables from onPrepareDialog, so they run after that method
     * returns.
     */
    private final Handler uiHandler = new Handler();
    private int lastRotation = -1;

    // Broadcast receivers
    private Radio19764$AudioServiceReceiver audioServiceReceiver;
    /**
     * Each receiver field is non-null exactly while its receiver is registered, between onStart
     * and onStop.
     */
    private Radio19764$SetRingtoneReceiver setRingtoneReceiver;
    private Radio19764$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio19764$AudioCacheServiceReceiver audioCacheServiceReceiver;

    // Menus
    static final int CONTEXT_MENU_GROUP_RINGTONE = 1;
    /**
     * A group id picks the action in onContextItemSelected, and the item id carries the tapped
     * row's position.
     */
    static final int CONTEXT_MENU_GROUP_NOTIFICATION = 2;
    static final int CONTEXT_MENU_GROUP_ALARM = 3;
    static final int CONTEXT_MENU_GROUP_SHARE = 4;
    static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
    static final int CONTEXT_MENU_GROUP_CACHE_DOWNLOAD_AND_PLAY = 11;
    static final int CONTEXT_MENU_GROUP_CACHE_DOWNLOAD = 12;
    static final int CONTEXT_MENU_GROUP_CACHE_CANCEL_DOWNLOAD = 13;
    static final int CONTEXT_MENU_GROUP_TRACK_PLAY = 14;
    static final int CONTEXT_MENU_GROUP_TRACK_RECORD = 15;
    static final int CONTEXT_MENU_GROUP_TRACK_PAUSE = 16;
    static final int CONTEXT_MENU_GROUP_TRACK_STOP = 17;
    static final int CONTEXT_MENU_GROUP_CACHE_REDOWNLOAD = 18;
    static final int CONTEXT_MENU_GROUP_CACHE_DELETE = 19;

    // Dialogs
    static final int DIALOG_ABOUT = 0;
    /**
     * Ids passed to showDialog and resolved by onCreateDialog and onPrepareDialog.
     */
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GETTING_TRACK_INFO = 3;

    // Seek bar
    SeekBar seekBar;
    /**
     * Found lazily by setCurrentTime. stopBlinking acts only once it is set, and the progress
     * updater is posted on it.
     */
    TextView currentTimeView;
    private ImageView frostingView;

    // Others
    private TextView trackTitleView;
    /**
     * The play, pause and stop buttons are looked up on first use, and onCreate makes this screen
     * their click listener.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Built in the constructor with a callback holding this screen; startBlinking and stopBlinking
     * start and stop it.
     */
    ProgressTimer progressTimer;
    /**
     * Posted on the time view one second after updateNowPlaying sees the service playing.
     */
    Runnable progressUpdater;
    // Flipped by each blink of the time view
    boolean timeShown;

    /**
     * Last text given to setTrackTitle, kept even while the title view is missing. It is saved as
     * StatusText, and the audio receiver compares it with the no-track string.
     */
    String statusText;

    // Service connection
    private ServiceConnection audioConnection = new Radio19764AudioServiceConnection(this);
    /**
     * Both connections hold this screen. audioConnection is passed to bindService in onStart and
     * playTrack and released in onStop.
     */
    private ServiceConnection cacheConnection = new Radio19764CacheServiceConnection(this);

    /**
     * The timer and the updater are built with this instance before any lifecycle callback runs.
     */
    public Radio19764() {
        super();
        progressTimer = new ProgressTimer(new Radio19764ProgressTimerCallback(this));
        progressUpdater = new Radio19764ProgressUpdater(this);
    }

    /**
     * Formats an item as the listening_to string. With a title, any non-empty artist, album and
     * year follow in parentheses, separated by commas: title "Song", artist "A" and year "1999"
     * give "Song (A, 1999)", while album "B" with no artist gives "Song (B)". A shown uri is
     * appended after a space. Without a title the uri alone is used, and with neither, or with a
     * null item, the format gets an empty argument.
     */
    private String buildNowPlayingText(AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum)
                            details = details + ", " + album;
                        if (hasYear)
                            details = details + ", " + year;
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear)
                            details = details + ", " + year;
                    } else if (hasYear) {
                        details = details + year;
                    }
                    text = details + ")";
                }
                if (item.showsUri()) {
                    if (text.length() > 0)
                        text = text + " ";
                    text = text + item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0)
                    text = item.getUri();
                else
                    text = "";
            }
        } else
            text = "";
        return getString(R.string.listening_to, text);
    }

    /**
     * Hands a playlist item to SetRingtoneService to become a ringtone, notification or alarm
     * sound. The checks run in order: external storage is mounted, a playlist exists, the index is
     * valid, the item isn't a live stream, and for ringtones the device has telephony. The first
     * failure shows its toast and nothing is started. The storage and live stream toasts name the
     * type through getSoundTypeName, which accepts only the three RingtoneManager types.
     */
    private void setItemAsSound(int index, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                // An invalid index leaves the item null, which shows the could-not-get-item toast.
                if (playlist.isValidIndex(index))
                    item = playlist.getItem(index);
                if (item != null) {
                    if (!item.getSource().isLiveStream()) {
                        // Can't set ringtone on a telephony-less device
                        if (hasTelephony() || (type != RingtoneManager.TYPE_RINGTONE)) {
                            // The service gets the item, the playlist folder and the sound type;
                            // its result comes back to SetRingtoneReceiver.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                } else
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            } else
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load Radio19764_playlist.json with the given max age; the
     * answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast. Callers pass either 0
     * or 86400000 ms, which is 24 hours.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19764.PlaylistManager.action.LOAD", null, this, Radio19764_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19764_playlist.json");
        intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Puts this screen's playlist into the list, creating the adapter on the first call and
     * swapping its playlist on later calls, then scrolls to the position that savePreferences
     * stored. Nothing happens for a null list view.
     */
    void updatePlaylistView(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null)
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio19764));
            else {
                PlaylistAdapter plAdapter = (PlaylistAdapter)getListAdapter();
                if (plAdapter != null)
                    plAdapter.setPlaylist(playlist);
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // Every call jumps back to the stored first row and its pixel offset, which are 0
                // and 0 while nothing has been stored.
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // A pending sync plays track 0 when the service is idle, or when it has a current
            // track from another list. The flag stays set until a call finds the service bound, so
            // a later call retries.
            if ((needsListSync) && (playlist != null)) {
                if (audioService != null) {
                    Playlist otherPlaylist = audioService.getPlaylist();
                    boolean attachedToThis = playlist.matches(otherPlaylist);
                    if ((audioService.isIdle())
                            || (audioService.hasCurrentTrack() && (!attachedToThis)))
                        playTrack(0);
                    needsListSync = false;
                }
            }
        }
    }

    /**
     * Applies the mode to this screen's playlist and to the service's, stores it under
     * PLAYLIST_MODE, and shows the message if it isn't empty; menu items pass null to skip the
     * toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null)
            playlist.setPlaylistMode(mode);
        Playlist otherPlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (otherPlaylist != null)
            otherPlaylist.setPlaylistMode(mode);
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // commit writes synchronously; the stored value is the constant's name, such as
                // SHUFFLE.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0))
            showToast(message);
    }

    /**
     * Works like setPlaylistMode for repeat: it sets the service, the local playlist and
     * REPEAT_MODE in the same preferences file, with an optional toast.
     */
    private void setRepeatMode(RepeatMode mode, String message) {

        if (audioService != null)
            audioService.setRepeatMode(mode);
        if (playlist != null)
            playlist.setRepeatMode(mode);
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0))
            showToast(message);
    }

    /**
     * Empty or null messages are dropped without creating the toast.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Once both buttons are found, exactly one of them is visible: pause only when the caller
     * reports playing or preparing and the service's playlist matches this one, play otherwise.
     * Example: passing true while the service plays a different list still shows play.
     */
    void updatePlayPauseButtons(boolean playingOrPreparing) {
        boolean playingThisPL = playingOrPreparing ? isPlayingThisPlaylist() : false;
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null) {
            if (playingThisPL)
                playButton.setVisibility(View.GONE);
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null) {
            if (playingThisPL)
                pauseButton.setVisibility(View.VISIBLE);
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the audio cache holds a file for the given uri
    boolean isCached(String uri) {
        // False without touching the file system while the cache service is unbound or the uri is
        // null or empty.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Starts the track at a playlist index. The index becomes current, the service takes this
     * playlist with auto-resume off, and it gets a play intent carrying the index. trackTitleView
     * is cleared so that setTrackTitle and updateNowPlaying look the title view up again. If not
     * yet connected, the same intent is used to bind and serviceBinding is set; otherwise
     * now-playing is refreshed at once.
     */
    private void playTrack(int index) {
        // Update playlist index
        if (playlist != null)
            playlist.setCurrentIndex(index);
        // The item is read from the list adapter, which must already be set; nothing is started
        // when it returns null or when the service is unbound.
        AudioItem firstItem = (AudioItem)getListAdapter().getItem(index);
        if (firstItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoResume(false);
                Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                startIntent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", index);
                startService(startIntent);
                trackTitleView = null;
                if (!serviceConnected) {
                    serviceBinding = true;
                    bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
                } else
                    updateNowPlaying();
            }
        }
    }

    /**
     * Hands a playlist to the service while carrying over its current track. If the service holds
     * a playlist equal to this screen's, only the playback state is copied. If it holds another
     * list that matches the new one, the current index is kept when it still points at the
     * service's current item; otherwise that item is searched for, first as an item and then by
     * uri. If the service's list doesn't match at all, nothing is attached.
     */
    void attachPlaylist(Playlist playlistToAttach) {
        if ((audioService != null) && (playlistToAttach != null)) {
            Playlist otherPlaylist = audioService.getPlaylist();
            if (otherPlaylist != null) {
                Playlist.checkState();
                // equals is checked against this screen's playlist field, not the argument; when
                // called from the playlist receiver the two are the same object.
                if (!otherPlaylist.equals((Object) playlist)) {
                    if (otherPlaylist.matches(playlistToAttach)) {
                        int index = otherPlaylist.getCurrentIndex();
                        // Example: the service's list has index 3 but now plays a different item.
                        // That item is found at 5 in the new list, so 5 becomes current. If the
                        // search result isn't a valid index, the new list's index is left
                        // unchanged.
                        if ((index == -1) || !AudioItem.isSameItem(otherPlaylist.getItem(index), audioService.getCurrentItem())) {
                            AudioItem currentItem = audioService.getCurrentItem();
                            if (currentItem != null) {
                                index = playlistToAttach.indexOf(currentItem);
                                if (index == -1)
                                    index = playlistToAttach.indexOfUri(currentItem.getUri());
                            } else
                                index = -1;
                        }
                        if (playlistToAttach.isValidIndex(index))
                            playlistToAttach.setCurrentIndex(index);
                    } else
                        return;
                }
                // The service's state is copied whenever it holds a playlist that wasn't rejected
                // above.
                playlistToAttach.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(playlistToAttach);
            audioService.refresh();
        }
    }

    /**
     * Does nothing when the layout has no time view.
     */
    void setCurrentTime(String formattedTime) {
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(formattedTime);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * LifecycleHelper sees the back press before super finishes the activity.
     */
    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play sends the playlist's current index, or 0 when there is no playlist, plus player type 3.
     * Previous and next go through the service only while it plays this playlist. Otherwise they
     * only move this playlist's index and redraw the rows, and with no playlist a toast says so.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play){
                if (audioService != null) {
                    // The service takes this playlist before the play intent, so this button plays
                    // from this screen's list.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    startIntent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    startIntent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);
                    startService(startIntent);
                }
            } else if (id == R.id.pause){
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop){
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev){
                // isPlayingThisPlaylist is false while unbound, so audioService is set inside this
                // branch.
                if (isPlayingThisPlaylist()) {
                    Intent previousIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(previousIntent);
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else if (id == R.id.next){
                if (isPlayingThisPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                } else
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }else if (id == R.id.indicator_shuffle_box){
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, with a toast each way.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                else
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            } else if (id == R.id.indicator_repeat_box){
                // Each click moves on from the current mode: off, one track, all tracks, off.
                switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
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
     * Handles the context menu groups. The item id is the row position, which becomes a playlist
     * index by adding listOffset. An id of -1 and unknown groups go to super; every known group
     * returns true, even when its checks stop it from acting.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean success;
        if (item.getItemId() != -1) {
            int index = listOffset + item.getItemId();
            switch (item.getGroupId()) {
            case CONTEXT_MENU_GROUP_RINGTONE:
                if (ringtoneEnabled)
                    setItemAsSound(index, RingtoneManager.TYPE_RINGTONE);
                break;
            case CONTEXT_MENU_GROUP_NOTIFICATION:
                if (notificationEnabled)
                    setItemAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case CONTEXT_MENU_GROUP_ALARM:
                if (alarmEnabled)
                    setItemAsSound(index, RingtoneManager.TYPE_ALARM);
                break;
            // Share sends the item's listening_to text as plain text, falling back to the app
            // title when that text is empty.
            case CONTEXT_MENU_GROUP_SHARE:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem contentItem = playlist.getItem(index);
                        if (contentItem != null) {
                            String nowPlaying = buildNowPlayingText(contentItem);
                            if (nowPlaying.length() == 0) {
                                String appName = ActionBarHelper.getAppTitle(this, themeIndex);
                                String defaultNowPlaying = getString(R.string.listening_to, appName);
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, defaultNowPlaying);
                            } else {
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            }
                        } else
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    } else
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    if (shareIntent != null)
                        startActivity(shareIntent);
                }
                break;
            // Only records the item and shows the progress dialog; onPrepareDialog for that dialog
            // starts the fetch.
            case CONTEXT_MENU_GROUP_TRACK_INFO:
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(index);
                    if (item2 != null) {
                        item2.getSource().isLiveStream();
                        itemForTrackInfo = item2;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            // Download-and-play and plain download act only on cacheable, non-live items. With the
            // cache service bound the call is direct; otherwise a DOWNLOAD intent carries the uri
            // and the autoplay flag, which is true here.
            case CONTEXT_MENU_GROUP_CACHE_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(index);
                    if ((item2 != null) && item2.isCacheable() && (!item2.getSource().isLiveStream())) {
                        String uri = item2.getUri();
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(uri, false, true);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", uri);
                            intent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            // Same as above, with autoplay false.
            case CONTEXT_MENU_GROUP_CACHE_DOWNLOAD:
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(index);
                    if ((item2 != null) && item2.isCacheable() && (!item2.getSource().isLiveStream())) {
                        String uri = item2.getUri();
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(uri, false, false);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", uri);
                            intent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service; there is no intent fallback.
            case CONTEXT_MENU_GROUP_CACHE_CANCEL_DOWNLOAD:
                if ((playlist != null) && (audioCacheService != null)) {
                    AudioItem item2 = playlist.getItem(index);
                    if (item2 != null)
                        audioCacheService.cancelDownload(item2.getUri());
                }
                break;
            // Play and record both start the track through playTrack.
            case CONTEXT_MENU_GROUP_TRACK_PLAY:
                playTrack(index);
                break;
            case CONTEXT_MENU_GROUP_TRACK_RECORD:
                playTrack(index);
                break;
            // Pause and stop act only on the row that is the current track of the list the service
            // plays, and they turn auto-resume off first.
            case CONTEXT_MENU_GROUP_TRACK_PAUSE:
                if ((audioService != null) && (playlist != null)) {
                    Playlist otherPlaylist2 = audioService.getPlaylist();
                    if (playlist.matches(otherPlaylist2) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                }
                break;
            case CONTEXT_MENU_GROUP_TRACK_STOP:
                if ((audioService != null) && (playlist != null)) {
                    Playlist otherPlaylist2 = audioService.getPlaylist();
                    if (playlist.matches(otherPlaylist2) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;
            // Re-download resets the item's cache progress to 0 and redraws the rows. For the row
            // the service is playing, the player is released first; there the progress reset needs
            // the cache service, but the redraw happens anyway.
            case CONTEXT_MENU_GROUP_CACHE_REDOWNLOAD:
                if ((audioService != null) && (playlist != null)) {
                    boolean needResetProgress = false;
                    Playlist otherPlaylist2 = audioService.getPlaylist();
                    if (playlist.matches(otherPlaylist2) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        audioService.releasePlayer();
                        if (audioCacheService != null)
                            audioCacheService.setProgress(playlist.getItemUri(index), 0);
                        needResetProgress = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getItemUri(index), 0);
                        needResetProgress = true;
                    }
                    if (needResetProgress) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;
            // Delete calls the cache service directly when bound, otherwise it sends a DELETE
            // intent with the uri.
            case CONTEXT_MENU_GROUP_CACHE_DELETE:
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(index);
                    if (item2 != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(item2.getUri());
                        } else {
                            Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", item2.getUri());
                            startService(intent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
            }
            success = true;
        } else
            success = super.onContextItemSelected(item);
        return success;
    }

    /**
     * Builds the screen: it inflates the radio controls into the placeholder, wires the buttons,
     * applies the theme, restores saved fields, and then sets up the playlist either directly or
     * through the playlist manager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);
        // The controls layout is inflated into the music_controls stub; if inflation returns null
        // the stub is hidden.
        ViewStub placeholder = (ViewStub)findViewById(R.id.music_controls);
        if (placeholder != null) {
            placeholder.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            placeholder.setInflatedId(-1);
            View controlBox = placeholder.inflate();
            if (controlBox == null)
                placeholder.setVisibility(View.GONE);
            else {
                // Set the track title colour
                TextView titleView = (TextView)controlBox.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        int color = ColorParser.parseColor("#bebebe");
                        titleView.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                        // Keep the default colour
                    }
                }
            }
        }

        // Buttons are looked up only if not found yet, and all three route clicks to onClick.
        if (playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        if (stopButton == null)
            stopButton = (ImageButton)findViewById(R.id.stop);
        if (stopButton != null)
            stopButton.setOnClickListener(this);

        // Theme support
        if (themeIndex == -1)
            themeIndex = ActionBarHelper.getThemeId(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The theme helper decides, from the "list" key, whether the action bar shows home as
            // up.
            ActionBarHelper.setupActionBar(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        // Long presses on list rows open the context menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        // Set up frosting if necessary
        View frostView = findViewById(R.id.background_frosting);
        if (frostView != null)
            frostView.setBackgroundColor(0x7f333333);

        // Retrieve as much as possible from the saved instance
        boolean showingDialog = false;
        if (savedInstanceState != null) {
            // showingDialog becomes true when a fetch was in progress or when the track info
            // dialog was open.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            itemForTrackInfo = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            showingDialog = itemForTrackInfo != null ? true : false || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // A restored title is shown at once, before any broadcast arrives.
            if (statusText != null)
                setTrackTitle(statusText);
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        ///////////////////////////////////////////////////
        // PLAYLIST SETUP (Complicated for expanding playlists)
        ///////////////////////////////////////////////////
        needsListSync = false;
        // When the manager isn't already loading, an expandable playlist is loaded, with a max age
        // of 0 if a track info dialog is involved and 24 hours otherwise. Any other playlist is
        // built from the resource arrays and shown now. When the manager is loading, the result
        // will come by broadcast, so only the flags are worked out, and only on a fresh start; the
        // spinner is shown if the manager is expanding.
        if (!Radio19764_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio19764_track_types, R.array.Radio19764_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(showingTrackInfo || showingDialog ? 0L : 86400000L);
            } else {
                // Built with the current mode from getPlaylistMode and repeat OFF, and owned by
                // this class's name.
                playlist = new PlaylistBuilder(this)
                .setPath("Radio19764/radio_playlist_238723_137436_19764").setTracks(this,
                        R.array.Radio19764_track_files,
                        R.array.Radio19764_track_titles,
                        R.array.Radio19764_track_descriptions,
                        R.array.Radio19764_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();
                updatePlaylistView(listView);
            }
        } else {
            // A recreated screen keeps its restored flags; only a fresh start works them out
            // again.
            if (savedInstanceState == null)
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio19764_track_types, R.array.Radio19764_track_files);
            if (Radio19764_PlaylistManager.isExpanding(this))
                showRefreshing();
        }

        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this);
        ActivityHelper.init(this);
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            lastRotation = display.getRotation();
    }

    /**
     * Items are added with the row position as id, not the playlist index, because
     * onContextItemSelected adds listOffset back. Entries appear only for a valid index; track
     * info also needs a non-null item, and the ringtone entry also needs a telephony device.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem currentItem = playlist.getItem(index);
            if (currentItem != null) {
                menu.setHeaderTitle(currentItem.getTitle());
                menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (ringtoneEnabled && hasTelephony())
                menu.add(CONTEXT_MENU_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(CONTEXT_MENU_GROUP_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(CONTEXT_MENU_GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(CONTEXT_MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Creates each managed dialog once; onPrepareDialog fills it in each time it is shown. The
     * track info view is kept in trackInfoView for that purpose.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_ABOUT:
            dialog = DialogFactory.create(this);
            break;
        case DIALOG_TRACK_INFO:
            final LayoutInflater factory = LayoutInflater.from(this);
            trackInfoView = factory.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new Radio19764TrackInfoOkListener(this))
            .setOnCancelListener(new Radio19764TrackInfoCancelListener(this))
            .create();
            break;
        case DIALOG_GETTING_TRACK_INFO: {
            ProgressDialog pDialog = new ProgressDialog(this);
            pDialog.setMessage(getString(R.string.getting_track_info));
            pDialog.setIndeterminate(true);
            pDialog.setOnCancelListener(new GettingTrackInfoCancelListener(this));
            dialog = pDialog;
            break;
        }
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * The share item is removed unless shareMenuEnabled is set; otherwise it gets a share intent
     * and a history file. The refresh item stays only when needRefreshAction is set, and a spinner
     * requested earlier is shown now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getSupportMenuInflater();
        mi.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
                if (provider != null) {
                    String xmlFile = "share_history.xml";
                    provider.setShareHistoryFileName(xmlFile);
                    Intent intent = createShareIntent();
                    provider.setShareIntent(intent);
                }
            }
        } else
            menu.removeItem(R.id.share);

        mi.inflate(R.menu.default_options_menu, menu);
        // When refresh is removed, refreshMenuItem stays null, so showRefreshing only records the
        // request.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress)
                showRefreshing();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running fetch and drops the references to the track item, the service and the
     * frosting view.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService audioService = this.audioService;

        if (fetchTask != null) {
            fetchTask.cancel(true);
            fetchTask = null;
        }

        itemForTrackInfo = null;
        this.audioService = null;
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int listIndex = listOffset + position;
        // A tap plays the tapped row's track; negative indices are skipped, and super still runs.
        if (listIndex >= 0)
            playTrack(listIndex);
        super.onListItemClick(l, v, position, id);
    }

    /**
     * The shuffle entries set success to false after applying the mode, so the item still goes to
     * ActionBarHelper and then to super. The repeat entries do the same only when there is no
     * playlist. Refresh saves the scroll position before asking the manager to expand.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success = true;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(stopIntent);
            }
            break;
        case R.id.refresh:
            savePreferences();
            expandPlaylist();
            break;
        case R.id.share: {
            Intent intent = createShareIntent();
            if (intent != null)
                startActivity(intent);
            break;
        }
        case R.id.shuffle_mode_on:
            success = false;
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            success = false;
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            if (playlist != null)
                setRepeatMode(RepeatMode.OFF, null);
            else
                success = false;
            break;
        case R.id.repeat_mode_single:
            if (playlist != null)
                setRepeatMode(RepeatMode.ONE_TRACK, null);
            else
                success = false;
            break;
        case R.id.repeat_mode_all:
            if (playlist != null)
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
            else
                success = false;
            break;
        // Scrolls to the track the service plays from this playlist; without one, says so.
        case R.id.goto_current_track: {
            // The selection subtracts listOffset to turn the playlist index into a row position.
            if ((playlist != null) && isPlayingThisPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex()))
                getListView().setSelection(playlist.getCurrentIndex() - listOffset);
            else
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;
        }
        default:
            success = false;
        }
        // Unhandled items fall through to ActionBarHelper and then to the platform's default
        // handling.
        if (!success) {
            success = ActionBarHelper.handleOptionsItem(this, item);
            if (!success)
                success = super.onOptionsItemSelected(item);
        }
        return success;
    }

    /**
     * Saves the scroll position and the playlist's state whenever the screen leaves the
     * foreground.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        savePreferences();
        retainingConfig = false;
    }

    /**
     * For the track info dialog, it fills six fields: the title always shows, with a fallback
     * text, while artist, album, year, shoutcast and description each show or hide together with
     * their heading and line. For the getting-info dialog, it starts a fetch chosen by source:
     * live streams by uri, assets through a file descriptor, and other files by uri.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if ((showingTrackInfo) && (trackInfoView != null)) {
                TextView textView;
                View titleView = trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    textView = (TextView)titleView;
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                        textView.setText(trackInfoTitle);
                    else
                        textView.setText(getString(R.string.track_has_no_title));
                }
                View labelView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (labelView != null)
                        labelView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null)
                        labelView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
                labelView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (labelView != null)
                        labelView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null)
                        labelView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
                labelView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (labelView != null)
                        labelView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null)
                        labelView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
                labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (labelView != null)
                        labelView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null)
                        labelView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
                labelView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (labelView != null)
                        labelView.setVisibility(View.VISIBLE);
                    if (lineView != null)
                        lineView.setVisibility(View.VISIBLE);
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // The scroll is posted, so it runs on the UI thread after this method
                        // returns.
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new TrackInfoScroller(this, scrollView));
                        }
                    }
                } else {
                    if (labelView != null)
                        labelView.setVisibility(View.GONE);
                    if (lineView != null)
                        lineView.setVisibility(View.GONE);
                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem item = itemForTrackInfo;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    itemForTrackInfo = item;
                    // Live streams get an InfoDownloadTask on the stream uri; the callback holds
                    // this screen and the item.
                    StreamInfoCallback callback = new StreamInfoCallback(this, item);
                    InfoDownloadTask task = new InfoDownloadTask(callback);
                    fetchTask = task;
                    task.execute(item.getUri());
                } else {
                    itemForTrackInfo = item;
                    final AudioItem currentItem = item;
                    FileInfoCallback callback = new FileInfoCallback(this, item);
                    // Assets are opened through the asset manager with the playlist folder
                    // prepended, and the file descriptor goes to an AssetInfoTask.
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        fetchTask = task;
                        try {
                            String fileUri = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Example: folder "music" and uri "a.mp3" open "music/a.mp3"; a null
                            // or empty folder opens the uri alone.
                            String path = folder != null && (!"".equals(folder)) ? folder + "/" + fileUri : fileUri;
                            AssetFileDescriptor assetFD = getAssets().openFd(path);
                            task.execute(assetFD);
                        } catch (IOException e) {
                            // If the asset can't be opened, the task is dropped, the item is
                            // cleared and an error runnable is posted to the UI thread.
                            e.printStackTrace();
                            fetchTask = null;
                            itemForTrackInfo = null;
                            if (uiHandler != null) uiHandler.post(new TrackInfoError(this, currentItem));
                        }
                    } else {
                        // Other files are read by a FileTask from the item's uri.
                        FileTask task = new FileTask(callback);
                        fetchTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no item recorded, a runnable reporting the missing item is posted instead
                // of a fetch.
                if (uiHandler != null) uiHandler.post(new TrackInfoMissing(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Acts only for expandable playlists. An EXPANDED status from the manager triggers another
     * expansion, and a SAVED status triggers a load with a 24-hour max age; other statuses change
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Radio19764_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(86400000L);
        }
    }

    /**
     * The list state is kept here, and onResume applies it and then clears it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys that onCreate and onRestoreInstanceState read back. GettingTrackInfo is
     * written only when an item is set, and the dialog's scroll offset is refreshed only while the
     * track info dialog shows.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ListView listView = getListView();
        // The state is also kept in savedListState, so the next onResume reapplies it even without
        // a restore call.
        savedListState = listView.onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if (itemForTrackInfo != null)
            outState.putParcelable("GettingTrackInfo", itemForTrackInfo);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if ((showingTrackInfo) && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the audio service unless already bound or binding, and registers the four
     * receivers. Each receiver is created only when null, and onStop clears them, so it is never
     * registered twice.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        // Theme support
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);

        final Context context = Radio19764.this;
        // The player type is read again on every start.
        playerType = PodcastPreferences.getPlayerType(context);

        // Start the audio service and register the relevant receivers
        if ((!serviceConnected) && (!serviceBinding)) {
            serviceBinding = true;
            // The bind carries the START action and player type 3; BIND_AUTO_CREATE creates the
            // service if it isn't running.
            Intent intent = new Intent("com.mivorio.dev137436.app238723.audio.action.START", null, context, AudioService.class);
            intent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            // The filter's five actions are the ones the audio receiver tests for.
            IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev137436.app238723.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio19764$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, filter);
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio19764$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, filter);
        }
        if (playlistManagerReceiver == null) {
            // The filter's five actions are the ones the playlist manager receiver branches on.
            IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app238723.Radio19764.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev137436.app238723.Radio19764.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev137436.app238723.Radio19764.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev137436.app238723.Radio19764.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev137436.app238723.Radio19764.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio19764$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, filter);
        }
        if (audioCacheServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app238723.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.SAVED");
            filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new Radio19764$AudioCacheServiceReceiver(this);
            registerReceiver(audioCacheServiceReceiver, filter);
        }

        // With audioService still null this does nothing; otherwise the views are brought up to
        // date with the service.
        updateNowPlaying();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving, unbinds a connected
     * service, unregisters every receiver and ends the spinner.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable) {
            if (!Radio19764_PlaylistManager.isSaving(this))
                savePlaylistFile();
        }

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
            serviceBinding = false;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (audioCacheServiceReceiver != null) {
            unregisterReceiver(audioCacheServiceReceiver);
            audioCacheServiceReceiver = null;
        }

        // The cached views are dropped so that setTrackTitle and resetSeekBar look them up again;
        // the audio receiver skips the seek bar while it is null.
        trackTitleView = null;
        seekBar = null;

        hideRefreshing();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    // The time shows steadily while playback goes on or has ended.
    void stopBlinking() {
        if ((progressTimer != null) && (currentTimeView != null)) {
            progressTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    // The time blinks while playback is paused.
    void startBlinking() {
        if (progressTimer != null) {
            progressTimer.start();
        }
    }

    /**
     * False while unbound or without a playlist; otherwise Playlist.matches decides.
     */
    boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Stores the first visible row and its top offset in pixels, which updatePlaylistView reads
     * back, plus the playlist's player state and current index. Example: row 12 scrolled 30 pixels
     * up stores listIndex 12 and listTop -30; an empty list stores 0 for the top.
     */
    private void savePreferences() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Only a reported phone type of NONE counts as no telephony; a missing TelephonyManager counts
     * as a phone.
     */
    private boolean hasTelephony() {
        TelephonyManager tManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return tManager == null || tManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the share text in order of preference. First comes the service's now-playing text,
     * unless it is empty or the no-track string, followed by the item's uri when the item shows
     * it. Next comes this playlist's current item. Last comes the listening_to string with the app
     * title. Example: if the service's text is the no-track string and the item hides its uri, the
     * app title is used.
     */
    private Intent createShareIntent() {
        String defaultText = "";
        if ((audioService != null) && audioService.hasCurrentTrack()) {
            String currentTrack = audioService.getNowPlayingText();
            if ((currentTrack != null) && (currentTrack.length() > 0) && (!currentTrack.equals(getString(R.string.no_track))))
                defaultText = getString(R.string.listening_to, currentTrack);
            AudioItem currentItem = audioService.getCurrentItem();
            if ((currentItem != null) && currentItem.showsUri()) {
                if (defaultText.length() > 0)
                    defaultText += " ";
                defaultText += currentItem.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            AudioItem item = playlist.getCurrentItem();
            defaultText = buildNowPlayingText(item);
        }
        if (defaultText.length() == 0) {
            String appName = ActionBarHelper.getAppTitle(this, themeIndex);
            String listeningTo = getString(R.string.listening_to, appName);
            defaultText = listeningTo;
        }
        Intent initialShareIntent = new Intent(Intent.ACTION_SEND);
        initialShareIntent.setType("text/plain");
        initialShareIntent.putExtra(Intent.EXTRA_TEXT, defaultText);
        return initialShareIntent;
    }

    /**
     * statusText is updated even when the view is missing, so the saved state still carries the
     * title.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if (trackTitleView != null)
            trackTitleView.setText(title);
    }

    /**
     * Shows the spinner on the refresh item, or, when the menu isn't built yet, sets
     * refreshInProgress so that onCreateOptionsMenu shows it later.
     */
    private void showRefreshing() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    final void hideRefreshing() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        refreshInProgress = false;
    }

    /**
     * Puts a new playlist, built without the resource tracks, into the manager's static slot. It
     * then asks the manager to fill that playlist from the four resource arrays and save it to
     * Radio19764_playlist.json, showing the spinner meanwhile. The result comes back as a
     * PLAYLIST_EXPANDED or ERROR broadcast. If the builder returns null, a toast appears and the
     * current playlist is redrawn.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19764.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio19764_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistBuilder(this)
        .setPath("Radio19764/radio_playlist_238723_137436_19764")
        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(RepeatMode.OFF)
        .setOwner(getClass().getName())
        .build();
        if (newPlaylist != null) {
            Radio19764_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILES_RES_ID", R.array.Radio19764_track_files);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio19764_track_titles);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio19764_track_descriptions);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio19764_track_types);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19764_playlist.json");
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshing();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updatePlaylistView(getListView());
        }
    }

    /**
     * The mode of this screen's playlist, else of the service's, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null)
                mode = playlist.getPlaylistMode();
            else if (audioService != null)
                mode = audioService.getPlaylistMode();
            else
                mode = PlaylistMode.SEQUENTIAL;
        }
        return mode;
    }

    /**
     * Names a sound type for toasts; any value other than the three RingtoneManager types throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String name = "";
        switch (type) {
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
     * Zeroes the seek bar, looking it up first if needed, and resets the time text.
     */
    void resetSeekBar() {
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    /**
     * Acts only when the service plays this playlist. With a current track, the title is set only
     * if trackTitleView was cleared or never found, the time shows the service position (0:00 for
     * -1), and while playing the progress updater is posted for one second later. The buttons
     * follow isPlaying, so a paused track shows play.
     */
    final void updateNowPlaying() {
        boolean sameList = audioService != null ? isPlayingThisPlaylist() : false;
        if (sameList) {
            boolean playing = audioService.hasCurrentTrack();
            if (playing) {
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int playingTime = audioService.getPosition();
                if (playingTime != -1)
                    setCurrentTime(TimeFormatter.format(playingTime));
                else
                    setCurrentTime("0:00");
                // A paused track gets no progress updater.
                if (audioService.isPlaying()) {
                    if (currentTimeView != null)
                        currentTimeView.postDelayed(progressUpdater, 1000);
                }
            } else
                setCurrentTime("0:00");
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Puts this screen's playlist into the manager's static slot before sending the SAVE intent,
     * since the intent names only the file; the receiver registers for PLAYLIST_SAVED.
     */
    final void savePlaylistFile() {
        Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19764.PlaylistManager.action.SAVE", null, this, Radio19764_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19764_playlist.json");
        Radio19764_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
}
