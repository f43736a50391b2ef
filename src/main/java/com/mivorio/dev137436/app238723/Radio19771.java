/*
 * Shows a list of radio tracks with play, pause and stop controls, and drives playback through a
 * bound AudioService. onCreate either builds the playlist straight from resource arrays or, for an
 * expandable list, asks the Radio19771_PlaylistManager service to load a saved copy. The manager's
 * broadcasts arrive in PlaylistManagerReceiver, which swaps in the result, hands it to the service
 * through syncPlaylist and refreshes the list. onStart binds the service and registers the
 * receivers, and onStop undoes both, so AudioServiceReceiver updates buttons, seek bar, elapsed
 * time and title only between those calls. Repeat and shuffle modes live in one shared preferences
 * file, while scroll position and the current track go to the activity's own preferences on each
 * pause.
 */
package com.mivorio.dev137436.app238723;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

public class Radio19771 extends SherlockListActivity implements View.OnClickListener {
    static boolean logEnabled = true;

    /**
     * Shared by all instances; onCreate asks it, with the key "list", whether the action bar shows
     * the home-as-up affordance.
     */
    private static ThemeHelper homeAsUpHelper = new ThemeHelper();

    /**
     * Used both to clear the track title and as the starting value when share text is built piece
     * by piece.
     */
    private static final String EMPTY_STRING = "";

    /** The current theme for this activity */
    int themeId = -1;

    /**
     * Overwritten from PodcastPreferences on every onStart, so its initial value only holds until
     * the first start.
     */
    private PlayerType playerMode = PlayerType.STREAM;
    /**
     * Created lazily by showToast and then reused, so a second message replaces the text of the
     * toast already on screen instead of queuing another one.
     */
    private Toast toast = null;

    /**
     * Null until the service connection supplies it and again after onDestroy; methods here test
     * it, directly or through isPlaylistActive, because clicks and broadcasts can arrive before
     * binding completes.
     */
    AudioService audioService;
    /**
     * Cleared in onStop right after unbindService; onStart and playTrack only call bindService
     * while it is false.
     */
    boolean serviceBound = false;
    /**
     * Set as soon as bindService is called, so a second onStart before the connection reports back
     * does not bind twice; onStop resets it only when serviceBound was true.
     */
    private boolean bindRequested = false;

    /**
     * The list this activity shows; replaced by the manager's copy on PLAYLIST_LOADED or
     * PLAYLIST_EXPANDED, and can still be null while an expandable playlist is loading.
     */
    Playlist playlist;
    AudioCacheStore expandTask;
    /**
     * Decided in onCreate from the track resource arrays, restored from the saved bundle while the
     * manager is busy, and read by onStop and onRestart to decide whether to save or reload the
     * playlist.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next updateListView call starts track 0 if the service is free; onCreate sets
     * it to false.
     */
    boolean pendingPlaylistSync;

    /** Menu option for setting tracks as a ringtone. */
    private boolean ringtoneMenuEnabled = false;

    /** Menu option for setting tracks as a notification sound. */
    private boolean notificationMenuEnabled = false;

    /** Menu option for setting tracks as an alarm sound. */
    private boolean alarmMenuEnabled = false;

    /** Menu option for sharing information about a track. */
    private boolean shareMenuEnabled = true;

    /** Whether to display the share action in the ActionBar or on the menu. */
    private boolean shareActionEnabled = false;

    boolean stopOnLeave = false;

    /**
     * Lets onPrepareDialog post reset and error runnables, so they run after the dialog
     * preparation has returned.
     */
    private final Handler handler = new Handler();
    /**
     * Read once in onCreate from the default display's getRotation.
     */
    private int rotation = -1;
    /**
     * True from onRetainNonConfigurationInstance until the following onPause resets it.
     */
    private boolean retainingInstance;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; set from the same expandability
     * test as playlistExpandable or restored from the bundle.
     */
    private boolean refreshNeeded;
    /**
     * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
     * replays it once the item is found.
     */
    private boolean progressWhenReady;
    /**
     * Null until the menu is created, and again when the refresh item is removed;
     * showRefreshProgress and hideRefreshProgress test it before touching the action view.
     */
    private MenuItem refreshMenuItem;

    /**
     * Inflated by onCreateDialog for dialog 2 and reused by onPrepareDialog and
     * onSaveInstanceState, which reads its scroll position.
     */
    private View trackInfoView;
    /**
     * Saved under "ShowingTrackInfo"; onPrepareDialog fills the info view only while it is true.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    /**
     * The item whose info is being fetched; saved as a parcelable so a rotation during the fetch
     * is detected in onCreate as gettingTrackInfo.
     */
    AudioItem trackInfoItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The last text given to setTrackTitle, saved in the bundle so the title survives a
     * configuration change even when no view was found at the time.
     */
    String statusText;
    /**
     * The background task started from onPrepareDialog; onDestroy cancels it.
     */
    TrackInfoTask infoTask;

    /**
     * The button and text view fields are looked up lazily by id and cached; trackTitleView and
     * seekBar are set to null in onStop so they are found again after a restart.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private TextView trackTitleView;
    TextView timeCurrentView;
    SeekBar seekBar;
    private ImageView frostingView;

    /**
     * Holds the list's scroll state between onRestoreInstanceState and onResume, which applies it
     * once and clears it.
     */
    private Parcelable listState;

    AudioCacheService cacheService;
    /**
     * Added to a list row position to get a playlist index, and subtracted for the reverse in the
     * go-to-current-track menu action.
     */
    private int listOffset;

    boolean isRunning;

    private ServiceConnection serviceConnection = new Radio19771PlayerConnection(this);
    private ServiceConnection cacheServiceConnection = new Radio19771CacheConnection(this);
    private AudioServiceReceiver audioReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private AudioCacheServiceReceiver cacheReceiver;
    private Radio19771LoadCacheTask loadTask;

