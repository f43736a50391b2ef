/*
 * A list activity that shows a radio playlist and controls a separately running AudioService and
 * AudioCacheService through intents and bound references. onCreate either builds the playlist
 * directly from string-array resources or, when those need expanding, asks
 * Radio19780_PlaylistManager to load or expand it, and the results come back through the playlist
 * receiver. onStart binds the audio service and registers four receivers, which call the static
 * bridge methods here to update the title, elapsed time, seek bar and buttons; onStop unregisters
 * them, unbinds and saves the playlist. Playback commands check isPlayingCurrentPlaylist so that
 * the service is driven only while it holds a playlist matching this one. List positions are
 * turned into playlist indexes by adding listOffset.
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

public class Radio19780 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Context-menu group ids choose the action in onContextItemSelected, while each item's id
     * carries the list position.
     */
    private static final int MENU_GROUP_RINGTONE = 1;
    private static final int MENU_GROUP_NOTIFICATION_SOUND = 2;
    private static final int MENU_GROUP_ALARM_SOUND = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_DOWNLOAD_IF_PLAYING = 11;
    private static final int MENU_GROUP_DOWNLOAD_ONLY = 12;
    private static final int MENU_GROUP_STOP_DOWNLOAD = 13;

    private static final int MENU_GROUP_PLAY = 14;
    private static final int MENU_GROUP_RESUME = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_DELETE = 18;

    private static final int MENU_GROUP_DELETE_FROM_CACHE = 19;

    /**
     * Ids passed to showDialog; onCreateDialog builds each dialog and onPrepareDialog fills it
     * before it is shown.
     */
    private static final int DIALOG_ERROR = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Keys under which setRepeatMode and setPlaylistMode store enum names in the shared
     * "AudioActivity" preferences.
     */
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";

    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";

    private static boolean ringtoneSupportEnabled = true;

    /**
     * Shared by every instance of this activity; onCreate asks it whether the action bar's home
     * button should act as up.
     */
    private static ThemeHelper homeAsUpHelper = new ThemeHelper();

    private Radio19780$PlaylistManagerReceiver playlistManagerReceiver;
    private CacheSyncTask6 cacheSyncTask;
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog, captured in onSaveInstanceState and applied after
     * layout when the description is shown.
     */
    int trackInfoScrollY;
    /**
     * Content of the track info dialog, shown by onPrepareDialog and carried across recreation
     * through the instance state bundle; empty fields hide their rows.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being looked up, set before DIALOG_GETTING_TRACK_INFO opens. If it
     * survives recreation, onCreate loads the playlist with a max age of 0.
     */
    AudioItem pendingTrackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * True when the track resources must be expanded by the playlist manager; decides whether
     * onRestart reloads and whether onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next updateList with a bound service may start track 0; updateList then
     * clears it.
     */
    boolean listNeedsSync;
    private boolean retainingConfiguration;
    /**
     * List scroll state saved in onSaveInstanceState, restored once in onResume and then dropped.
     */
    private Parcelable listState;
    /**
     * The refresh action, whose action view becomes a spinner. It is null before the options menu
     * exists or when the menu has no refresh entry.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the menu existed; onCreateOptionsMenu acts on it.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps the refresh entry; expandable playlists set it true.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to each list position to get a playlist index, and subtracted when the list is
     * scrolled to the current track.
     */
    private int listOffset;
    /**
     * This screen's own playlist, which can differ from the one the service is playing; most
     * controls compare the two with matches().
     */
    Playlist playlist;
    CacheSyncTask6 backgroundTask;
    /**
     * Looked up on demand; onStop clears seekBar so the view is found again after a restart.
     */
    SeekBar seekBar;
    TextView elapsedTimeText;
    private TextView trackTitleText;
    private ImageView albumArtView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Last text given to setTrackTitle, kept even when the view is missing, so that it survives in
     * the saved state and the receiver can compare it with the "no track" string.
     */
    String statusText;
    /**
     * Bound service reference; every use checks for null, and onDestroy drops it.
     */
    AudioService audioService;
    private Radio19780$AudioServiceReceiver audioServiceReceiver;
    boolean cacheServiceBound;
    /**
     * When this is null, the cache actions in the context menu fall back to sending intents to
     * AudioCacheService.
     */
    AudioCacheService audioCacheService;
    private Radio19780$SetRingtoneReceiver setRingtoneReceiver;
    private Radio19780$AudioCacheServiceReceiver audioCacheServiceReceiver;
    /**
     * -1 means not yet resolved; onCreate looks up the theme only then.
     */
    int themeId = -1;
    /**
     * Re-read from preferences on each onStart.
     */
    private PlayerType sourceType = PlayerType.STREAM;
    /**
     * One Toast is reused, so quick mode taps replace its text instead of queueing several toasts.
     */
    private Toast toast = null;
    /**
     * onStop clears both flags after unbinding. bindRequested keeps onStart from asking for a
     * second bind while one is pending.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags decide which context-menu entries are added and whether choosing them does
     * anything; shareProviderActive also decides whether the options menu keeps its share action.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareProviderActive = false;
    boolean ready = false;
    /**
     * Posts track-info results and error toasts to the main thread from onPrepareDialog.
     */
    private final Handler handler = new Handler();
    private int rotation = -1;
    private ServiceConnection audioServiceConnection = new Radio19780PlayerConnection(this);
    private ServiceConnection cacheServiceConnection = new Radio19780CacheConnection(this);
    /**
     * startBlinking runs this timer while playback is paused, and stopBlinking ends it.
     */
    ProgressTimer elapsedTimer = new ProgressTimer(new Radio19780BlinkRunnable(this));
    /**
     * Posted by updateNowPlayingUi one second later while the service is playing.
     */
    Runnable progressUpdater = new Radio19780ProgressUpdater(this);

    static String formatTime(int milliseconds) {
        return TimeFormatter.format(milliseconds);
    }

    /**
     * Builds the sharing text "title (album, artist, year)" and appends the URI when the item asks
     * for it, then wraps it in the listening_to string. For example, title "Song", no album,
     * artist "X" and year "1999" give "Song (X, 1999)". With no title only the URI is used, and a
     * null item formats an empty argument.
     */
    private String describeItem(AudioItem item) {
        String str = "";
        if (item != null) {
            str = item.getTitle();
            if (str != null && str.length() > 0) {
                String albumTitle = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean haveAlbum = albumTitle != null && albumTitle.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                if (haveAlbum || haveArtist || haveYear) {
                    // (Album)
                    // (Album, Artist)
                    // (Album, Artist, Year)
                    // (Album, Year)
                    // (Artist)
                    // (Artist, Year)
                    // (Year)
                    str += " (";
                    if (haveAlbum) {
                        str += albumTitle;
                        if (haveArtist) {
                            str += ", " + artist;
                        }
                        if (haveYear) {
                            str += ", " + year;
                        }
                    }
                    else if (haveArtist) {
                        str += artist;
                        if (haveYear) {
                            str += ", " + year;
                        }
                    }
                    else if (haveYear) {
                        str += year;
                    }
                    str += ")";
                }
                // The title part is non-empty at this point, so the URI is always separated from
                // it by a space.
                if (item.showsUri()) {
                    if (str.length() > 0)
                        str += " ";
                    str += item.getUri();
                }
            }
            else {
                // An untitled item falls back to its URI, or to an empty string when the URI is
                // null or empty.
                str = item.getUri();
                if (str == null || str.length() <= 0)
                    str = "";
                else
                    str = item.getUri();
            }
        }
        return getString(R.string.listening_to, str);
    }

    /**
     * Checks in order: storage is mounted, a playlist exists, the index is valid, the item is not
     * a live stream, and a phone radio is present for a call ringtone. Only when all pass is
     * SetRingtoneService started, and its outcome is broadcast to the ringtone receiver. The
     * messages call getRingtoneTypeName, so ringtoneType must be one of the three RingtoneManager
     * types.
     */
    private void setAsRingtone(final int itemIndex, int ringtoneType) {
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            if (playlist != null) {
                AudioItem audioItem = null;
                // An invalid index leaves audioItem null, which ends in the "could not get
                // selected item" toast.
                if (playlist.isValidIndex(itemIndex))
                    audioItem = playlist.getItem(itemIndex);
                if (audioItem != null) {
                    if (audioItem.getSource().isLiveStream()) {
                        String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
                        String message = getString(R.string.unable_to_set_live_stream, ringtoneTypeName);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (!isPhoneAvailable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent service = new Intent(this, SetRingtoneService.class);
                        service.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_ITEM", audioItem);
                        service.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        service.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(service);
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            String ringtoneTypeName = getRingtoneTypeName(ringtoneType);
            String message = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to read Radio19780_playlist.json, with maxAgeMillis passed as
     * MAX_AGE_MILLISECS. The reply comes to the playlist receiver as LOADED or NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19780.PlaylistManager.action.LOAD", null, this,
                Radio19780_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19780_playlist.json");
        intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * The first call creates the adapter and later calls give it the current playlist. It then
     * restores the saved scroll position and, if asked, starts playback of the first track. It
     * does nothing when listView is null.
     */
    private void updateList(ListView listView) {
    	if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio19780));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restore previous position
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            // These values come from savePlaybackState; with none saved the list opens at item 0
            // with no offset.
            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);

                getListView().setSelectionFromTop(listIndex, listTop);
            }

    		// Runs at most once per request, since the flag is cleared afterwards even when
    		// nothing was started.
    		if (listNeedsSync && playlist != null && audioService != null) {
    			boolean synced = playlist.matches(audioService.getPlaylist());
    			// && binds tighter than ||: an idle service starts track 0 regardless, while a
    			// stopped one starts it only when it holds a different playlist.
    			if (audioService.isIdle() || audioService.isStopped() && !synced)
    				playTrack(0);
    			listNeedsSync = false;
    		}
    	}
    }

    /**
     * Static bridge so the receiver classes, which hold only a Radio19780 reference, can reach
     * this private method; the other static one-line helpers below serve the same purpose.
     */
    static void refreshList(Radio19780 radio, ListView listView) {
        radio.updateList(listView);
    }

    /**
     * Applies the mode to this playlist and to the service's playlist, which may be the same
     * object, then stores it and shows the optional toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastText) {
    	if (playlist != null)
    		playlist.setPlaylistMode(mode);

        Playlist servicePlaylist;
    	if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        else
            servicePlaylist = null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}

		// A named preferences file rather than getPreferences, so the value is not tied to this
		// activity's class name.
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
	    		editor.putString(PLAYLIST_MODE_KEY, mode.name());
	    		// commit writes synchronously, so the value is stored before the toast appears.
	    		editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
    }

    /**
     * The service is told directly, and the local playlist separately, because the service may be
     * playing a different playlist object.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText) {
    	if (audioService != null) {
    		audioService.setRepeatMode(repeatMode);
    	}

    	if (playlist != null) {
    		playlist.setRepeatMode(repeatMode);
    	}

		SharedPreferences settings = getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
	    		editor.putString(REPEAT_MODE_KEY, repeatMode.name());
	    		editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
    }

    /**
     * Empty or null text shows nothing; otherwise the one shared Toast gets the new text.
     */
    private void showToast(String toastText) {
    	if (toastText != null && toastText.length() > 0) {
	    	if (toast == null)
	    		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	    	if (toast != null) {
	    		toast.setText(toastText);
	    		toast.show();
	    	}
    	}
    }

	/**
	 * Exactly one of the two buttons is visible. Pause shows only when playback has started on
	 * this screen's playlist, so a service playing another playlist leaves Play visible.
	 */
	private void updatePlayPauseButtons(boolean started) {
		boolean playing = started && isPlayingCurrentPlaylist();

		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null)
			playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
	}

    /**
     * True only when the cache service is bound, the URI is non-empty and the cache file exists on
     * disk.
     */
    static boolean isCached(Radio19780 radio, String uri) {
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getCacheFilePath(uri)).exists();
    }

	/**
	 * The list adapter must already exist, which updateList makes sure of. The service gets this
	 * playlist with auto-resume off and then receives the play action with TRACK_INDEX. An item
	 * the adapter reports as null starts nothing.
	 */
	private void playTrack(int index) {
		if (playlist != null)
			playlist.setCurrentIndex(index);
		final AudioItem item = (AudioItem)getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
			    audioService.refresh();
			    audioService.setAutoResume(false);
				final Intent intent = new Intent(
						audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", index);
				startService(intent);

				// Now we are probably on a new playlist. Reset the ui.
				trackTitleText = null;

				// Until the connection reports, a bind is made with the same intent. Once bound,
				// the UI is refreshed at once, and because trackTitleText was cleared the title is
				// rewritten.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateNowPlayingUi();
				}
			}
		}
	}

    // Moves the service's current track onto the matching item of the given playlist and hands it over.
    static void syncServicePlaylist(Radio19780 radio, Playlist playlist) {
        if (radio.audioService != null && playlist != null) {
            final Playlist servicePlaylist = radio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkState();
                // A service already holding this very playlist object keeps its index; any other
                // playlist goes on only if it matches.
                if (!servicePlaylist.equals(radio.playlist)) {
                    // Playlists that do not match are left alone, and the service keeps its own.
                    if (!servicePlaylist.matches(playlist))
                        return;
                    int servicePlaylistTrackIndex = servicePlaylist.getCurrentIndex();
                    // The stored index is trusted only if it points at the item actually playing.
                    // Otherwise that item is searched for in the new playlist, first as an item
                    // and then by URI; for example, an item at 3 that moved to 5 after a reload is
                    // found at 5.
                    if (servicePlaylistTrackIndex == -1 || !AudioItem.isSameItem(
                            servicePlaylist.getItem(servicePlaylistTrackIndex), radio.audioService.getCurrentItem())) {
                        AudioItem audioItem = radio.audioService.getCurrentItem();
                        if (audioItem != null) {
                            servicePlaylistTrackIndex = playlist.indexOf(audioItem);
                            if (servicePlaylistTrackIndex == -1)
                                servicePlaylistTrackIndex = playlist.indexOfUri(audioItem.getUri());
                        } else {
                            servicePlaylistTrackIndex = -1;
                        }
                    }
                    // An index that was not found (-1) leaves the new playlist's current index
                    // unchanged.
                    if (playlist.isValidIndex(servicePlaylistTrackIndex))
                        playlist.setCurrentIndex(servicePlaylistTrackIndex);
                }
                // Copies the service's state so the list rows can show whether the current item is
                // playing or paused.
                playlist.setPlaybackState(radio.audioService.getState());
            }
            // Reached also when the service has no playlist yet, so it always receives the given
            // one in that case.
            radio.audioService.setPlaylist(playlist);
            radio.audioService.refresh();
        }
    }

    static void showPlayPauseButtons(Radio19780 radio, boolean started) {
        radio.updatePlayPauseButtons(started);
    }

	private void setElapsedTime(String timeString) {
		if (elapsedTimeText == null)
			elapsedTimeText = (TextView)findViewById(R.id.time_current);
		if (elapsedTimeText != null)
			elapsedTimeText.setText(timeString);
	}

    /**
     * Throws for any type other than the three RingtoneManager constants.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String name;
        switch (ringtoneType) {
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
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

	/**
	 * statusText is recorded before the view lookup, so the text is kept even when the layout has
	 * no title view.
	 */
	private void setTrackTitle(String titleString) {
        statusText = titleString;
        if (trackTitleText == null)
	        trackTitleText = (TextView)findViewById(R.id.track_title);
		if (trackTitleText != null)
			trackTitleText.setText(titleString);
	}

    /**
     * Clears the field and returns the cleared value, so a caller can clear it and use the result
     * in one expression; the other clear and reset helpers here work the same way.
     */
    static AudioItem clearPendingTrackInfoItem(Radio19780 radio) {
        radio.pendingTrackInfoItem = null;
        return null;
    }

    static int resetTrackInfoScrollY(Radio19780 radio) {
        radio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Reloaded playlists always start with repeat turned off.
     */
    static RepeatMode defaultRepeatMode() {
        return RepeatMode.OFF;
    }

    static TrackInfoTask clearTrackInfoTask(Radio19780 radio) {
        radio.trackInfoTask = null;
        return null;
    }

    /**
     * Builds an empty playlist with this screen's path, owner and playlist mode, places it in the
     * manager's static slot, and sends EXPAND with the four track array resource ids, the JSON
     * file name and a request to save afterwards. The result arrives as EXPANDED or as ERROR with
     * an ERROR_EXPANDING status, and either one hides the spinner turned on here.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19780.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio19780_PlaylistManager.class);
        final Playlist bakupPlaylist = new PlaylistBuilder(this).
            setPath("Radio19780/radio_playlist_238723_137436_19780").
            setLoadMode(PlaylistLoadMode.AUTOMATIC).
            setPlaylistMode(getPlaylistMode()).
            setRepeatMode(RepeatMode.OFF).
            setOwner(getClass().getName()).
            build();
        if (bakupPlaylist != null) {
            Radio19780_PlaylistManager.setPlaylist(bakupPlaylist);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILES_RES_ID", R.array.Radio19780_track_files);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio19780_track_titles);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio19780_track_descriptions);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio19780_track_types);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19780_playlist.json");
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showProgressIndicator();
        } else {
            // If the builder returns null, no request is sent, and the list shows whatever
            // playlist is already loaded.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            // Show whatever list is available
            updateList(getListView());
        }
    }

    /**
     * The mode of this activity's playlist, else of the service's, else SEQUENTIAL.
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
	 * Stores the first visible row and the pixel top of its view, which is negative when the row
	 * is partly scrolled off; updateList restores both with setSelectionFromTop. For example, row
	 * 12 with 30 px hidden is stored as listIndex 12 and listTop -30. The player state and current
	 * index are stored as well when a playlist exists.
	 */
	private void savePlaybackState() {
		// Save scroll position and current playlist, track
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstListedView = getListView().getChildAt(0);
		int listOffset = (firstListedView == null) ? 0 : firstListedView.getTop();

		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", listOffset);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

    static void showTrackTitle(Radio19780 radio, String title) {
        radio.setTrackTitle(title);
    }

    static void showElapsedTime(Radio19780 radio, String time) {
        radio.setElapsedTime(time);
    }

	/**
	 * The central test for whether the service's commands and broadcasts apply to what this screen
	 * shows.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return audioService != null && playlist != null &&
				playlist.matches(audioService.getPlaylist());
	}

    /**
     * Does nothing until both the timer and the label exist; after stopping, the label is forced
     * visible whatever state the timer left it in.
     */
    static void stopBlinking(Radio19780 radio) {
        if (radio.elapsedTimer != null && radio.elapsedTimeText != null) {
            radio.elapsedTimer.stop();
            radio.elapsedTimeText.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * A missing TelephonyManager counts as a phone being present; only PHONE_TYPE_NONE counts as
	 * no phone.
	 */
	private boolean isPhoneAvailable() {
        final TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

    /**
     * Prefers the service's now-playing text, unless it is the "no track" string, plus the item
     * URI when the item shows it. Without a current service track it describes this playlist's
     * current item. If the result is still empty it falls back to the app title.
     */
    private Intent createShareIntent() {
        String listeningTo = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String nowPlaying = audioService.getNowPlayingText();
            if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                listeningTo = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (listeningTo.length() > 0)
                    listeningTo += " ";
                listeningTo += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            listeningTo = describeItem(playlist.getCurrentItem());
        }
        if (listeningTo.length() == 0)
            listeningTo = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
        return intent;
    }

    /**
     * Without the menu item yet, the request is remembered and onCreateOptionsMenu applies it.
     */
    private void showProgressIndicator() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Looks the seek bar up again, since onStop clears it, and resets both the bar and the label
     * to zero.
     */
    static void resetProgress(Radio19780 radio) {
        if (radio.seekBar == null)
            radio.seekBar = (SeekBar)radio.findViewById(R.id.seekbar);
        if (radio.seekBar != null)
            radio.seekBar.setProgress(0);
        radio.setElapsedTime("0:00");
    }

    final void hideProgressIndicator() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        startProgressWhenReady = false;
    }

    /**
     * Works only while the service plays this playlist. The title is written only when the view
     * reference was cleared, for example by playTrack or onStop. A position of -1 shows "0:00",
     * and while playing the progress updater is posted one second later.
     */
    final void updateNowPlayingUi() {
		if (audioService != null && isPlayingCurrentPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleText == null)
					setTrackTitle(audioService.getNowPlayingText());

				int elapsedMilliseconds = audioService.getPosition();
                if (elapsedMilliseconds != -1)
                	setElapsedTime(TimeFormatter.format(elapsedMilliseconds));
                else
                	setElapsedTime("0:00");
				if (audioService.isPlaying() && elapsedTimeText != null) {
					elapsedTimeText.postDelayed(progressUpdater, 1000L);
				}
			}
			else {
				setElapsedTime("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
    }

    /**
     * The playlist goes through the manager's static slot, so it must be set before the SAVE
     * intent starts the manager.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19780.PlaylistManager.action.SAVE", null, this,
                Radio19780_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19780_playlist.json");
        Radio19780_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    static void startBlinking(Radio19780 radio) {
        if (radio.elapsedTimer != null)
            radio.elapsedTimer.start();
    }

    static void playFirstTrack(Radio19780 radio) {
        radio.playTrack(0);
    }

    static boolean clearListNeedsSync(Radio19780 radio) {
        radio.listNeedsSync = false;
        return false;
    }

    static CacheSyncTask6 clearBackgroundTask(Radio19780 radio) {
        radio.backgroundTask = null;
        return null;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The helper runs before super, which may finish the activity.
		LifecycleHelper.onBackPressed(this);

		super.onBackPressed();
	}

	/**
	 * Play uses the current index, or 0 without a playlist, while Pause and Stop are sent whatever
	 * playlist the service holds. Prev and Next drive the service only when it plays this
	 * playlist; otherwise they move this playlist's current index and redraw the list. The shuffle
	 * box toggles between the two playlist modes, and the repeat box cycles through the repeat
	 * modes.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
				    audioService.refresh();

					final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);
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
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToPrevious();
			        BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
			        BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap moves the current mode on: OFF, ONE_TRACK, ALL_TRACKS, OFF again.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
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
	 * The item id is the list position set in onCreateContextMenu, so listOffset is added again to
	 * get the playlist index. Each known group reports handled even when its enabling flag is off,
	 * so a disabled entry is consumed silently.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case -1: // invalid item id
			break;
		default:
			final int index = item.getItemId() + listOffset;
			switch (item.getGroupId()) {
			case MENU_GROUP_RINGTONE:
				if (ringtoneMenuEnabled)
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				handled = true;
				break;
			case MENU_GROUP_NOTIFICATION_SOUND:
				if (notificationMenuEnabled)
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				handled = true;
				break;
			case MENU_GROUP_ALARM_SOUND:
				if (alarmMenuEnabled)
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				handled = true;
				break;
			case MENU_GROUP_SHARE:
			    if (shareMenuEnabled) {
    		        Intent intent = null;
                    if (playlist != null) {
                        final AudioItem sharedItem = playlist.getItem(index);
                        if (sharedItem != null) {
                            String listeningTo = describeItem(sharedItem);
                            if (listeningTo.length() == 0)
                                listeningTo = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));

    		                intent = new Intent(Intent.ACTION_SEND);
    		                intent.setType("text/plain");
    		                intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                        }
                        else {
                            Toast.makeText(this,
                                    R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                    .show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null)
                        startActivity(intent);
			    }
				handled = true;
				break;
			case MENU_GROUP_PLAY:
				playTrack(index);
				handled = true;
				break;
			case MENU_GROUP_RESUME:
				playTrack(index);
				handled = true;
				break;
			case MENU_GROUP_PAUSE:
				// Pause and Stop act only on the item the service is currently playing from this
				// playlist.
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())) {
					if (playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						final Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			case MENU_GROUP_STOP:
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())) {
					if (playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						final Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				handled = true;
				break;
			case MENU_GROUP_DELETE:
				if (audioService != null && playlist != null) {
					boolean changed;
					// Deleting the playing item releases the player first. Either way its cached
					// progress is reset to 0 when the cache service is bound, and the list is
					// redrawn only if something changed.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.releasePlayer();
						if (audioCacheService != null)
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						changed = true;
					}
					else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
						changed = true;
					}
					else {
						changed = false;
					}

					if (changed) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				handled = true;
				break;
			case MENU_GROUP_TRACK_INFO:
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(index);
					// The dialog is only opened here; onPrepareDialog reads pendingTrackInfoItem
					// and starts the lookup.
					if (audioItem != null) {
						if (audioItem.getSource().isLiveStream()) {
							pendingTrackInfoItem = audioItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
						else {
							pendingTrackInfoItem = audioItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				}
				handled = true;
				break;
			case MENU_GROUP_DOWNLOAD_IF_PLAYING:
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(index);
					// Only cacheable non-stream items are downloaded. Without a bound cache
					// service, the request is sent as a DOWNLOAD intent with AUTOPLAY set.
					if (audioItem != null && audioItem.isCacheable()) {
						if (!audioItem.getSource().isLiveStream()) {
						    if (audioCacheService != null)
						        audioCacheService.startDownload(audioItem.getUri(), false, true);
						    else {
						        Intent downloadIntent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						        downloadIntent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", audioItem.getUri());
						        downloadIntent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", true);
						        startService(downloadIntent);
						    }
						}
					}
				}
				handled = true;
				break;
			case MENU_GROUP_DOWNLOAD_ONLY:
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable()) {
						if (!audioItem.getSource().isLiveStream()) {
                            if (audioCacheService != null)
                                audioCacheService.startDownload(audioItem.getUri(), false, false);
                            else {
                                Intent downloadIntent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", audioItem.getUri());
                                downloadIntent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
						}
					}
				}
				handled = true;
				break;
			case MENU_GROUP_STOP_DOWNLOAD:
                // Cancelling needs the bound cache service; there is no intent fallback here.
                if (playlist != null && audioCacheService != null) {
                    final AudioItem stoppingItem = playlist.getItem(index);
                    if (stoppingItem != null) {
                        audioCacheService.cancelDownload(stoppingItem.getUri());
                    }
                }
				handled = true;
				break;
			case MENU_GROUP_DELETE_FROM_CACHE:
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (audioCacheService != null)
							audioCacheService.deleteItem(audioItem.getUri());
					    else {
                             Intent deleteIntent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                             deleteIntent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", audioItem.getUri());
                             startService(deleteIntent);
					     }
					}
				}
				handled = true;
				break;
			default:
				break;
			}
		}

		// Items from the -1 case or unknown groups are passed to the superclass.
		if (!handled)
			handled = super.onContextItemSelected(item);

		return handled;
	}

	/**
	 * Inflates the control bar into its stub, wires the three buttons, sets up the action bar and
	 * context menu, and restores saved dialog and title state. It then obtains the playlist one of
	 * three ways: it waits for a manager that is already busy, asks the manager to load, or builds
	 * the playlist directly.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Inflate radio_controls
        ViewStub controlsHolder = (ViewStub)findViewById(R.id.music_controls);
        if (controlsHolder != null) {
            controlsHolder.setLayoutResource(R.layout.radio_controls);
            controlsHolder.setInflatedId(-1);
            View inflated = controlsHolder.inflate();
            if (inflated == null) {
                // Don't show playback controls since they could not be inflated.
                controlsHolder.setVisibility(View.GONE);
            }
            else {
                // Set the track title color
                TextView titleText = (TextView)inflated.findViewById(R.id.track_title);
                if (titleText != null) {
                    try {
                        // A color string ColorParser rejects throws IllegalArgumentException, and
                        // the layout's default color is kept.
                        titleText.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch(IllegalArgumentException e) {
                        // Keep the default color
                    }
                }
            }
        }
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null)
			stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

        // Resolved only once, since -1 marks it as not yet set.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        // Some of this must be done after setContentView()
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

		final ListView listView = getListView();
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean trackInfoSaved = false;
        // trackInfoSaved records that a lookup was pending, which later forces a load with max age
        // 0.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null)
                trackInfoSaved = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            	setTrackTitle(statusText);
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

        listNeedsSync = false;
		// A manager still busy from an earlier instance is left to finish, and its broadcast will
		// update this one.
		if (!Radio19780_PlaylistManager.isLoadingOrExpanding(this)) {
			// Check if playlist is expandable and then take the appropriate action:
			// expand or load
	        playlistExpandable = Playlist.isExpandable(this, R.array.Radio19780_track_types, R.array.Radio19780_track_files);

			if (playlistExpandable) {
 		        needRefreshAction = true;
	        	// Passes 0 instead of 86,400,000 ms (one day) when track info was showing or
	        	// pending.
	        	loadPlaylist(showingTrackInfo || trackInfoSaved ? 0L : 24 * 60 * 60 * 1000L);
			}
			else {
				// Normal playlist - load it from resources
				playlist = new PlaylistBuilder(this).
				setPath("Radio19780/radio_playlist_238723_137436_19780").
				setTracks(this, R.array.Radio19780_track_files, R.array.Radio19780_track_titles,
						R.array.Radio19780_track_descriptions, R.array.Radio19780_track_types).
						setLoadMode(PlaylistLoadMode.AUTOMATIC).
						setPlaylistMode(getPlaylistMode()).
						setRepeatMode(RepeatMode.OFF).
						setOwner(getClass().getName()).
						build();

				// A playlist that needs no expanding is built in place, so the list is filled at
				// once.
				updateList(listView);
			}
		}
		else {
	        // Only a fresh launch recomputes these flags; after recreation the saved values are
	        // kept.
	        if (savedInstanceState == null) {
	            playlistExpandable = Playlist.isExpandable(this, R.array.Radio19780_track_types, R.array.Radio19780_track_files);
	            needRefreshAction = playlistExpandable;
	        }
	        if (Radio19780_PlaylistManager.isExpanding(this))
	            showProgressIndicator();
		}

		// Makes the hardware volume keys adjust music volume while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this);

		ActivityHelper.init(this);

        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null)
            rotation = display.getRotation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		final AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Entries store acmi.position rather than the index, which is why onContextItemSelected
		// adds listOffset again.
		final int index = acmi.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			final AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());

				// Provide a menu item to show track info in a dialog
				menu.add(MENU_GROUP_TRACK_INFO, acmi.position, 0, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			// The ringtone entry also requires a phone radio, matching the check in setAsRingtone.
			if (ringtoneMenuEnabled && isPhoneAvailable())
				menu.add(MENU_GROUP_RINGTONE, acmi.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationMenuEnabled)
				menu.add(MENU_GROUP_NOTIFICATION_SOUND, acmi.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmMenuEnabled)
				menu.add(MENU_GROUP_ALARM_SOUND, acmi.position, 0, R.string.audio_context_menu_alarm_sound);
		    if (shareMenuEnabled)
		        menu.add(MENU_GROUP_SHARE, acmi.position, 0, R.string.audio_context_menu_share);
		}
	}

	/**
	 * Each dialog is built once here, and its content is filled in onPrepareDialog. The track info
	 * view is kept so onPrepareDialog and onSaveInstanceState can reach its fields.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog;
    	switch (id) {
    	case DIALOG_ERROR:
    		dialog = DialogFactory.create(this);
    		break;
		case DIALOG_TRACK_INFO:
	        LayoutInflater inflater = LayoutInflater.from(this);
	        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
	        dialog = new AlertDialog.Builder(this).
 	            setTitle(R.string.track_info_dialog_title).
	            setView(trackInfoView).
	            setPositiveButton(android.R.string.ok, new DialogClickDismisser(this)).
	            setOnCancelListener(new DialogCancelDismisser(this)).
	            create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new LookupCancelListener(this));
			break;
    	default:
    		dialog = super.onCreateDialog(id);
    		break;
    	}
    	return dialog;
    }

	/**
	 * The share action stays only when shareProviderActive is set, and its intent reflects what is
	 * playing when the menu is built. The refresh entry stays only when needRefreshAction is set,
	 * and a spinner requested earlier is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareProviderActive) {
			MenuItem shareMenu = menu.findItem(R.id.share);
			if (shareMenu != null) {
				ShareActionProvider provider =
						(ShareActionProvider)shareMenu.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
	        refreshMenuItem = menu.findItem(R.id.refresh);
	        if (startProgressWhenReady)
	            showProgressIndicator();
		} else {
	        refreshMenuItem = null;
	        menu.removeItem(R.id.refresh);
		}

        return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Cancels any running track-info lookup, drops the service reference and clears the album art
	 * drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;

		audioService = null;

		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final int index = position + listOffset;
		// A negative index starts nothing.
		if (index >= 0)
			playTrack(index);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		// Saves the scroll position before expanding, so updateList can restore it when the
		// rebuilt list arrives.
		case R.id.refresh:
		    savePlaybackState();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			// The repeat options count as handled only when a playlist exists.
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			// The current track is shown only when the service plays this playlist and it has a
			// current index; the list row is the index minus listOffset.
			if (playlist != null && isPlayingCurrentPlaylist() && playlist.getCurrentIndex() != -1)
				getListView().setSelection(playlist.getCurrentIndex() - listOffset);
			else
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}

		if (handled)
			;
		else if (ActionBarHelper.handleOptionsItem(this, item))
			handled = true;
		else
			handled = super.onOptionsItemSelected(item);

		return handled;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();

		// Stores the scroll position and player state on every pause, for updateList to restore.
		savePlaybackState();
		retainingConfiguration = false;
	}

	/**
	 * For track info, each of the five optional fields shows its heading, divider and text
	 * together, or hides all three when empty; a missing title shows track_has_no_title. For the
	 * progress dialog, it starts the lookup that matches the source type of the pending item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
        		TextView v;
        		View heading;
        		View line;

        		v = (TextView)trackInfoView.findViewById(R.id.title_text);
        		if (v != null) {
        			if (trackInfoTitle != null && trackInfoTitle.length() > 0)
        				v.setText(trackInfoTitle);
        			else
        				v.setText(getString(R.string.track_has_no_title));
        		}

        		heading = trackInfoView.findViewById(R.id.artist_heading);
        		line = trackInfoView.findViewById(R.id.artist_line);
        		v = (TextView)trackInfoView.findViewById(R.id.artist_text);
        		if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
        			if (heading != null)
        				heading.setVisibility(View.VISIBLE);
        			if (line != null)
        				line.setVisibility(View.VISIBLE);
        			if (v != null) {
                		v.setText(trackInfoArtist);
        				v.setVisibility(View.VISIBLE);
        			}
        		}
        		else {
        			if (heading != null)
        				heading.setVisibility(View.GONE);
        			if (line != null)
        				line.setVisibility(View.GONE);
                    if (v != null)
                        v.setVisibility(View.GONE);
        		}

        		heading = trackInfoView.findViewById(R.id.album_heading);
        		line = trackInfoView.findViewById(R.id.album_line);
        		v = (TextView)trackInfoView.findViewById(R.id.album_text);
        		if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
        			if (heading != null)
        				heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
        			if (v != null) {
        				v.setText(trackInfoAlbum);
                        v.setVisibility(View.VISIBLE);
        			}
        		}
        		else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (v != null)
                        v.setVisibility(View.GONE);
        		}

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
        		v = (TextView)trackInfoView.findViewById(R.id.year_text);
        		if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
        			if (v != null) {
        				v.setText(trackInfoYear);
                        v.setVisibility(View.VISIBLE);
        			}
        		}
        		else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (v != null)
                        v.setVisibility(View.GONE);
        		}

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                v = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (v != null) {
                        v.setText(trackInfoShoutcast);
                        v.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (v != null)
                        v.setVisibility(View.GONE);
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
        		v = (TextView)trackInfoView.findViewById(R.id.description_text);
        		if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
        			if (v != null) {
                		v.setText(trackInfoDescription);
        				v.setVisibility(View.VISIBLE);
    		            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
    		            if (scrollView != null) {
    		                // Posted so the scroll is applied after the dialog is laid out and the
    		                // description's height is known.
    		                scrollView.post(new ScrollToPositionRunnable5(this, scrollView));
    		            }
        			}
        		}
        		else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (v != null)
                        v.setVisibility(View.GONE);
        		}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			final AudioItem audioItem = pendingTrackInfoItem;
			if (audioItem != null) {
				// Start an AsyncTask to get track info in the background
	            if (audioItem.getSource().isLiveStream()) {
	                pendingTrackInfoItem = audioItem;
	                final RadioMetadataListener metadataListener = new RadioMetadataListener(this, audioItem);
	                // Live streams are looked up from their URI through the radio metadata
	                // listener.
	                trackInfoTask = new InfoDownloadTask(metadataListener);
	                ((InfoDownloadTask)trackInfoTask).execute(audioItem.getUri());
	            }
	            else {
					pendingTrackInfoItem = audioItem;
	                final FileTrackInfoListener trackInfoListener = new FileTrackInfoListener(this, audioItem);
					if (audioItem.isAsset()) {
	                    trackInfoTask = new AssetInfoTask(trackInfoListener);
	                    try {
	                        String assetName = audioItem.getUri();
	                        String audioFolder = playlist != null ? playlist.getFolder() : null;
	                        if (audioFolder != null && !"".equals(audioFolder)) {
	                            // Asset names are resolved inside the playlist's folder when it
	                            // has one; for example, folder "audio" and URI "a.mp3" open
	                            // "audio/a.mp3".
	                            assetName = audioFolder + '/' + assetName;
	                        }
	                        ((AssetInfoTask)trackInfoTask).execute(getAssets().openFd(assetName));
	                    } catch (IOException e) {
	                        // A missing asset clears the lookup state and posts default info, so
	                        // the dialog does not wait forever.
	                        e.printStackTrace();
	                        trackInfoTask = null;
	                        pendingTrackInfoItem = null;
	                        if (handler != null)
	                            handler.post(new DefaultTrackInfoRunnable(this, audioItem));
						}
					}
					else {
	                    trackInfoTask = new FileTask(trackInfoListener);
	                    ((FileTask)trackInfoTask).execute(audioItem.getUri());
					}
				}
			}
			else {
				// With nothing pending, for example after recreation lost the item, an error toast
				// is posted instead of a lookup.
				if (handler != null)
					handler.post(new TrackInfoErrorToast3(this));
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

        // Only expandable playlists are refreshed here: an EXPANDED status runs the expansion
        // again, SAVED reloads with a one-day limit, and any other status does nothing.
        if (playlistExpandable) {
            LifecycleHelper.onRestart();

            PlaylistStatus status = Radio19780_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(24 * 60 * 60 * 1000L);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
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
    	// Records that the activity is being recreated with retained state; onPause resets the
    	// flag.
    	retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null)
		    outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is read only while the dialog is showing; otherwise the
        // earlier value is not saved.
        if (showingTrackInfo && trackInfoView != null) {
            View trackInfoScroll = trackInfoView.findViewById(R.id.scrollview);
            if (trackInfoScroll != null) {
                trackInfoScrollY = trackInfoScroll.getScrollY();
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
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the service once per start, and registers each receiver only if its field is null.
     * onStop unregisters and clears them, so each start and stop pair registers and unregisters
     * each receiver once. The now-playing display is then refreshed from the service's current
     * state.
     */
    @Override
    protected void onStart() {
        super.onStart();

        LifecycleHelper.onStart(this);

        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        sourceType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev137436.app238723.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
		    IntentFilter playerFilter = new IntentFilter("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED");
		    playerFilter.addAction("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED");
		    playerFilter.addAction("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED");
		    playerFilter.addAction("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED");
		    playerFilter.addAction("com.mivorio.dev137436.app238723.broadcast.ERROR");
		    playerFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio19780$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			    registerReceiver(audioServiceReceiver, playerFilter);
		}

		if (setRingtoneReceiver == null) {
		    IntentFilter setRingtoneFilter = new IntentFilter("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET");
		    setRingtoneFilter.addAction("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR");
            setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio19780$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, setRingtoneFilter);
		}

		if (playlistManagerReceiver == null) {
		    IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev137436.app238723.Radio19780.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    playlistFilter.addAction("com.mivorio.dev137436.app238723.Radio19780.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    playlistFilter.addAction("com.mivorio.dev137436.app238723.Radio19780.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    playlistFilter.addAction("com.mivorio.dev137436.app238723.Radio19780.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    playlistFilter.addAction("com.mivorio.dev137436.app238723.Radio19780.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio19780$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, playlistFilter);
		}
		if (audioCacheServiceReceiver == null) {
		    IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADED");
		    cacheFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ALREADY_IN_CACHE");
		    cacheFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADING");
		    cacheFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DELETED");
		    cacheFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.STATUS_CHANGE");
		    cacheFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.CANCELLED");
		    cacheFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.LOADED");
		    cacheFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.SAVED");
		    cacheFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ERROR");
		    cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
		    // This receiver has no constructor argument, so its activity reference is set
		    // directly.
		    audioCacheServiceReceiver = new Radio19780$AudioCacheServiceReceiver();
		    audioCacheServiceReceiver.radio = this;
		    registerReceiver(audioCacheServiceReceiver, cacheFilter);
		}

		updateNowPlayingUi();
	}

    @Override
	protected void onStop() {
		super.onStop();

		// Skipped while the manager is saving or expanding, so a second save does not run against
		// one in progress.
		if (playlistExpandable && !Radio19780_PlaylistManager.isSavingOrExpanding(this))
		    savePlaylist();

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		// Both flags are reset so the next onStart binds again.
		if (serviceBound) {
		    unbindService(audioServiceConnection);
		    serviceBound = false;
		    bindRequested = false;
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

        // Clearing the cached views makes the next update look them up again and rewrite the
        // title.
        trackTitleText = null;

		seekBar = null;

        hideProgressIndicator();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
