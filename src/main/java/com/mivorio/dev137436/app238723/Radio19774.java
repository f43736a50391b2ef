/*
 * Shows a radio playlist with play, pause, stop, previous and next controls, a seek bar and a
 * track title, mostly driven by a bound AudioService. The playlist is built directly from resource
 * arrays or, when expandable, loaded, expanded and saved through Radio19774_PlaylistManager, whose
 * results come back as broadcasts. onStart binds the service and registers four receivers, and
 * onStop unbinds and unregisters them, so broadcasts reach the screen only between the two. Modes
 * live in named shared preferences, list position in activity preferences, and track-info state in
 * the instance bundle.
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
import android.os.AsyncTask;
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

public class Radio19774 extends SherlockListActivity implements View.OnClickListener {
    /**
     * These flags seed the enabled fields below. With ringtone, notification and alarm off,
     * onCreateContextMenu adds none of those entries and onContextItemSelected ignores groups 1 to
     * 3. Share stays on, while the share-provider flag being off makes onCreateOptionsMenu remove
     * the share action.
     */
    private static final boolean USE_RINGTONE = false;
    private static final boolean USE_NOTIFICATION_SOUND = false;
    private static final boolean USE_ALARM_SOUND = false;

    private static final boolean USE_SHARE = true;
    private static final boolean USE_SHARE_PROVIDER = false;

    /**
     * Passed to themeHelper.shouldUseHomeAsUp to choose the action bar's home-as-up setting.
     */
    private static final String CONTENT_ID = "list";
    /**
     * The file name handed to the playlist manager for loading, saving and saving after expansion;
     * all three must agree so that a saved playlist can be found again.
     */
    private static final String PLAYLIST_FILENAME = "Radio19774_playlist.json";
    /**
     * The path given to PlaylistBuilder, both for the directly built playlist and for the one sent
     * for expansion.
     */
    private static final String PLAYLIST_NAME = "Radio19774/radio_playlist_238723_137436_19774";

    /**
     * Named preferences shared by setPlaylistMode, setRepeatMode and their readers. The
     * getPreferences file used for list position is a separate per-activity file.
     */
    private static final String SHARED_PREFS_NAME = "com.mivorio.dev137436.app238723.AudioActivity";

    /**
     * LIST_STATE goes in the instance bundle. LIST_INDEX, LIST_TOP, PLAYER_STATE and CURRENT_TRACK
     * are written to activity preferences by saveListPosition. PLAYLIST_MODE and REPEAT_MODE go to
     * the named preferences, and the remaining keys are instance-bundle keys written in
     * onSaveInstanceState.
     */
    private static final String LIST_STATE = "listState";
    private static final String LIST_INDEX = "listIndex";
    private static final String LIST_TOP = "listTop";
    private static final String PLAYER_STATE = "playerState";
    private static final String CURRENT_TRACK = "currentTrack";
    private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String REPEAT_MODE = "REPEAT_MODE";
    /**
     * Stores refreshProgressPending, so a spinner requested before the menu existed is still shown
     * after recreation.
     */
    private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String STATUS_TEXT = "StatusText";
    /**
     * Stores trackInfoItem as a Parcelable. Its presence on restore marks a track-info fetch that
     * was in progress.
     */
    private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

    /**
     * Extras sent to the audio service: the playlist index to play and a player type.
     */
    private static final String EXTRA_TRACK_INDEX = "com.mivorio.dev137436.app238723.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev137436.app238723.extra.PLAYER_TYPE";

    // Saved playlists older than this are reloaded
    private static final long ONE_DAY_MILLIS = 86400000L;

    /**
     * Ids used with showDialog, onCreateDialog and onPrepareDialog. DIALOG_ID_GETTING_TRACK_INFO
     * is the spinner shown while a task fetches track details, and DIALOG_ID_TRACK_INFO lays those
     * details out.
     */
    static final int DIALOG_ID_ERROR = 0;
    static final int DIALOG_ID_TRACK_INFO = 2;
    static final int DIALOG_ID_GETTING_TRACK_INFO = 3;

    static boolean defaultSwitch = true;
    /**
     * Static, so every instance of this activity shares one ThemeHelper.
     */
    private static ThemeHelper themeHelper = new ThemeHelper();

    // PlaylistManagerService receiver
    private Radio19774$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private AsyncTask backgroundTask;

    // Track info scroll view
    private View trackInfoView;
    /**
     * Track details that onPrepareDialog reads to fill the track-info dialog. They and the scroll
     * offset travel through the instance bundle so the dialog can be refilled after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose details are wanted. Context-menu group 6 sets it before showing the spinner
     * dialog, onPrepareDialog reads it to start the fetch, and onSaveInstanceState saves it while
     * it is non-null.
     */
    AudioItem trackInfoItem;

    // Task that is loading track info
    TrackInfoTask trackInfoTask;

    /**
     * True when Playlist.isExpandable says the track arrays need expanding. Then the playlist
     * comes from the manager service, onStop saves it, and onRestart reloads or re-expands it.
     */
    private boolean playlistIsExpandable;
    /**
     * When true, the next updateListAdapter call that has both a playlist and a service may start
     * track 0, then clears the flag. onCreate resets it to false.
     */
    boolean needsInitialSync;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingInstance;
    /**
     * The list scroll state, held between onRestoreInstanceState and onResume, which applies it
     * once and clears it.
     */
    private Parcelable savedListState;

    // Menu options
    private MenuItem refreshMenuItem;
    /**
     * Set when showRefreshProgress runs before the refresh menu item exists; onCreateOptionsMenu
     * replays the request once the item is found.
     */
    private boolean refreshProgressPending;
    /**
     * Whether the options menu keeps its refresh item. onCreate sets it for expandable playlists.
     */
    private boolean needRefreshAction;

    /**
     * Whether the track-info dialog is showing; onPrepareDialog fills that dialog only while this
     * is true.
     */
    boolean showingTrackInfo;
    /**
     * The offset between list positions and playlist indexes. Clicks and context menus add it to
     * map a row to the playlist, and scrolling to the current track subtracts it.
     */
    private int listOffset;
    /**
     * The screen's playlist. isPlayingOwnPlaylist compares it with the service's playlist through
     * matches.
     */
    Playlist playlist;
    AudioCacheStore pendingTask;

    // Views
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    private ImageView frostingView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /**
     * The last text given to setTrackTitle, kept even when the title view is missing. The
     * receivers compare it with the no_track message.
     */
    String statusText;
    /**
     * Cleared in onDestroy. Most paths check it for null before use.
     */
    AudioService audioService;

    // AudioService receiver
    private Radio19774$AudioServiceReceiver audioReceiver;

    /**
     * When audioCacheService is null, download and delete requests go to AudioCacheService as
     * intents instead of direct calls.
     */
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;

    // SetRingtoneService receiver
    private Radio19774$SetRingtoneReceiver ringtoneReceiver;

    // AudioCacheService receiver
    private Radio19774$AudioCacheServiceReceiver cacheReceiver;

    /**
     * Stays -1 until onCreate asks ActionBarHelper for the theme id. The share text also uses it
     * to fetch the app title.
     */
    int colorIndex = -1;
    /**
     * Read again from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Created on the first showMessage and then reused, so a new message replaces the text of the
     * toast already showing.
     */
    private Toast statusToast = null;
    /**
     * onStart binds only when both flags are false, and playTrack only when serviceBound is false.
     * onStop clears both after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    // Set Ringtone options
    private boolean ringtoneEnabled = USE_RINGTONE;
    private boolean notificationEnabled = USE_NOTIFICATION_SOUND;
    private boolean alarmEnabled = USE_ALARM_SOUND;

    // Sharing options
    private boolean shareEnabled = USE_SHARE;
    private boolean shareProviderEnabled = USE_SHARE_PROVIDER;

    boolean busy = false;
    /**
     * Created with the activity on the UI thread, so runnables posted to it run there.
     */
    private final Handler handler = new Handler();
    /**
     * The screen rotation read in onCreate; it stays -1 if no display is returned.
     */
    private int displayRotation = -1;
    /**
     * The connection objects passed to bindService. unbindService in onStop must receive the same
     * audioConnection instance.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnectionAlt(this);
    private ServiceConnection secondaryConnection = new CacheServiceConnectionAlt2(this);

    // Makes the current time blink while paused
    ProgressTimer positionTimer = new ProgressTimer(new BlinkRunnableAlt2(this));
    /**
     * updateNowPlaying posts this one second ahead while the service is playing.
     */
    Runnable progressRunnable = new Radio19774ProgressRunnable(this);

    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Builds share text for an item: the title, with artist, album and year in parentheses, and
     * the URI appended when the item shows it, all passed to the listening_to string. Without a
     * title the URI alone is used, and without either, an empty string is used.
     */
    private String buildNowPlayingText(AudioItem item) {
        String title;
        if (item != null) {
            title = item.getTitle();
            if (title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String subtitle = item.getYear();

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasSubtitle = subtitle != null && subtitle.length() > 0;

                // Only non-empty parts join, separated by commas. Example: title Song, artist A,
                // no album and year 1999 give Song (A, 1999); album B alone gives Song (B).
                if (hasArtist || hasAlbum || hasSubtitle) {
                    String byAndWhere = title + " (";
                    if (hasArtist) {
                        byAndWhere += artist;
                        if (hasAlbum)
                            byAndWhere += ", " + album;
                        if (hasSubtitle)
                            byAndWhere += ", " + subtitle;
                    } else if (hasAlbum) {
                        byAndWhere += album;
                        if (hasSubtitle)
                            byAndWhere += ", " + subtitle;
                    } else if (hasSubtitle)
                        byAndWhere += subtitle;

                    title = byAndWhere + ")";
                }

                // The URI follows after a single space, so Song (A) becomes Song (A), a space,
                // then the URI.
                if (item.showsUri()) {
                    if (title.length() > 0)
                        title += " ";

                    title += item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    title = item.getUri();
                } else {
                    title = "";
                }
            }
        } else {
            title = "";
        }

        // Every path ends here, so even a null item yields the listening_to string with an empty
        // title.
        return getString(R.string.listening_to, title);
    }

    /**
     * Asks for the item at a playlist index to become a ringtone, notification or alarm sound. The
     * checks run in order: external storage mounted, playlist present, valid index, not a live
     * stream, and a phone network for ringtones. Each failure shows a toast and starts nothing.
     */
    private void setAsSound(int clickedPhysicalPosition, int soundType) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Toast.makeText(
                this,
                getString(R.string.unable_to_set_no_external_storage,
                    getSoundTypeName(soundType)),
                Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            AudioItem item = null;

            // An out-of-range index leaves item null, which leads to the could-not-get-item toast.
            if (playlist.isValidIndex(clickedPhysicalPosition))
                item = playlist.getItem(clickedPhysicalPosition);

            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    Toast.makeText(
                        this,
                        getString(R.string.unable_to_set_live_stream,
                            getSoundTypeName(soundType)),
                        Toast.LENGTH_LONG).show();
                } else {
                    // Only ringtones need telephony; notification and alarm sounds skip this
                    // check.
                    if (!hasPhoneNetwork() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(
                            Radio19774.this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();

                        return;
                    }

                    // SetRingtoneService does the work. Its RINGTONE_SET and ERROR broadcasts
                    // reach SetRingtoneReceiver while the screen is started.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_FOLDER",
                            playlist.getFolder());
                    intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_TYPE", soundType);
                    startService(intent);
                }
            } else {
                Toast.makeText(this,
                        R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, with the given max age as an
     * extra. The outcome comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter
     * makes the receiver call expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19774.PlaylistManager.action.LOAD", null, this,
                Radio19774_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Attaches the playlist to the list: the first call creates a PlaylistAdapter, and later calls
     * swap its playlist. It then restores the scroll position saved by saveListPosition, and a
     * pending initial sync may start playback. A null list skips everything.
     */
    private void updateListAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_radio19774));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Go to previous list state
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Defaults of 0 and 0 put a first-time screen at the top row.
                int index = prefs.getInt(LIST_INDEX, 0);
                int top = prefs.getInt(LIST_TOP, 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Starts track 0 when the service is idle, or when it is stopped on a playlist that
            // doesn't match this one. A stopped service on this same playlist is left alone. In
            // either case the flag clears, so each setting triggers this at most once.
            if (needsInitialSync && playlist != null && audioService != null) {
                boolean listsMatch = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() ||
                   (audioService.isStopped() && !listsMatch))
                    playTrack(0);

                needsInitialSync = false;
            }
        }
    }

    /**
     * A static wrapper that lets the receivers reach the private updateListAdapter.
     */
    static void refreshList(Radio19774 activity, ListView list) {
        activity.updateListAdapter(list);
    }

    /**
     * Applies shuffle or sequential mode to the screen's playlist and the service's, stores its
     * name under PLAYLIST_MODE for getPlaylistMode, and toasts the text when it is non-empty.
     * commit writes synchronously, so the next read sees the new value.
     */
    private void setPlaylistMode(PlaylistMode mode, String text) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }

        Playlist otherPlaylist = null;
        if (audioService != null)
            otherPlaylist = audioService.getPlaylist();
        if (otherPlaylist != null)
            otherPlaylist.setPlaylistMode(mode);

        SharedPreferences sharedPrefs =
            getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }
        if (text != null && text.length() > 0) {
            showMessage(text);
        }
    }

    /**
     * Follows the same order for repeat mode: the service, the playlist, then REPEAT_MODE in the
     * named preferences, which defaultRepeatMode and the playlist receiver read back.
     */
    private void setRepeatMode(RepeatMode mode, String text) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(
                SHARED_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, mode.name());
                editor.commit();
            }
        }
        if (text != null && text.length() > 0) {
            showMessage(text);
        }
    }

    /**
     * Null or empty text shows nothing.
     */
    private void showMessage(String text) {
        if (text != null && text.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(text);
                statusToast.show();
            }
        }
    }

    /**
     * Shows Pause and hides Play only when the argument is true and the service is playing this
     * screen's playlist. Every other case shows Play and hides Pause. The buttons are looked up on
     * first use and cached.
     */
    private void updatePlayPauseButtons(boolean trackLooksLive) {
        boolean isPlayingLive = trackLooksLive && isPlayingOwnPlaylist();

        // Get Play button
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        // Change Play button visibility
        if (playButton != null) {
            if (isPlayingLive) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        // Get Pause button
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        // Change Pause button visibility
        if (pauseButton != null) {
            if (isPlayingLive) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the service gives for that URI.
     */
    static boolean isCached(Radio19774 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Plays a playlist index: marks it current, hands the playlist to the service with auto-resume
     * off, and sends the play action with the index. Nothing is sent when the adapter has no item
     * at that index or audioService is null.
     */
    private void playTrack(int index) {
        if (playlist != null)
            playlist.setCurrentIndex(index);

        // The list adapter must already be set. Its item serves only as an existence check before
        // the service is contacted.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this,
                audioService.getClass());
            intent.putExtra(EXTRA_TRACK_INDEX, index);
            startService(intent);
            // Clearing the cached view makes the updateNowPlaying call below rewrite the title,
            // because that method sets the title only while this view is null.
            trackTitleView = null;

            // A bind is requested here only while no binding exists. bindRequested keeps onStart
            // from issuing a second one.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection,
                    Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    // Hands the loaded playlist to the service, keeping the playing track selected
    static void syncServicePlaylist(Radio19774 activity, Playlist newPlaylist) {
        // With no service or no new playlist, nothing happens. If the service holds a playlist
        // that neither equals activity.playlist nor matches the new one, the method returns early
        // and the service keeps its own list.
        if (activity.audioService != null && newPlaylist != null) {
            Playlist otherPlaylist = activity.audioService.getPlaylist();
            if (otherPlaylist != null) {
                Playlist.checkState();
                // When the service's playlist equals activity.playlist, the index search is
                // skipped and only the playback state is copied.
                if (!otherPlaylist.equals(activity.playlist)) {
                    if (!otherPlaylist.matches(newPlaylist)) {
                        return;
                    }

                    // First, try to use index of currently playing item.
                    int playingIndex = otherPlaylist.getCurrentIndex();
                    // The service's own index is trusted only if the item there is the service's
                    // current item. For example, if index 3 holds a different item, the new list
                    // is searched by item, then by URI, and -1 means no match.
                    if (playingIndex == -1 ||
                        !AudioItem.isSameItem(otherPlaylist.getItem(playingIndex),
                            activity.audioService.getCurrentItem())) {
                        // If that didn't work, get currently playing item from AudioService
                        AudioItem currentItem = activity.audioService.getCurrentItem();
                        if (currentItem != null) {
                            playingIndex = newPlaylist.indexOf(currentItem);
                            if (playingIndex == -1) {
                                // Try matching by URI, even if track info has changed
                                playingIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            playingIndex = -1;
                        }
                    }

                    // An index of -1 or one out of range leaves the new playlist's current index
                    // unchanged.
                    if (newPlaylist.isValidIndex(playingIndex))
                        newPlaylist.setCurrentIndex(playingIndex);
                }
                newPlaylist.setPlaybackState(activity.audioService.getState());
            }
            // Also reached when the service had no playlist, so the new one becomes the service's.
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.refresh();
        }
    }

    /**
     * A wrapper for the receivers: true shows Pause and false shows Play, as
     * updatePlayPauseButtons decides.
     */
    static void showPlayPause(Radio19774 activity, boolean playing) {
        activity.updatePlayPauseButtons(playing);
    }

    /**
     * The time view is looked up on first use. Unlike the title view and the seek bar, onStop
     * doesn't clear it.
     */
    private void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Maps a RingtoneManager type to its label for toasts. Any other value throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int soundType) {
        String soundTypeName;
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                soundTypeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                soundTypeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                soundTypeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return soundTypeName;
    }

    /**
     * statusText is updated before the view lookup, so it stays current even when the layout has
     * no title view.
     */
    private void setTrackTitle(String text) {
        statusText = text;

        // Get Track Title
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        // Set text
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Resets trackInfoItem for other classes and returns the value it now holds, null.
     */
    static AudioItem clearTrackInfoItem(Radio19774 activity) {
        activity.trackInfoItem = null;
        return null;
    }

    /**
     * Resets the track-info scroll offset and returns the new value, 0.
     */
    static int resetTrackInfoScroll(Radio19774 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * The repeat mode stored by setRepeatMode, OFF when none is stored.
     */
    static RepeatMode defaultRepeatMode(Radio19774 activity) {
        // valueOf throws when the stored name isn't a RepeatMode constant. setRepeatMode stores
        // name(), so the values it writes read back.
        String mode = activity.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE).getString(REPEAT_MODE, null);
        return mode != null ? RepeatMode.valueOf(mode) : RepeatMode.OFF;
    }

    /**
     * Clears trackInfoTask for other classes and returns null.
     */
    static TrackInfoTask clearTrackInfoTask(Radio19774 activity) {
        activity.trackInfoTask = null;
        return null;
    }

    /**
     * Starts a rebuild of the playlist from the track resource arrays. It builds a playlist with
     * the stored playlist mode, places it as the manager's current playlist, sends the array ids
     * in the intent and shows the refresh spinner. The OFF repeat mode set here is replaced from
     * preferences when PLAYLIST_EXPANDED arrives.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19774.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio19774_PlaylistManager.class);
        Playlist playlist = new PlaylistBuilder(this).setPath(PLAYLIST_NAME)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();
        if (playlist != null) {
            // Set before startService, because the manager takes the playlist from this static
            // slot; the intent carries no playlist.
            Radio19774_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio19774_track_files);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio19774_track_titles);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio19774_track_descriptions);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio19774_track_types);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME",
                    PLAYLIST_FILENAME);
            // Asks the manager to save after expanding, which is why the receiver's expanded
            // branch doesn't call savePlaylist.
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            showRefreshProgress();
        } else {
            // When the build returns null, a toast shows and the list is redrawn with whatever
            // playlist the screen already holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * The mode stored by setPlaylistMode; with none stored, the playlist's, the service's or
     * SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        // valueOf never returns null, so mode is null only when nothing is stored. A stored name
        // that doesn't match a constant throws.
        String stored = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE).getString(PLAYLIST_MODE, null);
        PlaylistMode mode = stored != null ? PlaylistMode.valueOf(stored) : null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top edge in activity preferences, plus the playlist's
     * player state and current index. Example: with row 5 first and 12 pixels of it hidden above
     * the list, LIST_INDEX is 5 and LIST_TOP is -12, which updateListAdapter feeds to
     * setSelectionFromTop.
     */
    private void saveListPosition() {
        int pos = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child view, so 0 is stored.
        int offset = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX, pos);
                editor.putInt(LIST_TOP, offset);
                if (playlist != null) {
                    editor.putString(PLAYER_STATE, playlist.getPlayerState().name());
                    editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * A static wrapper that lets the receivers set the title through the private setTrackTitle.
     */
    static void updateTrackTitle(Radio19774 activity, String text) {
        activity.setTrackTitle(text);
    }

    /**
     * A static wrapper that lets the receivers set the time text.
     */
    static void updateTimeText(Radio19774 activity, String text) {
        activity.setTimeText(text);
    }

    /**
     * False whenever the service or the playlist is missing. Otherwise it is true only if the
     * playlists match, and this test gates every AudioServiceReceiver broadcast.
     */
    final boolean isPlayingOwnPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Acts only once the time view has been looked up. The view is forced visible so that stopping
     * the blink never leaves the time hidden.
     */
    static void stopBlinking(Radio19774 activity) {
        if (activity.positionTimer != null && activity.timeCurrentView != null) {
            activity.positionTimer.stop();
            activity.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having a phone network; only PHONE_TYPE_NONE reports
     * false.
     */
    private boolean hasPhoneNetwork() {
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    // Builds an intent to share the current track
    private Intent buildShareIntent() {
        // Prefers the service's now-playing text unless it is empty or the no_track message, then
        // adds the current item's URI if the item shows it. With no service track but a current
        // playlist index, buildNowPlayingText supplies the text.
        String nowPlayingText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String text = audioService.getNowPlayingText();
            if (text != null
                    && text.length() > 0
                    && !text.equals(getString(R.string.no_track)))
                nowPlayingText = getString(R.string.listening_to, text);

            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.showsUri()) {
                if (nowPlayingText.length() > 0)
                    nowPlayingText += " ";
                nowPlayingText += currentItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
        }

        // An empty result falls back to listening_to with the app title for the current color
        // index.
        String shareText = nowPlayingText.length() == 0
                ? getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, colorIndex))
                : nowPlayingText;

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return sharingIntent;
    }

    // Update progress indicator while refresh is pending
    private void showRefreshProgress() {
        // With no menu item yet, the request is remembered, and onCreateOptionsMenu replays it.
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        } else {
            refreshProgressPending = true;
        }
    }

    /**
     * Looks the seek bar up again if onStop cleared it, then sets it to 0 and the time text to
     * 0:00.
     */
    static void resetSeekBar(Radio19774 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setTimeText("0:00");
    }

    /**
     * Also clears the pending flag, so a later onCreateOptionsMenu doesn't restart the spinner for
     * a refresh that has finished.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshProgressPending = false;
    }

    /**
     * Refreshes the title, time and buttons from the service, but only for this screen's playlist.
     * The title is set only while the cached title view is null, which playTrack and onStop
     * arrange. A position of -1 shows 0:00, and while the service plays, progressRunnable is
     * posted one second later.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingOwnPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1) {
                    setTimeText(TimeFormatter.format(position));
                } else {
                    setTimeText("0:00");
                }

                // The runnable is posted on the time view, so without that view no progress update
                // is scheduled.
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(progressRunnable, 1000L);
                }
            } else
                setTimeText("0:00");

            // Runs whether or not there is a current track, so the buttons follow the service's
            // playing state.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Saves the playlist to PLAYLIST_FILENAME through the manager, placing it in the manager's
     * static slot before startService.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19774.PlaylistManager.action.SAVE", null, this,
                Radio19774_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio19774_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Starts the blink timer. Unlike stopBlinking, it doesn't need the time view.
     */
    static void startBlinking(Radio19774 activity) {
        if (activity.positionTimer != null) {
            activity.positionTimer.start();
        }
    }

    /**
     * A static wrapper around playTrack(0) for other classes.
     */
    static void playFirstTrack(Radio19774 activity) {
        activity.playTrack(0);
    }

    /**
     * Clears needsInitialSync for other classes and returns the new value, false.
     */
    static boolean clearInitialSync(Radio19774 activity) {
        activity.needsInitialSync = false;
        return false;
    }

    /**
     * Clears pendingTask for other classes and returns null.
     */
    static AudioCacheStore clearPendingTask(Radio19774 activity) {
        activity.pendingTask = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper gets the event before the default back handling finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the on-screen controls. Play, pause and stop need the service. Previous and next go
     * through the service when it plays this playlist; otherwise they move the local playlist's
     * current index and redraw. The two indicator boxes cycle the modes.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play sends this playlist again before starting, so pressing it switches the
                    // service to this screen's list at its current index, or at 0 when there is no
                    // playlist.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra(EXTRA_TRACK_INDEX,
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(EXTRA_PLAYER_TYPE, 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingOwnPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingOwnPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each tap moves on from the current repeat mode.
                RepeatMode mode = defaultRepeatMode(this);
                // OFF goes to ONE_TRACK, ONE_TRACK to ALL_TRACKS and ALL_TRACKS back to OFF, so
                // three taps from OFF end at OFF. The current mode is read from preferences, not
                // from the playlist.
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Dispatches context-menu picks by group id. The item id is the list position stored by
     * onCreateContextMenu, and adding listOffset turns it into a playlist index. Known groups
     * return true even when their guards skip the action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;

        int itemIndex = item.getItemId();

        if (itemIndex != -1) {
            int index = listOffset + itemIndex;
            switch (item.getGroupId()) {
                case 1:
                    // Groups 1 to 3 are the sound choices. Each is ignored while its flag is off,
                    // and the same flag keeps it out of the menu.
                    if (ringtoneEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // Shares the selected item's text, not the playing track's; empty text falls
                    // back to the app title.
                    if (shareEnabled) {
                        Intent sharingIntent;
                        if (playlist != null) {
                            AudioItem selected = playlist.getItem(index);
                            if (selected != null) {
                                String text = buildNowPlayingText(selected);
                                String shareText = text.length() == 0
                                        ? getString(R.string.listening_to,
                                            ActionBarHelper.getAppTitle(this, colorIndex))
                                        : text;
                                sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                                sharingIntent = null;
                            }
                        } else {
                            Toast.makeText(this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                            sharingIntent = null;
                        }
                        if (sharingIntent != null) {
                            startActivity(sharingIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null) {
                            selected.getSource().isLiveStream();
                            // The item is stored before showDialog because onPrepareDialog reads
                            // trackInfoItem to choose and start the fetch task.
                            trackInfoItem = selected;
                            showDialog(DIALOG_ID_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(index);
                        // Only cacheable, non-live items download. Group 11 requests autoplay and
                        // group 12 doesn't, either by a direct call to a bound cache service or,
                        // when it is unbound, by a DOWNLOAD intent whose AUTOPLAY extra matches.
                        if (selected != null &&
                            selected.isCacheable() &&
                            !selected.getSource().isLiveStream()) {
                            if (audioCacheService != null)
                                audioCacheService.startDownload(selected.getUri(), false, true);
                            else {
                                Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI",
                                        selected.getUri());
                                intent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY",
                                        true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null &&
                            selected.isCacheable() &&
                            !selected.getSource().isLiveStream()) {
                            if (audioCacheService != null)
                                audioCacheService.startDownload(selected.getUri(), false, false);
                            else {
                                Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI",
                                        selected.getUri());
                                intent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY",
                                        false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; without it nothing happens.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null)
                            audioCacheService.cancelDownload(selected.getUri());
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both play the chosen index.
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                case 16:
                    // Pause and stop act only when the service plays this playlist and the chosen
                    // row is its current index; otherwise they do nothing.
                    if (audioService != null &&
                        playlist != null &&
                        playlist.matches(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null &&
                        playlist != null &&
                        playlist.matches(audioService.getPlaylist()) &&
                        playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass()));
                    }
                    break;
                case 18:
                    // Resets the item's cached progress to 0. For the service's current item, the
                    // player is released first. Otherwise only the cache service's progress is
                    // reset, if that service is bound. The list redraws when anything changed.
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.releasePlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    // Deletes the cached copy directly when the cache service is bound, and
                    // through a DELETE intent otherwise.
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null) {
                            if (audioCacheService != null)
                                audioCacheService.deleteItem(selected.getUri());
                            else {
                                Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI",
                                        selected.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return the superclass result directly and skip handled.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            // Let parent deal with this.
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Inflates the layout and controls, wires the buttons, applies the theme and restores saved
     * state. It then gets a playlist: built from resources, loaded or expanded through the
     * manager, or, when the manager is already busy, left to that work's broadcast.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the inflated view's own id, so lookups such as R.id.play still find the
            // controls.
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // A color that fails to parse leaves the default text color.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Keep the default text color
                    }
                }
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

        // Looked up only when it isn't already set.
        if (colorIndex == -1) {
            colorIndex = ActionBarHelper.getThemeId((Context) this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, CONTENT_ID));
            ActionBarHelper.applyTheme(this, actionBar, colorIndex);
        }

        ListView listView = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            // Restores dialog and title state. restoringTrackInfo becomes true when a fetch or a
            // showing dialog was saved, which changes the max age passed to loadPlaylist below.
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            restoringTrackInfo = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshProgressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistIsExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        } else {
            restoringTrackInfo = false;
        }

        needsInitialSync = false;
        // Skipped while the manager is already loading or expanding, since that work's broadcast
        // will deliver the playlist.
        if (!Radio19774_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio19774_track_types,
                    R.array.Radio19774_track_files);
            if (playlistIsExpandable) {
                // On a fresh start neither flag is set, so ONE_DAY_MILLIS goes as the max age.
                // With a saved fetch or a showing dialog, 0 goes instead.
                needRefreshAction = true;
                // Load the saved playlist, forcing a reload unless track info is being restored
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? ONE_DAY_MILLIS : 0L);
            } else {
                // Arrays that don't need expanding are built straight into a playlist with the
                // stored modes and attached at once.
                playlist = new PlaylistBuilder(this).setPath(PLAYLIST_NAME)
                        .setTracks(this, R.array.Radio19774_track_files,
                                R.array.Radio19774_track_titles,
                                R.array.Radio19774_track_descriptions,
                                R.array.Radio19774_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(defaultRepeatMode(this))
                        .setOwner(getClass().getName()).build();
                updateListAdapter(listView);
            }
        } else {
            // While the manager is busy, expandability is recomputed only on a fresh start; after
            // recreation the bundle has already restored it.
            if (savedInstanceState == null) {
                needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this,
                        R.array.Radio19774_track_types, R.array.Radio19774_track_files);
            }
            // Shows the spinner again for an expansion that is still running.
            if (Radio19774_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this);
        ActivityHelper.init(this);

        // The window's rotation at creation, kept in displayRotation.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the row menu. The item id is the visible position, the header is the item's title,
     * and the entries are track info plus the enabled sound and share choices. Rows outside the
     * playlist get no entries.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // menuInfo comes from the ListView registered in onCreate, so it is an
        // AdapterContextMenuInfo.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position;
        int logicalIndex = index + listOffset;
        if (playlist != null && playlist.isValidIndex(logicalIndex)) {
            AudioItem item = playlist.getItem(logicalIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, index, ContextMenu.NONE,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone network, matching the check in setAsSound.
            if (ringtoneEnabled && hasPhoneNetwork()) {
                menu.add(1, index, ContextMenu.NONE,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, index, ContextMenu.NONE,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, index, ContextMenu.NONE,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, index, ContextMenu.NONE,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Called once per id. onPrepareDialog then fills the dialog each time it is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ID_ERROR:
                dialog = DialogFactory.create(this);
                break;
            case DIALOG_ID_TRACK_INFO:
                // trackInfoView is kept so that onPrepareDialog and onSaveInstanceState can reach
                // its fields and its scroll view.
                trackInfoView = LayoutInflater.from(this).
                        inflate(R.layout.audio_track_info, null);

                // Set dialog properties
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new Radio19774TrackInfoOkListener(this))
                        .setOnCancelListener(
                                new Radio19774TrackInfoCancelListener(this))
                        .create();
                break;
            case DIALOG_ID_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog
                        .setOnCancelListener(new Radio19774ProgressCancelListener(
                                this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Inflates the screen's menu, then the default items. The share action is removed unless the
     * provider flag is on. Refresh is kept only when needRefreshAction is set, and any pending
     * spinner is replayed on it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        // Add inflated layout for activity
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // If user wants sharing, set up share menu item
        if (shareProviderEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) item
                        .getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // Add default items
        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Replays a spinner that was requested before the menu existed.
            if (refreshProgressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Notifies LifecycleHelper before super.onDestroy, then cancels a running track-info fetch
        // and drops the service and frosting references.
        LifecycleHelper.onDestroy(this);

        super.onDestroy();

        AudioService temp = audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;

        audioService = null;

        // The drawables are detached so the view no longer holds them.
        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Maps the row to a playlist index through listOffset; negative results are ignored.
        int input = listOffset + position;
        if (input >= 0) {
            playTrack(input);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for handled items; otherwise ActionBarHelper, then the superclass, may
        // claim the item. The shuffle items apply their mode but report false, so the chain still
        // runs for them.
        boolean handled;

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // Saving the position first lets updateListAdapter restore it once the expanded
                // playlist arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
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
                // The repeat items need a playlist; without one they report false.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.goto_current_track:
                // Scrolls to the track the service plays from this list; with none the
                // no_current_track toast shows.
                if (playlist != null && isPlayingOwnPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                    // Subtracting listOffset converts the playlist index back to a list position.
                    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                } else {
                    Toast.makeText(this, R.string.no_current_track,
                            Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            default:
                handled = false;
                break;
        }

        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Saves the list position on every pause and ends the retained-instance window.
        LifecycleHelper.onPause(this);
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For the track-info dialog, fills the views from the saved fields. For the spinner
        // dialog, starts the task that fetches those fields. Each optional field shows its
        // heading, line and text when non-empty and hides all three otherwise, while the title is
        // always shown, with track_has_no_title as the fallback.
        super.onPrepareDialog(id, dialog);

        String text;
        if (id == DIALOG_ID_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;
                View heading;
                View line;

                // Title
                textView = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (textView != null) {
                    text = trackInfoTitle;
                    if (text != null && text.length() > 0) {
                        textView.setText(text);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Artist
                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                text = trackInfoArtist;
                if (text != null && text.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);

                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (textView != null) {
                        textView.setText(text);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);

                    if (line != null)
                        line.setVisibility(View.GONE);

                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                // Album
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);

                text = trackInfoAlbum;
                if (text != null && text.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);

                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (textView != null) {
                        textView.setText(text);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);

                    if (line != null)
                        line.setVisibility(View.GONE);

                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                // Year
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView
                        .findViewById(R.id.year_text);

                text = trackInfoYear;
                if (text != null && text.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);

                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (textView != null) {
                        textView.setText(text);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);

                    if (line != null)
                        line.setVisibility(View.GONE);

                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                // Shoutcast Meta description
                heading = trackInfoView.
                        findViewById(R.id.shoutcast_heading);
                line = trackInfoView.
                        findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.
                        findViewById(R.id.shoutcast_text);

                text = this.trackInfoShoutcast;
                if (text != null && text.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);

                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (textView != null) {
                        textView.setText(text);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);

                    if (line != null)
                        line.setVisibility(View.GONE);

                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }

                // Description
                heading = trackInfoView.
                        findViewById(R.id.description_heading);
                line = trackInfoView.
                        findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.
                        findViewById(R.id.description_text);

                text = this.trackInfoDescription;
                if (text != null && text.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);

                    if (line != null)
                        line.setVisibility(View.VISIBLE);

                    if (textView != null) {
                        textView.setText(text);
                        textView.setVisibility(View.VISIBLE);

                        ScrollView view = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (view != null) {
                           // Posted to the scroll view's queue, so it runs after this method
                           // returns with the dialog's views filled.
                           view.post(new TrackInfoScrollRunnable(this, view));
                        }
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);

                    if (line != null)
                        line.setVisibility(View.GONE);

                    if (textView != null)
                        textView.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_ID_GETTING_TRACK_INFO) {
            // Chooses the fetch by source: live streams download metadata from the URI, assets are
            // opened from the APK under the playlist folder, and other items are read as files.
            // Each task is stored in trackInfoTask so onDestroy can cancel it.
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    this.trackInfoItem = item;

                    StreamMetadataListenerAlt listener =
                        new StreamMetadataListenerAlt(this, item);

                    InfoDownloadTask task = new InfoDownloadTask(listener);
                    trackInfoTask = task;
                    task.execute(new String[]{item.getUri()});
                } else {
                    this.trackInfoItem = item;

                    Radio19774TrackInfoCallback callback =
                        new Radio19774TrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoTask = task;

                        try {
                            String soughtPath = item.getUri();
                            String pathParent = playlist != null ? playlist.getFolder() : null;
                            String path;
                            // Example: folder audio and URI a.mp3 give audio/a.mp3; a null or
                            // empty folder uses the URI alone.
                            if (pathParent != null && !"".equals(pathParent))
                                path = pathParent + "/" + soughtPath;
                            else
                                path = soughtPath;

                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        } catch (IOException e) {
                            // If openFd fails, the task and item are cleared and the error
                            // runnable is posted to the handler.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Radio19774TrackInfoErrorRunnable(this, item));
                            }
                        }
                    } else {
                        FileTask task = new FileTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else if (handler != null) {
                // With no item to fetch, MissingTrackInfoRunnable is posted instead.
                handler.post(new MissingTrackInfoRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only for expandable playlists: a manager status of EXPANDED re-expands, SAVED reloads
        // with a one-day max age, and any other status does nothing.
        if (playlistIsExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Radio19774_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Reload the playlist if the saved copy is older than a day
                loadPlaylist(ONE_DAY_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Held until onResume, which applies it to the list.
        savedListState = state.getParcelable(LIST_STATE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once, then cleared, so later resumes keep the user's current scroll.
        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks a configuration-change restart; onPause clears the flag.
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the list state, the track-info fetch and dialog fields, the spinner and refresh
        // flags, expandability and the title text, for onCreate and onRestoreInstanceState to
        // read.
        super.onSaveInstanceState(outState);

        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE, savedListState);

        if (trackInfoItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
        }

        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read live from the dialog's scroll view only while the dialog
        // shows. Otherwise it isn't written, and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, refreshProgressPending);
        outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistIsExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), colorIndex);

        playerType = PodcastPreferences.getPlayerType(this);

        // Binds only when no binding exists or is pending; the START action and the player type go
        // with the bind intent.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            Intent intent = new Intent("com.mivorio.dev137436.app238723.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra(EXTRA_PLAYER_TYPE, 3);
            bindService(intent, audioConnection,
                    Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only while its field is null, so a repeated
        // onStart doesn't register it twice. onStop unregisters each one and sets its field back
        // to null.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED");
            // TRACK_CHANGED is received, but AudioServiceReceiver has no branch for it.
            filter.addAction("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev137436.app238723.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio19774$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter(
                    "com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio19774$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev137436.app238723.Radio19774.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev137436.app238723.Radio19774.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev137436.app238723.Radio19774.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev137436.app238723.Radio19774.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev137436.app238723.Radio19774.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio19774$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Radio19774$AudioCacheServiceReceiver(this);
            registerReceiver(cacheReceiver, filter);
        }

        // Refreshes the screen from the service if it is already bound; updateNowPlaying does
        // nothing otherwise.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is already saving or expanding, cancels
        // background work, unbinds, unregisters every receiver, and drops cached views so the next
        // onStart looks them up fresh.
        super.onStop();

        if (playlistIsExpandable && !Radio19774_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }

        // Unbinds with the same connection used to bind and clears both flags, so onStart will
        // bind again.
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

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Nulling the title view makes the updateNowPlaying call in the next onStart rewrite the
        // title.
        trackTitleView = null;
        seekBar = null;

        // Removes the spinner and clears its pending flag while the screen is stopped.
        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService temp = audioService;
    }
}