    /**
     * stopProgress starts this timer and startProgress stops it, with the blinking work done by
     * the wrapped Radio19771IconBlinker.
     */
    ProgressTimer progressTicker = new ProgressTimer(new Radio19771IconBlinker(this));
    /**
     * Posted by updateProgress one second ahead while the service is playing.
     */
    Runnable progressUpdater = new Radio19771ProgressUpdater(this);

    /**
     * Registered in onStart for the audio cache broadcasts and unregistered in onStop.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Registered in onStart for state, position, now-playing text, track and error broadcasts from
     * the audio service.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts about a playlist other than this one are ignored, so playback started
            // from another list leaves these controls alone.
            if (!isPlaylistActive()) {
                return;
            }

            // The STATE extra must name a PlaybackState constant; Enum.valueOf throws for a null
            // or unknown name.
            if ("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED".equals(action)) {
                String playerState = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.STATE");
                intent.getIntExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 0);

                switch (PlaybackState.valueOf(playerState)) {
                // Stopped: seek bar and time go back to 0:00, Play shows, and startProgress stops
                // the ticker and leaves the time visible.
                case Stopped:
                    resetSeekBar();
                    updatePlayButtons(false);
                    startProgress();

                    // The title is cleared only when it holds something other than the no-track
                    // text; for example a stopped stream with title "X" becomes empty, while the
                    // no-track text itself stays.
                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(EMPTY_STRING);
                    }

                    break;

                // Preparing: the title comes from the service, Pause shows and the position
                // restarts at 0:00 before the first position broadcast arrives.
                case Preparing:
                    if (audioService != null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    updatePlayButtons(true);
                    startProgress();

                    if (seekBar != null) {
                        seekBar.setProgress(0);
                    }

                    setTimeText("0:00");
                    break;

                case Playing:
                    // Playing: updateProgress redraws the time and schedules the next one-second
                    // tick.
                    updateProgress();
                    updatePlayButtons(true);
                    startProgress();
                    break;

                case Paused:
                    // Paused: Play shows again and stopProgress starts the ticker.
                    updatePlayButtons(false);
                    stopProgress();
                    break;

                default:
                    break;
                }

                // Rows are redrawn after every state change so the adapter can mark the playing
                // track.
                BaseAdapter adapter = (BaseAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED".equals(action)) {
                // The SEEK_POSITION extra defaults to 0; the seek bar may be null after onStop, in
                // which case only the time text is updated.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setTimeText(TimeFormatter.format(position));
                } else {
                    int position = intent.getIntExtra("com.mivorio.dev137436.app238723.extra.SEEK_POSITION", 0);
                    setTimeText(TimeFormatter.format(position));
                }
            } else if ("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.NOW_PLAYING_TEXT");

                // An empty or missing text is replaced with the no-track string so the title never
                // goes blank from this broadcast.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                } else {
                    // Don't replace the status text shown while the service
                    // is stopped.
                    if (audioService != null && audioService.getState() == PlaybackState.Stopped) {
                        // Example: with the service stopped and a status of "X", a new now-playing
                        // text is replaced by an empty string; with the status equal to the
                        // no-track text, the new text is shown.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            nowPlaying = EMPTY_STRING;
                        }
                    }
                }

                setTrackTitle(nowPlaying);
            } else if ("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do when the track changes.
            } else if ("com.mivorio.dev137436.app238723.broadcast.ERROR".equals(action)) {
                String errorText = intent.getStringExtra("com.mivorio.dev137436.app238723.extra.ERROR_MESSAGE");

                // setTrackTitle also stores the message in statusText, so it is kept across a
                // rotation.
                if (errorText != null) {
                    setTrackTitle(errorText);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Receives results of load, expand, save and error requests sent to
     * Radio19771_PlaylistManager.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev137436.app238723.Radio19771.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Computed before the field is replaced, since it compares the service's list with
                // the old playlist: true when the service has no list or plays one matching it.
                boolean wasPlaying = audioService != null
                        && (audioService.getPlaylist() == null
                                || audioService.getPlaylist().matches(playlist));

                // Modes are read before the swap so the loaded list keeps the user's stored repeat
                // and shuffle settings rather than those saved with it.
                RepeatMode repeatMode = getRepeatMode();
                PlaylistMode shuffleMode = getPlaylistMode();
                // The manager passes the loaded list through its static current playlist, not
                // through the intent.
                Playlist currentPlaylist = Radio19771_PlaylistManager.getCurrentPlaylist();

                if (currentPlaylist != null) {
                    playlist = currentPlaylist;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setPlaylistMode(shuffleMode);
                    // syncPlaylist hands the new list to the service first, so updateListView's
                    // pending-sync check sees the service already holding it.
                    syncPlaylist(playlist);
                    updateListView(getListView());
                    // Saves the freshly loaded list back through the manager.
                    savePlaylist();

                    if (wasPlaying) {
                        // A second hand-over, after the list view update, for the case where the
                        // service was playing the previous copy.
                        audioService.setPlaylist(playlist);
                        audioService.refresh();
                    }

                    updateProgress();

                    // A paused service makes the time blink.
                    if (audioService != null && isPlaylistActive()
                            && audioService.getState() == PlaybackState.Paused) {
                        stopProgress();
                    }
                }
            } else if ("com.mivorio.dev137436.app238723.Radio19771.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                // No saved copy could be loaded, so a fresh list is built and expanded from the
                // resource arrays.
                expandPlaylist();
            } else if ("com.mivorio.dev137436.app238723.Radio19771.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                // Same hand-over as PLAYLIST_LOADED but without savePlaylist, because
                // expandPlaylist already asked the manager to save after expanding.
                boolean wasPlaying = audioService != null
                        && (audioService.getPlaylist() == null
                                || audioService.getPlaylist().matches(playlist));

                RepeatMode repeatMode = getRepeatMode();
                PlaylistMode shuffleMode = getPlaylistMode();
                Playlist currentPlaylist = Radio19771_PlaylistManager.getCurrentPlaylist();

                if (currentPlaylist != null) {
                    playlist = currentPlaylist;
                    playlist.setRepeatMode(repeatMode);
                    playlist.setPlaylistMode(shuffleMode);
                    syncPlaylist(playlist);
                    updateListView(getListView());

                    if (wasPlaying) {
                        audioService.setPlaylist(playlist);
                        audioService.refresh();
                    }
                }

                // The spinner is hidden whether or not the manager returned a playlist.
                hideRefreshProgress();
            } else if ("com.mivorio.dev137436.app238723.Radio19771.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else if ("com.mivorio.dev137436.app238723.Radio19771.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                // The STATUS extra names a PlaylistStatus constant; only ERROR_EXPANDING hides the
                // spinner, other statuses change nothing.
                String status = intent.getStringExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.STATUS");

                if (status != null) {
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

                    switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        hideRefreshProgress();
                        break;

                    default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * The repeat mode stored by setRepeatMode, OFF when none is stored.
     */
    final RepeatMode getRepeatMode() {
        // Same preferences file as setRepeatMode and getPlaylistMode; valueOf throws if the stored
        // name is no longer a RepeatMode constant.
        String mode = getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity", MODE_PRIVATE)
                .getString("REPEAT_MODE", null);
        return mode != null ? RepeatMode.valueOf(mode) : RepeatMode.OFF;
    }

