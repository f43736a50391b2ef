/*
 * A list screen for one radio playlist that drives the bound AudioService with intents and mirrors
 * its state back through broadcast receivers. The playlist is built directly from resource arrays
 * in onCreate or, when expandable, loaded or expanded by the Radio19767_PlaylistManager service.
 * The manager's broadcasts return through the playlist receiver and reach the audio service via
 * syncServicePlaylist. Package-visible fields such as playlist, audioService, seekBar and
 * statusText are shared with the receivers and with helper objects built with this activity.
 * onStart binds and registers, onStop saves, unbinds and unregisters, and instance state carries
 * the track-info dialog across recreation.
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

public class Radio19767 extends SherlockListActivity implements View.OnClickListener {

    /**
     * -1 means the theme is not resolved yet; onCreate fills it from ActionBarHelper.getThemeId,
     * and it is then passed to the action bar and app-title helpers.
     */
    int themeIndex = -1;

    /**
     * Replaced in every onStart by PodcastPreferences.getPlayerType.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * The list's playlist: null until onCreate builds it or a playlist broadcast supplies it, so
     * callers check it first. The playlist receiver may replace it, after which updateListView
     * hands the new object to the adapter.
     */
    Playlist playlist;

    /**
     * Null before the service is available and again after onDestroy clears it, so callers test it
     * directly or through isPlayingPlaylist before use.
     */
    AudioService audioService;

    /**
     * When this is null, the cache actions in the context menu send intents to AudioCacheService
     * instead of calling it.
     */
    AudioCacheService audioCacheService;

    /**
     * One Toast reused by showToast and created on its first use.
     */
    private Toast toast = null;

    /**
     * onStop unbinds only while this is true, and then resets it together with bindRequested.
     */
    boolean serviceBound = false;

    /**
     * Set when bindService is called so onStart does not bind a second time; onStop resets it.
     */
    private boolean bindRequested = false;

    /**
     * These flags gate the ringtone, notification and alarm context-menu entries and their
     * handlers; as initialized here, only sharing (group 4) is enabled.
     */
    private boolean ringtoneEnabled = false;

    private boolean notificationEnabled = false;

    private boolean alarmEnabled = false;

    private boolean shareEnabled = true;

    /**
     * Whether the options menu keeps its Refresh item; true for expandable playlists and kept in
     * instance state.
     */
    private boolean needRefreshAction = false;

    /**
     * Remembers a spinner request made before refreshMenuItem exists, so onCreateOptionsMenu can
     * apply it once the item is created.
     */
    private boolean progressRequested;

    /**
     * The Refresh menu item, or null when the menu has not been created or the item was removed.
     */
    private MenuItem refreshMenuItem;

    static boolean sFirstRun = true;

    /**
     * Cleared in onCreate and consumed by updateListView, which may start track 0 once and then
     * resets it.
     */
    boolean playlistSyncPending;

    /**
     * Looked up lazily by resetSeekBar; onStop sets it to null, and the receivers skip seek-bar
     * updates while it is null.
     */
    SeekBar seekBar;

    boolean cacheBound;

    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
     * and dropped.
     */
    private Parcelable listState;

    private ImageView albumArtView;

    TextView timeCurrentView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    /**
     * Added to list positions to get playlist indexes and subtracted for the reverse; it stays 0
     * in this class, so both numberings are the same.
     */
    private int positionOffset = 0;

    private static ThemeHelper sLayoutHelper = new ThemeHelper();

    private boolean retainingInstance;

    private Radio19767$AudioServiceReceiver audioReceiver;

    private Radio19767$PlaylistManagerReceiver playlistReceiver;

    private Radio19767$SetRingtoneReceiver ringtoneReceiver;

    private Radio19767$AudioCacheServiceReceiver cacheReceiver;

    /**
     * Stays false in this class, so onCreateOptionsMenu always removes the share action item.
     */
    private boolean showShareAction = false;

    boolean pendingUpdate = false;

    private CacheSyncTaskAlt2 backgroundTask;

    AudioCacheStore trackRequest;

    /**
     * Created with the activity, so the track-info runnables posted to it run on the thread that
     * created it.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Dialog ids for showDialog; the dialogs are built in onCreateDialog and filled in
     * onPrepareDialog.
     */
    private static final int DIALOG_BUFFERING = 0;

    private static final int DIALOG_TRACK_INFO = 2;

    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    private View trackInfoView;

    /**
     * The last text given to setTrackTitle; the receivers compare it with the no_track string, and
     * it is saved as StatusText.
     */
    String statusText;

    private TextView trackTitleView;

    /**
     * True while the track-info dialog is shown; restored in onCreate and saved together with the
     * scroll position of its text.
     */
    boolean showingTrackInfo;

    /**
     * Whether the track resources can be expanded by the playlist manager. It decides between
     * loading or expanding and building the playlist directly, and it gates the save in onStop and
     * the reload in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * The track-info fields are written into the dialog by onPrepareDialog, where a null or empty
     * value hides its heading, line and text; all are saved and restored across recreation.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * Vertical scroll of the track-info text, saved by onSaveInstanceState and restored in
     * onCreate.
     */
    int trackInfoScrollY;

    /**
     * The item whose info is being fetched; while non-null, onPrepareDialog starts a loader for
     * it, and it is saved as GettingTrackInfo.
     */
    AudioItem pendingTrackItem;

    /**
     * The running info loader; onDestroy cancels it.
     */
    TrackInfoTask trackInfoLoader;

    /**
     * Display rotation recorded in onCreate; stays -1 if no display is returned.
     */
    private int rotation = -1;

    /**
     * Binding callbacks built with this activity; onStart and playTrack bind through
     * audioConnection, and onStop unbinds it.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection(this);

    private ServiceConnection cacheConnection = new CacheServiceConnection2(this);

    /**
     * Drives BlinkRunnable2: pausePositionTicker starts it, and startPositionTicker stops it and
     * leaves the time view visible.
     */
    ProgressTimer positionTicker = new ProgressTimer(new BlinkRunnable2(this));

    /**
     * Posted on the time view with a 1000 ms delay by updateNowPlaying while the service is
     * playing.
     */
    Runnable positionRunnable = new ProgressUpdateRunnable2(this);

    /**
     * Builds the listening_to text for an item: its title, then its non-empty album, artist and
     * year in parentheses, then the URI when the item shows it. An item without a title uses its
     * URI instead, and a null item formats an empty string.
     */
    private String buildNowPlayingText(AudioItem audioItem) {
        String trackInfo = "";

        if (audioItem != null) {
            trackInfo = audioItem.getTitle();
            if (trackInfo != null && trackInfo.length() > 0) {
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getYear();

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Example: title "Song", empty album, artist "Band" and year "1999" give "Song
                // (Band, 1999)"; with only a year it is "Song (1999)", and with none of the three
                // no parentheses are added.
                if (hasAlbum || hasArtist || hasYear) {
                    trackInfo += " (";
                    if (hasAlbum) {
                        trackInfo += album;
                        if (hasArtist) {
                            trackInfo += ", " + artist;
                        }
                        if (hasYear) {
                            trackInfo += ", " + year;
                        }
                    }
                    else if (hasArtist) {
                        trackInfo += artist;
                        if (hasYear) {
                            trackInfo += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        trackInfo += year;
                    }
                    trackInfo += ")";
                }

                // The URI is added only to a titled item, after one separating space.
                if (audioItem.showsUri()) {
                    if (trackInfo.length() > 0) {
                        trackInfo += " ";
                    }
                    trackInfo += audioItem.getUri();
                }
            }
            else {
                // No title, so fall back to the file name.
                String fileName = audioItem.getUri();
                if (fileName != null && fileName.length() > 0) {
                    trackInfo = audioItem.getUri();
                }
                else {
                    trackInfo = "";
                }
            }
        }

        return getString(R.string.listening_to, trackInfo);
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream and, for the ringtone type only, that the device has phone
     * service. The first failed check shows a long toast. On success SetRingtoneService gets the
     * item, playlist folder and type. ringtoneType must be one of the three RingtoneManager types,
     * because getRingtoneTypeName throws for any other.
     */
    private void setAsRingtone(int dataIndex, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem selectedItem = null;
                if (playlist.isValidIndex(dataIndex)) {
                    selectedItem = playlist.getItem(dataIndex);
                }

                if (selectedItem != null) {
                    if (selectedItem.getSource().isLiveStream()) {
                        CharSequence text = getString(
                                R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                    }
                    else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        final Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                        serviceIntent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        serviceIntent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        serviceIntent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(serviceIntent);
                    }
                }
                else {
                    CharSequence text = getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                }
            }
            else {
                CharSequence text = getString(R.string.error_no_playlist);
                Toast.makeText(this, text, Toast.LENGTH_LONG).show();
            }
        }
        else {
            CharSequence text = getString(
                    R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(ringtoneType));
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load Radio19767_playlist.json, passing maxAgeMillis as the
     * maximum age; the playlist receiver handles the loaded and not-loaded broadcasts. Callers
     * pass 86,400,000 ms (1000*60*60*24, one day) or 0.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loadIntent = new Intent(
                "com.mivorio.dev137436.app238723.Radio19767.PlaylistManager.action.LOAD",
                null, this, Radio19767_PlaylistManager.class);

        loadIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME",
                "Radio19767_playlist.json");

        loadIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillis);

        startService(loadIntent);
    }

    /**
     * Points the list at the current playlist, restores the scroll position saved by
     * savePlaybackPosition and, when a sync is pending, may start playback; a null list view skips
     * all of it. The adapter is created on the first call and afterwards only given the new
     * playlist, so the list keeps one adapter.
     */
    void updateListView(final ListView listView) {

        if (listView != null) {

            // Set the list adapter

            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio19767);
                setListAdapter(adapter);
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // With nothing saved, both values default to 0, which shows the first row at the
                // top.
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);

                ListView lv = getListView();
                lv.setSelectionFromTop(index, top);
            }

            // Runs at most once per pending sync. Because && binds tighter than ||, this reads as
            // idle || (stopped && !hasTrackLoaded).
            if (playlistSyncPending && playlist != null && audioService != null) {
                // True when the service already holds a playlist matching this one, in which case
                // a stopped service is left alone.
                boolean hasTrackLoaded = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || audioService.isStopped() && !hasTrackLoaded) {
                    playTrack(0);
                }
                // Cleared even when nothing was played, so the auto-start happens at most once per
                // request.
                playlistSyncPending = false;
            }
        }
    }

    /**
     * Sets the mode on this screen's playlist and on the service's playlist, which may be the same
     * object. It then stores the mode name under PLAYLIST_MODE in the shared AudioActivity
     * preferences with a blocking commit; a null or empty toastMessage shows no toast.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(playlistMode);
        }

        // Save the playlist mode in the shared preferences so the mode can be restored next time.
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Works like setPlaylistMode but for repeat mode: the service is told directly, the local
     * playlist is updated, and the mode name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        // Save the repeat mode in the shared preferences so the mode can be restored next time.
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /**
     * Reuses one Toast and only changes its text, so quick repeated taps replace the message
     * instead of queuing several toasts.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Shows exactly one of the play and pause buttons: pause only when isPlaying is true and the
     * service is playing this screen's playlist. Buttons are looked up lazily and skipped if the
     * layout lacks them.
     */
    void updatePlayPauseButtons(boolean isPlaying) {

        boolean canPause = isPlaying && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (canPause) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (canPause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is available, the URI is non-empty and a file exists at the
     * cache path the service computes for that URI.
     */
    final boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Marks trackIndex current in the local playlist, hands the playlist to the service and starts
     * the service's play action for that index. The item is read from the list adapter, so
     * updateListView must have set the adapter first. A null item or a missing service stops after
     * the index change.
     */
    void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        AudioItem selectedItem = (AudioItem) getListAdapter().getItem(trackIndex);
        if (selectedItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);

            final Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            serviceIntent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", trackIndex);
            startService(serviceIntent);

            // Clearing the view reference makes the next updateNowPlaying rewrite the title, since
            // it sets the title only while trackTitleView is null.
            trackTitleView = null;

            // Without a bound service the same play intent is also used to bind; otherwise the
            // display is refreshed at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
            }
            else {
                updateNowPlaying();
            }
        }
    }

    /**
     * Applies a freshly loaded playlist to the audio service, keeping the service's current track.
     */
    final void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.checkState();
                // When the service's playlist is not this screen's playlist, it must match
                // newPlaylist, or the method returns without giving the service anything. The
                // playlist receiver assigns playlist = newPlaylist before calling, so from there
                // this compares the service's list with the new playlist.
                if (!serviceList.equals((Object) playlist)) {
                    if (!serviceList.matches(newPlaylist)) {
                        return;
                    }
                    // The service's own index is kept only if its item is still the service's
                    // current item; otherwise the current item is looked up in newPlaylist by
                    // item, then by URI. Example: a current item at index 3 in the old list and at
                    // 5 in the new one gives trackIndex 5.
                    int trackIndex = serviceList.getCurrentIndex();
                    if (trackIndex == -1 || !AudioItem.isSameItem(
                            serviceList.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else {
                            trackIndex = -1;
                        }
                    }

                    // An index of -1 or out of range leaves newPlaylist's own current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Copies the service's playback state onto the new playlist.
                newPlaylist.setPlaybackState(audioService.getState());
            }

            // Also reached when the service has no playlist yet; the service then simply receives
            // the new one.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Finds the time view lazily; while the view is missing, the text is dropped.
     */
    void setTimeCurrent(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * statusText is stored even when the view is missing, so the receivers' comparisons and the
     * saved StatusText stay current.
     */
    void setTrackTitle(String message) {
        statusText = message;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(message);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names; any other value throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {

        String name = null;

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
     * Builds a playlist with the resource path, the current playlist mode, repeat OFF and this
     * class as owner, without calling setTracks. It then asks the manager to expand it from the
     * four track resource arrays, passing the JSON file name and the save-after-expanding flag.
     * The refresh spinner is shown until the expanded or error broadcast hides it. If the builder
     * returns null, a toast is shown and the list is redrawn with the existing playlist.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent(
                "com.mivorio.dev137436.app238723.Radio19767.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio19767_PlaylistManager.class);

        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist newList = builder.setPath(
                "Radio19767/radio_playlist_238723_137436_19767")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
        if (newList != null) {
            // Set before startService, because the intent carries only resource ids, the file name
            // and the save flag.
            Radio19767_PlaylistManager.setPlaylist(newList);

            expandIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio19767_track_files);
            expandIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio19767_track_titles);
            expandIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio19767_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio19767_track_types);
            expandIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME",
                    "Radio19767_playlist.json");
            expandIntent.putExtra(
                    "com.mivorio.dev137436.app238723.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);

            showRefreshProgress();
        }
        else {
            CharSequence text =
                    getString(R.string.unable_to_expand_playlist);

            Toast.makeText(this, text, Toast.LENGTH_LONG).show();

            updateListView(getListView());
        }
    }

    /**
     * The mode of this screen's playlist, else of the service's playlist, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            }
            else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top offset for updateListView, plus the playlist's
     * player-state name and current index. Example: row 4 scrolled 20 pixels past the top saves
     * listIndex 4 and listTop -20; with no child view the offset is 0.
     */
    private void savePlaybackPosition() {
        // Save our place in the list.
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        // Use a private preferences file (no filename given).
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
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
     * True only when the service exists, this screen has a playlist and the service's playlist
     * matches it; the receivers and several controls act only in that case.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * A device without a TelephonyManager counts as having phone service; otherwise any phone type
     * except NONE does.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return
                telephonyManager == null
                        || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the share text in this order: the service's now-playing text (skipped when it is the
     * no_track string) plus the current item's URI when the item shows one; else the text built
     * for the local playlist's current item; else listening_to with the app title.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String serviceText = audioService.getNowPlayingText();
            if (serviceText != null && serviceText.length() > 0 &&
                    !serviceText.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, serviceText);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.showsUri()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += audioItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
        }

        if (nowPlaying.length() == 0) {
            nowPlaying =
                    getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeIndex));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

        return shareIntent;
    }

    /**
     * If the refresh item exists, the spinner view is set now; otherwise the request is remembered
     * in progressRequested and applied by onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressRequested = false;
        }
        else {
            progressRequested = true;
        }
    }

    /**
     * Also drops any remembered request, so a later menu creation shows no spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressRequested = false;
    }

    /**
     * Does nothing unless the service is playing this activity's playlist. While playing, it
     * schedules positionRunnable to run again after 1000 ms.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is rewritten only when the view reference was cleared, as playTrack
                // and onStop do, so ordinary calls leave a title set by a receiver alone.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int seekPosition = audioService.getPosition();
                // A position of -1 is shown as 0:00.
                if (seekPosition != -1) {
                    setTimeCurrent(TimeFormatter.format(seekPosition));
                }
                else {
                    setTimeCurrent("0:00");
                }
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        // The one-second delay paces the position updates; nothing is posted if
                        // the time view was never found.
                        timeCurrentView.postDelayed(positionRunnable, 1000);
                    }
                }
            }
            else {
                setTimeCurrent("0:00");
            }
            // The buttons follow the service's own isPlaying flag, even when it has no current
            // track.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    // Stops the blinking of the time view (positionTicker) and leaves the time shown.
    final void startPositionTicker() {
        if (positionTicker != null && timeCurrentView != null) {
            positionTicker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the seek bar if needed and sets it and the time to zero; the seekBar found here is
     * the one the receivers later update.
     */
    final void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeCurrent("0:00");
    }

    // While paused, positionTicker blinks the time view.
    final void pausePositionTicker() {
        if (positionTicker != null) {
            positionTicker.start();
        }
    }

    /**
     * The intent names only the file, so the playlist is handed to the manager through its static
     * setter before the service starts.
     */
    final void savePlaylist() {
        final Intent saveIntent = new Intent(
                "com.mivorio.dev137436.app238723.Radio19767.PlaylistManager.action.SAVE",
                null, this, Radio19767_PlaylistManager.class);

        saveIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME",
                "Radio19767_playlist.json");
        Radio19767_PlaylistManager.setPlaylist(playlist);
        startService(saveIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper sees the back press before the default handling finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the control buttons by view id. Play hands this playlist to the service and sends
     * its current index; pause and stop send the service's actions. Previous and next go through
     * the service only while it plays this playlist; otherwise they move the local index and
     * redraw the list. Shuffle and repeat step through their modes with a toast.
     */
    @Override
    public void onClick(View view) {

        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {

                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    final Intent playIntent = new Intent(
                            audioService.getPlayAction(), null, this, audioService.getClass());

                    // Index 0 is used without a playlist; with one, its current index is sent as
                    // it is.
                    int trackIndex = 0;
                    if (playlist != null) {
                        trackIndex = playlist.getCurrentIndex();
                    }
                    playIntent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", trackIndex);
                    // The same PLAYER_TYPE value that onStart puts in its bind intent.
                    playIntent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                }
                else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    CharSequence text = getString(R.string.error_no_playlist);
                    Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                }
                else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    CharSequence text = getString(R.string.error_no_playlist);
                    Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL, SHUFFLE included, switches back to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Steps on from the current mode: OFF, ONE_TRACK, ALL_TRACKS, OFF again.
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
     * The item id is the list position set in onCreateContextMenu, shifted by positionOffset to a
     * playlist index, and the group id picks the action. An id of -1 or an unknown group goes to
     * the default handling.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = true;

        final int dataIndex = item.getItemId();
        if (dataIndex != -1) {
            final int index = positionOffset + dataIndex;

            switch (item.getGroupId()) {

                // Groups 1 to 3 check their flag again, so a disabled type does nothing even if
                // its item was selected.
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                // Shares the selected item's now-playing text as plain text; a missing playlist or
                // item shows a toast instead, and nothing is sent.
                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem =
                                    playlist.getItem(index);
                            if (audioItem != null) {
                                String nowPlaying = buildNowPlayingText(audioItem);
                                if (nowPlaying.length() == 0) {
                                    nowPlaying =
                                            getString(R.string.listening_to,
                                                    ActionBarHelper.getAppTitle(Radio19767.this, themeIndex));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            }
                            else {
                                CharSequence text =
                                        getString(R.string.error_could_not_get_selected_item);
                                Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            CharSequence text = getString(R.string.error_no_playlist);
                            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                // Remembers the item and opens the getting-info dialog, whose onPrepareDialog
                // starts the matching loader.
                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            selectedItem.getSource().isLiveStream();

                            pendingTrackItem = selectedItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;

                // Groups 11 and 12 download a cacheable, non-live item and differ only in the
                // autoplay flag, true here and false in 12. With the cache service the flag is the
                // third startDownload argument; without it, a DOWNLOAD intent carries the URI and
                // the AUTOPLAY extra.
                case 11:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null && selectedItem.isCacheable()) {
                            if (!selectedItem.getSource().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(selectedItem.getUri(), false, true);
                                }
                                else {
                                    final Intent downloadIntent = new Intent(
                                            "com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", selectedItem.getUri());
                                    downloadIntent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", true);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null && selectedItem.isCacheable()) {
                            if (!selectedItem.getSource().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(selectedItem.getUri(), false, false);
                                }
                                else {
                                    final Intent downloadIntent = new Intent(
                                            "com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", selectedItem.getUri());
                                    downloadIntent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                    break;

                // Cancelling needs the cache service; without it nothing happens.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;

                // Groups 14 and 15 both play the selected track.
                case 14:
                    playTrack(index);
                    break;

                case 15:
                    playTrack(index);
                    break;

                // Pause (16) and stop (17) act only when the item is the current track of this
                // screen's playlist in the service; auto-resume is turned off before the intent is
                // sent.
                case 16:
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);

                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);

                        final Intent stopIntent =
                                new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                    break;

                // If the item is the service's current track from this playlist, the player is
                // released before the item's cache progress is reset to 0. For other items only
                // the progress is reset, and only when the cache service is available. The list is
                // redrawn whenever either case ran.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean handledDelete = false;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);

                            audioService.releasePlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            handledDelete = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            handledDelete = true;
                        }

                        if (handledDelete) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Deletes the item from the cache through the service, or with a DELETE intent
                // when the service is not available.
                case 19:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(selectedItem.getUri());
                            }
                            else {
                                Intent deleteIntent = new Intent(
                                        "com.mivorio.dev137436.app238723.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", selectedItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;

                default:
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /*
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the radio controls, wires the buttons, sets up the action bar and context menu,
        // restores saved dialog and status state, and obtains a playlist. While the manager is
        // idle, an expandable playlist is loaded from its saved file, and a plain one is built
        // from the resource arrays and shown at once. While the manager is loading or expanding,
        // the result arrives through the playlist receiver.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the inflated layout's own id instead of replacing it with one from the
            // stub.
            musicControls.setInflatedId(View.NO_ID);
            View controls = musicControls.inflate();
            if (controls != null) {
                TextView trackTitleView = (TextView) controls.findViewById(R.id.track_title);
                if (trackTitleView != null) {
                    // An unparseable color is ignored, and the layout's text color remains.
                    try {
                        trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ignore) {
                    }
                }

            }
            else {
                musicControls.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
                    sLayoutHelper.shouldUseHomeAsUp(this, "list"));

            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        // Long presses on rows open the menu built by onCreateContextMenu.
        registerForContextMenu(listView);

        View background = findViewById(R.id.background_frosting);
        if (background != null) {
            background.setBackgroundColor(0x7F333333);
        }

        boolean showingDialog = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // A dialog counts as showing when info is being fetched or the info dialog was open.
            showingDialog = pendingTrackItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressRequested = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Cleared on every create, so no auto-start carries over from a previous instance.
        playlistSyncPending = false;
        if (!Radio19767_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                    Playlist.isExpandable(this,
                            R.array.Radio19767_track_types,
                            R.array.Radio19767_track_files);

            if (playlistExpandable) {
                // Show the Refresh button.
                needRefreshAction = true;

                // Load saved playlist
                final long maxAgeMillis = !showingTrackInfo && !showingDialog ? 1000 * 60 * 60 * 24 : 0;
                // maxAgeMillis is 86,400,000 ms (one day) normally and 0 when a track-info dialog
                // is open or pending.
                loadPlaylist(maxAgeMillis);
            }
            else {
                PlaylistBuilder builder = new PlaylistBuilder(this);
                playlist = builder.setPath(
                        "Radio19767/radio_playlist_238723_137436_19767")
                        .setTracks(this,
                                R.array.Radio19767_track_files,
                                R.array.Radio19767_track_titles,
                                R.array.Radio19767_track_descriptions,
                                R.array.Radio19767_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner(getClass().getName())
                        .build();

                // A non-expandable playlist is shown immediately, with no round trip through the
                // manager.
                updateListView(listView);
            }
        }
        else {
            // On recreation the saved PlaylistIsExpandable and NeedRefreshAction values are kept;
            // only a fresh start recomputes them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Radio19767_track_types,
                        R.array.Radio19767_track_files);
                needRefreshAction = playlistExpandable;
            }

            // Shows the spinner again if an expansion started earlier is still running.
            if (Radio19767_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // The hardware volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this);
        ActivityHelper.init(this);

        // Remember the current screen rotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Builds the long-press menu for a valid playlist row: the item's title as header, track info
     * (group 6), the enabled ringtone-type entries (ringtone only with phone service) and share.
     * Each entry's id is the raw list position, which onContextItemSelected shifts by
     * positionOffset again.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        final int position = info.position + positionOffset;

        // Verify that the playlist is at least as big as the selected
        // position.
        if (playlist != null && playlist.isValidIndex(position)) {

            AudioItem selectedItem = playlist.getItem(position);

            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());

                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Builds the three dialogs by id; onPrepareDialog fills them each time they are shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_BUFFERING:
                dialog = DialogFactory.create(this);
                break;

            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClickFlagListenerAlt(this))
                        .setOnCancelListener(new CancelFlagListenerAlt(this))
                        .create();
                break;

            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListenerAlt(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * The share item is removed unless showShareAction is set. The refresh item is kept only when
     * needRefreshAction is true, and a spinner requested before the menu existed is applied now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressRequested) {
                showRefreshProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the info loader and drops the service, the pending item and the album-art drawables,
     * so the activity keeps no references to them.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService tempService = audioService;

        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }

        pendingTrackItem = null;
        audioService = null;

        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Tapping a row plays it, with the same position-to-index shift as the context menu.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        final int index = position + positionOffset;

        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Refresh first saves the list position, so the redraw after expansion returns to it. The
     * shuffle items change the mode but report unhandled, so ActionBarHelper and the superclass
     * still see them; the repeat items report unhandled only when there is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        boolean handled = true;

        switch (itemId) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;

            case R.id.refresh:
                savePlaybackPosition();
                expandPlaylist();
                break;

            case R.id.share:

                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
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
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                else {
                    handled = false;
                }
                break;

            // Scrolls the list to the track the service plays; without one, a toast says so.
            case R.id.goto_current_track:
                if (playlist != null && isPlayingPlaylist() && playlist.getCurrentIndex() != -1) {
                    // The playlist index is turned back into a list position by subtracting
                    // positionOffset.
                    getListView().setSelection(playlist.getCurrentIndex() - positionOffset);
                    break;
                }
                CharSequence text = getString(R.string.no_current_track);
                Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                break;

            default:
                handled = false;
                break;
        }

        // Items not handled above go to ActionBarHelper, then to the superclass.
        if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
            if (!handled) {
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    /**
     * Saves the list scroll position, player state and current index each time the screen leaves
     * the foreground.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();

        savePlaybackPosition();

        retainingInstance = false;
    }

    /**
     * For the info dialog, fills in the title (or the no-title text) and shows the artist, album,
     * year, shoutcast and description rows only when their text is non-empty, hiding each row's
     * heading and line with it. For the getting-info dialog, starts a loader chosen by the item's
     * source.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (tv != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            tv.setText(trackInfoTitle);
                        }
                        else {
                            tv.setText(getString(R.string.track_has_no_title));
                        }
                    }
                    View heading;
                    View line;
                    tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    heading = trackInfoView.findViewById(R.id.artist_heading);
                    line = trackInfoView.findViewById(R.id.artist_line);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                    tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);
                            ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (sv != null) {
                                sv.post(new ScrollToPositionRunnableAlt(this, sv));
                            }
                        }
                    }
                    else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case DIALOG_GETTING_TRACK_INFO:
                if (pendingTrackItem != null) {
                    AudioItem audioItem = pendingTrackItem;
                    // Live streams get their metadata from the stream URI through
                    // InfoDownloadTask; other items use TrackInfoLoadedHandlerAlt with an asset or
                    // a file task.
                    if (audioItem.getSource().isLiveStream()) {
                        pendingTrackItem = audioItem;
                        InfoDownloadTask loader =
                                new InfoDownloadTask(new MetadataInfoHandler(this, audioItem));
                        trackInfoLoader = loader;
                        loader.execute(audioItem.getUri());
                    }
                    else {
                        pendingTrackItem = audioItem;
                        TrackInfoLoadedHandlerAlt handler = new TrackInfoLoadedHandlerAlt(this, audioItem);
                        if (audioItem.isAsset()) {
                            AssetInfoTask loader = new AssetInfoTask(handler);
                            trackInfoLoader = loader;
                            try {
                                String fileName = audioItem.getUri();
                                String playlistFolder = playlist != null ? playlist.getFolder() : null;
                                // A non-empty playlist folder is prefixed, e.g. folder "f" and URI
                                // "a.mp3" open the asset "f/a.mp3".
                                if (playlistFolder != null && !"".equals(playlistFolder)) {
                                    fileName = playlistFolder + "/" + fileName;
                                }

                                AssetFileDescriptor afd;
                                afd = getAssets().openFd(fileName);

                                loader.execute(afd);
                            }
                            catch (final IOException e) {
                                // If the asset cannot be opened, the loader and pending item are
                                // cleared, and a posted runnable built with the item takes over.
                                e.printStackTrace();
                                trackInfoLoader = null;
                                pendingTrackItem = null;
                                if (uiHandler != null) {
                                    uiHandler.post(new ShowTrackInfoRunnableAlt(this, audioItem));
                                }
                            }
                        }
                        else {
                            FileTask loader = new FileTask(handler);
                            trackInfoLoader = loader;
                            loader.execute(audioItem.getUri());
                        }
                    }
                }
                else {
                    // Without a pending item, an error runnable is posted instead of a loader.
                    if (uiHandler != null) {
                        uiHandler.post(new TrackInfoErrorRunnableAlt(this));
                    }
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * After a stop, an expandable playlist is refreshed according to the manager's last status:
     * EXPANDED expands again, SAVED reloads the saved file with a one-day maximum age, and any
     * other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            LifecycleHelper.onRestart();

            PlaylistStatus playlistStatus = Radio19767_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(1000 * 60 * 60 * 24);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Kept until onResume, which applies it to the list.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the same keys that onCreate reads back. The track-info scroll position is refreshed
     * only while the dialog is showing, and GettingTrackInfo is written only while a fetch is
     * pending.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressRequested);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service once with the START action and registers the four receivers. Each
     * receiver is created only when null, and onStop unregisters and nulls them, so every start
     * registers a fresh set. Ends with updateNowPlaying, which does nothing until the service is
     * available.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            final Intent startIntent = new Intent(
                    "com.mivorio.dev137436.app238723.audio.action.START", null, Radio19767.this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);
            bindService(startIntent, audioConnection, BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED");
            filter.addAction(
                    "com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev137436.app238723.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio19767$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio19767$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev137436.app238723.Radio19767.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev137436.app238723.Radio19767.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev137436.app238723.Radio19767.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev137436.app238723.Radio19767.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev137436.app238723.Radio19767.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio19767$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev137436.app238723.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.SAVED");
            filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // The cache receiver takes no constructor argument, so its activity is set right after
            // creation.
            cacheReceiver = new Radio19767$AudioCacheServiceReceiver();
            cacheReceiver.activity = this;
            registerReceiver(cacheReceiver, filter);
        }

        updateNowPlaying();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
     * background task, unbinds the service and unregisters every receiver, then hides the spinner.
     * hideRefreshProgress also clears progressRequested.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (playlistExpandable && !Radio19767_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Clear out some fields so the memory can be reclaimed.
        trackTitleView = null;
        // setTrackTitle and resetSeekBar look the views up again when they are next needed.
        seekBar = null;

        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService currentService = audioService;
    }
}
