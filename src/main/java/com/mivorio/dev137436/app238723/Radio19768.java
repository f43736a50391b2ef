/*
 * A list screen that shows a radio playlist and drives playback through a bound AudioService and
 * an optional AudioCacheService. onCreate builds the playlist from resource arrays directly, or,
 * when those arrays make it expandable, asks Radio19768_PlaylistManager to load a saved copy. The
 * manager's broadcasts then reach the playlist receiver, which installs the playlist and syncs it
 * to the service. onStart binds the audio service, registers four broadcast receivers and redraws
 * the controls. onStop saves the playlist, unbinds the service and unregisters the receivers, so
 * service-driven updates happen only between those two calls. Shared state lives in
 * package-visible fields that the receivers and connection objects read and write directly.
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
import android.widget.ListAdapter;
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

public class Radio19768 extends SherlockListActivity implements View.OnClickListener {
    /**
     * -1 means not yet resolved. onCreate fills it once from ActionBarHelper.getThemeId, and it is
     * then passed to the action bar and app-title helpers.
     */
    int themeStyle = -1;
    private static ThemeHelper layoutHelper = new ThemeHelper();
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    
    /**
     * The refresh menu item while the options menu contains one. It is null before the menu is
     * built or after refresh is removed, and showRefreshProgress then defers the spinner.
     */
    private MenuItem refreshItem;
    
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Package-visible so the audio receiver can reset it. onStop nulls it, and the receiver looks
     * it up again on a Stopped broadcast.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    
    /**
     * Created on first use and then reused by showToast.
     */
    private Toast statusToast = null;
    
    /**
     * Records a spinner request made before refreshItem existed. onCreateOptionsMenu replays it
     * once the item is found. It is saved and restored across recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh item. It is set only for an expandable playlist.
     */
    private boolean needRefreshAction;
    /**
     * True when the playlist comes from the manager service (load or expand) rather than being
     * built in place. It gates saving in onStop and reloading in onRestart.
     */
    private boolean playlistIsExpandable;
    
    static boolean firstLaunch = true;
    private int lastRotationIndex = -1;
    
    /**
     * Restored from saved state. onPrepareDialog fills dialog 2 only when it is true, and
     * onSaveInstanceState saves the dialog's scroll only then.
     */
    boolean showingTrackInfo;
    /**
     * The playlist this screen shows. It may be a different object from the service's playlist,
     * and isPlaylistPlaying compares the two with matches.
     */
    Playlist playlist;
    AudioCacheStore backgroundJob;

    AudioService audioService;
    boolean serviceConnected = false;
    boolean bindRequested;
    /**
     * Set when a bind is requested and cleared in onStop after a connected service is unbound.
     * onStart skips binding while it is true.
     */
    private boolean serviceBindPending = false;

    private boolean retainingInstance;
    /**
     * The last text passed to setTrackTitle. The audio receiver compares it with the no-track
     * string, and it is saved as StatusText across recreation.
     */
    String statusText;

    /**
     * Switches for context-menu entries. As initialised, only sharing is on, so
     * onCreateContextMenu adds no ringtone, notification or alarm entries.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = false;
    boolean downloadEnabled = false;

    /**
     * List scroll state. onSaveInstanceState captures it, onRestoreInstanceState reloads it, and
     * onResume applies it once.
     */
    private Parcelable listState;
    /**
     * Added to every list position to get a playlist index. Nothing in this class assigns it, so
     * it stays 0 and a position equals its index.
     */
    private int listOffset;
    
    /**
     * The bound cache service, or null. Every use checks for null first and either falls back to
     * an intent or does nothing.
     */
    AudioCacheService audioCacheService;

    private CacheSyncTask3 loadTask;
    private View trackInfoView;
    /**
     * Track-info dialog content, saved and restored across recreation. In onPrepareDialog, a null
     * or empty field hides that row of dialog 2.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The running track-info fetch started by onPrepareDialog for dialog 3. onDestroy cancels it.
     */
    TrackInfoTask infoTask;

    /**
     * Each receiver is non-null only between its registration in onStart and its unregistration in
     * onStop.
     */
    private Radio19768$AudioServiceReceiver audioServiceReceiver;
    private Radio19768$SetRingtoneReceiver setRingtoneReceiver;
    private Radio19768$PlaylistManagerReceiver playlistManagerReceiver;
    private Radio19768$AudioCacheServiceReceiver cacheServiceReceiver;
    
    /**
     * Created while the activity is constructed, so it posts to the thread that runs the activity.
     * onPrepareDialog uses it for the track-info fallback runnables.
     */
    private final Handler handler = new Handler();
    
    private ServiceConnection audioServiceConnection = new Radio19768PlaybackConnection(this);
    private ServiceConnection cacheServiceConnection = new Radio19768CacheConnection(this);

    /**
     * The audio receiver starts this timer on a Paused broadcast and stops it on Preparing,
     * Playing and Stopped.
     */
    ProgressTimer progressUpdater = new ProgressTimer(new Radio19768BlinkRunnable(this));
    /**
     * refreshPlaybackUi posts it on timeCurrentView 1000 ms later while the service is playing.
     */
    Runnable positionUpdater = new Radio19768ProgressUpdater(this);

    /**
     * Checks storage, then playlist, index, item type and device, and only then starts
     * SetRingtoneService with the item, the playlist folder and the type. Each failed check shows
     * a long toast and starts nothing. ringtoneType must be one of the three RingtoneManager
     * types, or getRingtoneTypeLabel throws while the message is built.
     */
    private void setAsRingtone(int index, int ringtoneType) {
        // External storage must be mounted before anything else is looked at.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Playlist thePlaylist = playlist;
            AudioItem item = null;
            if (thePlaylist != null) {
                // An out-of-range index leaves item null, which ends in the could-not-get-item
                // toast.
                if (thePlaylist.isValidIndex(index)) {
                    item = thePlaylist.getItem(index);
                }
                if (item != null) {
                    // Live streams are refused for every ringtone type.
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(ringtoneType)),
                            Toast.LENGTH_LONG).show();
                    } else {
                        // Only the phone ringtone type needs telephony. Notification and alarm
                        // sounds are allowed on devices where isPhone is false.
                        if (!isPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                            intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                            startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this,
                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(ringtoneType)),
                Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager service to load Radio19768_playlist.json. maxAge is in milliseconds.
     * Callers here pass 0 when track info is showing or pending, or 86,400,000 (24 × 60 × 60 ×
     * 1000, one day). The playlist receiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
     * broadcasts.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19768.PlaylistManager.action.LOAD", null,
            this, Radio19768_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19768_playlist.json");
        intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * When true, the next updateListView call with both a playlist and a service may start track
     * 0. The flag is then cleared. onCreate resets it to false.
     */
    boolean pendingPlaylistSync;
    /**
     * The item whose info dialog 3 fetches. It is saved as GettingTrackInfo, restored in onCreate
     * and cleared in onDestroy.
     */
    AudioItem pendingTrackItem;
    
    /**
     * Creates the PlaylistAdapter on first use and otherwise gives the existing adapter the
     * current playlist. It restores the scroll position stored by savePlaybackState and, when a
     * sync is pending, may start playback. A null list view makes it do nothing.
     */
    void updateListView(ListView lv) {
        if (lv != null) {
            final ListAdapter listAdapter = getListAdapter();
            if (listAdapter == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio19768));
            } else {
                // Assumes any adapter already on this list is a PlaylistAdapter, since only this
                // method sets one.
                final PlaylistAdapter adapter = (PlaylistAdapter)listAdapter;
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final int index = prefs.getInt("listIndex", 0);
                final int top = prefs.getInt("listTop", 0);
                // The defaults 0 and 0 put the first row flush at the top when nothing has been
                // saved yet.
                getListView().setSelectionFromTop(index, top);
            }

            // Track 0 starts only if the service is idle, or stopped on a non-matching playlist. A
            // service that is playing or paused, or stopped on this same playlist, is left alone.
            // The flag is cleared in every case.
            if (pendingPlaylistSync && playlist != null && audioService != null) {
                boolean toServicePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isStopped() && !toServicePlaylist)) {
                    playTrack(0);
                }
                pendingPlaylistSync = false;
            }
        }
    }

    /**
     * Applies the mode to this screen's playlist and to the service's playlist, so both stay in
     * step whether or not they are the same object. It then stores the mode's name under
     * PLAYLIST_MODE in the shared preferences file, and shows messageText only when it is
     * non-empty.
     */
    private void setShuffleMode(final PlaylistMode mode, final String messageText) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist p = null;
        if (audioService != null) {
            p = audioService.getPlaylist();
        }
        if (p != null) {
            p.setPlaylistMode(mode);
        }
        SharedPreferences sharedPrefs = getSharedPreferences(
            "com.mivorio.dev137436.app238723.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor prefEditor = sharedPrefs.edit();
            if (prefEditor != null) {
                prefEditor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously before the method continues.
                prefEditor.commit();
            }
        }
        if (messageText != null && messageText.length() > 0) {
            showToast(messageText);
        }
    }

    /**
     * Follows the setShuffleMode pattern for repeat. The service is told through setRepeatMode
     * rather than through its playlist, and the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode repeatMode, String messageText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences sharedPrefs = getSharedPreferences(
            "com.mivorio.dev137436.app238723.AudioActivity", Context.MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor prefEditor = sharedPrefs.edit();
            if (prefEditor != null) {
                prefEditor.putString("REPEAT_MODE", repeatMode.name());
                prefEditor.commit();
            }
        }
        if (messageText != null && messageText.length() > 0) {
            showToast(messageText);
        }
    }

    /**
     * Reuses one Toast, so a new message replaces the text of the same toast instead of creating
     * another. Null or empty text shows nothing.
     */
    private void showToast(String text) {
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
     * Exactly one of play and pause is shown when both exist. Pause appears only if the caller
     * says playing and this screen's playlist matches the service's. For example, playing=true
     * while the service plays another playlist still shows play. Missing buttons are looked up on
     * each call.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean isPlaylistPlaying = playing && isPlaylistPlaying();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaylistPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaylistPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Selects trackIndex in this playlist, gives the playlist to the service and sends the
     * service's play action with TRACK_INDEX. If the service is not connected, it also binds with
     * the same intent. The list adapter must already be set, because getItem is called on it
     * without a null check.
     */
    void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        // Without a service, the index is still selected but nothing plays.
        if ((AudioItem)getListAdapter().getItem(trackIndex) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", trackIndex);
            startService(intent);
            // Dropping the cached title view makes refreshPlaybackUi call setTrackTitle, which
            // looks the view up again and writes the now-playing text.
            trackTitleView = null;
            if (!serviceConnected) {
                // Marks the bind as outstanding so onStart does not bind a second time.
                serviceBindPending = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and the cache file for it
     * exists on disk. With no cache service, every URI reads as not cached.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
            && new File(audioCacheService.getCacheFilePath(uri)).exists();
    }

    // Hands the given playlist to the service, keeping the service's current track selected.
    void synchronizePlaylistToService(Playlist newPlaylist) {
        // Callers set this.playlist to newPlaylist first, so the equals test below asks whether
        // the service holds some other playlist object. If it does and it does not match
        // newPlaylist, the method returns and hands nothing over. A matching one passes its
        // current track and playback state on. A service with no playlist simply adopts
        // newPlaylist.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    // The service's index is kept if it still points at the service's current
                    // item. Otherwise that item is searched in newPlaylist, first as an item and
                    // then by URI. For example, if the current item is at index 4 in newPlaylist,
                    // index 4 is chosen. If it is absent or there is no current item, the result
                    // is -1.
                    if (trackIndex == -1
                            || !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOf(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // A result of -1, or any out-of-range result, leaves newPlaylist's own current
                    // index unchanged.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // Copied whenever the service had a playlist, whether it was the same object or a
                // matching one.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Looks the time view up if not cached yet. If the layout has no R.id.time_current, the text
     * is dropped.
     */
    void setCurrentTime(String timeString) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(timeString);
        }
    }

    /**
     * Builds "listening to" text. Example: title "Song", year "1999" and artist "Bob" give
     * "Song (1999, Bob)". A URI is appended when the item allows it in shares. With no title, the
     * URI alone is used.
     */
    private String getTrackDescription(AudioItem item) {
        // With a null item the format below receives an empty string.
        String trackDescription = "";
        if (item != null) {
            trackDescription = item.getTitle();
            if (trackDescription != null && trackDescription.length() > 0) {
                String year = item.getYear();
                // The album fills the second bracket part, under the name userTitle.
                String userTitle = item.getAlbum();
                String userArtist = item.getArtist();
                boolean haveYear = year != null && year.length() > 0;
                boolean haveUserTitle = userTitle != null && userTitle.length() > 0;
                boolean haveUserArtist = userArtist != null && userArtist.length() > 0;
                // Bracket parts are joined with ", " in the order year, album, artist. For
                // example, only album "A" and artist "B" give "Song (A, B)". With none of them
                // present, no brackets are added.
                if (haveYear || haveUserTitle || haveUserArtist) {
                    trackDescription += " (";
                    if (haveYear) {
                        trackDescription += year;
                        if (haveUserTitle) {
                            trackDescription += ", " + userTitle;
                        }
                        if (haveUserArtist) {
                            trackDescription += ", " + userArtist;
                        }
                    } else if (haveUserTitle) {
                        trackDescription += userTitle;
                        if (haveUserArtist) {
                            trackDescription += ", " + userArtist;
                        }
                    } else if (haveUserArtist) {
                        trackDescription += userArtist;
                    }
                    trackDescription += ")";
                }
                // When the item allows it, the URI follows after a single space.
                if (item.showsUri()) {
                    if (trackDescription.length() > 0) {
                        trackDescription += " ";
                    }
                    trackDescription += item.getUri();
                }
            } else {
                // Without a title the URI stands alone. With neither, the text is empty.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    trackDescription = item.getUri();
                } else {
                    trackDescription = "";
                }
            }
        }
        return getString(R.string.listening_to, trackDescription);
    }

    /**
     * Maps the three RingtoneManager types to their labels. Any other value throws
     * IllegalArgumentException, so callers must pass one of those types.
     */
    private String getRingtoneTypeLabel(int ringtoneType) {
        String label = "";
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: {
                label = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                label = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                label = getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }
        return label;
    }

    /**
     * statusText is recorded before the view is touched, so it holds the text even when the layout
     * lacks the title view and can be saved in onSaveInstanceState.
     */
    void setTrackTitle(String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Builds a playlist for this screen's path, mode and owner without adding tracks, and
     * publishes it as the manager's current playlist. It then asks the manager service to expand
     * the four resource arrays into it and save the result, showing the refresh spinner until the
     * playlist receiver hides it. If the builder returns null, a toast is shown and the list is
     * redrawn with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19768.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Radio19768_PlaylistManager.class);
        final Playlist thePlaylist = new PlaylistBuilder(this)
            .setPath("Radio19768/radio_playlist_238723_137436_19768")
            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(RepeatMode.OFF)
            .setOwner(getClass().getName())
            .build();
        if (thePlaylist != null) {
            Radio19768_PlaylistManager.setCurrentPlaylist(thePlaylist);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILES_RES_ID",
                R.array.Radio19768_track_files);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Radio19768_track_titles);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Radio19768_track_descriptions);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Radio19768_track_types);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME",
                "Radio19768_playlist.json");
            // SAVE_AFTER_EXPANDING asks the manager to write Radio19768_playlist.json once
            // expansion finishes.
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * The mode of this screen's playlist, else of the service's playlist, else SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode playlistMode = null;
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
     * Stores the first visible row and its pixel offset (listIndex and listTop) for updateListView
     * to restore. It also stores the player state name and current index when a playlist exists.
     * For example, row 5 scrolled 12 px above the top stores 5 and -12.
     */
    private void savePlaybackState() {
        final int firstVisible = getListView().getFirstVisiblePosition();
        final View firstView = getListView().getChildAt(0);
        // An empty list has no child view, so the offset is 0.
        final int top = (firstView == null) ? 0 : firstView.getTop();

        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putInt("listIndex", firstVisible);
                prefsEditor.putInt("listTop", top);

                if (playlist != null) {
                    prefsEditor.putString("playerState", playlist.getPlayerState().name());
                    prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                prefsEditor.commit();
            }
        }
    }

    /**
     * True whenever a service is bound and its playlist matches this screen's, whether or not
     * audio is actually playing. Callers combine it with state checks where that matters.
     */
    final boolean isPlaylistPlaying() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as a phone. Only PHONE_TYPE_NONE counts as no phone.
     */
    private boolean isPhone() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Prefers the service's now-playing text, unless it is the no-track string, and adds the
     * current item's URI when that item shows it. Without a service track, it describes this
     * playlist's current item. If both give an empty text, it shares "listening to" with the app
     * title. The result is a plain-text ACTION_SEND intent.
     */
    private Intent buildShareIntent() {
        String shareText = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String npt = audioService.getNowPlayingText();
            if (npt != null && npt.length() > 0 && !npt.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, npt);
            }
            AudioItem aItem = audioService.getCurrentItem();
            if (aItem != null && aItem.showsUri()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += aItem.getUri();
            }
        } else if (playlist != null) {
            int trackIndex = playlist.getCurrentIndex();
            if (trackIndex != -1) {
                AudioItem item = playlist.getCurrentItem();
                shareText = getTrackDescription(item);
            }
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeStyle));
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }

    /**
     * The spinner is the refresh item's action view. Before the menu exists, the request is kept
     * in startProgressWhenReady for onCreateOptionsMenu to replay.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also clears any deferred request, so a later menu build does not show the spinner.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Redraws the title, time and buttons from the service, but only while the service's playlist
     * matches this screen's. A position of -1 shows 0:00. While playing, positionUpdater is posted
     * 1000 ms later on the time view. Without that view nothing is scheduled.
     */
    final void refreshPlaybackUi() {
        final AudioService service = audioService;
        if (service != null && isPlaylistPlaying()) {
            if (service.hasCurrentTrack()) {
                // The title is written only when the view is not cached. playTrack clears the
                // cache to force this path.
                if (trackTitleView == null) {
                    setTrackTitle(service.getNowPlayingText());
                }

                int playbackPosition = service.getPosition();

                if (playbackPosition != -1) {
                    setCurrentTime(TimeFormatter.format(playbackPosition));
                } else {
                    setCurrentTime("0:00");
                }

                if (service.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(positionUpdater, 1000);
                }
            } else {
                setCurrentTime("0:00");
            }
            updatePlayPauseButtons(service.isPlaying());
        }
    }

    /**
     * Publishes this playlist as the manager's current playlist before starting SAVE, because the
     * intent carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19768.PlaylistManager.action.SAVE", null,
            this, Radio19768_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19768_playlist.json");
        Radio19768_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                // Play hands this playlist to the service even if it was playing another one. It
                // starts this playlist's current index, or 0 when there is no playlist.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(
                        audioService.getPlayAction(),
                        null,
                        this,
                        audioService.getClass());
                    intent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(
                        new Intent(
                            audioService.getPauseAction(),
                            null,
                            this,
                            audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(
                        new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // With the service on this playlist, skipping is done by the service. Otherwise
                // only this playlist's selection moves and the list is redrawn, and nothing plays.
                if (isPlaylistPlaying()) {
                    startService(
                        new Intent(
                            audioService.getPreviousAction(),
                            null,
                            this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlaylistPlaying()) {
                    startService(
                        new Intent(
                            audioService.getNextAction(),
                            null,
                            this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // SEQUENTIAL becomes SHUFFLE, and any other mode becomes SEQUENTIAL. Each switch
                // shows its toast.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(
                        R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Steps on from the current mode: OFF, ONE_TRACK, ALL_TRACKS, OFF again.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF: {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(
                            R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(
                            R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(RepeatMode.OFF, getString(
                            R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * The item id is the list position the menu was built for, and the group id selects the
     * action. The playlist index is listOffset plus that position. Any id other than -1 counts as
     * handled unless its group falls to the default branch.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean processed = false;
        final int index = menuItem.getItemId();
        if (index != -1) {
            processed = true;
            int groupId = menuItem.getGroupId();
            final int trackIndex = listOffset + index;
            switch (groupId) {
                case 1: {
                    if (ringtoneMenuEnabled) {
                        setAsRingtone(trackIndex, 1);
                    }
                    break;
                }
                case 2: {
                    if (notificationMenuEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3: {
                    if (alarmMenuEnabled) {
                        setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                // Shares the long-pressed item's description, not the service's now-playing text.
                // A missing playlist or item shows a toast and starts nothing.
                case 4: {
                    if (shareMenuEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(trackIndex);
                            if (item != null) {
                                String shareText = getTrackDescription(item);
                                if (shareText.length() == 0) {
                                    shareText += getString(R.string.listening_to,
                                        ActionBarHelper.getAppTitle(this, themeStyle));
                                }
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                // Groups 14 and 15 both play the chosen row through playTrack.
                case 14: {
                    playTrack(trackIndex);
                    break;
                }
                case 15: {
                    playTrack(trackIndex);
                    break;
                }
                // Pauses only when this row is the current track of the playlist the service
                // holds. Any other row does nothing.
                case 16: {
                    if (audioService != null && playlist != null) {
                        boolean restartOrPause = playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(trackIndex);
                        if (restartOrPause) {
                            audioService.refresh();
                            audioService.setAutoResume(false);

                            startService(
                                new Intent(
                                    audioService.getPauseAction(),
                                    null,
                                    this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                }
                // Stops only when this row is the current track of the playlist the service holds.
                case 17: {
                    if (audioService != null && playlist != null) {
                        boolean stopTrack = playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(trackIndex);
                        if (stopTrack) {
                            audioService.refresh();
                            audioService.setAutoResume(false);

                            startService(
                                new Intent(
                                    audioService.getStopAction(),
                                    null,
                                    this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                }
                // For the service's current row, the player is also released and the position
                // counts as reset even without a cache service. For any row, a bound cache service
                // gets the URI's stored progress set to 0. The list is redrawn only when something
                // was reset. So a non-current row with no cache service changes nothing.
                case 18: {
                    if (audioService != null && playlist != null) {
                        boolean reInit = playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(trackIndex);
                        boolean resetPosition = false;
                        if (reInit) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.releasePlayer();
                            resetPosition = true;
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                            }
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(trackIndex), 0);
                                resetPosition = true;
                            }
                        }
                        if (resetPosition) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                // Remembers the item and shows dialog 3. Its onPrepareDialog starts the info fetch
                // for pendingTrackItem.
                case 6: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackIndex);
                        if (audioItem != null) {
                            audioItem.getSource().isLiveStream();
                            pendingTrackItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;
                }
                // Only cacheable, non-live items are downloaded. The bound cache service is used
                // when there is one, otherwise a DOWNLOAD intent starts the service. This group
                // passes AUTOPLAY false.
                case 12: {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null && item.isCacheable() && !item.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(item.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                // Same as group 12, but AUTOPLAY is true.
                case 11: {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null && item.isCacheable() && !item.getSource().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(item.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                // Cancelling needs a bound cache service. There is no intent fallback, so with
                // none it does nothing.
                case 13: {
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null) {
                            audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                }
                // Deletes the cached copy through the bound service, or through a DELETE intent
                // when none is bound.
                case 19: {
                    if (playlist != null) {
                        AudioItem item = playlist.getItem(trackIndex);
                        if (item != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(item.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", item.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default: {
                    processed = super.onContextItemSelected(menuItem);
                    break;
                }
            }
        } else {
            processed = super.onContextItemSelected(menuItem);
        }

        return processed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // Swaps the radio controls layout into the stub. -1 is View.NO_ID, so the inflated layout
        // keeps its own root id. If inflation yields no view, the stub is hidden.
        final ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(-1);
            final View controlsView = controlsStub.inflate();
            if (controlsView == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView control = (TextView)controlsView.findViewById(R.id.track_title);
                if (control != null) {
                    try {
                        control.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // Keep the default text color.
                    }
                }
            }
        }
        // The three transport buttons send their clicks to onClick. Prev, next and the indicator
        // boxes are not wired here.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // Resolved only once per instance.
        if (themeStyle == -1) {
            themeStyle = ActionBarHelper.getThemeId(this);
        }
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.setupActionBar(
                ab,
                false,
                layoutHelper.shouldUseHomeAsUp(this, "list")
            );
            ActionBarHelper.applyTheme(this, ab, themeStyle);
        }

        final ListView lv = getListView();
        // Long-pressing a row builds the menu in onCreateContextMenu.
        registerForContextMenu(lv);

        final View background = findViewById(R.id.background_frosting);
        if (background != null) {
            background.setBackgroundColor(0x7f333333);
        }

        // Restores the track-info text, the status title and the refresh flags. The list scroll
        // state is restored separately in onRestoreInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");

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

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingPlaylistSync = false;

        // If the manager is idle, this decides between loading a saved playlist (when it is
        // expandable) and building it in place. If the manager is busy, playlist stays unset here,
        // and only the flags and spinner are restored.
        if (!Radio19768_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio19768_track_types,
                R.array.Radio19768_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // maxAge is 0 when track info is showing or pending, otherwise 86,400,000 ms (one
                // day).
                loadPlaylist((showingTrackInfo || pendingTrackItem != null) ? 0 : 24 * 60 * 60 * 1000);
            } else {
                playlist = new PlaylistBuilder(this)
                    .setPath("Radio19768/radio_playlist_238723_137436_19768")
                    .setTracks(this,
                        R.array.Radio19768_track_files,
                        R.array.Radio19768_track_titles,
                        R.array.Radio19768_track_descriptions,
                        R.array.Radio19768_track_types
                    )
                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(RepeatMode.OFF)
                    .setOwner(getClass().getName())
                    .build();
                updateListView(lv);
            }
        } else {
            // After recreation these flags came from the saved state, so they are computed only on
            // a fresh start.
            if (savedInstanceState == null) {
                needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this,
                    R.array.Radio19768_track_types, R.array.Radio19768_track_files);
            }
            if (Radio19768_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this);

        ActivityHelper.init(this);

        final Display disp = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (disp != null) {
            lastRotationIndex = disp.getRotation();
        }
    }

    /**
     * Adds entries whose group names the action and whose item id is the list position.
     * onContextItemSelected adds listOffset back. Entries appear only for a valid index. With the
     * current flags, only the track-info entry (group 6, when the item exists) and the share entry
     * (group 4) are added.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Assumes the menu comes from the list registered in onCreate.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        final int itemIndex = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(itemIndex)) {
            AudioItem audioItem = playlist.getItem(itemIndex);
            if (audioItem != null) {
                String title = audioItem.getTitle();
                menu.setHeaderTitle(title);
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneMenuEnabled && isPhone()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory. Dialog 3 is an indeterminate progress dialog shown while
     * track info loads, and cancelling it goes to TaskCancelDialogListener. Dialog 2 inflates the
     * track-info layout into trackInfoView for onPrepareDialog to fill. Other ids go to the
     * superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0: {
                dialog = DialogFactory.create(this);
                break;
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TaskCancelDialogListener(this));
                break;
            }
            case 2: {
                LayoutInflater li = LayoutInflater.from(this);
                trackInfoView = li.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogClickListener2(this))
                    .setOnCancelListener(new DialogCancelListener(this));
                dialog = builder.create();
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share item becomes an action provider only when shareActionEnabled is set. Otherwise
        // it is removed from the menu.
        if (shareActionEnabled) {
            final MenuItem menuItemShare = menu.findItem(R.id.share);
            if (menuItemShare != null) {
                ShareActionProvider shareActionProvider =
                    (ShareActionProvider)menuItemShare.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    // The share intent is built once per menu creation, so its text reflects the
                    // track at that moment.
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only for an expandable playlist, and a spinner requested before
        // the menu existed is shown now. Otherwise refreshItem is nulled so later spinner requests
        // are deferred.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running info task, clears the pending item and drops the service reference and
     * album art drawables. The service is unbound in onStop, not here.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingTrackItem = null;
        this.audioService = null;
        if (albumArtView != null) {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    /**
     * Position plus listOffset gives the playlist index. A negative result plays nothing.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackIndex = listOffset + position;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    startService(
                        new Intent(
                            audioService.getStopAction(),
                            null,
                            this,
                            audioService.getClass()));
                }
                processed = true;
                break;
            }
            // The scroll position is saved first so updateListView can restore it once the
            // re-expanded playlist arrives.
            case R.id.refresh: {
                savePlaybackState();
                expandPlaylist();
                processed = true;
                break;
            }
            case R.id.share: {
                startActivity(buildShareIntent());
                processed = true;
                break;
            }
            // processed stays false for the shuffle items, so they also go to ActionBarHelper and
            // the superclass.
            case R.id.shuffle_mode_on: {
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            // The repeat items count as handled only when a playlist exists.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    processed = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    processed = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    processed = true;
                }
                break;
            }
            // Scrolls the list to the track the service plays; without one, a toast says so.
            case R.id.goto_current_track: {
                // For example, current index 7 with listOffset 0 selects row 7.
                if (playlist != null && isPlaylistPlaying() && playlist.getCurrentIndex() != -1) {
                    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                    processed = true;
                    break;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                processed = true;
                break;
            }
        }
        // Unhandled items go to ActionBarHelper first, then to the superclass.
        if (!processed) {
            processed = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }
        return processed;
    }

    /**
     * Saves the scroll position and player state every time the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);

        super.onPause();

        savePlaybackState();

        retainingInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // For dialog 2, the title or a no-title text is set. Each of the artist, album, year,
        // shoutcast and description rows is shown only when its text is non-empty. Its heading,
        // line and text are shown or hidden together.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        final ScrollView scroller =
                            (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // Posted rather than run, so it executes after this method returns.
                            scroller.post(new ScrollToPositionRunnable3(this, scroller));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch for pendingTrackItem. Live streams use InfoDownloadTask on
            // the URI, assets use AssetInfoTask on a descriptor opened under the playlist folder,
            // and other items use FileTask on the URI. The task is kept in infoTask so onDestroy
            // can cancel it.
            AudioItem audioItem = pendingTrackItem;
            if (audioItem != null) {
                boolean isStreaming = audioItem.getSource().isLiveStream();
                if (isStreaming) {
                    pendingTrackItem = audioItem;
                    Radio19768StreamInfoListener infoListener = new Radio19768StreamInfoListener(this, audioItem);
                    InfoDownloadTask urlTask = new InfoDownloadTask(infoListener);
                    infoTask = urlTask;
                    urlTask.execute(audioItem.getUri());
                } else {
                    pendingTrackItem = audioItem;
                    Radio19768PlaylistInfoListener infoListener =
                        new Radio19768PlaylistInfoListener(
                            this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(infoListener);
                        infoTask = assetTask;
                        try {

                            String fileName = audioItem.getUri();
                            String audioFolder = playlist != null ? playlist.getFolder() : null;
                            // For example, folder "music" and URI "a.mp3" open "music/a.mp3". A
                            // null or empty folder uses the URI alone.
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                fileName = audioFolder + "/" + fileName;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(fileName);
                            assetTask.execute(afd);
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            infoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoRunnable2(this, audioItem));
                            }
                        }
                    } else {
                        FileTask fileTask = new FileTask(infoListener);
                        infoTask = fileTask;
                        fileTask.execute(audioItem.getUri());
                    }
                }
            } else {
                // With no pending item, TrackInfoErrorRunnable2 is posted and no task starts.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable2(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Acts only for an expandable playlist. A manager status of EXPANDED re-runs expandPlaylist,
     * SAVED reloads with a one-day maxAge, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistIsExpandable) {
            LifecycleHelper.onRestart();
            PlaylistStatus playlistStatus = Radio19768_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Kept until onResume, which applies it to the list.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and then dropped, so later resumes keep the user's current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        LifecycleHelper.onResume(this);
    }

    /**
     * Records that the instance is being retained. onPause resets the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // GettingTrackInfo is omitted when nothing is pending, so onCreate reads null.
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing. Otherwise
        // TrackInfoScrollY is not written and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            final View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                trackInfoScrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        final ActionBar ab = getSupportActionBar();
        ActionBarHelper.updateActionBar(ab, themeStyle);

        playerType = PodcastPreferences.getPlayerType(this);

        // Binds only when not connected and no bind is outstanding. BIND_AUTO_CREATE creates the
        // service if it is not running.
        if (!serviceConnected && !serviceBindPending) {
            serviceBindPending = true;
            Intent intent = new Intent("com.mivorio.dev137436.app238723.audio.action.START", null, this,
                AudioService.class);
            intent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered only when its field is null. onStop unregisters
        // and nulls it, so a start after a stop registers a fresh one, and no receiver is
        // registered twice.
        if (audioServiceReceiver == null) {
            IntentFilter receiverFilter = new IntentFilter("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED");
            receiverFilter.addAction("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED");
            receiverFilter.addAction("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED");
            receiverFilter.addAction("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED");
            receiverFilter.addAction("com.mivorio.dev137436.app238723.broadcast.ERROR");
            receiverFilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Radio19768$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, receiverFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter receiverFilter = new IntentFilter(
                "com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET");
            receiverFilter.addAction("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR");
            receiverFilter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new Radio19768$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, receiverFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter receiverFilter = new IntentFilter(
                "com.mivorio.dev137436.app238723.Radio19768.PlaylistManager.broadcast.PLAYLIST_LOADED");
            receiverFilter.addAction(
                "com.mivorio.dev137436.app238723.Radio19768.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            receiverFilter.addAction(
                "com.mivorio.dev137436.app238723.Radio19768.PlaylistManager.broadcast.PLAYLIST_SAVED");
            receiverFilter.addAction(
                "com.mivorio.dev137436.app238723.Radio19768.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            receiverFilter.addAction("com.mivorio.dev137436.app238723.Radio19768.PlaylistManager.broadcast.ERROR");
            receiverFilter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Radio19768$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, receiverFilter);
            }
        }
        if (cacheServiceReceiver == null) {
            IntentFilter receiverFilter = new IntentFilter(
                "com.mivorio.dev137436.app238723.AudioCache.broadcast.STATUS_CHANGE");
            receiverFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADING");
            receiverFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADED");
            receiverFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ALREADY_IN_CACHE");
            receiverFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.CANCELLED");
            receiverFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DELETED");
            receiverFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.LOADED");
            receiverFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.SAVED");
            receiverFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ERROR");
            receiverFilter.addCategory("android.intent.category.DEFAULT");
            // The activity is set before registration, so onReceive always has it.
            cacheServiceReceiver = new Radio19768$AudioCacheServiceReceiver();
            cacheServiceReceiver.activity = this;
            registerReceiver(cacheServiceReceiver, receiverFilter);
        }

        // Redraws the controls from the service's current state. It does nothing while
        // audioService is null.
        refreshPlaybackUi();
    }

    @Override
    protected void onStop(){
        super.onStop();

        // For an expandable playlist, it is saved unless the manager is already saving or
        // expanding it.
        if (playlistIsExpandable) {
            if (!Radio19768_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        // Cancels any running load task so it does not outlive the visible screen.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinding clears both flags, so the next onStart binds again.
        if (serviceConnected) {
            unbindService(audioServiceConnection);
            serviceConnected = false;
            serviceBindPending = false;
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
        if (cacheServiceReceiver != null) {
            unregisterReceiver(cacheServiceReceiver);
            cacheServiceReceiver = null;
        }
        // Cached views are dropped. setTrackTitle and the audio receiver look them up again when
        // needed.
        trackTitleView = null;
        seekBar = null;

        // Also clears any deferred spinner request.
        hideRefreshProgress();

        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