    /**
     * True unless a TelephonyManager exists and reports PHONE_TYPE_NONE; a missing manager counts
     * as able to take a ringtone.
     */
    private boolean hasTelephony() {
        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean readyToRingtone = true;

        if (null != tm) {
            final int type = tm.getPhoneType();
            if (TelephonyManager.PHONE_TYPE_NONE == type) {
                readyToRingtone = false;
            }
        }

        return readyToRingtone;
    }

    /**
     * Builds the plain-text ACTION_SEND intent for the share actions, from the service's
     * now-playing text when it has a current track, otherwise from the playlist's current item.
     */
    private Intent createShareIntent() {
        String track = EMPTY_STRING;

        // With no service or no track in it, the playlist's current item is described; index -1
        // means none is selected and the text stays empty.
        if (audioService == null || !audioService.hasCurrentTrack()) {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                track = describeTrack(playlist.getCurrentItem());
            }
        } else {
            String songName = audioService.getNowPlayingText();

            // The now-playing text is used only when it is real text; the no-track placeholder is
            // not shared.
            if (songName != null && songName.length() > 0 && !songName.equals(getString(R.string.no_track))) {
                track = getString(com.mivorio.dev137436.app238723.R.string.listening_to, songName);
            }

            AudioItem item = audioService.getCurrentItem();

            // Example: now-playing "X" with an item that shows its uri "U" gives the listening_to
            // text formatted with "X", then a space, then "U".
            if (item != null && item.showsUri()) {
                if (track.length() > 0) {
                    track += " ";
                }

                track += item.getUri();
            }
        }

