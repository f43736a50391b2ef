/*
 * Shows one radio playlist as a list and drives playback by sending start-service intents to a
 * bound AudioService. onCreate either asks Radio55572_PlaylistManager to load a saved JSON copy,
 * for playlists that need expanding, or builds the playlist from resource arrays and shows it at
 * once. The manager's broadcasts and the service's broadcasts then feed the list, the title line
 * and the time view through the receiver classes, which reach into this activity's package-visible
 * fields. The playlist field and the service's playlist are kept in step through
 * updateServicePlaylist and isServicePlayingPlaylist, and shuffle and repeat choices are stored in
 * shared preferences.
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

/**
 * List screen for one radio playlist. It binds to AudioService in onStart and unbinds in onStop,
 * and it registers its four receivers over the same span. Playlist loading, expanding and saving
 * run in Radio55572_PlaylistManager, with results arriving as broadcasts.
 */
public class Radio55572 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Each receiver is created and registered in onStart and unregistered and set back to null in
	 * onStop, so a null field means it is not registered.
	 */
	private Radio55572$AudioServiceReceiver audioServiceReceiver;
	private Radio55572$SetRingtoneReceiver setRingtoneReceiver;
	private Radio55572$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio55572$AudioCacheServiceReceiver audioCacheServiceReceiver;
	/**
	 * The track-info fields feed the info dialog and are written to the saved state in
	 * onSaveInstanceState and read back in onCreate.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info lookup is pending; it is saved as a parcelable, so a recreated screen
	 * can start the lookup again.
	 */
	AudioItem pendingTrackItem;
	TrackInfoTask trackInfoTask;

	private static ThemeHelper themeHelper = new ThemeHelper();

	static boolean shuffleOnlyPlaceholder = true;
	
    /**
     * Overwritten from the stored preference on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * True when the track arrays need expanding; then the list comes from the manager, is saved in
     * onStop and is reloaded in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item.
     */
    private boolean needRefreshAction;
    /**
     * Records a spinner request made before the refresh menu item existed, so onCreateOptionsMenu
     * can show it later; it is also kept across recreation.
     */
    private boolean progressPending;
    private ImageView backgroundFrosting;
	private View trackInfoView;
    /**
     * Private and only read, so it stays 0 and list row positions equal playlist indices; rows map
     * to indices by adding it, and indices map back to rows by subtracting it.
     */
    private int listOffset;
    private final Handler handler = new Handler();
    /**
     * Cleared in onStop after unbinding; onStop unbinds only while this is set.
     */
    boolean serviceBound = false;
    /**
     * Stops a second bindService call while a bind has not yet completed; onStop resets it only
     * together with serviceBound.
     */
    private boolean bindRequested = false;
	/**
	 * The ringtone, notification, alarm and share flags decide both which context menu entries are
	 * added and whether a chosen entry acts.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	/**
	 * When set, the next updateListAdapter call with a bound service may start track 0; that call
	 * clears it, and onCreate sets it to false.
	 */
	boolean refreshPending;
    private MenuItem refreshMenuItem;
    private boolean retainingConfig;
    // Flipped by each blink of the time view
    boolean unusedFlag = false;
    /**
     * Rotation of the default display, read in onCreate; -1 until then.
     */
    private int displayRotation = -1;
    
    boolean showingTrackInfo;
    private Parcelable listState;
    /**
     * Cancelled and cleared in onStop.
     */
    MetadataRefreshTask cacheTask;
    AudioCacheStore lookupTask;

    //Playlist data
    Playlist playlist;
    
    //Services
    AudioService audioService;
    /**
     * The cache service's methods are called directly when it is bound; otherwise cache actions
     * are sent as start-service intents.
     */
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
	
	//Connections
	private ServiceConnection playerConnection = new PlayerServiceConnection3(this);
	
	private ServiceConnection cacheConnection = new CacheServiceConnection8(this);

	//UI elements
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView trackTitleView;
    String statusText;

	//Themes
	int themeIndex = -1;

	//Utils
	private Toast toast = null;

    /**
     * Drives the blink runnable; the audio service receiver starts it on Paused and stops it on
     * the other states.
     */
    ProgressTimer progressHelper = new ProgressTimer(new BlinkRunnable8(this));

	/**
	 * Posted one second after updateNowPlaying finds the service playing.
	 */
	Runnable timeUpdater = new Radio55572ProgressRunnable(this);

	/**
	 * Builds the share text for one item: its title, then artist, album and year in parentheses
	 * joined by ", ", then the URI when the item shows it. Without a title, the URI alone is used.
	 * For example, title "Song", no artist, album "A" and year "1999" gives "Song (A, 1999)". The
	 * result is always passed through the listening_to format, so even an empty description comes
	 * back wrapped in that text.
	 */
	private String describeItem(AudioItem item) {
		String result = "";
		if (item != null) {
			String primaryDescription = item.getTitle();
			boolean havePrimaryDescription = (primaryDescription != null && primaryDescription.length() > 0);
			if (havePrimaryDescription) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);
				result = primaryDescription;
				// The parentheses appear only when at least one of the three parts is present, and
				// each part after the first gets a ", " prefix.
				if (haveArtist || haveAlbum || haveYear) {
					result += " ";
					result += "(";
					if (haveArtist) {
						result += artist;
						if (haveAlbum)
							result += ", " + album;
						if (haveYear)
							result += ", " + year;
					} else {
						if (haveAlbum) {
							result += album;
							if (haveYear)
								result += ", " + year;
						} else {
							if (haveYear)
								result += year;
						}
					}
					result += ")";
				}
				if (item.showsUri()) {
					if (result.length() > 0)
						result += " ";
					result += item.getUri();
				}
			} else {
				String filename = item.getUri();
				if (filename != null && filename.length() > 0)
					result = item.getUri();
			}
		}
		return getString(R.string.listening_to, result);
	}
	
	/**
	 * Sends the item at position to SetRingtoneService after checks made in order: external
	 * storage is mounted, a playlist exists, the index is valid, the item is not a live stream,
	 * and the rule for type 1. Each failed check shows a long toast instead. type is one of
	 * RingtoneManager's codes: TYPE_RINGTONE 1, TYPE_NOTIFICATION 2 or TYPE_ALARM 4, which
	 * ringtoneTypeName turns into labels.
	 */
	private void setAsRingtone(int position, int type) {
		final String sdcardState = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			if (playlist != null) {
				AudioItem audioItem = null;
	
				if (playlist.isValidIndex(position))
					audioItem = playlist.getItem(position);
	
				if (audioItem != null) {
					if (audioItem.getSource().isLiveStream())
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					else {
						// Only type 1 is blocked here, and only when hasNoTelephony returns false,
						// that is, when a TelephonyManager exists and reports PHONE_TYPE_NONE.
						if (!hasNoTelephony() && type == 1)
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						else {
							Intent intent = new Intent(Radio55572.this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager service to load the saved Radio55572_playlist.json, passing maxAge in
	 * milliseconds; callers pass 86400000, one day, or 0. The answer arrives as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio55572.PlaylistManager.action.LOAD", null, this, Radio55572_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio55572_playlist.json");
		intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * Creates the PlaylistAdapter on the first call and afterwards swaps the current playlist into
	 * the existing adapter. It then scrolls to the position saved by saveListPosition. A null
	 * listView makes the call do nothing.
	 */
	void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                final PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio55572);

                setListAdapter(adapter);
            } else {
            	final PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

				if (adapter != null)
					adapter.setPlaylist(playlist);
            }

            // listIndex and listTop are written by saveListPosition; both default to 0, the top of
            // the list.
            final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			
            if (prefs != null) {
                final int index = prefs.getInt("listIndex", 0);
                final int top = prefs.getInt("listTop", 0);

                getListView().setSelectionFromTop(index, top);
            }
			
            // Auto-starts track 0 only when the service is idle, or when it is stopped on a
            // different playlist. This avoids restarting a list that is already playing. The flag
            // is consumed either way.
            if (refreshPending && playlist != null && audioService != null) {
            	boolean serviceIsPlayingPlaylist = playlist.matches(audioService.getPlaylist());
				
            	if (audioService.isIdle() || (audioService.isStopped() && !serviceIsPlayingPlaylist))
                	playTrack(0);
				
				refreshPending = false;
			}
		}
	}

	// True when the cache service holds a downloaded file for the given URI.
	boolean isFileCached(String uri) {
		// A missing cache service or an empty uri gives false without touching the file system.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCacheFilePath(uri)).exists();
	}

	// Carries the service's current track and state over to a freshly loaded playlist.
	void updateServicePlaylist(Playlist newPlaylist) {
		// Does nothing without both a bound service and a new list.
		if (audioService != null && newPlaylist != null) {
			Playlist currentServicePlaylist = audioService.getPlaylist();

			if (currentServicePlaylist != null) {
				Playlist.checkState();

				// When the service plays the list this screen holds now, the index transfer is
				// skipped and only the state is copied. When it plays some other list that matches
				// neither, the method returns before the service is touched.
				if (!currentServicePlaylist.matches(playlist)) {
					if (!currentServicePlaylist.matches(newPlaylist))
						return;

					// The service list's current index is trusted only when its item is the
					// service's current item. Otherwise the new list is searched with indexOf and
					// then by URI. For example, if the service plays an item that the new list
					// puts at index 3, trackIndex becomes 3.
					int trackIndex = currentServicePlaylist.getCurrentIndex();

					if (trackIndex == -1 || !AudioItem.isSameItem(currentServicePlaylist.getItem(trackIndex),
							audioService.getCurrentItem())) {
						AudioItem currentAudioItem = audioService.getCurrentItem();

						if (currentAudioItem != null) {
							trackIndex = newPlaylist.indexOf(currentAudioItem);

							if (trackIndex == -1)
								trackIndex = newPlaylist.indexOfUri(currentAudioItem.getUri());
						} else
							trackIndex = -1;
					}

					// An index of -1 or out of range leaves the new list's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(trackIndex))
						newPlaylist.setCurrentIndex(trackIndex);
				}

				newPlaylist.setPlaybackState(audioService.getState());
			}

			// Reached when the service had no list, or played either the old list or the new one,
			// so in those cases it always ends up on newPlaylist.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(requestCode) {
        	default:
        		super.onActivityResult(requestCode, resultCode, data);
        }
   }

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Applies the mode to both this screen's list and the service's list, and stores its name
	 * under PLAYLIST_MODE in the shared AudioActivity preferences. It shows the toast only for
	 * non-empty text; the options menu passes null to stay silent.
	 */
	private void setPlaylistMode(PlaylistMode mode, String toast) {
		if (playlist != null)
			playlist.setPlaylistMode(mode);
		
		Playlist servicePlaylist = (audioService != null ? audioService.getPlaylist() : null);
		
		if (servicePlaylist != null)
			servicePlaylist.setPlaylistMode(mode);
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0)
			showToast(toast);
	}

	/**
	 * Follows the same pattern as setPlaylistMode, but the service gets the mode through its own
	 * setRepeatMode and the key is REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String toast) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null)
			playlist.setRepeatMode(mode);

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity", Context.MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0)
			showToast(toast);
	}

	/**
	 * Reuses one Toast, so a new message replaces the text of the one already created instead of
	 * building another; null or empty text shows nothing.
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
	 * Pause is shown and play hidden only when normalState is true and the service plays this
	 * screen's list; in every other case play is shown and pause hidden. Both buttons are looked
	 * up on first use and kept.
	 */
	void updatePlayPauseButtons(final boolean normalState) {
		boolean activelyPlaying = normalState && isServicePlayingPlaylist();

		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			if (activelyPlaying)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			if (activelyPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
	}	

	/**
	 * Marks index as current, hands the list to the service and sends the play action with
	 * TRACK_INDEX. The item comes from the list adapter, so updateListAdapter must have set an
	 * adapter before this is called, and index must be a valid row.
	 */
	void playTrack(int index) {
		AudioItem item = null;

		if (playlist != null)
			playlist.setCurrentIndex(index);
		
		item = (AudioItem)getListAdapter().getItem(index);

		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);

			audioService.refresh();

			// Auto resume is turned off for each play the user starts.
			audioService.setAutoResume(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, Radio55572.this, audioService.getClass());

			intent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", index);

			startService(intent);

			// Dropping the title view reference lets updateNowPlaying set the title from the
			// service again, because it sets the title only while this reference is null.
			trackTitleView = null;

			// When not yet bound, the same play intent is used for the bind and the connection
			// takes over from there; when already bound, the now-playing line is refreshed at
			// once.
			if (!serviceBound) {
				bindRequested = true;

				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateNowPlaying();
			}
		}
	}

	void setTimeText(String text) {
		if (timeCurrentView == null)
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		
		if (timeCurrentView != null)
			timeCurrentView.setText(text);
	}

	/**
	 * Maps RingtoneManager's type codes 1, 2 and 4 to their labels; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type) {
		String result;

		switch (type) {
		case 1:
			result = getString(R.string.ringtone);
			break;
		case 2:
			result = getString(R.string.notification_sound);
			break;
		case 4:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return result;
	}

    /**
     * statusText keeps the last title even when the view cannot be found, so onSaveInstanceState
     * can save it and the receivers can compare it with the no-track text.
     */
    void setTrackTitle(String title) {
    	statusText = title;
    	
    	if (trackTitleView == null)
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	
    	if (trackTitleView != null) {
    		trackTitleView.setText(title);
    	}
    }

	/**
	 * Builds a playlist from the fixed path, makes it the manager's current playlist, then starts
	 * the EXPAND action with the four track resource arrays and a request to save afterwards. The
	 * outcome arrives as PLAYLIST_EXPANDED or ERROR, and the spinner shown now is hidden by the
	 * receiver. If the builder returns null, a toast is shown and the list is redrawn with the
	 * existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio55572.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio55572_PlaylistManager.class);

		PlaylistBuilder builder = new PlaylistBuilder(this);

		Playlist pl = builder.setPath("Radio55572/radio_playlist_238723_137436_55572").setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();

		if (pl != null) {
			// The manager reads this static playlist, so it is set before startService.
			Radio55572_PlaylistManager.setCurrentPlaylist(pl);

			intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILES_RES_ID", R.array.Radio55572_track_files);
			intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio55572_track_titles);
			intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio55572_track_descriptions);
			intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio55572_track_types);
			intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio55572_playlist.json");
			intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);

			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			updateListAdapter(getListView());
		}
	}

	final PlaylistMode getPlaylistMode() {
		// The mode of this screen's playlist, else of the service's playlist, else SEQUENTIAL.
		PlaylistMode playlistMode = null;

		if (playlistMode == null) {
			playlistMode = (playlist != null ? playlist.getPlaylistMode() : (audioService != null ? audioService
					.getPlaylistMode() : PlaylistMode.SEQUENTIAL));
		}

		return playlistMode;
	}

	/**
	 * Stores the first visible row and its pixel offset, which updateListAdapter passes to
	 * setSelectionFromTop, together with the player state name and the current track index. With
	 * no visible child, getChildAt returns null and top becomes 0.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		final View v = getListView().getChildAt(0);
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
	 * This is the test used across the screen and its receivers to tell whether the service holds
	 * this screen's playlist; it is false with no service or no list.
	 */
	final boolean isServicePlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Returns true when no TelephonyManager is found, or when one reports any phone type other
	 * than PHONE_TYPE_NONE.
	 */
	private boolean hasNoTelephony() {
    	TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    	
    	return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text, unless it is the no-track text, followed by the
	 * item's URI when that is shown. Without a service track it describes the list's current item.
	 * If the text is still empty, the app title is used in the listening_to format.
	 */
	private Intent createShareIntent() {
		String trackDescription = "";

		// This branch does not require the service to be playing this screen's list, so the shared
		// text follows whatever the service is playing.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String audioTitle = audioService.getNowPlayingText();

			if (audioTitle != null && audioTitle.length() > 0
					&& !audioTitle.equals(getString(R.string.no_track)))
				trackDescription = getString(R.string.listening_to, audioTitle);

			AudioItem currentAudioItem = audioService.getCurrentItem();

			if (currentAudioItem != null && currentAudioItem.showsUri()) {
				String url = currentAudioItem.getUri();

				if (trackDescription.length() > 0)
					trackDescription += " ";
				trackDescription += url;
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackDescription = describeItem(playlist.getCurrentItem());
		}

		if (trackDescription.length() == 0)
			trackDescription = getString(R.string.listening_to,
					ActionBarHelper.getAppTitle(this, themeIndex));

		Intent shareIntent = new Intent(Intent.ACTION_SEND);

		shareIntent.setType("text/plain");

		shareIntent.putExtra(Intent.EXTRA_TEXT, trackDescription);

		return shareIntent;
	}

	/**
	 * Before the options menu exists, the request is only recorded in progressPending, and
	 * onCreateOptionsMenu repeats it once refreshMenuItem is found.
	 */
	private void showRefreshProgress() {
        if (refreshMenuItem == null) {
            progressPending = true;
		} else {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            
            progressPending = false;
		}
	}

	/**
	 * Clears both the spinner and any recorded request.
	 */
	final void hideRefreshProgress() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);

        progressPending = false;
	}

	/**
	 * Acts only while the service plays this list. The title is set only when the title view
	 * reference is null, as after playTrack or onStop. A position of -1, or no current track,
	 * shows "0:00". The buttons then follow isPlaying.
	 */
	final void updateNowPlaying() {
		if (audioService != null && isServicePlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());

				int pos = audioService.getPosition();

				if (pos != -1)
					setTimeText(TimeFormatter.format(pos));
				else
					setTimeText("0:00");

				// If setTimeText could not find the time view, no update is scheduled.
				if (audioService.isPlaying() && timeCurrentView != null)
					timeCurrentView.postDelayed(timeUpdater, 1000);
			} else {
				setTimeText("0:00");
			}

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Sets the manager's static current playlist before starting SAVE, since the manager writes
	 * that playlist to Radio55572_playlist.json and answers with PLAYLIST_SAVED.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio55572.PlaylistManager.action.SAVE", null, this, Radio55572_PlaylistManager.class);

		intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio55572_playlist.json");

		Radio55572_PlaylistManager.setCurrentPlaylist(playlist);

		startService(intent);
	}	
	/**
	 * Play hands the list to the service and plays its current index, or 0 without a list, with
	 * player type 3. Pause and stop send the service's actions whichever list it plays. Previous
	 * and next go through the service only when it plays this list; otherwise they move this
	 * list's index and redraw the rows.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
		
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					startIntent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
					startIntent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);
					startService(startIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent startIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(startIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(startIntent);
				}
			} else if (id == R.id.prev) {
				if (isServicePlayingPlaylist()) {
					Intent startIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(startIntent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else if (id == R.id.next) {
				if (isServicePlayingPlaylist()) {
					Intent startIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(startIntent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else if (id == R.id.indicator_shuffle_box) {
				// Sequential becomes shuffle, and any other mode becomes sequential.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			} else if (id == R.id.indicator_repeat_box) {
	            // Steps on from the current mode: off, one track, all tracks, off again.
	            RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	            
	            switch (mode) {
		            case OFF:
		            	setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
		            	break;
		            case ONE_TRACK:
		            	setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
		            	break;
		            case ALL_TRACKS:
		            	setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
		            	break;
	            }
	        }
		}
	}
	/**
	 * The item id is the row position that onCreateContextMenu used, and the group id selects the
	 * action. Adding listOffset turns the row into a playlist index. An item id of -1, or an
	 * unknown group, goes to the default handling.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;

		int index = item.getItemId();
		
		if (index == -1)
			handled = super.onContextItemSelected(item);
		else {
			index += listOffset;
			
			switch (item.getGroupId()) {
				// Groups 1 to 3 act only while their flag is set, passing RingtoneManager's type
				// codes.
				case 1: // Ringtone
					if (ringtoneEnabled)
						setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2: // Notification sound
					if (notificationSoundEnabled)
						setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3: // Alarm sound
					if (alarmSoundEnabled)
						setAsRingtone(index, RingtoneManager.TYPE_ALARM);
					break;
				case 4: // Share
					// Builds the same text that describeItem gives for the chosen row; the
					// empty-text check repeats createShareIntent's fallback to the app title.
					if (shareEnabled) {
						Intent intent = null;
	
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(index);
							if (audioItem != null) {
								String trackDescription = describeItem(audioItem);
	
								if (trackDescription.length() == 0)
									trackDescription = getString(R.string.listening_to,
											ActionBarHelper.getAppTitle(this, themeIndex));
	
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, trackDescription);
							} else
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						} else
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	
						if (intent != null)
							startActivity(intent);
					}
					break;
				case 6:	// Get info
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(index);
	
						if (item1 != null) {
							item1.getSource().isLiveStream();
	
							// showDialog(3) opens the progress dialog, and onPrepareDialog starts
							// the info lookup for pendingTrackItem.
							pendingTrackItem = item1;
	
							showDialog(3);
						}
					}
					break;
				case 11: // Download and play
					if (playlist != null) {
						AudioItem audioItem1 = playlist.getItem(index);
	
						// Downloads start only for cacheable, non-live items. With the cache
						// service bound the call is direct; otherwise a DOWNLOAD intent carries
						// FROM_URI and AUTOPLAY. The last startDownload argument matches AUTOPLAY:
						// true here, false for group 12.
						if (audioItem1 != null && audioItem1.isCacheable() && !audioItem1.getSource().isLiveStream()) {
							if (audioCacheService != null)
								audioCacheService.startDownload(audioItem1.getUri(), false, true);
							else {
								Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
	
								intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", audioItem1.getUri());
								intent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", true);
	
								startService(intent);
							}
						}
					}
					break;
				case 12: // Download
					if (playlist != null) {
						AudioItem audioItem1 = playlist.getItem(index);
	
						if (audioItem1 != null && audioItem1.isCacheable() && !audioItem1.getSource().isLiveStream()) {
							if (audioCacheService != null)
								audioCacheService.startDownload(audioItem1.getUri(), false, false);
							else {
								Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
	
								intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", audioItem1.getUri());
								intent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", false);
	
								startService(intent);
							}
						}
					}
					break;
				case 13: // Cancel download
					// Cancelling needs a bound cache service; there is no intent fallback.
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem1 = playlist.getItem(index);
	
						if (audioItem1 != null)
							audioCacheService.cancelDownload(audioItem1.getUri());
					}
					break;
				case 14: // Play
					playTrack(index);
					break;
				case 15: // Play
					playTrack(index);
					break;
				case 16: // Pause
				{
					// Pause and stop act only when the service plays this list and the row is its
					// current track.
					if (audioService != null && playlist != null) {
						boolean refresh = playlist.matches(audioService.getPlaylist());
						refresh = refresh && playlist.isCurrentIndex(index);
		
						if (refresh) {
							audioService.refresh();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
				case 17: // Stop
				{
					if (audioService != null && playlist != null) {
						boolean refresh = playlist.matches(audioService.getPlaylist());
						refresh = refresh && playlist.isCurrentIndex(index);
		
						if (refresh) {
							audioService.refresh();
							audioService.setAutoResume(false);
							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
				case 18:
				{
					// Resets the cached progress for the row to 0. When the row is the service's
					// current track, the player is also released first. Rows are redrawn only when
					// something was reset; with no cache service and a row that is not current,
					// nothing happens.
					boolean refresh = false;

					if (audioService != null && playlist != null) {
						boolean removeFromService = playlist.matches(audioService.getPlaylist());
						removeFromService = removeFromService && playlist.isCurrentIndex(index);

						if (removeFromService) {
							audioService.refresh();
							audioService.setAutoResume(false);
							audioService.releasePlayer();

							if (audioCacheService != null)
								audioCacheService.setProgress(playlist.getItemUri(index), 0);

							refresh = true;
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);

							refresh = true;
						}
						
						if (refresh) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
				}
				break;
				case 19: // Delete cached file
				// Deletes the cached file directly through the bound cache service, or through a
				// DELETE intent when it is not bound.
				if (playlist != null) {
					AudioItem audioItem1 = playlist.getItem(index);

					if (audioItem1 != null) {
						if (audioCacheService != null)
							audioCacheService.deleteItem(audioItem1.getUri());
						else {
							Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);

							intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", audioItem1.getUri());

							startService(intent);
						}
					}
				}
				break;
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		}

		return handled;
	}
	/**
	 * Inflates the radio controls into the stub, wires the buttons, themes the action bar and
	 * restores the dialog and title state from icicle. It then gets the playlist. When the manager
	 * is idle, an expandable list is loaded and a plain one is built from resources and shown at
	 * once. When the manager is busy, its broadcast will deliver the list, so only the flags and
	 * the spinner are set.
	 */
	@Override
	public void onCreate(
		Bundle icicle
	)
	{
		super.onCreate(icicle);
		
		setContentView(R.layout.audio_list);
		
        final ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            
            // With NO_ID, the inflated layout keeps its own id instead of taking the stub's.
            stub.setInflatedId(View.NO_ID);
            
            final View inflated = stub.inflate();
            
            if (inflated == null)
            	stub.setVisibility(View.GONE);
            else {
                TextView text = (TextView)inflated.findViewById(R.id.track_title);
                
                if (text != null) {
                	// parseColor throws IllegalArgumentException on a bad string, and the default
                	// text color is then kept.
                	try {
                		int color = ColorParser.parseColor("#bebebe");
                    
                		text.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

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
        
        if (themeIndex == -1)
            themeIndex = ActionBarHelper.getThemeId(this);
        
        final ActionBar actionBar = getSupportActionBar();
        
        if (actionBar != null) {
        	ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        final ListView listView = getListView();
        
        registerForContextMenu(listView);

        View layout = findViewById(R.id.background_frosting);
        
        if (layout != null)
        	layout.setBackgroundColor(2134061875);
        
        boolean restoringState = false;
        
        if (icicle != null) {
	        showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
	        
	        pendingTrackItem = icicle.getParcelable("GettingTrackInfo");
	        
	        // restoringState is true when the info dialog was showing or an info lookup was
	        // pending.
	        restoringState = showingTrackInfo;
	        
	        if (pendingTrackItem != null)
	        	restoringState = true;
	        
	        trackInfoTitle = icicle.getString("TrackInfoTitle");
	        trackInfoAlbum = icicle.getString("TrackInfoAlbum");
	        trackInfoArtist = icicle.getString("TrackInfoArtist");
	        trackInfoYear = icicle.getString("TrackInfoYear");
	        trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
	        trackInfoDescription = icicle.getString("TrackInfoDescription");
	        trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);
	   
	        statusText = icicle.getString("StatusText");
	       
	        if (statusText != null)
	        	setTrackTitle(statusText);
	        
	        progressPending = icicle.getBoolean("StartProgressWhenActionReady");
	        needRefreshAction = icicle.getBoolean("NeedRefreshAction");
	        playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }
		// refreshPending is left false here, so the auto-start in updateListAdapter cannot fire
		// from this call.
		refreshPending = false;

		if (!Radio55572_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio55572_track_types, R.array.Radio55572_track_files);
			
			if (playlistExpandable) {
				needRefreshAction = true;
			
				// 86400000 ms is one day; a screen restoring the info dialog passes 0 instead.
				if (!showingTrackInfo && !restoringState)
					loadPlaylist(86400000L);
				else
					loadPlaylist(0);
			} else {
				PlaylistBuilder builder = new PlaylistBuilder(this);
	
				playlist = builder.setPath("Radio55572/radio_playlist_238723_137436_55572")
						.setTracks(this, R.array.Radio55572_track_files, R.array.Radio55572_track_titles,
								R.array.Radio55572_track_descriptions, R.array.Radio55572_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
			
				updateListAdapter(listView);
			}
		} else {
			// On a fresh start while the manager is busy, the flags are computed here; on
			// recreation, the values read from icicle are kept.
			if (icicle == null)
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio55572_track_types, R.array.Radio55572_track_files);
			
			if (Radio55572_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}
	
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this);
		
		ActivityHelper.init(this);
		
		final WindowManager windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		final Display display = windowManager.getDefaultDisplay();
		
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	/**
	 * Adds entries only for a valid playlist index, each using the row position as its item id so
	 * that onContextItemSelected can add listOffset back. The track info entry, group 6, is added
	 * only for a non-null item.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu,
			final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast holds for the list view registered for context menus in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int contextNumber = info.position + listOffset;
				
		if (playlist != null && playlist.isValidIndex(contextNumber)) {
			AudioItem audioItem = playlist.getItem(contextNumber);
		
			if (audioItem != null) { // Audio item
				menu.setHeaderTitle(audioItem.getTitle());

				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs hasNoTelephony to be true, which is the opposite of
			// the case setAsRingtone blocks for type 1.
			if (ringtoneEnabled && hasNoTelephony()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}

			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmSoundEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Id 2 inflates the track-info view and keeps it in trackInfoView for onPrepareDialog to fill.
	 * Id 3 is an indeterminate progress dialog with a cancel listener, and id 0 comes from
	 * DialogFactory. Other ids go to the default handling.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

        switch (id) {
	        case 0:
	            dialog = DialogFactory.create(this);
	            break;
	        case 2:
	        	trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
	            dialog = new AlertDialog.Builder(this)
	            .setTitle(R.string.track_info_dialog_title)
	            .setView(trackInfoView)
	            .setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener2(this)).setOnCancelListener(new ResetFlagOnCancelListener2(this))
	            .create();
	            break;
	        case 3:
			    dialog = new ProgressDialog(this);
			    
			    ((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));

			    ((ProgressDialog)dialog).setIndeterminate(true);

				((ProgressDialog)dialog).setOnCancelListener(new CancelTaskOnCancelListener4(this));
			    break;
	        default:
	            dialog = super.onCreateDialog(id);
	            break;
        }

        return dialog;
	}

	/**
	 * The share item is kept only when shareMenuEnabled, and its intent is built now, so it
	 * describes the track playing when the menu was created. The refresh item is kept only when
	 * needRefreshAction, and a spinner requested earlier is shown now that refreshMenuItem exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getSupportMenuInflater();
        
        inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareMenuEnabled) {
			final MenuItem item = menu.findItem(R.id.share);

			if (item != null) {
				final ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
				
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

        inflater.inflate(R.menu.default_options_menu, menu);
        
        if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressPending)
                showRefreshProgress();
        } else {
            // With refreshMenuItem null, showRefreshProgress only records requests.
            refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Cancels any running info task and drops the pending item, the service reference and the
	 * frosting image's drawables.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		
    	super.onDestroy();

    	final AudioService service = audioService;

    	if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
		
			trackInfoTask = null;
		}
		
		pendingTrackItem = null;
		
		audioService = null;
		
		if (backgroundFrosting != null) {
			backgroundFrosting.setImageDrawable(null);
			backgroundFrosting.setBackgroundDrawable(null);
			backgroundFrosting = null;
		}
	}

	@Override
	protected void onListItemClick(
		final ListView listView,
		final View view,
		final int position,
		final long id
	)
	{
		// Row position plus listOffset gives the playlist index; negative results are ignored.
		int trackPosition = listOffset + position;
		
		if (trackPosition >= 0)
			playTrack(trackPosition);
		
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Refresh first saves the list position, so the expanded list scrolls back to it in
	 * updateListAdapter. The shuffle items return false so the helper and the default handling
	 * also see them. Repeat items count as handled only with a playlist. Unhandled items go to
	 * ActionBarHelper and then to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					final Intent startIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
			
					startService(startIntent);
				}
				break;
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				break;
			case R.id.share:
				Intent intent = createShareIntent();
				
				startActivity(intent);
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
					handled = true;
				} else
					handled = false;
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				} else
					handled = false;
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				} else
					handled = false;
				break;
	        // Scrolls to the track the service plays from this playlist; without one, says so.
	        case R.id.goto_current_track:
	        	// setSelection takes a row position, so listOffset is subtracted from the playlist
	        	// index.
	        	if (playlist != null && isServicePlayingPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex()))
	        		getListView().setSelection(playlist.getCurrentIndex() - listOffset);
	        	else
	        		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	        	
	        	handled = true;
	        	break;
			default:
				handled = false;
		}

		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	/**
	 * Saves the list position each time the screen leaves the foreground, so a later reload can
	 * scroll back.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		
		super.onPause();
		
		saveListPosition();
		
		retainingConfig = false;
	}
	/**
	 * For id 2, while showingTrackInfo, fills the info view. For each of artist, album, year,
	 * shoutcast and description, the heading, line and text are shown only for a non-empty value,
	 * and all three are hidden otherwise. An empty title shows track_has_no_title. For id 3, it
	 * starts the info lookup.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case 2:
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					
					if (titleText != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0)
							titleText.setText(trackInfoTitle);
						else
							titleText.setText(getString(R.string.track_has_no_title));
					}
			        
			        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
			        View artistLine = trackInfoView.findViewById(R.id.artist_line);
			        TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
			        
			        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
			        	if (artistHeading != null)
			        		artistHeading.setVisibility(View.VISIBLE);
			        	
			        	if (artistLine != null)
			        		artistLine.setVisibility(View.VISIBLE);
			        	
			        	if (artistText != null) {
			        		artistText.setText(trackInfoArtist);
        		
			        		artistText.setVisibility(View.VISIBLE);
			        	}
			        } else {
			        	if (artistHeading != null)
			        		artistHeading.setVisibility(View.GONE);
			        	
			        	if (artistLine != null)
			        		artistLine.setVisibility(View.GONE);
			        	
			        	if (artistText != null)
			        		artistText.setVisibility(View.GONE);
			        }

			        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
			        View albumLine = trackInfoView.findViewById(R.id.album_line);
			        TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
			        
			        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
			        	if (albumHeading != null)
			        		albumHeading.setVisibility(View.VISIBLE);
			        	
			        	if (albumLine != null)
			        		albumLine.setVisibility(View.VISIBLE);
			        	
			        	if (albumText != null) {
			        		albumText.setText(trackInfoAlbum);
        		
			        		albumText.setVisibility(View.VISIBLE);
			        	}
			        } else {
			        	if (albumHeading != null)
			        		albumHeading.setVisibility(View.GONE);
			        	
			        	if (albumLine != null)
			        		albumLine.setVisibility(View.GONE);
			        	
			        	if (albumText != null)
			        		albumText.setVisibility(View.GONE);
			        }

			        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
			        View yearLine = trackInfoView.findViewById(R.id.year_line);
			        TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
			        
			        if (trackInfoYear != null && trackInfoYear.length() > 0) {
			        	if (yearHeading != null)
			        		yearHeading.setVisibility(View.VISIBLE);
			        	
			        	if (yearLine != null)
			        		yearLine.setVisibility(View.VISIBLE);
			        	
			        	if (yearText != null) {
			        		yearText.setText(trackInfoYear);
        		
			        		yearText.setVisibility(View.VISIBLE);
			        	}
			        } else {
			        	if (yearHeading != null)
			        		yearHeading.setVisibility(View.GONE);
			        	
			        	if (yearLine != null)
			        		yearLine.setVisibility(View.GONE);
			        	
			        	if (yearText != null)
			        		yearText.setVisibility(View.GONE);
			        }

			        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
			        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
			        TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
			        
			        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
			        	if (shoutcastHeading != null)
			        		shoutcastHeading.setVisibility(View.VISIBLE);
			        	
			        	if (shoutcastLine != null)
			        		shoutcastLine.setVisibility(View.VISIBLE);
			        	
			        	if (shoutcastText != null) {
			        		shoutcastText.setText(trackInfoShoutcast);
        		
			        		shoutcastText.setVisibility(View.VISIBLE);
			        	}
			        } else {
			        	if (shoutcastHeading != null)
			        		shoutcastHeading.setVisibility(View.GONE);
			        	
			        	if (shoutcastLine != null)
			        		shoutcastLine.setVisibility(View.GONE);
			        	
			        	if (shoutcastText != null)
			        		shoutcastText.setVisibility(View.GONE);
			        }

			        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
			        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
			        TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
			        
			        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
			        	if (descriptionHeading != null)
			        		descriptionHeading.setVisibility(View.VISIBLE);
			        	
			        	if (descriptionLine != null)
			        		descriptionLine.setVisibility(View.VISIBLE);
			        	
			        	if (descriptionText != null) {
			        		descriptionText.setText(trackInfoDescription);
        		
			        		descriptionText.setVisibility(View.VISIBLE);

			        		// The scroll is posted so that it runs after the description has been
			        		// laid out.
			        		ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
				        	
			        		if (scrollView != null) {
			        			scrollView.post(new ScrollToPositionRunnable6(this, scrollView));
			        		}
			        	}
			        } else {
			        	if (descriptionHeading != null)
			        		descriptionHeading.setVisibility(View.GONE);
			        	
			        	if (descriptionLine != null)
			        		descriptionLine.setVisibility(View.GONE);
			        	
			        	if (descriptionText != null)
			        		descriptionText.setVisibility(View.GONE);
			        }
				}
			}
			break;
		// Live streams are looked up with InfoDownloadTask on their URI, assets through an
		// AssetFileDescriptor opened under the playlist folder, and other items with FileTask.
		// Each task is kept in trackInfoTask so that onDestroy can cancel it.
		case 3:
			AudioItem item = pendingTrackItem;

			if (item != null) {
				boolean isStream = item.getSource().isLiveStream();

				if (isStream) {
					pendingTrackItem = item;

					StreamMetadataListener2 listener = new StreamMetadataListener2(this, item);

					InfoDownloadTask task = new InfoDownloadTask(listener);
					trackInfoTask = task;

					task.execute(new String[] { item.getUri() });
				} else {
					pendingTrackItem = item;
					FallbackInfoListener listener = new FallbackInfoListener(this, item);

					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(listener);
						trackInfoTask = task;

						try {
							String uriString = item.getUri();
							String audioFolder = (playlist != null ? playlist.getFolder() : null);

							// With folder "audio" and uri "a.mp3" the asset path is "audio/a.mp3";
							// a null or empty folder uses the uri as it is.
							if (audioFolder != null && !"".equals(audioFolder))
								uriString = audioFolder + "/" + uriString;
							AssetFileDescriptor assetFileDescriptor = getAssets().openFd(uriString);

							task.execute(new AssetFileDescriptor[] { assetFileDescriptor });
						} catch (IOException e) {
							e.printStackTrace();

							trackInfoTask = null;
							pendingTrackItem = null;

							if (handler != null)
								handler.post(new ResetDisplayRunnable(this, item));
						}
					} else {
						FileTask task = new FileTask(listener);
						trackInfoTask = task;

						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// With no pending item, an error runnable is posted instead of starting a task.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable3(this));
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
	 * Only for expandable lists: reads the manager's saved status. EXPANDED runs expandPlaylist
	 * again and SAVED reloads with a one-day max age; any other status leaves the list as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			
			PlaylistStatus status = Radio55572_PlaylistManager.readStatus(this);
	
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
		}
	}
	/**
	 * The list state is only kept here; onResume applies it once and then clears it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle outState) {
		super.onRestoreInstanceState(outState);

    	listState = outState.getParcelable("listState");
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
	 * The info dialog's scroll offset is written only while the dialog shows; otherwise the key is
	 * absent and onCreate reads 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

    	listState = getListView().onSaveInstanceState();
    	
    	outState.putParcelable("listState", listState);
		
		if (pendingTrackItem != null)
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollViewView = trackInfoView.findViewById(R.id.scrollview);
				
				if (scrollViewView != null) {
					trackInfoScrollY = scrollViewView.getScrollY();
					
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
		
		// Saved so that a spinner requested before the menu existed is still shown after
		// recreation.
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}
	/**
	 * Binds to the service with the START action and player type 3 unless already bound or
	 * binding, registers the four receivers, then refreshes the now-playing state.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		LifecycleHelper.onStart(this);

		final ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateActionBar(actionBar, themeIndex);

        playerType = PodcastPreferences.getPlayerType(this);

		// bindRequested stops a second bind while the first connection has not yet reported.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			
            final Intent startIntent = new Intent("com.mivorio.dev137436.app238723.audio.action.START", null, this, AudioService.class);

            startIntent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);

            bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Radio55572$AudioServiceReceiver(this);

			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, intentFilter);
		}
			
		
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver = new Radio55572$SetRingtoneReceiver(this);

			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, intentFilter);
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev137436.app238723.Radio55572.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.Radio55572.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.Radio55572.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.Radio55572.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.Radio55572.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new Radio55572$PlaylistManagerReceiver(this);

			if (playlistManagerReceiver != null)
				registerReceiver(playlistManagerReceiver, intentFilter);
		}

		if (audioCacheServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev137436.app238723.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.SAVED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADING");
			intentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioCacheServiceReceiver = new Radio55572$AudioCacheServiceReceiver(this);
			registerReceiver(audioCacheServiceReceiver, intentFilter);
		}
		
        // Does nothing while audioService is still null, as on a first start before the bind
        // completes.
        updateNowPlaying();
	}
	/**
	 * Saves an expandable list unless the manager is already saving or expanding, cancels
	 * cacheTask, unbinds from the player and unregisters every receiver.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		
		if (playlistExpandable && !Radio55572_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheTask != null) {
			cacheTask.cancel(true);

			cacheTask = null;
		}

		if (serviceBound) {
			unbindService(playerConnection);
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
		
		// Clearing these references makes setTrackTitle, updateNowPlaying and the audio receiver
		// look the views up again.
		trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        LifecycleHelper.onStop(this);
	}
	@Override
	protected void onUserLeaveHint() {
		final AudioService service = audioService;
	}
}
