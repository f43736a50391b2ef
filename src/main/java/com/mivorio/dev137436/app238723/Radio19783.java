/*
 * Shows a playlist as a list with play, pause and stop controls and drives playback through a
 * bound AudioService. The playlist is built at once from the Radio19783 resource arrays or, when
 * those are expandable, loaded or expanded by Radio19783_PlaylistManager, whose results come back
 * to Radio19783$PlaylistManagerReceiver. onStart binds the service and registers four receivers,
 * and onStop unbinds and unregisters them, so the receivers reach into this activity's fields only
 * while it is started. Context-menu entries set ringtones, share, fetch track info through dialogs
 * 3 and 2, and manage cached copies. Scroll position and modes persist in preferences, and dialog
 * and refresh state persist in the saved bundle.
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

public class Radio19783 extends SherlockListActivity implements android.view.View.OnClickListener
{

    /**
     * Static, so it is shared by every instance; onCreate asks it only whether the action bar's
     * home button acts as up for the list.
     */
    private static ThemeHelper helper = new ThemeHelper();
    /**
     * Theme index, -1 until onCreate reads it from ActionBarHelper; the same index picks the app
     * title used as fallback share text.
     */
    int selectedIndex = -1;
    /**
     * Read again from PodcastPreferences on every onStart.
     */
    private PlayerType playbackSource = PlayerType.STREAM;
    /**
     * Created lazily by showToast and then reused, so each new message replaces the text of the
     * one toast instead of creating another.
     */
    private Toast toast = null;
    /**
     * Starts null and is set to null again in onDestroy; each use here is guarded by a null check
     * or by isPlayingPlaylist, which already requires it.
     */
    AudioService audioService = null;
    AudioCacheService cacheService = null;
    /**
     * serviceBound is cleared by onStop after unbinding; playTrack uses it to choose between
     * binding and refreshing the now-playing views.
     */
    boolean serviceBound = false;
    boolean cacheBound = false;
    /**
     * Set as soon as a bind is asked for, so onStart and playTrack do not ask twice before the
     * connection reports; onStop clears it together with serviceBound.
     */
    private boolean bindRequested = false;
    /**
     * Last text passed to setTrackTitle, kept even when the title view is missing; the receiver
     * compares it with no_track and onSaveInstanceState stores it.
     */
    String statusText;
    private TextView trackTitleView;
    private ImageView albumArtView;
    TextView timeCurrentView;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private Radio19783$AudioServiceReceiver audioServiceReceiver;
    private Radio19783$SetRingtoneReceiver ringtoneReceiver;
    private Radio19783$PlaylistManagerReceiver playlistReceiver;
    private Radio19783$AudioCacheServiceReceiver cacheReceiver;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareVisible = false;
    /**
     * Flipped by the blinker on each tick of the ticker: whether the time is shown.
     */
    boolean blinkVisible = false;
    /**
     * True when the track arrays need the playlist manager; then onRestart reloads or expands and
     * onStop saves through the manager.
     */
    private boolean playlistExpandable;
    /**
     * While true, updateList starts track 0 once the service is stopped, or paused on another
     * playlist, and then clears it.
     */
    boolean needsReload;
    private boolean retainingConfig;
    /**
     * Carries the list's scroll state from onRestoreInstanceState to onResume, which applies it
     * once and drops it.
     */
    private Parcelable listState;
    /**
     * The refresh menu item, null until onCreateOptionsMenu finds it, and null whenever the menu
     * omits it.
     */
    private MenuItem refreshItem;
    /**
     * Set by showRefreshing when no menu item exists yet, so onCreateOptionsMenu can show the
     * spinner later; it is also saved in the bundle.
     */
    private boolean refreshInProgress;
    /**
     * Whether the options menu keeps its refresh item; it is true for expandable playlists.
     */
    private boolean needRefresh;
    private View trackInfoView;
    /**
     * True while the info dialog is meant to be up; saved in the bundle and read back in onCreate.
     */
    boolean showingTrackInfo;
    /**
     * Item whose info dialog 3 fetches; kept in the bundle so a restart can pick up the request.
     */
    AudioItem trackItem;

    /**
     * Values shown by dialog 2; onPrepareDialog hides the heading, line and text of any value that
     * is null or empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog, saved only while that dialog shows and reset to 0 for new
     * info.
     */
    int trackInfoScrollY;
    /**
     * The running info look-up started in onPrepareDialog; onDestroy cancels it.
     */
    TrackInfoTask trackTask;
    /**
     * Cache sync task; onStop and cancelCacheSync cancel it with interruption and drop it.
     */
    RadioCacheSyncTask loadTask;
    Playlist playlist;
    AudioCacheStore itemTask;
    /**
     * Made when the activity is constructed on the main thread, so the runnables posted to it run
     * there.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation read at the end of onCreate; it is -1 until then.
     */
    private int rotation = -1;
    private ServiceConnection serviceConnection = new Radio19783ServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio19783CacheServiceConnection(this);
    /**
     * startBlinking and stopBlinking start and stop this timer, whose blinker flips blinkVisible.
     */
    ProgressTimer ticker = new ProgressTimer(new Radio19783Blinker(this));
    /**
     * Posted on the time view one second ahead by refreshNowPlaying while the service plays.
     */
    Runnable timeUpdater = new Radio19783ProgressUpdater(this);
    private static boolean debugEnabled;
    /**
     * Difference between list positions and playlist indexes: index = listOffset + position, and
     * goto_current_track subtracts it again.
     */
    private int listOffset;

    static
    {
        debugEnabled = true;
    }

    /**
     * Builds the "listening to" text for one item. Without a title the URI stands in, or "" when
     * there is neither. With a title, whichever of artist, album and year are present are added in
     * that order inside parentheses, separated by commas. Example: title "Song", artist "A", no
     * album and year "1999" give "Song (A, 1999)". If such an item shows its URI, the URI follows
     * after a space. The result always goes through the listening_to format.
     */
    private String describeTrack(AudioItem item)
    {

        String title = "";
        if (item != null)
        {
            title = item.getTitle();
            if ((title == null) || (title.length() <= 0))
            {
                String uri = item.getUri();
                if ((uri != null) && (uri.length() > 0))
                {
                    title = item.getUri();
                } else
                {
                    title = "";
                }
            } else
            {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist;
                boolean hasAlbum;
                boolean hasYear;
                if ((artist != null) && (artist.length() > 0))
                {
                    hasArtist = true;
                } else
                {
                    hasArtist = false;
                }
                if ((album != null) && (album.length() > 0))
                {
                    hasAlbum = true;
                } else
                {
                    hasAlbum = false;
                }
                if ((year != null) && (year.length() > 0))
                {
                    hasYear = true;
                } else
                {
                    hasYear = false;
                }
                if (hasArtist || hasAlbum || hasYear)
                {
                    title = title + " (";
                    if (hasArtist)
                    {
                        title = title + artist;
                        if (hasAlbum)
                        {
                            title = title + ", " + album;
                        }
                        if (hasYear)
                        {
                            title = title + ", " + year;
                        }
                    } else
                    if (hasAlbum)
                    {
                        title = title + album;
                        if (hasYear)
                        {
                            title = title + ", " + year;
                        }
                    } else
                    if (hasYear)
                    {
                        title = title + year;
                    }
                    title = title + ")";
                }
                if (item.showsUri())
                {
                    if (title.length() > 0)
                    {
                        title = title + " ";
                    }
                    title = title + item.getUri();
                }
            }
        }
        // A null item still yields the format, with an empty title.
        return getString(R.string.listening_to, title);
    }

    /**
     * Runs its checks in order, and each failing one shows a long toast: external storage mounted,
     * a playlist, a valid index with a non-null item, not a live stream, and a phone for
     * TYPE_RINGTONE. Only then does SetRingtoneService get the item, the playlist folder and the
     * type; its result comes back as a broadcast to SetRingtoneReceiver.
     */
    private void setRingtone(int index, int type)
    {
        // The literal is the value of Environment.MEDIA_MOUNTED.
        if ("mounted".equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem item = null;
                if (playlist.isValidIndex(index))
                {
                    item = playlist.getItem(index);
                }
                if (item != null)
                {
                    if (item.getSource().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    } else
                    if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Maps the three RingtoneManager types to display names; any other value throws
     * IllegalArgumentException, and the only caller, reached from onContextItemSelected, passes
     * one of those three.
     */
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
     * Asks the playlist manager to load Radio19783_playlist.json, the same file savePlaylist and
     * expandPlaylist use. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at the
     * playlist receiver. Callers pass 86400000 ms (24 × 60 × 60 × 1000, one day), or 0 when
     * onCreate restores the info dialog.
     */
    private void loadPlaylist(long maxAge)
    {
        Intent intent = new Intent(this, Radio19783_PlaylistManager.class);
        intent.setAction("com.mivorio.dev137436.app238723.Radio19783.PlaylistManager.action.LOAD");
        intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19783_playlist.json");
        intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Shows the screen's playlist in the list. The first call sets a new PlaylistAdapter, and
     * later calls give the existing adapter the current playlist. A null listView does nothing.
     */
    void updateList(ListView listView)
    {
        if (listView != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio19783));
            } else
            {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restores the scroll position that savePlaybackState stored: listIndex is the first
            // visible row and listTop is its pixel offset, both 0 when never saved.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            if (needsReload && playlist != null && audioService != null)
            {
                boolean inPlaylist = playlist.matches(audioService.getPlaylist());
                // && binds tighter than ||, so the first track starts when the service is stopped,
                // or when it is paused on another playlist. Example: a service paused on this
                // playlist leaves playback alone, yet needsReload is still cleared.
                if (audioService.isStopped() || audioService.isPaused() && !inPlaylist)
                {
                    playTrack(0);
                }
                needsReload = false;
            }
        }
    }

    /**
     * Applies the mode to the screen's playlist and to the service's playlist (possibly the same
     * object), then stores its name as PLAYLIST_MODE in the shared AudioActivity preferences.
     * commit writes synchronously on this thread. The menu passes a null message, so only the
     * shuffle box shows a toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message)
    {
        if (playlist != null)
        {
            playlist.setPlaylistMode(mode);
        }
        Playlist current = null;
        if (audioService != null)
        {
            current = audioService.getPlaylist();
        }
        if (current != null)
        {
            current.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0))
        {
            showToast(message);
        }
    }

    /**
     * Works like setPlaylistMode, but the service receives the mode itself rather than through its
     * playlist, and the name is stored as REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }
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
        {
            showToast(message);
        }
    }

    private void showToast(String message)
    {
        if ((message != null) && (message.length() > 0))
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible: pause shows only when the caller reports playing
     * and the service plays this screen's playlist. Example: playing true while the service plays
     * another playlist still shows play. Each button is looked up the first time it is needed.
     */
    void updatePlayPauseButtons(boolean playing)
    {
        boolean isPlaying = playing && isPlayingPlaylist();
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (isPlaying)
            {
                playButton.setVisibility(View.GONE);
            } else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (isPlaying)
            {
                pauseButton.setVisibility(View.VISIBLE);
            } else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service gives for it.
     */
    boolean isCached(String uri)
    {
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getCacheFilePath(uri)).exists();
    }

    /**
     * Selects trackIndex in the screen's playlist. When the adapter has an item there and the
     * service exists, it hands the service this playlist and starts playback of that index with
     * auto-resume off. The adapter must already be set by updateList, since getListAdapter is used
     * here without a null check.
     */
    private void playTrack(int trackIndex)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(trackIndex);
        }
        if ((AudioItem)getListAdapter().getItem(trackIndex) != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", trackIndex);
            // The service is started as well as bound, so it keeps running after onStop unbinds
            // it.
            startService(intent);
            // Cleared so the next refreshNowPlaying, which writes the title only while this is
            // null, looks the view up and shows the new track's title.
            trackTitleView = null;
            if (!serviceBound)
            {
                bindRequested = true;
                // Flag 1 is Context.BIND_AUTO_CREATE.
                bindService(intent, serviceConnection, 1);
            } else
            {
                refreshNowPlaying();
            }
        }
    }

    // Hands a freshly loaded playlist to the service, keeping its current track selected.
    void syncServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null)
            {
                Playlist.checkState();
                // When called from the playlist receiver, this.playlist is already newPlaylist, so
                // this asks whether the service still holds a different playlist object.
                if (!currentPlaylist.equals(playlist))
                {
                    if (!currentPlaylist.matches(newPlaylist))
                    {
                        // A service playing an unrelated playlist keeps it, and the setPlaylist
                        // call below is skipped.
                        return;
                    }
                    int currentIndex = currentPlaylist.getCurrentIndex();
                    // The stored index is trusted only if it still points at the service's current
                    // item; otherwise that item is searched for in the new list, first with
                    // indexOf and then by its URI. Example: the old index is -1 while the service
                    // plays X, and X sits at 5 in the new list, so the new playlist selects 5.
                    if (currentIndex == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(currentIndex), audioService.getCurrentItem()))
                    {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null)
                        {
                            currentIndex = newPlaylist.indexOf(item);
                            if (currentIndex == -1)
                            {
                                currentIndex = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else
                        {
                            currentIndex = -1;
                        }
                    }
                    // When the index is not valid for the new list, the new list keeps its own
                    // current index.
                    if (newPlaylist.isValidIndex(currentIndex))
                    {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // Carries the service's playback state over to the new playlist.
                newPlaylist.setPlaybackState(audioService.getState());
            }
            // Also reached when the service has no playlist at all; then the new playlist is
            // handed over without any index lookup.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Looks the time view up once and keeps it; unlike trackTitleView and seekBar, onStop does not
     * clear it.
     */
    void setTimeText(String text)
    {
        if (timeCurrentView == null)
        {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null)
        {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Treats a missing TelephonyManager as having a phone; only PHONE_TYPE_NONE counts as no
     * phone.
     */
    private boolean hasPhone()
    {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * statusText is updated even when the title view cannot be found, so onSaveInstanceState still
     * keeps the text.
     */
    void setTrackTitle(String title)
    {
        statusText = title;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }

    void stopBlinking()
    {
        // Does nothing until setTimeText has looked up the time view; otherwise it stops the
        // ticker and leaves the time visible, whatever phase the blink was in.
        if (ticker != null && timeCurrentView != null)
        {
            ticker.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    void startBlinking()
    {
        if (ticker != null)
        {
            ticker.start();
        }
    }

    /**
     * Looks the seek bar up again if onStop cleared it, then shows position 0 and 0:00.
     */
    void resetProgress()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /**
     * Builds a playlist with the resource path, the current playlist mode, repeat OFF and this
     * class as owner, but without setTracks. It makes that playlist the manager's current one and
     * asks the manager to fill it from the four track arrays and save it to
     * Radio19783_playlist.json. The spinner shows until PLAYLIST_EXPANDED or ERROR_EXPANDING
     * reaches the playlist receiver. If the builder returns null, a toast appears and the list
     * shows whatever playlist the screen already has.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent(getApplicationContext(), Radio19783_PlaylistManager.class);
        intent.setAction("com.mivorio.dev137436.app238723.Radio19783.PlaylistManager.action.EXPAND");
        Playlist newPlaylist = (new PlaylistBuilder(this)).setPath("Radio19783/radio_playlist_238723_137436_19783").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
        if (newPlaylist != null)
        {
            Radio19783_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILES_RES_ID", R.array.Radio19783_track_files);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio19783_track_titles);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio19783_track_descriptions);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio19783_track_types);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19783_playlist.json");
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshing();
        } else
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
        {
            if (playlist != null)
            {
                mode = playlist.getPlaylistMode();
            } else
            if (audioService != null)
            {
                mode = audioService.getPlaylistMode();
            } else
            {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top offset for updateList and, when there is a
     * playlist, its player state and current index. Example: row 7 scrolled 20 pixels above the
     * list top saves listIndex 7 and listTop -20, and an empty list saves top 0. These go to the
     * activity's own preferences, not the AudioActivity file the modes use.
     */
    private void savePlaybackState()
    {
        int savedIndex = getListView().getFirstVisiblePosition();
        View firstView = getListView().getChildAt(0);
        int savedTop = firstView != null ? firstView.getTop() : 0;
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", savedIndex);
                editor.putInt("listTop", savedTop);
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Picks the share text. Without a current track in the service, it describes the screen
     * playlist's current item through describeTrack. Otherwise it uses the service's now-playing
     * text, unless that is no_track, followed by the URI when the item shows it. If nothing came
     * out, the app title is used. Example: now-playing "Song A" with an item that shows its URI
     * gives listening_to("Song A"), a space and the URI.
     */
    private Intent createShareIntent()
    {
        String text = "";
        if (audioService == null || !audioService.hasCurrentTrack())
        {
            if (playlist != null && playlist.getCurrentIndex() != -1)
            {
                text = describeTrack(playlist.getCurrentItem());
            }
        } else
        {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
            {
                text = getString(R.string.listening_to, trackTitle);
            }
            AudioItem trackItem = audioService.getCurrentItem();
            if (trackItem != null && trackItem.showsUri())
            {
                if (text.length() > 0)
                {
                    text = text + " ";
                }
                text = text + trackItem.getUri();
            }
        }
        if (text.length() == 0)
        {
            text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, selectedIndex));
        }
        Intent sendIntent = new Intent("android.intent.action.SEND");
        sendIntent.setType("text/plain");
        sendIntent.putExtra("android.intent.extra.TEXT", text);
        return sendIntent;
    }

    /**
     * With the menu item present, the spinner shows at once; otherwise refreshInProgress keeps the
     * request for onCreateOptionsMenu.
     */
    private void showRefreshing()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else
        {
            refreshInProgress = true;
        }
    }

    /**
     * Always clears the pending request, even when there is no menu item.
     */
    final void hideRefreshing()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * True only when the service is bound, the screen has a playlist and the service's playlist
     * matches it; most screen updates are gated on this.
     */
    final boolean isPlayingPlaylist()
    {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Updates the controls from the service, but only while it plays this playlist. The title is
     * written only when trackTitleView is null, which playTrack and onStop arrange. A position of
     * -1 shows 0:00. While the service plays, timeUpdater is posted one second ahead on the time
     * view.
     */
    final void refreshNowPlaying()
    {
        if (audioService != null && isPlayingPlaylist())
        {
            if (audioService.hasCurrentTrack())
            {
                if (trackTitleView == null)
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if (position != -1)
                {
                    setTimeText(TimeFormatter.format(position));
                } else
                {
                    setTimeText("0:00");
                }
                if (audioService.isPlaying() && timeCurrentView != null)
                {
                    timeCurrentView.postDelayed(timeUpdater, 1000L);
                }
            } else
            {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The SAVE intent carries only the file name; the playlist itself travels through
     * setCurrentPlaylist, which is set before the service is started.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent(this, Radio19783_PlaylistManager.class);
        intent.setAction("com.mivorio.dev137436.app238723.Radio19783.PlaylistManager.action.SAVE");
        intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19783_playlist.json");
        Radio19783_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // LifecycleHelper runs before super, which finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Routes the control buttons and mode boxes. Play hands this playlist to the service and plays
     * its current index, or 0 without a playlist. Prev and next move only the screen's selection
     * when the service is not on this playlist, and ask the service otherwise. Pause and stop need
     * a service and do nothing without one.
     */
    @Override
    public void onClick(View view)
    {
        if (view != null)
        {
            int id = view.getId();
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else
            if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else
            if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else
            if (id == R.id.prev)
            {
                // The else branch can use audioService directly, since isPlayingPlaylist was true
                // there.
                if (!isPlayingPlaylist())
                {
                    if (playlist != null)
                    {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    } else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                } else
                {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
            } else
            if (id == R.id.next)
            {
                if (!isPlayingPlaylist())
                {
                    if (playlist != null)
                    {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    } else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                } else
                {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
            } else
            if (id == R.id.indicator_shuffle_box)
            {
                // Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
                // SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                {
                    String message = getString(R.string.audio_shuffle_is_on);
                    setPlaylistMode(PlaylistMode.SHUFFLE, message);
                } else
                {
                    String message = getString(R.string.audio_shuffle_is_off);
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, message);
                }
            } else
            if (id == R.id.indicator_repeat_box)
            {
                // Each tap moves on from the current mode: off, one track, all tracks, off.
                RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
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

    /**
     * Each context entry's item id is its list position, set in onCreateContextMenu, and its group
     * id picks the action. Every listed group returns true, even when its action is switched off
     * or finds no item, so those entries never reach super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean used = false;
        int menuId = item.getItemId();
        if (menuId != -1)
        {
            // Example: position 2 with listOffset 0 is playlist index 2.
            int index = listOffset + menuId;
            switch (item.getGroupId())
            {
            default:
                break;

            // The enabled flag is checked again, so a disabled entry is consumed without effect.
            case 1:
                if (ringtoneEnabled)
                {
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
                used = true;
                break;

            case 2:
                if (notificationEnabled)
                {
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                used = true;
                break;

            case 3:
                if (alarmEnabled)
                {
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                used = true;
                break;

            case 4:
                if (shareEnabled)
                {
                    // Without a playlist or an item, a toast explains and no share sheet starts.
                    Intent sendIntent = null;
                    if (playlist != null)
                    {
                        AudioItem shareItem = playlist.getItem(index);
                        if (shareItem != null)
                        {
                            String shareText = describeTrack(shareItem);
                            if (shareText.length() == 0)
                            {
                                shareText = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, selectedIndex));
                            }
                            sendIntent = new Intent("android.intent.action.SEND");
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra("android.intent.extra.TEXT", shareText);
                        } else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (sendIntent != null)
                    {
                        startActivity(sendIntent);
                    }
                }
                used = true;
                break;

            // Group 6 records the item and shows progress dialog 3, whose onPrepareDialog starts
            // the look-up.
            case 6:
                if (playlist != null)
                {
                    AudioItem infoItem = playlist.getItem(index);
                    if (infoItem != null)
                    {
                        infoItem.getSource().isLiveStream();
                        trackItem = infoItem;
                        showDialog(3);
                    }
                }
                used = true;
                break;

            // Groups 11 and 12 download a cacheable, non-live item through the bound cache
            // service, or with a DOWNLOAD intent when none is bound. They differ only in the last
            // startDownload argument and the AUTOPLAY extra, true for 11 and false for 12.
            case 11:
                if (playlist != null)
                {
                    AudioItem item1 = playlist.getItem(index);
                    if (item1 != null && item1.isCacheable() && !item1.getSource().isLiveStream())
                    {
                        if (cacheService != null)
                        {
                            cacheService.startDownload(item1.getUri(), false, true);
                        } else
                        {
                            Intent intent = new Intent(getApplicationContext(), AudioCacheService.class);
                            intent.setAction("com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD");
                            intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", item1.getUri());
                            intent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                used = true;
                break;

            case 12:
                if (playlist != null)
                {
                    AudioItem item2 = playlist.getItem(index);
                    if (item2 != null && item2.isCacheable() && !item2.getSource().isLiveStream())
                    {
                        if (cacheService != null)
                        {
                            cacheService.startDownload(item2.getUri(), false, false);
                        } else
                        {
                            Intent intent = new Intent(getApplicationContext(), AudioCacheService.class);
                            intent.setAction("com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD");
                            intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", item2.getUri());
                            intent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                used = true;
                break;

            // Cancelling needs the bound cache service; there is no intent fallback.
            case 13:
                if (playlist != null && cacheService != null)
                {
                    AudioItem cancelItem = playlist.getItem(index);
                    if (cancelItem != null)
                    {
                        cacheService.cancelDownload(cancelItem.getUri());
                    }
                }
                used = true;
                break;

            case 14:
                playTrack(index);
                used = true;
                break;

            case 15:
                playTrack(index);
                used = true;
                break;

            // Group 16 pauses, with auto-resume off, only when the index is the service's current
            // track in this playlist; group 17 does the same with stop.
            case 16:
                if (audioService != null && playlist != null)
                {
                    boolean currentTrack = playlist.matches(audioService.getPlaylist());
                    if (currentTrack && playlist.isCurrentIndex(index))
                    {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                }
                used = true;
                break;

            case 17:
                if (audioService != null && playlist != null)
                {
                    boolean currentTrack = playlist.matches(audioService.getPlaylist());
                    if (currentTrack && playlist.isCurrentIndex(index))
                    {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                }
                used = true;
                break;

            // For the current track, the player is released and its cache progress reset; for any
            // other row only the progress is reset, and only when the cache service is bound. The
            // rows are redrawn whenever either of these happened.
            case 18:
                if (audioService != null && playlist != null)
                {
                    boolean currentTrack = playlist.matches(audioService.getPlaylist());
                    boolean needsUpdate = false;
                    if (currentTrack && playlist.isCurrentIndex(index))
                    {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        audioService.releasePlayer();
                        needsUpdate = true;
                        if (cacheService != null)
                        {
                            cacheService.setProgress(playlist.getItemUri(index), 0);
                        }
                    } else
                    if (cacheService != null)
                    {
                        cacheService.setProgress(playlist.getItemUri(index), 0);
                        needsUpdate = true;
                    }
                    if (needsUpdate)
                    {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                used = true;
                break;

            // Deletes the cached copy through the bound cache service, or with a DELETE intent
            // when none is bound.
            case 19:
                if (playlist != null)
                {
                    AudioItem item1 = playlist.getItem(index);
                    if (item1 != null)
                    {
                        if (cacheService != null)
                        {
                            cacheService.deleteItem(item1.getUri());
                        } else
                        {
                            Intent intent = new Intent(getApplicationContext(), AudioCacheService.class);
                            intent.setAction("com.mivorio.dev137436.app238723.AudioCache.action.DELETE");
                            intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", item1.getUri());
                            startService(intent);
                        }
                    }
                }
                used = true;
                break;
            }
        }
        // An id of -1 or an unknown group falls through to super.
        if (!used)
        {
            used = super.onContextItemSelected(item);
        }
        return used;
    }

    /**
     * Sets up the controls, theme and list and restores dialog and refresh state. Then it gets a
     * playlist: loaded or built at once when the manager is idle, or left to the manager's pending
     * broadcast when it is busy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.radio_controls);
            // -1 is View.NO_ID, so the inflated controls keep the ids from radio_controls.
            stub.setInflatedId(-1);
            View layout = stub.inflate();
            if (layout == null)
            {
                stub.setVisibility(View.GONE);
            } else
            {
                TextView view = (TextView)layout.findViewById(R.id.track_title);
                if (view != null)
                {
                    try
                    {
                        // A color the parser rejects leaves the title's default color.
                        view.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException ex)
                    {
                    }
                }
            }
        }
        // The play, pause and stop buttons send their clicks to onClick.
        if (playButton == null)
        {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null)
        {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }
        if (selectedIndex == -1)
        {
            selectedIndex = ActionBarHelper.getThemeId(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null)
        {
            ActionBarHelper.setupActionBar(bar, false, helper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, bar, selectedIndex);
        }
        ListView listView = getListView();
        boolean needListPopulate = false;
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null)
        {
            // ARGB with alpha 0x7f, so the frosting lets about half of the background through.
            backgroundFrosting.setBackgroundColor(0x7f333333);
        }
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // needListPopulate marks a restore with the info dialog open or a look-up pending; it
            // makes the load below use a maximum age of 0.
            needListPopulate = showingTrackInfo;
            trackItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackItem != null)
            {
                needListPopulate = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            // Restores a spinner request that onCreateOptionsMenu replays once the menu exists.
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        needsReload = false;
        // While the manager is already loading or expanding, no new request is made, and the
        // playlist then comes from its broadcast.
        if (!Radio19783_PlaylistManager.isLoadingOrExpanding(this))
        {
            // Expandable track arrays go through the manager; other playlists are built here at
            // once.
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio19783_track_types, R.array.Radio19783_track_files);
            if (playlistExpandable)
            {
                needRefresh = true;
                // A stored playlist up to a day old is reused unless the track info dialog is being restored.
                long maxAge = 86400000L;
                if (showingTrackInfo || needListPopulate)
                {
                    maxAge = 0L;
                }
                loadPlaylist(maxAge);
            } else
            {
                // All four track arrays are read now, and the list is filled before onCreate
                // returns.
                playlist = (new PlaylistBuilder(this)).setPath("Radio19783/radio_playlist_238723_137436_19783").setTracks(this, R.array.Radio19783_track_files, R.array.Radio19783_track_titles, R.array.Radio19783_track_descriptions, R.array.Radio19783_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
                updateList(listView);
            }
        } else
        {
            if (savedInstanceState == null)
            {
                // On a fresh start the flags are computed here; after a restart the bundle already
                // restored them.
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio19783_track_types, R.array.Radio19783_track_files);
                needRefresh = playlistExpandable;
            }
            if (Radio19783_PlaylistManager.isExpanding(this))
            {
                // Shows the spinner for an expansion that is still running.
                showRefreshing();
            }
        }
        // Volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LifecycleHelper.onCreate(this);
        ActivityHelper.init(this);
        Display d = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (d != null)
        {
            rotation = d.getRotation();
        }
    }

    /**
     * Adds entries only for a valid playlist index. The item id of each entry is the row's list
     * position, and the group id names the action for onContextItemSelected. Track info appears
     * only for a non-null item, and the ringtone entry also needs a phone. The menuInfo cast
     * relies on the menu being registered only for the list view.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, android.view.ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(contextMenu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Same conversion as in onContextItemSelected: position plus listOffset.
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index))
        {
            AudioItem item = playlist.getItem(index);
            if (item != null)
            {
                contextMenu.setHeaderTitle(item.getTitle());
                contextMenu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else
            {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhone())
            {
                contextMenu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled)
            {
                contextMenu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled)
            {
                contextMenu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled)
            {
                contextMenu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 2 shows track info in trackInfoView, which onPrepareDialog fills each time it is
     * shown. Dialog 3 is the indeterminate wait while the info is fetched, and cancelling it runs
     * CancelTaskOnCancelListener3. Dialog 0 comes from DialogFactory, and id 1 and unknown ids go
     * to super.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Object dialog;
        switch (id)
        {
        case 1:
        default:
            dialog = super.onCreateDialog(id);
            break;

        case 0:
            dialog = DialogFactory.create(this);
            break;

        case 2:
            // Kept in a field because onPrepareDialog and onSaveInstanceState look views up inside
            // it.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ClearFlagOnClickListener(this)).setOnCancelListener(new Radio19783DismissListener(this)).create();
            break;

        case 3:
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.getting_track_info));
            progressDialog.setIndeterminate(true);
            progressDialog.setOnCancelListener(new CancelTaskOnCancelListener3(this));
            dialog = progressDialog;
            break;
        }
        return ((Dialog) (dialog));
    }

    /**
     * The share item stays only when shareVisible, and its intent is built here, so it reflects
     * the track at the time the menu is created. The refresh item stays only when needRefresh, and
     * a pending spinner request is shown as soon as the item is found.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareVisible)
        {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null)
            {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
                if (shareActionProvider != null)
                {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent sendIntent = createShareIntent();
                    shareActionProvider.setShareIntent(sendIntent);
                }
            }
        } else
        {
            menu.removeItem(R.id.share);
        }
        // The default menu is inflated into the same menu after the share item has been handled.
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefresh)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshInProgress)
            {
                showRefreshing();
            }
        } else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the info task with interruption and drops the item, the service reference and the
     * album art drawables; unbinding and unregistering the receivers happen in onStop.
     */
    @Override
    protected void onDestroy()
    {
        LifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService playing = audioService;
        if (trackTask != null)
        {
            trackTask.cancel(true);
            trackTask = null;
        }
        trackItem = null;
        audioService = null;
        if (albumArtView != null)
        {
            albumArtView.setImageDrawable(null);
            albumArtView.setBackgroundDrawable(null);
            albumArtView = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id)
    {
        // Negative indexes are ignored, but super still sees the click.
        int index = listOffset + position;
        if (index >= 0)
        {
            playTrack(index);
        }
        super.onListItemClick(list, view, position, id);
    }

    /**
     * Unhandled items go to ActionBarHelper, then to super. The shuffle cases set the mode but
     * leave handled false, so those items are passed on as well; the repeat cases pass an item on
     * only when there is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        int itemId = item.getItemId();
        switch (itemId)
        {
        case R.id.stop:
            if (audioService != null)
            {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
            break;

        case R.id.refresh:
            // The scroll position is saved first, so updateList can restore it once
            // PLAYLIST_EXPANDED arrives.
            savePlaybackState();
            expandPlaylist();
            handled = true;
            break;

        case R.id.share:
            Intent sendIntent = createShareIntent();
            startActivity(sendIntent);
            handled = true;
            break;

        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;

        case R.id.repeat_mode_off:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;

        case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;

        // Scrolls to the track the service plays from this playlist; without one, says so.
        case R.id.goto_current_track:
            if (playlist != null && isPlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex()))
            {
                // Example: current index 5 with listOffset 0 scrolls to row 5.
                getListView().setSelection(playlist.getCurrentIndex() - listOffset);
            } else
            {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            handled = true;
            break;
        }
        if (!handled)
        {
            handled = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!handled)
        {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause()
    {
        LifecycleHelper.onPause(this);
        super.onPause();
        // Saves the list position on every pause, so the next updateList restores it.
        savePlaybackState();
        retainingConfig = false;
    }

    /**
     * Dialog 2 is filled from the trackInfo values each time it is shown. Artist, album, year,
     * shoutcast and description each have a heading, a line and a text view, which are shown or
     * hidden together and hidden when the value is null or empty. Dialog 3 starts the look-up that
     * fills those values.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == 2)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    // A missing title shows track_has_no_title instead of hiding the row.
                    String titleValue = trackInfoTitle;
                    if (titleValue != null && titleValue.length() > 0)
                    {
                        titleText.setText(trackInfoTitle);
                    } else
                    {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextview = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextview != null)
                    {
                        artistTextview.setText(trackInfoArtist);
                        artistTextview.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (artistHeading != null)
                    {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null)
                    {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistTextview != null)
                    {
                        artistTextview.setVisibility(View.GONE);
                    }
                }
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextview = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumTextview != null)
                    {
                        albumTextview.setText(trackInfoAlbum);
                        albumTextview.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (albumHeading != null)
                    {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null)
                    {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumTextview != null)
                    {
                        albumTextview.setVisibility(View.GONE);
                    }
                }
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextview = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearTextview != null)
                    {
                        yearTextview.setText(trackInfoYear);
                        yearTextview.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (yearHeading != null)
                    {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null)
                    {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearTextview != null)
                    {
                        yearTextview.setVisibility(View.GONE);
                    }
                }
                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextview = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextview != null)
                    {
                        shoutcastTextview.setText(trackInfoShoutcast);
                        shoutcastTextview.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if (shoutcastHeading != null)
                    {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null)
                    {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastTextview != null)
                    {
                        shoutcastTextview.setVisibility(View.GONE);
                    }
                }
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextview = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextview != null)
                    {
                        descriptionTextview.setText(trackInfoDescription);
                        descriptionTextview.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            scrollView.post(new ScrollToRunnable(this, scrollView));
                        }
                    }
                } else
                {
                    if (descriptionHeading != null)
                    {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null)
                    {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionTextview != null)
                    {
                        descriptionTextview.setVisibility(View.GONE);
                    }
                }
            }
        } else
        if (id == 3)
        {
            // Dialog 3 picks the look-up by source: live streams download stream info from the
            // URI, assets are opened from the playlist folder, and other items are read as files
            // by URI. Each task is kept in trackTask so onDestroy can cancel it.
            AudioItem trackItemTmp = trackItem;
            if (trackItemTmp != null)
            {
                if (trackItemTmp.getSource().isLiveStream())
                {
                    trackItem = trackItemTmp;
                    Radio19783TrackStreamInfoCallback callback = new Radio19783TrackStreamInfoCallback(this, trackItemTmp);
                    InfoDownloadTask infoDownloadTask = new InfoDownloadTask(callback);
                    trackTask = infoDownloadTask;
                    InfoDownloadTask infoDownloadTask2 = infoDownloadTask;
                    String[] infoDownloadTask1TmpParam = new String[1];
                    infoDownloadTask1TmpParam[0] = trackItemTmp.getUri();
                    infoDownloadTask2.execute(infoDownloadTask1TmpParam);
                } else
                {
                    trackItem = trackItemTmp;
                    Radio19783TrackInfoCallback callback = new Radio19783TrackInfoCallback(this, trackItemTmp);
                    if (trackItemTmp.isAsset())
                    {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                        trackTask = assetInfoTask;
                        try
                        {
                            String filename = trackItemTmp.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Example: folder "tracks" and URI "a.mp3" open "tracks/a.mp3"; a null
                            // or empty folder opens the URI as given.
                            if (folder != null && !"".equals(folder))
                            {
                                filename = folder + "/" + filename;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(filename);
                            assetInfoTask.execute(new AssetFileDescriptor[] {
                                afd
                            });
                        }
                        catch (IOException ex)
                        {
                            // An asset that cannot be opened clears the look-up and posts the
                            // no-metadata runnable, which runs on the main thread after this
                            // method returns.
                            ex.printStackTrace();
                            trackTask = null;
                            trackItem = null;
                            if (handler != null)
                            {
                                handler.post(new Radio19783NoMetadataRunnable(this, trackItemTmp));
                            }
                        }
                    } else
                    {
                        FileTask fileTask = new FileTask(callback);
                        trackTask = fileTask;
                        fileTask.execute(new String[] {
                            trackItemTmp.getUri()
                        });
                    }
                }
            } else
            if (handler != null)
            {
                // With no item to look up, the error runnable is posted instead.
                handler.post(new Radio19783TrackInfoErrorRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Acts only for expandable playlists: a stored EXPANDED status expands again, SAVED reloads
     * with a one-day maximum age, and any other status does nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            LifecycleHelper.onRestart();
            PlaylistStatus stored_status = Radio19783_PlaylistManager.getStoredStatus(this);
            if (stored_status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            } else
            if (stored_status == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The saved scroll state is applied once and then dropped, so later resumes keep the
        // current scroll.
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        LifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The list's own state is also kept in listState and saved under listState for
        // onRestoreInstanceState.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackItem != null)
        {
            outState.putParcelable("GettingTrackInfo", trackItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it shows; otherwise no
        // TrackInfoScrollY is written and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null)
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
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
        // refreshInProgress and needRefresh are saved so the spinner and refresh item return after
        // a restart.
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the service once and registers the four receivers, then shows the current playback.
     * Each receiver is registered only while its field is null; onStop unregisters them and sets
     * the fields to null, so each start gets fresh receivers and none is registered twice.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        LifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), selectedIndex);
        playbackSource = PodcastPreferences.getPlayerType(this);
        // bindRequested also covers a bind that playTrack has already asked for.
        if (!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev137436.app238723.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);
            bindService(intent, serviceConnection, 1);
        }
        IntentFilter intentFilter;
        if (audioServiceReceiver == null)
        {
            intentFilter = new IntentFilter();
            intentFilter.addAction("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev137436.app238723.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Radio19783$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (ringtoneReceiver == null)
        {
            intentFilter = new IntentFilter();
            intentFilter.addAction("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Radio19783$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistReceiver == null)
        {
            intentFilter = new IntentFilter();
            intentFilter.addAction("com.mivorio.dev137436.app238723.Radio19783.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.mivorio.dev137436.app238723.Radio19783.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.mivorio.dev137436.app238723.Radio19783.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.mivorio.dev137436.app238723.Radio19783.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.mivorio.dev137436.app238723.Radio19783.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Radio19783$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
            {
                registerReceiver(playlistReceiver, intentFilter);
            }
        }
        if (cacheReceiver == null)
        {
            intentFilter = new IntentFilter();
            // Registers nine cache actions built from one prefix; for example, "DELETED" becomes
            // the prefix followed by "DELETED".
            for (String action : new String[] { "LOADED", "SAVED", "DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "CANCELLED", "DELETED", "STATUS_CHANGE", "ERROR" })
            {
                intentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast." + action);
            }
            intentFilter.addCategory("android.intent.category.DEFAULT");
            cacheReceiver = new Radio19783$AudioCacheServiceReceiver(this);
            registerReceiver(cacheReceiver, intentFilter);
        }
        // Runs after the receivers are in place; while the service is not yet bound it does
        // nothing.
        refreshNowPlaying();
    }

    /**
     * Undoes onStart: saves an expandable playlist unless the manager is busy, cancels the cache
     * sync, unbinds, and unregisters all four receivers. The title view and seek bar are dropped
     * so they are looked up again, and the spinner is hidden.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (playlistExpandable && !Radio19783_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }
        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (serviceBound)
        {
            unbindService(serviceConnection);
            serviceBound = false;
            // Both flags are reset, so the next onStart binds again.
            bindRequested = false;
        }
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        if (cacheReceiver != null)
        {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // With the title view null, the next refreshNowPlaying rewrites the title.
        trackTitleView = null;
        seekBar = null;
        hideRefreshing();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService polling = audioService;
    }

    static boolean isDebugEnabled()
    {
        return debugEnabled;
    }

    /** The track-info look-up has ended: its task is no longer running. */
    void clearTrackInfoTask()
    {
        trackTask = null;
    }

    /** The track-info look-up has ended: no item is waiting for its info any more. */
    void clearTrackInfoItem()
    {
        trackItem = null;
    }

    /** New track info is shown from its top. */
    void resetTrackInfoScroll()
    {
        trackInfoScrollY = 0;
    }

    /**
     * Does nothing when no sync is running.
     */
    void cancelCacheSync()
    {
        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * Brings the rows' cache states in line with the disk and the player, off the UI thread.
     */
    void startCacheSync()
    {
        // A task still in loadTask is replaced, not cancelled; only the newest task is reachable
        // from cancelCacheSync and onStop.
        loadTask = new RadioCacheSyncTask(this);
        loadTask.execute();
    }
}