        // Falls back to the app title when neither source produced text.
        if (track.length() == 0) {
            track = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, track);
        return intent;
    }

    /**
     * Builds share text from an item: the title followed by the present parts of album, artist and
     * year in parentheses, then the uri if the item shows it, all formatted into the listening_to
     * string.
     */
    private String describeTrack(final AudioItem item) {
        String track = EMPTY_STRING;

        if (item != null) {
            track = item.getTitle();

            // Without a title the uri alone is used, with no parentheses and no showsUri check;
            // with neither, an empty string is formatted.
            if (track == null || track.length() <= 0) {
                String filePath = item.getUri();

                if (filePath != null && filePath.length() > 0) {
                    track = item.getUri();
                } else {
                    track = EMPTY_STRING;
                }
            } else {
                final String album = item.getAlbum();
                final String artist = item.getArtist();
                final String year = item.getYear();
                final boolean hasAlbum = album != null && album.length() > 0;
                final boolean hasArtist = artist != null && artist.length() > 0;
                final boolean hasYear = year != null && year.length() > 0;

                // Example: title "T", no album, artist "A" and year "Y" gives "T (A, Y)"; with
                // only a title no parentheses are added.
                if (hasAlbum || hasArtist || hasYear) {
                    track += " (";

                    if (hasAlbum) {
                        track += album;

                        if (hasArtist) {
                            track += ", " + artist;
                        }

                        if (hasYear) {
                            track += ", " + year;
                        }
                    } else if (hasArtist) {
                        track += artist;

                        if (hasYear) {
                            track += ", " + year;
                        }
                    } else if (hasYear) {
                        track += year;
                    }

                    track += ")";
                }

                if (item.showsUri()) {
                    if (track.length() > 0) {
                        track += " ";
                    }

                    track += item.getUri();
                }
            }
        }

        track = getString(com.mivorio.dev137436.app238723.R.string.listening_to, track);

        return track;
    }

    /**
     * Shows the indeterminate progress view on the refresh item, or, before the menu exists, sets
     * progressWhenReady so onCreateOptionsMenu shows it later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        } else {
            progressWhenReady = true;
        }
    }

    /**
     * Also clears progressWhenReady, so a menu created later does not bring back a finished
     * spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            // Clear the ActionView to remove the progress indicator.
            refreshMenuItem.setActionView(null);
        }

        progressWhenReady = false;
    }

    /**
     * Builds a fresh playlist with no tracks set, stores it as the manager's current playlist and
     * sends the EXPAND request with the track resource ids; results come back through
     * PlaylistManagerReceiver.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19771.PlaylistManager.action.EXPAND", null,
                getApplicationContext(),
                Radio19771_PlaylistManager.class);

        // Repeat is forced to OFF here; the EXPANDED handler reapplies the stored repeat mode to
        // the list the manager returns.
        Playlist newPlaylist = new PlaylistBuilder(this).setPath("Radio19771/radio_playlist_238723_137436_19771")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName()).build();

        if (newPlaylist != null) {
            // The manager reads the list to expand from this static before the intent is
            // delivered, so it must be set before startService.
            Radio19771_PlaylistManager.setCurrentPlaylist(newPlaylist);

            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio19771_track_files);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio19771_track_titles);
            intent.putExtra(
                    "com.mivorio.dev137436.app238723.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio19771_track_descriptions);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio19771_track_types);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME",
                    "Radio19771_playlist.json");
            // Asks the manager to save once expansion finishes, which is why the EXPANDED handler
            // does not save again.
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);
            showRefreshProgress();
        } else {
            // When the builder returns null the current playlist stays and the list is refreshed
            // with it.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * maxAge is in milliseconds and is passed on to the manager; callers pass 0 or 24 * 60 * 60 *
     * 1000 = 86,400,000 for one day.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19771.PlaylistManager.action.LOAD", null,
                this, Radio19771_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19771_playlist.json");
        intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        boolean showingInfo = false;

        // The controls layout is inflated into the stub; an inflated id of -1 lets the inflated
        // root keep the id from its own layout.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);

        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            musicControlsStub.setInflatedId(-1);
            View inflatedView = musicControlsStub.inflate();

            if (inflatedView == null) {
                musicControlsStub.setVisibility(View.GONE);
            } else {
                TextView trackTitleView = (TextView) inflatedView.findViewById(R.id.track_title);

                if (trackTitleView != null) {
                    try {
                        // A parse failure leaves the title with its layout color.
                        int textColor = ColorParser.parseColor("#bebebe");
                        trackTitleView.setTextColor(textColor);
                    } catch (IllegalArgumentException e) {
                        // ignore invalid format!
                    }
                }
            }
        }

        // Each button is looked up only if not cached and gets this activity as click listener;
        // onClick tells them apart by view id.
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

        // The theme is resolved once and later reused by onStart and by the share fallback text.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View frostingView = findViewById(R.id.background_frosting);

        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7F333333);
        }

        boolean gettingTrackInfo = false;

        // Restores the fields written by onSaveInstanceState; the keys must match those in that
        // method.
        if (savedInstanceState != null) {
            // showingInfo is a local copy used below to pick the playlist's maximum age.
            showingInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = trackInfoItem != null;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            if (statusText != null) {
                // The controls are already inflated here, so setTrackTitle finds the title view
                // and shows the restored text.
                setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingPlaylistSync = false;

        // When the manager is not loading or expanding, expandability is decided afresh from the
        // resource arrays; otherwise the restored flag stands and the running request will deliver
        // the list.
        if (!Radio19771_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio19771_track_types,
                    R.array.Radio19771_track_files);

            if (playlistExpandable) {
                refreshNeeded = true;
                // Info shown or being fetched asks for max age 0, otherwise a saved copy up to one
                // day old is accepted.
                long maxAge = (showingInfo || gettingTrackInfo) ? 0 : 24 * 60 * 60 * 1000L;
                loadPlaylist(maxAge);
            } else {
                // A non-expandable playlist is built directly from the four resource arrays with
                // the stored modes and needs no manager round trip.
                playlist = new PlaylistBuilder(this).setPath("Radio19771/radio_playlist_238723_137436_19771")
                        .setTracks(this, R.array.Radio19771_track_files, R.array.Radio19771_track_titles,
                                R.array.Radio19771_track_descriptions, R.array.Radio19771_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName()).build();

                updateListView(listView);
            }
        } else {
            // On a fresh launch while the manager is busy, both flags come from the same
            // expandability test.
            if (savedInstanceState == null) {
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Radio19771_track_types,
                        R.array.Radio19771_track_files);
            }

            // Shows the spinner only while an expansion, not a plain load, is running.
            if (Radio19771_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys control the music stream while this activity is in front.
        setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this);
        ActivityHelper.init(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The START action and player-type extra go with the bind; the matching value is sent by
        // onClick's play intent.
        LifecycleHelper.onStart(this);

        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateActionBar(actionBar, themeId);

        playerMode = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent activationServiceIntent = new Intent("com.mivorio.dev137436.app238723.audio.action.START", null,
                    Radio19771.this, AudioService.class);
            activationServiceIntent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);

            bindService(activationServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered once per start; onStop unregisters it and sets
        // the field to null so the next onStart registers again.
        if (audioReceiver == null) {
            IntentFilter translatorIntentFilter = new IntentFilter(
                    "com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED");
            translatorIntentFilter.addAction("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED");
            translatorIntentFilter.addAction("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED");
            translatorIntentFilter.addAction("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED");
            translatorIntentFilter.addAction("com.mivorio.dev137436.app238723.broadcast.ERROR");
            translatorIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();

            if (audioReceiver != null) {
                registerReceiver(audioReceiver, translatorIntentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter ringtoneIntentFilter = new IntentFilter(
                    "com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET");
            ringtoneIntentFilter.addAction("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR");
            ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();

            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter playlistIntentFilter = new IntentFilter(
                    "com.mivorio.dev137436.app238723.Radio19771.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistIntentFilter.addAction(
                    "com.mivorio.dev137436.app238723.Radio19771.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistIntentFilter.addAction(
                    "com.mivorio.dev137436.app238723.Radio19771.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistIntentFilter.addAction(
                    "com.mivorio.dev137436.app238723.Radio19771.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistIntentFilter.addAction(
                    "com.mivorio.dev137436.app238723.Radio19771.PlaylistManager.broadcast.ERROR");
            playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();

            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, playlistIntentFilter);
            }
        }

        if (cacheReceiver == null) {
            IntentFilter cacheIntentFilter = new IntentFilter(
                    "com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADED");
            cacheIntentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheIntentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADING");
            cacheIntentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DELETED");
            cacheIntentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.STATUS_CHANGE");
            cacheIntentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.CANCELLED");
            cacheIntentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.LOADED");
            cacheIntentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ERROR");
            cacheIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            registerReceiver(cacheReceiver, cacheIntentFilter);
        }

        // While the service connection has not returned, audioService is null and this call
        // changes nothing.
        updateProgress();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs after onRestoreInstanceState, so the saved list scroll state is applied here and
        // then dropped.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Scroll position and player state are written on every pause, so updateListView finds
        // them on the next start.
        savePlaybackState();
        retainingInstance = false;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is not saved while the manager is saving or expanding, so a running request
        // is not disturbed.
        if (playlistExpandable) {
            if (!Radio19771_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinds and resets both flags so onStart binds again on the next start.
        if (serviceBound) {
            unbindService(serviceConnection);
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

        // Cached views are dropped so they are looked up again after restart.
        trackTitleView = null;
        seekBar = null;
        // Also clears progressWhenReady, so a restarted activity does not show a stale spinner.
        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        // Cancels a running track-info task and drops the item it was fetching, so the result is
        // not delivered to a destroyed activity.
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        trackInfoItem = null;

        audioService = null;

        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed here: status EXPANDED triggers another
        // expansion, SAVED loads the saved copy if at most a day old, other statuses do nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus status = Radio19771_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000L);
            }
        }
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Creates the adapter on first call and afterwards only swaps its playlist, then scrolls to
     * the position saved by savePlaybackState.
     */
    private void updateListView(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio19771));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences settings = getPreferences(MODE_PRIVATE);

            if (settings != null) {
                int position = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                // Uses getListView() rather than the parameter; with no saved values it scrolls to
                // row 0 with offset 0.
                getListView().setSelectionFromTop(position, top);
            }

            if (pendingPlaylistSync && playlist != null && audioService != null) {
                boolean playlistIsService = playlist.matches(audioService.getPlaylist());

                // Plays track 0 only when the service is idle, or stopped while holding a
                // different list, so playback the user started elsewhere is not interrupted.
                if (audioService.isIdle() || (audioService.isStopped() && !playlistIsService)) {
                    playTrack(0);
                }

                pendingPlaylistSync = false;
            }
        }
    }

    /**
     * Stores the first visible row and its top offset in pixels; for example row 5 scrolled 12
     * pixels off the top stores 5 and -12, which setSelectionFromTop restores.
     */
    private void savePlaybackState() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences settings = getPreferences(MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();

            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);

                // The player state name and current index are stored only when a playlist exists.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu sherlockMenu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, sherlockMenu);

        // With shareActionEnabled false the share item is removed and sharing stays in the context
        // menu; when kept, the provider gets an intent built now, reflecting the track at menu
        // creation.
        if (shareActionEnabled) {
            MenuItem item = sherlockMenu.findItem(R.id.share);

            if (item != null) {
                ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();

                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            sherlockMenu.removeItem(R.id.share);
        }

        // The default menu is inflated after the share handling, so the refresh item below comes
        // from it.
        inflater.inflate(R.menu.default_options_menu, sherlockMenu);

        // refreshMenuItem is only kept when a refresh makes sense; a spinner requested earlier is
        // shown now that the item exists.
        if (refreshNeeded) {
            refreshMenuItem = sherlockMenu.findItem(R.id.refresh);

            if (progressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            sherlockMenu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(sherlockMenu);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu sherlockMenu) {
        return super.onPrepareOptionsMenu(sherlockMenu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // keepGoing false marks the item as consumed; the shuffle items leave it true, so they
        // also reach ActionBarHelper and the superclass.
        boolean keepGoing = true;

        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, Radio19771.this,
                        audioService.getClass()));
            }

            keepGoing = false;
            break;

        // Saves the scroll position before expanding, so the list comes back at the same place.
        case R.id.refresh:
            savePlaybackState();
            expandPlaylist();
            keepGoing = false;
            break;

        case R.id.share:
            Intent intent = createShareIntent();
            startActivity(intent);
            keepGoing = false;
            break;

        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;

        // Repeat items are consumed only when a playlist exists; otherwise they fall through to
        // ActionBarHelper.
        case R.id.repeat_mode_off:
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                keepGoing = false;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                keepGoing = false;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                keepGoing = false;
            }
            break;

        // Scrolls to the track the service plays from this list; with none the "no current track"
        // toast shows.
        case R.id.goto_current_track:
            if (playlist != null && isPlaylistActive() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                // The row is the playlist index minus listOffset, the reverse of onListItemClick.
                getListView().setSelection(playlist.getCurrentIndex() - listOffset);
            } else {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }

            keepGoing = false;
            break;

        default:
            break;
        }

        if (!keepGoing) {
            return true;
        }

        if (ActionBarHelper.handleOptionsItem(this, item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                // Gives the service this playlist, then asks it to play the current index, or 0
                // without a playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent playIntent = new Intent(audioService.getPlayAction(), null, Radio19771.this,
                            audioService.getClass());
                    int position = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    playIntent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", position);
                    playIntent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);
                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, Radio19771.this,
                            audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Radio19771.this,
                            audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // With the service on this list, the service moves to the previous track;
                // otherwise only the local playlist's cursor moves and rows are redrawn.
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistActive()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    // MANUAL marks the move as user-initiated for the playlist's advance logic.
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlaylistMode shuffleMode = getPlaylistMode();

                // Any mode other than SEQUENTIAL, stored or inherited, switches to SEQUENTIAL.
                if (shuffleMode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Each press moves on from the current repeat mode.
                RepeatMode repeatMode = getRepeatMode();

                // The cycle is OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, each with a toast
                // naming the new mode.
                switch (repeatMode) {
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
     * Sets the repeat mode both in the Playlist and in AudioService, if it
     * exists, and stores it in the settings.
     * 
     * @param repeatMode
     *            the new repeat mode.
     * @param reason
     *            optional message that describes the reason for changing the
     *            mode. If null, the Toast is not shown.
     */
    private void setRepeatMode(RepeatMode repeatMode, String reason) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        // Written to the file getRepeatMode reads, so the mode survives restarts; commit writes
        // synchronously.
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity",
                MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor prefEdit = settings.edit();

            if (prefEdit != null) {
                prefEdit.putString("REPEAT_MODE", repeatMode.name());
                prefEdit.commit();
            }
        }

        if (reason != null && reason.length() > 0) {
            showToast(reason);
        }
    }

    /**
     * The playlist mode stored by setPlaylistMode; with none stored, the playlist's, the service's
     * or SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        // A stored value wins; only when none is stored are the playlist and then the service
        // asked.
        String storedMode = getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity", MODE_PRIVATE)
                .getString("PLAYLIST_MODE", null);
        PlaylistMode playlistMode = storedMode != null ? PlaylistMode.valueOf(storedMode) : null;

        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    /**
     * Sets the playlist mode both in the Playlist and in the playlist of
     * AudioService, if it exists, and stores it in the settings.
     * 
     * @param playlistMode
     *            the new playlist mode.
     * @param reason
     *            optional message that describes the reason for changing the
     *            mode. If null, the Toast is not shown.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String reason) {
        // The service's list is updated separately because it may be a different object from the
        // local one.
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

        SharedPreferences settings = getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity",
                MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor prefEdit = settings.edit();

            if (prefEdit != null) {
                String mode = playlistMode.name();
                prefEdit.putString("PLAYLIST_MODE", mode);
                prefEdit.commit();
            }
        }

        if (reason != null && reason.length() > 0) {
            showToast(reason);
        }
    }

    /**
     * Shows a Toast, creating the Toast object if necessary.
     * 
     * @param message
     *            the text to display in the Toast.
     */
    private void showToast(String message) {
        // Null or empty messages are ignored; otherwise the one reused toast gets the new text and
        // is shown.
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
     * Shows either the Play or the Pause button.
     * 
     * @param forcePlaying
     *            whether playback is in progress; the Pause button is only
     *            shown if the Playlist is also bound to AudioService.
     */
    private void updatePlayButtons(final boolean forcePlaying) {
        // Exactly one of Play and Pause is visible; Pause only when playback is requested and the
        // service is on this playlist.
        boolean playing = forcePlaying && isPlaylistActive();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true if the Playlist is not null, AudioService exists, and the
     * Playlist is bound to AudioService.
     * 
     * @return true if the Playlist is bound to AudioService, otherwise false.
     */
    final boolean isPlaylistActive() {
        boolean playlistActive = false;

        if (audioService != null && playlist != null) {
            Playlist serviceList = audioService.getPlaylist();

            // Lists are compared with matches, not by reference.
            playlistActive = playlist.matches(serviceList);
        }

        return playlistActive;
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedState) {
        // Only the list state is read here; the other values are restored in onCreate.
        super.onRestoreInstanceState(savedState);

        listState = savedState.getParcelable("listState");
    }

    @Override
    public void onSaveInstanceState(final Bundle savedState) {
        super.onSaveInstanceState(savedState);

        // Also kept in the field, so a later onResume can apply it.
        listState = getListView().onSaveInstanceState();
        savedState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            savedState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        savedState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset of the info dialog is saved only while that dialog is showing.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        savedState.putString("TrackInfoTitle", trackInfoTitle);
        savedState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedState.putString("TrackInfoArtist", trackInfoArtist);
        savedState.putString("TrackInfoYear", trackInfoYear);
        savedState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedState.putString("TrackInfoDescription", trackInfoDescription);
        savedState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        savedState.putBoolean("NeedRefreshAction", refreshNeeded);
        savedState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedState.putString("StatusText", statusText);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Row positions are shifted by listOffset to get playlist indexes; negative results are
     * ignored.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // position is zero index based!
        int index = position + listOffset;

        if (index >= 0) {
            playTrack(index);
        }

        super.onListItemClick(list, view, position, id);
    }

    /**
     * Makes position the playlist's current index, hands the list to the service and sends a play
     * request for that index; without a service only the index changes.
     */
    final void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(position);

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Disables auto-resume before the new play request.
            audioService.setAutoResume(false);

            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", position);
            startService(playIntent);
            // updateProgress reloads the title only while trackTitleView is null, so clearing it
            // forces the new track's title to show.
            trackTitleView = null;

            // Without a binding the play intent itself is used to bind; with one, progress is
            // redrawn at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateProgress();
            }
        }
    }

    /**
     * The manager saves whatever list is its static current playlist, so the field is copied there
     * before the request is sent.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19771.PlaylistManager.action.SAVE", null,
                this, Radio19771_PlaylistManager.class);

        intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME",
                "Radio19771_playlist.json");
        Radio19771_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /**
     * Hands the given playlist to AudioService, keeping the service's current
     * track and playback state when both lists hold the same tracks.
     */
    private void syncPlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();

            // Without a service list the new list is handed over unchanged.
            if (servicePlaylist != null) {
                // checkState is called before the compare; its effect is not shown here.
                Playlist.checkState();

                // The index carry-over runs only when the service's list is not equal to the
                // activity's field; when they are equal only the playback state is copied.
                if (!servicePlaylist.equals(playlist)) {
                    // A list with different tracks is not handed over at all, so the service keeps
                    // its own.
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }

                    // The service's index is kept if it points to the item now playing; otherwise
                    // the playing item is searched in the new list by item and then by uri, and -1
                    // means not found.
                    int index = servicePlaylist.getCurrentIndex();

                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();

                        if (item != null) {
                            index = newPlaylist.indexOf(item);

                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // Example: the service plays item X at index 4; if X sits at 2 in the new
                    // list, index 2 is set, and an invalid index leaves the new list's own index.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // Copies the service's state so the new list reports playing or paused like the
                // old one.
                newPlaylist.setPlaybackState(audioService.getState());
            }

            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * True only with the cache service bound, a non-empty uri and a file at the cache path for
     * that uri.
     */
    final boolean isItemCached(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getCacheFilePath(uri)).exists();
    }

    private void startProgress() {
        // The time stops blinking and stays shown while the track goes on.
        if (progressTicker != null && timeCurrentView != null) {
            progressTicker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    final void stopProgress() {
        // The time blinks while paused.
        if (progressTicker != null) {
            progressTicker.start();
        }
    }

    final void updateProgress() {
        // Only acts when the service plays this playlist; otherwise the controls are left as they
        // are.
        if (audioService != null && isPlaylistActive()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int seconds = audioService.getPosition();

                // -1 means the position is unknown and is shown as 0:00.
                if (seconds != -1) {
                    setTimeText(TimeFormatter.format(seconds));
                } else {
                    setTimeText("0:00");
                }

                // Schedules the next tick only while playing, so pausing or stopping ends the
                // one-second updates.
                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(progressUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }

            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Looks the time view up on first use and caches it; later calls reuse the cached view.
     */
    final void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    private void setTrackTitle(String text) {
        // Stored before the view check so the text is saved even when the controls view does not
        // exist.
        statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Looks up and caches the seek bar like the other view helpers, then sets it and the time to
     * zero.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setTimeText("0:00");
    }

    /**
     * Each added item carries the row position as its id and its action as the group: 6 info, 1
     * ringtone, 2 notification, 3 alarm, 4 share.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;

        // Rows outside the playlist get no menu items at all.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);

            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0,
                        com.mivorio.dev137436.app238723.R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone item also needs a phone radio.
            if (ringtoneMenuEnabled && hasTelephony()) {
                menu.add(1, info.position, 0,
                        com.mivorio.dev137436.app238723.R.string.audio_context_menu_ringtone);
            }

            if (notificationMenuEnabled) {
                menu.add(2, info.position, 0,
                        com.mivorio.dev137436.app238723.R.string.audio_context_menu_notification_sound);
            }

            if (alarmMenuEnabled) {
                menu.add(3, info.position, 0,
                        com.mivorio.dev137436.app238723.R.string.audio_context_menu_alarm_sound);
            }

            if (shareMenuEnabled) {
                menu.add(4, info.position, 0,
                        com.mivorio.dev137436.app238723.R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int id = item.getItemId();

        if (id != -1) {
            int groupId = item.getGroupId();
            int position = listOffset + id;

            switch (groupId) {
            case 1:
                // The enabled flags are checked again, so a disabled action does nothing even if
                // its item exists.
                if (ringtoneMenuEnabled) {
                    setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                }

                break;

            case 2:
                if (notificationMenuEnabled) {
                    setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                }

                break;

            case 3:
                if (alarmMenuEnabled) {
                    setAsSound(position, RingtoneManager.TYPE_ALARM);
                }

                break;

            case 4:
                // Share
                if (shareMenuEnabled) {
                    Intent shareIntent = null;

                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            String prompt = describeTrack(audioItem);

                            // Falls back to the app title when the description is empty.
                            if (prompt.length() == 0) {
                                prompt = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
                            }

                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, prompt);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                    .show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }

                break;

            case 6:
                // Track info
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);

                    if (audioItem != null) {
                        audioItem.getSource().isLiveStream();
                        // Dialog 3 is the progress dialog; its onPrepareDialog starts fetching the
                        // info for this item.
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }

                break;

            case 11:
                // Download and play
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);

                    // Only cacheable, non-live items are downloaded: directly through the bound
                    // cache service, otherwise through a DOWNLOAD intent, with autoplay true for
                    // group 11 and false for group 12.
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.startDownload(audioItem.getUri(), false, true);
                        } else {
                            Intent downloadIntent = new Intent(
                                    "com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            downloadIntent.putExtra(
                                    "com.mivorio.dev137436.app238723.extra.FROM_URI",
                                    audioItem.getUri());
                            downloadIntent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", true);
                            startService(downloadIntent);
                        }
                    }
                }

                break;

            case 12:
                // Download without playing
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);

                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.startDownload(audioItem.getUri(), false, false);
                        } else {
                            Intent downloadIntent = new Intent(
                                    "com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD",
                                    null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            downloadIntent.putExtra(
                                    "com.mivorio.dev137436.app238723.extra.FROM_URI",
                                    audioItem.getUri());
                            downloadIntent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY",
                                    false);
                            startService(downloadIntent);
                        }
                    }
                }

                break;

            case 13:
                // Stop downloading
                if (playlist != null && cacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);

                    if (audioItem != null) {
                        cacheService.cancelDownload(audioItem.getUri());
                    }
                }

                break;

            case 14:
                playTrack(position);
                break;

            case 15:
                playTrack(position);
                break;

            case 16:
                // Pause
                if (audioService != null && playlist != null) {
                    // Pause and stop act only on the row that is the current track of the list the
                    // service plays.
                    boolean inCurrentPlaylist = playlist.matches(audioService
                            .getPlaylist())
                            && playlist.isCurrentIndex(position);

                    if (inCurrentPlaylist) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, Radio19771.this,
                                audioService.getClass()));
                    }
                }

                break;

            case 17:
                // Stop
                if (audioService != null && playlist != null) {
                    boolean inCurrentPlaylist = playlist.matches(audioService
                            .getPlaylist())
                            && playlist.isCurrentIndex(position);

                    if (inCurrentPlaylist) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, Radio19771.this,
                                audioService.getClass()));
                    }
                }
                break;

            case 18:
                // Remove from cache, releasing the player first if the track is playing
                if (audioService != null && playlist != null) {
                    boolean cacheChanged;

                    // When the row is the current track, the player is released before its cache
                    // progress is reset to 0, so the file is no longer held by the player.
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        audioService.releasePlayer();

                        if (cacheService != null) {
                            cacheService.setProgress(playlist.getItemUri(position), 0);
                        }

                        cacheChanged = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress(playlist.getItemUri(position), 0);
                        cacheChanged = true;
                    } else {
                        cacheChanged = false;
                    }

                    // Rows are redrawn only when the cache progress was actually reset.
                    if (cacheChanged) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }

                break;

            case 19:
                // Delete cached file
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);

                    if (audioItem != null) {
                        // Deletes through the bound cache service if present, otherwise through a
                        // DELETE intent carrying the uri.
                        if (cacheService != null) {
                            cacheService.deleteItem(audioItem.getUri());
                        } else {
                            Intent deleteIntent = new Intent(
                                    "com.mivorio.dev137436.app238723.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra(
                                    "com.mivorio.dev137436.app238723.extra.FROM_URI", audioItem.getUri());
                            startService(deleteIntent);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
            }

            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Only the three RingtoneManager types used by setAsSound are accepted; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);

        case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);

        case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);

        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream and, for ringtones, that the device has a phone, showing a toast
     * for the first failure; otherwise SetRingtoneService gets the item, folder and type.
     */
    private void setAsSound(int position, int type) {
        boolean canWrite = "mounted".equals(Environment.getExternalStorageState());

        if (!canWrite) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
        } else if (playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else {
            AudioItem audioItem = playlist.isValidIndex(position) ? playlist.getItem(position) : null;

            if (audioItem == null) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            } else {
                if (audioItem.getSource().isLiveStream()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(type)),
                            Toast.LENGTH_LONG).show();
                } else {
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        Intent setIntent = new Intent(this, SetRingtoneService.class);

                        setIntent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_ITEM",
                                (Parcelable) audioItem);
                        setIntent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        setIntent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_TYPE",
                                type);
                        startService(setIntent);
                    }
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case 3:
            // Progress while getting track info
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(com.mivorio.dev137436.app238723.R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new Radio19771DismissCancel(this));

            dialog = progressDialog;
            break;

        case 2:
            // Track info
            LayoutInflater inflater = LayoutInflater.from(this);
            // Kept in a field because onPrepareDialog fills it and onSaveInstanceState reads its
            // scroll offset.
            trackInfoView = inflater.inflate(com.mivorio.dev137436.app238723.R.layout.audio_track_info, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new Radio19771ClickListener(this))
                    .setOnCancelListener(new Radio19771CancelListener(this));

            dialog = builder.create();
            break;

        case 0:
            dialog = DialogFactory.create(this);
            break;

        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For dialog 2 each optional field shows its heading, divider line and value only when it
        // has text, and hides all three otherwise; the title falls back to a placeholder.
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (text != null) {
                    if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                        text.setText(getString(R.string.track_has_no_title));
                    } else {
                        text.setText(trackInfoTitle);
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                TextView value = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (value != null) {
                        value.setText(trackInfoArtist);
                        value.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }

                // Same show-or-hide pattern for the album.
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                value = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (value != null) {
                        value.setText(trackInfoAlbum);
                        value.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }

                // Same pattern for the year.
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                value = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (value != null) {
                        value.setText(trackInfoYear);
                        value.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }

                // Same pattern for the shoutcast text.
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                value = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (value != null) {
                        value.setText(trackInfoShoutcast);
                        value.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }

                // Same pattern for the description, which also restores the scroll position.
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                value = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (value != null) {
                        value.setText(trackInfoDescription);
                        value.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null) {
                            // Posted so the scroll runs after the view has been laid out with its
                            // new text.
                            scrollView.post(new Radio19771ScrollTask(this, scrollView));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }

                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }

                    if (value != null) {
                        value.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // For dialog 3, each prepare starts a task for the stored item: a download of the
            // stream's info for live streams, an asset reader for bundled files and a file reader
            // otherwise.
            AudioItem item = trackInfoItem;

            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    trackInfoItem = item;
                    Radio19771StreamInfoCallback callback = new Radio19771StreamInfoCallback(this, item);
                    InfoDownloadTask task = new InfoDownloadTask(callback);
                    infoTask = task;
                    task.execute(item.getUri());
                } else {
                    trackInfoItem = item;
                    Radio19771TrackInfoCallback callback = new Radio19771TrackInfoCallback(this, item);

                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        infoTask = task;

                        try {
                            String fileName = item.getUri();
                            String folderName = playlist != null ? playlist.getFolder() : null;

                            if (folderName != null && !EMPTY_STRING.equals(folderName)) {
                                // Asset paths are relative to the playlist folder; for example
                                // folder "F" and uri "a.mp3" open "F/a.mp3".
                                fileName = folderName + "/" + fileName;
                            }

                            task.execute(getAssets().openFd(fileName));
                        } catch (IOException e) {
                            e.printStackTrace();

                            infoTask = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new Radio19771ResetTask(this, item));
                            }
                        }
                    } else {
                        FileTask task = new FileTask(callback);
                        infoTask = task;

                        task.execute(item.getUri());
                    }
                }
            } else {
                // Without an item, an error toast is posted instead.
                if (handler != null) {
                    handler.post(new Radio19771ErrorToast(this));
                }
            }
        }
    }
}
