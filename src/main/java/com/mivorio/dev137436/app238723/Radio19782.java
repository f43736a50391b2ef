/*
 * A list screen that shows a playlist and drives a bound AudioService through play, pause, stop,
 * previous and next controls. The playlist is either built from resource arrays or loaded and
 * expanded by Radio19782_PlaylistManager. onCreate builds or requests the playlist; onStart binds
 * the service, registers four broadcast receivers and syncs the screen; onStop saves, unbinds and
 * unregisters them again. The receivers call back through static "For" helpers and package-visible
 * fields such as playlist, audioService, statusText and seekBar. Order and repeat mode go to
 * shared preferences, list scroll to activity preferences, and track-info dialog state to the
 * saved instance bundle.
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

public class Radio19782 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Shared by every instance; it is read only in onCreate to decide whether the action bar shows
     * home-as-up.
     */
    private static ThemeHelper sThemeHelper = new ThemeHelper();
    /**
     * Returned by isDebugEnabled; nothing in this class changes it.
     */
    private static boolean sEnabled = true;

    /**
     * -1 means no theme yet; onCreate then asks ActionBarHelper, and the id is later used for the
     * action bar and the fallback share text.
     */
    int themeId = -1;

    /**
     * Null until onCreate builds it or a manager broadcast supplies it, so nearly every use is
     * null-checked.
     */
    Playlist playlist = null;
    /**
     * Found lazily by setTimeText; package-visible so the blinking helpers can toggle it.
     */
    TextView timeCurrentView;
    /**
     * Looked up only by resetProgress and cleared in onStop; the receivers skip bar updates while
     * it is null.
     */
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Cleared by playTrack and onStop; refreshNowPlaying rewrites the title only while this is
     * null, which forces a fresh title after a track change or a restart.
     */
    private TextView trackTitleView;
    private ImageView frostingView;

    /**
     * Reloaded from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * One toast is reused, so a fast run of showMessage calls replaces the text instead of
     * stacking toasts.
     */
    private Toast toast = null;

    boolean serviceBound = false;
    /**
     * Set before bindService in onStart and playTrack so a second bind is not issued while the
     * first is pending; onStop resets it with serviceBound.
     */
    private boolean bindRequested = false;

    /**
     * When set, refreshList starts track 0 if the service is idle or stopped on another playlist,
     * then clears it; onCreate starts it false.
     */
    boolean needsResync;
    AudioCacheService audioCacheService;
    AudioService audioService;
    /**
     * Mirrors the title text even when the view is missing; the receivers compare it with the "no
     * track" string, and it survives rotation through the bundle.
     */
    String statusText;

    /**
     * Offset between list rows and playlist indexes: it is added to row positions and subtracted
     * when scrolling to the current track.
     */
    private int listOffset;
    /**
     * The running track-info task; onDestroy cancels it.
     */
    TrackInfoTask loadTask;
	AudioCacheStore trackInfoTask;

    /**
     * These flags gate both the context menu entries and their handlers; as initialised, only
     * sharing is offered.
     */
    private boolean allowRingtone = false;
    private boolean allowNotificationSound = false;
    private boolean allowAlarmSound = false;
    private boolean allowShare = true;

    /**
     * Whether the playlist comes from the manager rather than only from resources; it decides the
     * refresh action, the reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;

    boolean showingTrackInfo;
    /**
     * Track whose info dialog is loading; it is saved in the bundle so a rotation restarts the
     * lookup.
     */
    AudioItem pendingTrack;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, when the list is ready
     * for it.
     */
    private Parcelable listState;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private View trackInfoView;
    int trackInfoScrollY;

    /**
     * Keeps the refresh item in the options menu; it is set only when the playlist is expandable.
     */
    private boolean needRefreshAction;
    private MenuItem refreshMenuItem;
    private boolean shareEnabled = false;
    /**
     * Remembers a spinner request made before the menu existed; onCreateOptionsMenu honours it
     * once refreshMenuItem is found.
     */
    private boolean startProgressWhenReady;

    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingConfig;

    /**
     * Rebuilds an empty playlist shell, publishes it as the manager's current playlist, and sends
     * EXPAND with the resource arrays to fill it. The manager answers with PLAYLIST_EXPANDED or
     * ERROR, which PlaylistManagerReceiver turns into list updates and a hidden spinner.
     */
    final void expandPlaylist() {

        Intent intent = new Intent(
                "com.mivorio.dev137436.app238723.Radio19782.PlaylistManager.action.EXPAND", null, getApplicationContext(),
                Radio19782_PlaylistManager.class
        );

        // The id must match the one used in onCreate, or matches checks against the service
        // playlist would fail after expansion.
        Playlist currentPlaylist = new PlaylistBuilder(this).setPath("Radio19782/radio_playlist_238723_137436_19782").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(
                getPlaylistOrder()
        ).setRepeatMode(
                RepeatMode.OFF
        ).setOwner(
                getClass().getName()
        ).build();

        // If the builder returns null, no request is sent and the list is redrawn from whatever
        // playlist the screen already has.
        if (currentPlaylist != null) {
            Radio19782_PlaylistManager.setCurrentPlaylist(currentPlaylist);

            // The tracks are passed as resource ids for the manager to read, not as data in the
            // intent.
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILES_RES_ID", R.array.Radio19782_track_files);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio19782_track_titles);
            intent.putExtra(
                    "com.mivorio.dev137436.app238723.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio19782_track_descriptions
            );
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio19782_track_types);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19782_playlist.json");
            // Asks the manager to save the expanded list itself, so the receiver does not call
            // savePlaylist on this path.
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);
            // Started after startService; if the menu is not built yet, the request is deferred
            // through startProgressWhenReady.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Maps a RingtoneManager type to its label for toasts; any other type throws
     * IllegalArgumentException, so callers may only pass the three supported constants.
     */
    private String getSoundTypeName(int ringtoneType) {
        String soundTypeName = "";

        switch (ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return soundTypeName;
    }

    /**
     * A missing TelephonyManager counts as having telephony; only a reported PHONE_TYPE_NONE
     * returns false, as on a device with no phone radio.
     */
    private boolean hasTelephony() {
        boolean hasTelephony = false;

        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            hasTelephony = true;
        } else {
            if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                hasTelephony = true;
            }
        }

        return hasTelephony;
    }

    /**
     * Checks in order: external storage mounted, a playlist present, a valid index, not a live
     * stream, and for ringtones a phone radio. Each failure ends in a toast. Only when all pass is
     * SetRingtoneService started with the item, the playlist folder and the type; its reply
     * arrives through SetRingtoneReceiver.
     */
    private void setAsSound(int position, int ringtoneType) {
        String cardState = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(cardState)) {
            if (playlist != null) {
                AudioItem audioItem = null;

                // An out-of-range position leaves audioItem null and ends in the "could not get
                // item" toast instead of throwing.
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }

                if (audioItem != null ) {
                    if (audioItem.getSource().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)),
                                Toast.LENGTH_LONG
                        ).show();
                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(
                                this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG
                        ).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                        .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)),
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * Builds "title (album, artist, year)" with empty parts left out, then wraps it in the
     * listening_to string. For example, title "Song", no album, artist "Band" and year "1999" give
     * "Song (Band, 1999)". With no title only the URI is used and the extras are skipped; a null
     * item is formatted as an empty description.
     */
    private String describeTrack(AudioItem audioItem) {
        String trackDescription = "";

        if (audioItem != null) {
            trackDescription = audioItem.getTitle();
            if (trackDescription == null || trackDescription.length() <= 0) {
                String defaultTitle = audioItem.getUri();
                if (defaultTitle == null || defaultTitle.length() <= 0) {
                    trackDescription = "";
                } else {
                    trackDescription = audioItem.getUri();
                }
            } else {
                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getYear();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasAlbum || hasArtist || hasYear) {
                    trackDescription += " (";
                    if (hasAlbum) {
                        trackDescription += album;

                        if (hasArtist) {
                            trackDescription += (", " + artist);
                        }

                        if (hasYear) {
                            trackDescription += (", " + year);
                        }
                    } else if (hasArtist) {
                        trackDescription += artist;

                        if (hasYear) {
                            trackDescription += (", " + year);
                        }
                    } else if (hasYear) {
                        trackDescription += year;
                    }
                    trackDescription += ")";
                }

                // The URI is appended after a space only for items that ask to show it, such as a
                // stream address.
                if (audioItem.showsUri()) {
                    if (trackDescription.length() > 0) {
                        trackDescription += " ";
                    }
                    trackDescription += audioItem.getUri();
                }
            }
        }

        return getString(R.string.listening_to, trackDescription);
    }

    /**
     * Looks the view up on first use; if the layout has no such view, the call does nothing.
     */
    private void setTimeText(String timeText) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }

        if (timeCurrentView != null) {
            timeCurrentView.setText(timeText);
        }
    }

    /**
     * statusText is updated even if the view is missing, so the saved state and the receivers'
     * comparisons still see the newest title.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Applies the order to both the screen's playlist and the service's playlist, which may be a
     * different object. It then writes PLAYLIST_MODE synchronously with commit, and toasts only
     * when a non-empty message is given.
     */
    private void changePlaylistOrder(PlaylistMode playlistMode, String message) {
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

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Sets the repeat mode on the service directly and on the screen's playlist, then stores
     * REPEAT_MODE in the same preferences file as the order.
     */
    private void changeRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showMessage(message);
        }
    }

    /**
     * Empty or null messages are ignored.
     */
    private void showMessage(String message) {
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
     * Makes position the playlist's current index, hands the whole playlist to the service and
     * starts its play action with TRACK_INDEX. The position is also used as an adapter index, so
     * the list adapter must already be set. Auto-resume is turned off for this explicit start.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(position);

        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);

            Intent serviceIntent = new Intent(
                    audioService.getPlayAction(),
                    null,
                    this,
                    audioService.getClass()
            );
            serviceIntent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", position);
            startService(serviceIntent);

            // Clearing the cached view makes refreshNowPlaying, or the first refresh after
            // binding, write the new track's title.
            trackTitleView = null;
            // If the service is not bound yet, the same intent is used to bind; the now-playing
            // refresh then waits for the connection.
            if (!serviceBound) {
                bindRequested = true;
                bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
            } else {
                refreshNowPlaying();
            }
        }
    }

    /**
     * "Playing" here means the service holds a playlist that matches this screen's playlist,
     * whatever the player state.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Syncs the title, time and buttons from the service, but only when it plays this screen's
     * playlist. A position of -1 means none yet and shows "0:00". While playing, positionUpdater
     * is posted once, 1000 ms later, on the time view.
     */
    final void refreshNowPlaying() {
        if (audioService != null && isPlayingPlaylist()) {
            int currentPosition;

            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                currentPosition = audioService.getPosition();
                if (currentPosition != -1) {
                    setTimeText(TimeFormatter.format(currentPosition));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying() && timeCurrentView != null) {
                    timeCurrentView.postDelayed(positionUpdater, 1000);
                }
            } else {
                setTimeText("0:00");
            }
            // Runs whether or not the service has a current track, so the buttons always match its
            // play state.
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Shows exactly one of play and pause; pause is shown only when the service is playing and its
     * playlist is this screen's, so another screen's playback shows play here.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean thisIsPlaying = isPlaying && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }

        if (playButton != null) {
            if (thisIsPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (thisIsPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates the adapter on first use and afterwards only swaps in the current playlist. It then
     * restores the scroll saved by saveListPosition (row index plus pixel offset of that row).
     * Finally it handles a pending resync.
     */
    private void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter theAdapter = new PlaylistAdapter(
                        this,
                        playlist,
                        R.layout.audio_list_row_radio19782
                );
                setListAdapter(theAdapter);
            } else {
                PlaylistAdapter theAdapter = (PlaylistAdapter)getListAdapter();
                if (theAdapter != null) {
                    theAdapter.setPlaylist(playlist);
                }
            }

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);

                getListView().setSelectionFromTop(index, top);
            }


            // The resync flag is cleared only when the playlist and the service both exist;
            // otherwise it stays set for a later call.
            if (needsResync && playlist != null && audioService != null) {
                boolean isPlaying = playlist.matches(audioService.getPlaylist());
                // Starts track 0 if the service is idle, or if it is stopped on a different
                // playlist; a stopped service on this playlist is left as it is.
                if (audioService.isIdle() || (audioService.isStopped() && !isPlaying)) {
                    playTrack(0);
                }
                needsResync = false;
            }
        }
    }

    /**
     * Built in field initialisers, so they exist before onCreate and onStart use them.
     */
    private ServiceConnection audioConnection = new ActivityPlaybackServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio19782CacheServiceConnection(this);

    final PlaylistMode getPlaylistOrder() {
        // The order of this screen's playlist, else of the service's, else SEQUENTIAL.
        PlaylistMode result = null;

        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlaylistMode();
            } else {
                if (audioService != null) {
                    result = audioService.getPlaylistMode();
                } else {
                    result = PlaylistMode.SEQUENTIAL;
                }
            }
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper is told before the superclass finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Play hands over the current playlist and starts at its current index, or at 0 without a
        // playlist; every control is ignored until the service is bound.
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent serviceIntent = new Intent(
                            audioService.getPlayAction(),
                            null,
                            this,
                            audioService.getClass()
                    );
                    serviceIntent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);
                    startService(serviceIntent);
                }

            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(
                            new Intent(audioService.getPauseAction(), null, this, audioService.getClass())
                    );
                }

            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(
                            new Intent(audioService.getStopAction(), null, this, audioService.getClass())
                    );
                }

            } else if (id == R.id.prev) {
                // When the service plays this playlist, previous and next go to the service;
                // otherwise only the local cursor moves and the list is redrawn to show the new
                // current row.
                if (isPlayingPlaylist()) {
                    startService(
                            new Intent(audioService.getPreviousAction(), null, this, audioService.getClass())
                    );
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();

                        BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }

            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(
                            new Intent(audioService.getNextAction(), null, this, audioService.getClass())
                    );
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);

                        BaseAdapter baseAdapter = (BaseAdapter)getListAdapter();
                        if (baseAdapter != null) {
                            baseAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }

            } else if (id == R.id.indicator_shuffle_box) {
                // Any order other than SEQUENTIAL counts as on, so a tap from any other mode
                // switches back to SEQUENTIAL.
                if (getPlaylistOrder() == PlaylistMode.SEQUENTIAL) {
                    changePlaylistOrder(
                            PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on)
                    );
                } else {
                    changePlaylistOrder(
                            PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off)
                    );
                }

            } else if (id == R.id.indicator_repeat_box) {
                // Each tap moves on from the current mode: off, one track, all tracks, off.
                RepeatMode playerRepeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

                switch (playerRepeatMode) {
                    case OFF:
                        changeRepeatMode(
                                RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song)
                        );
                        break;

                    case ONE_TRACK:
                        changeRepeatMode(
                                RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs)
                        );
                        break;

                    case ALL_TRACKS:
                        changeRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    /**
     * Stores the first visible row and its top pixel offset, so refreshList can restore the exact
     * scroll. It also stores the playlist's player state and current index, and commits
     * synchronously.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        int listTop = 0;

        if (firstChild != null) {
            listTop = firstChild.getTop();
        }

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor preferencesEditor = preferences.edit();

            if (preferencesEditor != null) {
                preferencesEditor.putInt("listIndex", listIndex);
                preferencesEditor.putInt("listTop", listTop);

                if (playlist != null) {
                    preferencesEditor.putString("playerState", playlist.getPlayerState().name());
                    preferencesEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                preferencesEditor.commit();
            }
        }
    }

    /**
     * Asks the manager to load the saved JSON playlist. maxAge is in milliseconds and decides how
     * old a stored copy may be. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent(
                "com.mivorio.dev137436.app238723.Radio19782.PlaylistManager.action.LOAD",
                null,
                this,
                Radio19782_PlaylistManager.class
        );
        intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19782_playlist.json");
        intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);

        startService(intent);
    }

    /**
     * The playlist goes to the manager through its static holder rather than the intent, and it is
     * set before the SAVE request is sent.
     */
    final void savePlaylist() {
        Intent intent = new Intent(
                "com.mivorio.dev137436.app238723.Radio19782.PlaylistManager.action.SAVE",
                null,
                this,
                Radio19782_PlaylistManager.class
        );
        intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19782_playlist.json");

        Radio19782_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * If the refresh item does not exist yet, only the request is recorded; onCreateOptionsMenu
     * calls this again when it finds the item.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Also drops any deferred request, so a spinner asked for earlier does not appear once the
     * menu is built.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * The item id holds the list row the menu was opened on, because onCreateContextMenu passes
     * info.position as the id; adding listOffset turns it into a playlist index. An id of -1 and
     * unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;

        int positionId = item.getItemId();
        if (positionId != -1) {
            int position = listOffset + positionId;

            // Group ids: 1-4 come from onCreateContextMenu, 6 is track info, 11-19 are playback/cache actions
            int groupId = item.getGroupId();
            switch (groupId) {
                case 1:
                    if (allowRingtone) {
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (allowNotificationSound) {
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (allowAlarmSound) {
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // The track is stored for onPrepareDialog, which starts the matching
                            // info loader when dialog 3 is shown.
                            audioItem.getSource().isLiveStream();
                            pendingTrack = audioItem;
                            showDialog(3);
                        }
                    }
                    break;

                case 4:
                    if (allowShare) {
                        Intent sendIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String shareMessage = describeTrack(audioItem);
                                // describeTrack wraps even an empty description, so this fallback
                                // to the app title depends on the listening_to string itself.
                                if (shareMessage.length() == 0) {
                                    shareMessage = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
                                }

                                sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                            } else {
                                Toast.makeText(
                                        this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG
                                ).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;

                // Two group ids both start the tapped track.
                case 14:
                    playTrack(position);
                    break;

                case 15:
                    playTrack(position);
                    break;

                // Pause, stop and rewind act on the service only when it plays this playlist and
                // the row is the current track; otherwise pause and stop do nothing.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean isPlaying = playlist.matches(audioService.getPlaylist());
                        if (isPlaying && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            startService(
                                    new Intent(
                                            audioService.getPauseAction(), null, this, audioService.getClass()
                                    )
                            );
                        }
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null) {
                        boolean isPlaying = playlist.matches(audioService.getPlaylist());
                        if (isPlaying && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            startService(
                                    new Intent(
                                            audioService.getStopAction(), null, this, audioService.getClass()
                                    )
                            );
                        }
                    }
                    break;

                // Rewind releases the player if this row is the one playing, and resets the cached
                // position to 0 whenever a cache service is bound. The list is redrawn only if
                // something was reset.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean isPlaying = playlist.matches(audioService.getPlaylist());
                        boolean rewind;
                        if (isPlaying && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.releasePlayer();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            }
                            rewind = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(position), 0);
                            rewind = true;
                        } else {
                            rewind = false;
                        }

                        if (rewind) {
                            BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
                            if (baseAdapter != null) {
                                baseAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Download with autoplay; it goes straight to the bound cache service, or as a
                // DOWNLOAD intent when none is bound. Live streams and items that cannot be cached
                // are skipped.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable()) {
                            if (!audioItem.getSource().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.getUri(), false, true);
                                } else {
                                    Intent cacheDownloadIntent = new Intent(
                                            "com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class
                                    );
                                    cacheDownloadIntent.putExtra(
                                            "com.mivorio.dev137436.app238723.extra.FROM_URI", audioItem.getUri()
                                    );
                                    cacheDownloadIntent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", true);

                                    startService(cacheDownloadIntent);
                                }
                            }
                        }
                    }
                    break;

                // Same as the previous case but with autoplay off, so the track is only cached.
                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable()) {
                            if (!audioItem.getSource().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(audioItem.getUri(), false, false);
                                } else {
                                    Intent cacheDownloadIntent = new Intent(
                                            "com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class
                                    );
                                    cacheDownloadIntent.putExtra(
                                            "com.mivorio.dev137436.app238723.extra.FROM_URI", audioItem.getUri()
                                    );
                                    cacheDownloadIntent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", false);

                                    startService(cacheDownloadIntent);
                                }
                            }
                        }
                    }
                    break;

                // Cancelling needs the bound cache service; there is no intent fallback.
                case 13:
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                audioCacheService.cancelDownload(audioItem.getUri());
                            }
                        }
                    }
                    break;

                // Delete uses the bound service when there is one, otherwise a DELETE intent to
                // AudioCacheService.
                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent cacheDeleteIntent = new Intent(
                                        "com.mivorio.dev137436.app238723.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class
                                );
                                cacheDeleteIntent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", audioItem.getUri());

                                startService(cacheDeleteIntent);
                            }
                        }
                    }
                    break;

                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Inflates the layout and controls, wires the buttons, applies the theme and restores dialog
     * and title state from the bundle. It then gets a playlist in one of three ways. While the
     * manager is busy it only waits. If the playlist is expandable it asks the manager to load it.
     * Otherwise it builds the playlist from resources at once and fills the list.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub musicControls = (ViewStub)findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            musicControls.setInflatedId(-1);
            View inflatedMusicControls = musicControls.inflate();

            if (inflatedMusicControls == null) {
                musicControls.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView)inflatedMusicControls.findViewById(R.id.track_title);

                if (trackTitle != null) {
                    // If the colour cannot be parsed, the layout's default text colour stays.
                    try  {
                        trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        ;
                    }
                }
            }
        }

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

        // Obtain current theme ID if not provided
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView theList = getListView();
        // Long-pressing a row leads to onCreateContextMenu and then onContextItemSelected.
        registerForContextMenu(theList);

        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(
                    0x7F333333
            );
        }

        // A track-info lookup that was running before the restart has to be redone, which also
        // changes the load age below.
        boolean restoreIntents = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null) {
                restoreIntents = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // Writes the saved title back so the screen shows it before the service reports
            // anything.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsResync = false;

        if (!Radio19782_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Radio19782_track_types,
                    R.array.Radio19782_track_files
            );

            // The one-day limit is 24 × 3,600,000 = 86,400,000 ms. It drops to 0 while track info
            // is showing or pending.
            if (playlistExpandable) {
                needRefreshAction = true;

                long maxAge = 24 * (60 * 60 * 1000);
                if (showingTrackInfo || restoreIntents) {
                    maxAge = 0;
                }

                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistBuilder(this).setPath("Radio19782/radio_playlist_238723_137436_19782").setTracks(
                        this,
                        R.array.Radio19782_track_files,
                        R.array.Radio19782_track_titles,
                        R.array.Radio19782_track_descriptions,
                        R.array.Radio19782_track_types
                ).setLoadMode(
                        PlaylistLoadMode.AUTOMATIC
                ).setPlaylistMode(
                        getPlaylistOrder()
                ).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

                refreshList(theList);
            }
        } else {
            // While the manager is still working, a fresh start recomputes expandability; after a
            // rotation the bundle values are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Radio19782_track_types,
                        R.array.Radio19782_track_files
                );
                needRefreshAction = playlistExpandable;
            }

            // An expansion that is still running shows the spinner again; its result arrives
            // through PlaylistManagerReceiver.
            if (Radio19782_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LifecycleHelper.onCreate(this);
        ActivityHelper.init(this);

        WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
        // The display rotation is recorded once per creation; it stays -1 if no display is
        // available.
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Each entry uses the row position as its item id and an action group as its group id;
     * onContextItemSelected decodes both. No entries are added when there is no playlist or the
     * index is invalid.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + listOffset;

        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                // Track info is offered only when the playlist returns an item; otherwise the menu
                // gets a generic title.
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(
                            6,
                            info.position,
                            0,
                            R.string.audio_context_menu_track_info
                    );
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                // The ringtone entry also needs a phone radio, as setAsSound does.
                if (allowRingtone && hasTelephony()) {
                    menu.add(
                            1,
                            info.position,
                            0,
                            R.string.audio_context_menu_ringtone
                    );
                }
                if (allowNotificationSound) {
                    menu.add(
                            2,
                            info.position,
                            0,
                            R.string.audio_context_menu_notification_sound
                    );
                }
                if (allowAlarmSound) {
                    menu.add(
                            3,
                            info.position,
                            0,
                            R.string.audio_context_menu_alarm_sound
                    );
                }
                if (allowShare) {
                    menu.add(
                            4,
                            info.position,
                            0,
                            R.string.audio_context_menu_share
                    );
                }
            }
        }
    }

    /**
     * Managed dialogs: this runs once per id and onPrepareDialog runs on every show. Id 2 keeps
     * its inflated view in trackInfoView for filling later, and id 3 is the spinner shown while
     * track info loads.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result = null;

        switch (id) {
            case 0:
                result = DialogFactory.create(this);
                break;

            case 2:
                {
                    trackInfoView = LayoutInflater.from(this).inflate(
                            R.layout.audio_track_info, null
                    );

                    AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(
                                android.R.string.ok, new RadioDialogClickListener(this)
                        );

                    builder.setOnCancelListener(new Radio19782DismissListener(this));
                    result = builder.create();
                }
                break;

            case 3:
                {
                    ProgressDialog progressDialog = new ProgressDialog(this);
                    String title = getString(R.string.getting_track_info);

                    progressDialog.setMessage(title);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setOnCancelListener(new Radio19782LoadCancelListener(this));
                    result = progressDialog;
                }
                break;

            default:
                result = super.onCreateDialog(id);
                break;
        }

        return result;
    }

    /**
     * Share is kept only when shareEnabled is set, which it is not as initialised. Refresh is kept
     * only for expandable playlists, and a spinner deferred by showRefreshProgress is started once
     * its item is known.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();

        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(
                    R.id.share
            );
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName(
                            "share_history.xml"
                    );
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the track-info task and drops the pending track and the service reference. It also
     * detaches the frosting drawables so they are released with the activity.
     */
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();

        AudioService localAudioService = audioService;

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        pendingTrack = null;

        audioService = null;

        if (frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    /**
     * The row is converted to a playlist index; a negative result is not played.
     */
    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        int trackPosition = position + listOffset;

        if (trackPosition >= 0) {
            playTrack(trackPosition);
        }
        super.onListItemClick(listView, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.refresh:
                // The scroll position is saved first so the list can return to it when the
                // expanded playlist is shown.
                saveListPosition();
                expandPlaylist();
                break;

            case R.id.repeat_mode_off:
                // Without a playlist, repeat items return false and fall through to
                // ActionBarHelper and the superclass.
                if (playlist != null) {
                    changeRepeatMode(RepeatMode.OFF, null);
                } else {
                    result = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    changeRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    result = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    changeRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    result = false;
                }
                break;

            case R.id.shuffle_mode_on:
                changePlaylistOrder(PlaylistMode.SHUFFLE, null);
                // Returning false also passes shuffle items to ActionBarHelper and the superclass.
                result = false;
                break;

            case R.id.shuffle_mode_off:
                changePlaylistOrder(PlaylistMode.SEQUENTIAL, null);
                result = false;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                break;

            case R.id.goto_current_track:
                // Scrolls to the track the service plays from this playlist; without one, says so.
                if (playlist != null && isPlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                    getListView().setSelection(playlist.getCurrentIndex() - listOffset);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    startService(
                            new Intent(audioService.getStopAction(), null, this, audioService.getClass())
                    );
                }
                break;

            default:
                result = false;
                break;
        }

        // Unhandled items try ActionBarHelper first and the superclass only if the helper
        // declines.
        if (!result) {
            result = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Saving on every pause keeps the scroll and current track in preferences even if the
        // process is killed afterwards.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * For dialog 2 it fills five labelled sections; each has a heading, a divider line and text,
     * which are all shown for a non-empty value or all hidden otherwise. For dialog 3 it starts a
     * loader chosen by the track's source, and its callbacks receive the result.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        TextView titleView;
        TextView textView;

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        // A track without a title shows a fixed placeholder instead of a blank
                        // line.
                        titleView.setText(getString(R.string.track_has_no_title));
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

                        // Only a shown description posts RadioScrollRunnable on the scroll view.
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new RadioScrollRunnable(this, scrollView));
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
            AudioItem localItem = pendingTrack;
            if (localItem != null) {
                // Live streams read their metadata through InfoDownloadTask; other tracks use
                // Radio19782TrackInfoCallback with an asset or file task.
                if (localItem.getSource().isLiveStream()) {
                    pendingTrack = localItem;
                    ActivityStreamMetadataCallback callback = new ActivityStreamMetadataCallback(this, localItem);
                    InfoDownloadTask infoDownloadTask = new InfoDownloadTask(callback);
                    loadTask = infoDownloadTask;
                    infoDownloadTask.execute(localItem.getUri());
                } else {
                    pendingTrack = localItem;
                    Radio19782TrackInfoCallback trackInfoCallback = new Radio19782TrackInfoCallback(this, localItem);

                    if (localItem.isAsset()) {
                        AssetInfoTask assetTrackInfoTask = new AssetInfoTask(trackInfoCallback);
                        loadTask = assetTrackInfoTask;

                        try {
                            String fileName = localItem.getUri();
                            // Asset paths are relative to the playlist folder: folder "radio" and
                            // URI "a.mp3" open "radio/a.mp3"; with no folder, the URI is used as
                            // it is.
                            String rootFolder = playlist != null ? playlist.getFolder() : null;

                            if (rootFolder != null && !"".equals(rootFolder)) {
                                fileName = rootFolder + "/" + fileName;
                            }
                            assetTrackInfoTask.execute(getAssets().openFd(fileName));
                        } catch (IOException e) {
                            // If the asset cannot be opened, the task and pending track are
                            // cleared and the "no metadata" runnable is posted to the UI thread.
                            e.printStackTrace();
                            loadTask = null;
                            pendingTrack = null;

                            if (handler != null) {
                                handler.post(new Radio19782NoMetadataRunnable(this, localItem));
                            }
                        }
                    } else {
                        FileTask fileTask = new FileTask(trackInfoCallback);
                        loadTask = fileTask;
                        fileTask.execute(localItem.getUri());
                    }
                }
            }
            else if (handler != null) {
                // Showing the dialog with no pending track posts the error runnable.
                handler.post(new Radio19782TrackInfoErrorRunnable(this));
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
        // Only expandable playlists are reloaded. A stored status of EXPANDED expands again and
        // SAVED reloads with the one-day limit; any other status changes nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();

            PlaylistStatus storedState = Radio19782_PlaylistManager.getStoredStatus(this);
            if (storedState == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (storedState == PlaylistStatus.SAVED) {
                loadPlaylist(24 * (60 * 60 * 1000));
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, when the list view is set up to take it back.
        listState = savedInstanceState.getParcelable("listState");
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
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, the pending track, the dialog fields, the spinner and refresh flags,
     * and the title. The dialog scroll offset is written only while the dialog is showing and its
     * view exists; otherwise onCreate reads the default 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingTrack != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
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
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service and registers the four receivers that onStop removes, then syncs the
     * screen with the service.
     */
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getPlayerType(this);

        // Both flags are checked so that a bind started by playTrack or an earlier onStart is not
        // repeated.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent startIntent = new Intent(
                    "com.mivorio.dev137436.app238723.audio.action.START", null, this, AudioService.class
            );
            startIntent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);

            bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only while its field is null, and onStop unregisters it and
        // sets it back to null, so every start and stop pair registers it once.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev137436.app238723.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Radio19782$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio19782$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev137436.app238723.Radio19782.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev137436.app238723.Radio19782.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev137436.app238723.Radio19782.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev137436.app238723.Radio19782.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev137436.app238723.Radio19782.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Radio19782$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }

        if (cacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev137436.app238723.AudioCache.broadcast.LOADED");
            // The filter covers LOADED plus the eight actions in this loop, nine cache actions in
            // all.
            for (String action : new String[] { "SAVED", "DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "CANCELLED", "DELETED", "STATUS_CHANGE", "ERROR" }) {
                intentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast." + action);
            }
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new Radio19782$AudioCacheServiceReceiver(this);
            registerReceiver(cacheReceiver, intentFilter);
        }

        // Runs last, so a service that is already bound updates the title, time and buttons at
        // once.
        refreshNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves through the manager only when it is not already saving or expanding.
        if (playlistExpandable && !Radio19782_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (expandTask != null) {
            expandTask.cancel(true);
            expandTask = null;
        }

        // Unbinds only when bound and resets both bind flags, so the next onStart binds again.
        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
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

        // View references are dropped so the next start looks them up again, and refreshNowPlaying
        // rewrites the title.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService localAudioService = audioService;
    }

    /**
     * Prefers the service's now-playing text, skipping the "no track" placeholder, and adds the
     * item URI for items that show it. Without a current service track it describes the playlist's
     * current item; with neither, it falls back to "listening to" and the app title.
     */
    private Intent createShareIntent() {
        String trackDescription = "";

        // hasCurrentTrack is checked without isPlayingPlaylist, so the text can describe a track
        // from another screen's playlist.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String service = audioService.getNowPlayingText();
            if (service != null && service.length() > 0) {
                if (!service.equals(getString(R.string.no_track))) {
                    trackDescription = getString(R.string.listening_to, service);
                }
            }

            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null && audioItem.showsUri()) {
                if (trackDescription.length() > 0) {
                    trackDescription += " ";
                }
                trackDescription += audioItem.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem currentItem = playlist.getCurrentItem();
            trackDescription = describeTrack(currentItem);
        }

        if (trackDescription.length() == 0) {
            trackDescription = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, trackDescription);

        return shareIntent;
    }

    /**
     * These static wrappers let the receiver classes reach private members and fixed switches of
     * the activity.
     */
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    static void refreshListFor(Radio19782 radio, ListView listView) {
        radio.refreshList(listView);
    }

    /**
     * Fixed switches: seek and cache are off, while time display and now-playing text are on.
     */
    static boolean isSeekEnabled() {
        return false;
    }

    // True when the audio cache already holds a file for the given address
    static boolean isCached(Radio19782 radio, String uri) {
        // A null or empty URI, or no bound cache service, gives false; otherwise the file at the
        // path reported by the cache service is checked on disk.
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getCacheFilePath(uri)).exists();
    }

    // Hands the playlist to the service, keeping the service's current track selected when possible
    static void syncServicePlaylist(Radio19782 radio, Playlist newPlaylist) {
        // If the service already holds a different playlist that does not match the new one, the
        // method returns before setPlaylist, so the service keeps its own playlist. When it
        // matches, the service's index is carried over if that slot still holds the playing item.
        // Otherwise the playing item is searched in the new list, first as an item and then by
        // URI. For example, if the playing item moved from index 3 to index 5, index 5 becomes
        // current.
        if (radio.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                if (!servicePlaylist.equals(radio.playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), radio.audioService.getCurrentItem())) {
                        AudioItem nowPlaying = radio.audioService.getCurrentItem();
                        if (nowPlaying != null) {
                            index = newPlaylist.indexOf(nowPlaying);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(nowPlaying.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new playlist takes the service's playback state whenever the service holds
                // any playlist.
                newPlaylist.setPlaybackState(radio.audioService.getState());
            }
            radio.audioService.setPlaylist(newPlaylist);
            radio.audioService.refresh();
        }
    }

    static void updatePlayPauseButtonsFor(Radio19782 radio, boolean isPlaying) {
        radio.updatePlayPauseButtons(isPlaying);
    }

    static boolean isTimeDisplayEnabled() {
        return true;
    }

    static boolean isNowPlayingTextEnabled() {
        return true;
    }

    /**
     * These clearers reset one field and return the value that was stored.
     */
    static AudioItem clearPendingTrack(Radio19782 radio) {
        radio.pendingTrack = null;
        return null;
    }

    static boolean isDebugEnabled() {
        return sEnabled;
    }

    /**
     * Cancels the cache refresh task held in expandTask, as onStop also does.
     */
    final void cancelCacheSync() {
        if (expandTask != null) {
            expandTask.cancel(true);
            expandTask = null;
        }
    }

    /**
     * Brings the rows' cache states in line with the disk and the player, off the UI thread.
     */
    final void startCacheSync() {
        expandTask = new RadioCacheRefreshTask(this);
        expandTask.execute();
    }

    static boolean isCacheEnabled() {
        return false;
    }

    static int resetTrackInfoScroll(Radio19782 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    static RepeatMode getDefaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static TrackInfoTask clearLoadTask(Radio19782 radio) {
        radio.loadTask = null;
        return null;
    }

    static void setTrackTitleFor(Radio19782 radio, String title) {
        radio.setTrackTitle(title);
    }

    static void setTimeTextFor(Radio19782 radio, String timeText) {
        radio.setTimeText(timeText);
    }

    /**
     * Stopping the timer leaves the clock visible even if the last blink hid it; nothing happens
     * if either the timer or the view is missing.
     */
    static void stopTimeBlinking(Radio19782 radio) {
        if (radio.progressAnimator != null && radio.timeCurrentView != null) {
            radio.progressAnimator.stop();
            radio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The seek bar is looked up here on first use, then the bar and clock are set to zero.
     */
    static void resetProgress(Radio19782 radio) {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setTimeText("0:00");
    }

    static void startTimeBlinking(Radio19782 radio) {
        if (radio.progressAnimator != null) {
            radio.progressAnimator.start();
        }
    }

    static void playFirstTrack(Radio19782 radio) {
        radio.playTrack(0);
    }

    static boolean clearNeedsResync(Radio19782 radio) {
        radio.needsResync = false;
        return false;
    }

    static AudioCacheStore clearTrackInfoTask(Radio19782 radio) {
        radio.trackInfoTask = null;
        return null;
    }

    /**
     * Field initialisers that capture this; the blinker flips blinkVisible on each tick, and
     * positionUpdater is posted by refreshNowPlaying.
     */
    ProgressTimer progressAnimator = new ProgressTimer(new Radio19782Blinker(this));
    Runnable positionUpdater = new Radio19782ProgressUpdater(this);
    /**
     * Created while the activity is constructed on the main thread, so the runnables it posts run
     * on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Holds the cache refresh task started by startCacheSync; cancelCacheSync and onStop cancel
     * it.
     */
    private RadioCacheRefreshTask expandTask;
    /**
     * -1 until onCreate reads the display rotation.
     */
    private int rotation = -1;
    /** Whether the audio cache service is bound. */
    boolean cacheBound = false;
    /**
     * Each receiver is null while unregistered; onStart creates it and onStop clears it.
     */
    private Radio19782$PlaylistManagerReceiver playlistReceiver;
    private Radio19782$AudioServiceReceiver audioServiceReceiver;
    /** Flipped by the blinker on each tick of progressAnimator: whether the time is shown. */
    boolean blinkVisible;
    private Radio19782$SetRingtoneReceiver ringtoneReceiver;
    private Radio19782$AudioCacheServiceReceiver cacheReceiver;
}
