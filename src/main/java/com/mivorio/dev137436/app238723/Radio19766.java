/*
 * Shows a playlist of radio tracks in a list and drives the audio service that plays them. The
 * playlist comes either straight from resource arrays or, for expandable lists, through
 * Radio19766_PlaylistManager, which loads, expands and saves it and answers with broadcasts.
 * onStart binds the service and registers the four receivers that write the service's and
 * manager's results back into this activity's package-visible fields; onStop saves, unbinds and
 * unregisters them. Most controls act through the service only when isPlaylistPlaying shows it is
 * on this screen's playlist, and otherwise change the local playlist.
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
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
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

public class Radio19766 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Read behind null checks throughout; onDestroy sets it back to null. The receivers in this
	 * package reach it directly.
	 */
	AudioService audioService;

	private TextView trackTitleView;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	/**
	 * serviceBound gates the unbind in onStop and the bind in playTrack; bindRequested stops
	 * onStart from asking again once a bind was requested, and onStop clears both only when the
	 * service was bound.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * When true, the next refreshListView may start track 0 on the service, then resets it.
	 */
	boolean needsPlaylistSync;
	
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareProviderEnabled = false;
	private boolean playlistExpandable;
	
	/**
	 * -1 means not yet read; onCreate fills it from the theme once, and it is used to style the
	 * action bar and to pick the app title for share texts.
	 */
	int themeColor = -1;

	boolean hasShareProvider = false;
	
	static boolean defaultEnabled = true;
	private static ThemeHelper homeAsUpHelper = new ThemeHelper();

	/**
	 * Last text passed to setTrackTitle, kept even without a title view; it is saved across
	 * recreation and compared with the no-track string by the receivers.
	 */
	String statusText;
	
	private PlayerType playerType = PlayerType.STREAM;
	
	private Radio19766$AudioServiceReceiver audioServiceReceiver;
	private Radio19766$SetRingtoneReceiver ringtoneReceiver;
	private Radio19766$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio19766$AudioCacheServiceReceiver audioCacheServiceReceiver;

	/**
	 * Created on first use and reused by showToast, so a new message replaces the text of the same
	 * toast.
	 */
	private Toast toast = null;
	
	Playlist playlist;
	
	/**
	 * Created with the activity, so posted runnables run on the thread that built it.
	 */
	private final Handler handler = new Handler();
	
	private int displayRotation = -1;
	
	private View trackInfoView;
	
	private CacheSyncTask2 cacheSyncTask;
	
	private ServiceConnection playerConnection = new RadioServiceConnectionAlt(this);
	private ServiceConnection audioCacheConnection = new CacheServiceConnectionAlt(this);

	/**
	 * progressUpdater is started while playback is paused and stopped on other states;
	 * progressRunnable is posted one second ahead by updatePlaybackUi while playing.
	 */
	ProgressTimer progressUpdater = new ProgressTimer(new BlinkRunnableAlt(this));
	Runnable progressRunnable = new ProgressUpdateRunnableAlt(this);

	/**
	 * List scroll state written by onSaveInstanceState, read back in onRestoreInstanceState and
	 * applied once in onResume.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * refreshPending remembers a spinner request made before the refresh menu item exists;
	 * refreshActionEnabled decides whether that item stays in the menu.
	 */
	private boolean refreshPending;
	private boolean refreshActionEnabled;
	
	AudioCacheService audioCacheService;
	
	SeekBar seekBar;
	AudioCacheStore loadingTask;
	boolean showingTrackInfo;
	boolean pendingLoad;
	AudioItem trackInfoItem;
	TrackInfoTask loadTask;
	int trackInfoScrollY;
	TextView timeCurrentView;

	private boolean retainingInstance;
	/**
	 * Added to list positions to get playlist indexes, and subtracted when scrolling back to the
	 * current track.
	 */
	private int listOffset;

	private ImageView frostingView;

	/**
	 * Track-info texts shown by onPrepareDialog for dialog 2 and kept across recreation through
	 * the instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	/**
	 * Builds the text "listening to" is formatted with: the item title, then any of artist, album
	 * and year in brackets, then the URI if the item shares it. For title "Jazz FM", artist "Blue"
	 * and year "X" the text is "Jazz FM (Blue, X)". With no title the URI alone is used, and with
	 * neither the text is empty. The result always goes through R.string.listening_to, so it is
	 * never empty even for a null item.
	 */
	private String buildListeningText(AudioItem item) {
		String listeningText = "";
		if (item != null) {
			listeningText = item.getTitle();
			if (listeningText != null && listeningText.length() > 0) {
				// title holds the artist, album the album and artist the year; the brackets join
				// the non-empty ones with commas, so with only album "Live" and year "X" the text
				// gains " (Live, X)".
				String title = item.getArtist();
				String album = item.getAlbum();
				String artist = item.getYear();
				boolean hasTitle = (title != null && title.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				if (hasTitle || hasAlbum || hasArtist) {
					listeningText += " (";
					if (hasTitle) {
						listeningText += title;
						if (hasAlbum) {
							listeningText += ", " + album;
						}
						if (hasArtist) {
							listeningText += ", " + artist;								
						}
					}
					else if (hasAlbum) {
						listeningText += album;
						if (hasArtist) {
							listeningText += ", " + artist;								
						}
					}
					else if (hasArtist) {
						listeningText += artist;
					}
					listeningText += ')';
				}
				// The URI follows the bracket after a space only when the item asks for it.
				if (item.showsUri()) {
					if (listeningText.length() > 0)
						listeningText += ' ';
					listeningText += item.getUri();
				}
			}
			else {
				// Without a title the URI alone is used, whatever showsUri says.
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					listeningText = item.getUri();
				}
				else {
					listeningText = "";
				}
			}
		}
		return getString(R.string.listening_to, listeningText);
	} 
	
	/**
	 * Sends the item at a playlist position to SetRingtoneService with its playlist folder and the
	 * ringtone, notification or alarm type. Each refusal shows a toast instead: no mounted
	 * external storage, no playlist, an invalid position, a live stream, or a ringtone on a device
	 * isCellularPhone rejects. Notification and alarm sounds are allowed on any device.
	 */
	private void setRingtoneFromItem(int position, int ringtoneType) {
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		if (playlist != null) {
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						String docTypeName = this.getRingtoneTypeName(ringtoneType);
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, docTypeName), Toast.LENGTH_LONG).show();
					}
					else {
						// Ringtones are only supported on cellular
						if (isCellularPhone() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
						else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();							
				}
    		}
    		else {
    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		}
    	}
    	else {
    		String docTypeName = this.getRingtoneTypeName(ringtoneType);
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, docTypeName), Toast.LENGTH_LONG).show();
    	}
	}
	
	/**
	 * Asks the manager service to load Radio19766_playlist.json, passing the maximum age it
	 * accepts; the playlist receiver acts on the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
	 * broadcasts.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent manageIntent = new Intent("com.mivorio.dev137436.app238723.Radio19766.PlaylistManager.action.LOAD", 
				null, this, Radio19766_PlaylistManager.class);
		manageIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19766_playlist.json");
		manageIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(manageIntent);		
	}
	
	/**
	 * Shows the current playlist: the first call builds the adapter, later calls hand it the new
	 * playlist. It then restores the scroll saved by saveListPosition through getListView, not the
	 * argument, which only has to be non-null.
	 */
	void refreshListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio19766));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null)
					adapter.setPlaylist(this.playlist);
			}
			
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// A pending sync starts track 0 when the service is idle, or stopped on some other
			// playlist; a service stopped on this playlist, or busy, is left alone. The flag is
			// cleared either way.
			if (needsPlaylistSync && playlist != null && audioService != null) {
				boolean isPlaying = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isStopped() && !isPlaying)) {
					playTrack(0);
				}
				needsPlaylistSync = false;
			}			
		}
	}

	/**
	 * Sets the mode on both the screen's and the service's playlist, stores its name under
	 * PLAYLIST_MODE, and shows the message unless it is null or empty.
	 */
	private void setShuffleMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null)
			playlist.setPlaylistMode(mode);
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null)
			servicePlaylist.setPlaylistMode(mode);
		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name()); 
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}
	
	/**
	 * Same steps as setShuffleMode for the repeat mode, which goes to the service itself rather
	 * than to its playlist and is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);
		SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name()); 
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0)
			showToast(toastMessage);
	}

	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
	        	toast.setText(text);
	        	toast.show();
			}
		}
	}
	
	/**
	 * Shows exactly one of play and pause: pause only when playing is true and the service is on
	 * this screen's playlist. Buttons are looked up lazily, and a missing one is skipped.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean isPlaying = playing && this.isPlaylistPlaying();
        if (playButton == null) 
        	playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (isPlaying)
				playButton.setVisibility(View.GONE);
			else 
				playButton.setVisibility(View.VISIBLE);
		}
        if (pauseButton == null) 
        	pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (isPlaying)
				pauseButton.setVisibility(View.VISIBLE);
			else 
				pauseButton.setVisibility(View.GONE);
		}		
	}

	/**
	 * True only when the cache service is set and the cache file for a non-empty URI exists on
	 * disk.
	 */
	boolean isCachedFile(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCacheFilePath(uri)).exists();
	}
	
	/**
	 * Makes position the current index, hands the whole playlist to the service and starts its
	 * play action for that index. Binds the service as well when it is not yet bound; otherwise
	 * the screen refreshes at once.
	 */
	private void playTrack(int position) {
		if (playlist != null)
			playlist.setCurrentIndex(position);
		AudioItem trackItem = (AudioItem)this.getListAdapter().getItem(position);
		if (trackItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", position);
				startService(intent);
				// Dropping the cached title view makes updatePlaybackUi set the title again from
				// the service's now-playing text.
				trackTitleView = null;
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);						
				}
				else {
					updatePlaybackUi();
				}
			}
		}
	}

	// Keeps the service on the same track when it gets the reloaded playlist
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// If the service still holds the screen's current playlist nothing is remapped; if
				// it holds one that does not match the new playlist, the service is left
				// untouched. Otherwise the service's index is kept when it still points at its
				// current item, else the item is searched in the new playlist, first as an item,
				// then by URI; e.g. current item C found at 5 makes 5 the new index.
				if (!servicePlaylist.equals(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index not found (-1) leaves the new playlist's own current index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Reached also when the service has no playlist yet, which then simply adopts the new
			// one.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * True when the service exists and its playlist matches this screen's; the audio receiver uses
	 * it to ignore broadcasts about other playlists.
	 */
	final boolean isPlaylistPlaying() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Looks the time view up once and caches it; nothing happens while the layout lacks it.
	 */
	void setTimeText(String timeText) {
        if (timeCurrentView == null) 
        	timeCurrentView = (TextView)findViewById(R.id.time_current);
		if (timeCurrentView != null) {
			timeCurrentView.setText(timeText);
		}
		
	}
	
	/**
	 * Maps the three RingtoneManager types to their display names and throws for any other value.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String name;
		switch(ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}
	
	/**
	 * A missing TelephonyManager counts as cellular; otherwise any phone type other than NONE
	 * does.
	 */
	private boolean isCellularPhone() {
		TelephonyManager telManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * statusText is set before the view lookup so it is saved and compared even while the title
	 * view is not in the layout.
	 */
	void setTrackTitle(String text) {
		statusText = text;
        if (trackTitleView == null) 
        	trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}		
	}
	
	/**
	 * Builds a playlist with no tracks set, carrying this screen's path, shuffle mode and owner,
	 * and hands it to the manager through its static setPlaylist before starting the EXPAND action
	 * with the resource arrays the tracks come from. The manager is told to save after expanding,
	 * and the refresh spinner runs until a receiver or onStop hides it. If the builder returns
	 * null, a toast is shown and the current playlist is redrawn.
	 */
	final void expandPlaylist() {
		Intent manageIntent = new Intent("com.mivorio.dev137436.app238723.Radio19766.PlaylistManager.action.EXPAND", 
				null, getApplicationContext(), Radio19766_PlaylistManager.class);
		Playlist savedPlaylist = new PlaylistBuilder(this)
			.setPath("Radio19766/radio_playlist_238723_137436_19766")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(this.getClass().getName())
			.build();
		if (savedPlaylist != null) {
			Radio19766_PlaylistManager.setPlaylist(savedPlaylist);
			manageIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILES_RES_ID", R.array.Radio19766_track_files);
			manageIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio19766_track_titles);
			manageIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio19766_track_descriptions);
			manageIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio19766_track_types);
			manageIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19766_playlist.json");
			manageIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(manageIntent);
			this.showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.refreshListView(this.getListView());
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
	 * Stores the first visible row and its top pixel offset, read back by refreshListView, plus
	 * the playlist's player state and current index. A list with no child rows stores offset 0.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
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
	 * Hands the screen's playlist to the manager statically, then starts its SAVE action; the
	 * playlist must be set first because the intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev137436.app238723.Radio19766.PlaylistManager.action.SAVE", null, this, Radio19766_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19766_playlist.json");
		Radio19766_PlaylistManager.setPlaylist(this.playlist);
		startService(saveIntent);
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
	public void onClick(View clickedView) {
		if (clickedView != null) {
			int id = clickedView.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Play pushes this screen's playlist to the service first, then starts playing
					// its current index, or 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				// Previous and next go through the service only when it plays this playlist;
				// otherwise just the local current index moves and the list redraws.
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));				
				}
				else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));				
				}
				else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
		    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and any other mode goes back to
				// SEQUENTIAL.
				PlaylistMode mode = this.getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					this.setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					this.setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Each tap moves on from the current mode: off, one track, all tracks, off.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
				case ALL_TRACKS:
					this.setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				case OFF:
					this.setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
					case ONE_TRACK:
					this.setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				}				
			}
		}
	}

	/**
	 * Menu item ids are list positions, as set in onCreateContextMenu, so listOffset turns them
	 * into playlist indexes, and the group id picks the action. Every known group counts as
	 * handled even when its action does nothing; unknown groups and the -1 id go to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int itemId = item.getItemId();
		if (itemId != -1) {
			int index = listOffset + itemId;
			int groupId = item.getGroupId();
			AudioItem audioItem;
			switch(groupId) {
			case 1:
				if (ringtoneEnabled) {
					this.setRingtoneFromItem(index, RingtoneManager.TYPE_RINGTONE);
				}
				handled = true;
				break;
			case 2:
				if (notificationSoundEnabled) {
					this.setRingtoneFromItem(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				handled = true;
				break;
			case 3:
				if (alarmSoundEnabled) {
					this.setRingtoneFromItem(index, RingtoneManager.TYPE_ALARM);
				}
				handled = true;
				break;
			case 4:
				// Sharing sends the buildListeningText of the row's item; the app-title fallback
				// applies only when that text is empty.
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String listeningTo = buildListeningText(audioItem);
							if (listeningTo.length() == 0) {
								listeningTo = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeColor));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, listeningTo);
						}
						else {
				    		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
			    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						this.startActivity(shareIntent);
					}
				}
				handled = true;
				break;
			case 6:
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getSource().isLiveStream();
						trackInfoItem = audioItem;
						// Dialog 3 is the progress dialog; onPrepareDialog starts the info lookup
						// for trackInfoItem.
						showDialog(3);							
					}
				}
				handled = true;
				break;
			case 11:
				if (playlist != null 
					&& (audioItem = playlist.getItem(index)) != null 
					&& audioItem.isCacheable()) {
					// Only cacheable items that are not live streams are downloaded, with
					// autoplay; the cache service is called directly when set, else a DOWNLOAD
					// intent starts it.
					if (!audioItem.getSource().isLiveStream()) {				
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false, true);
						}
						else {
							Intent downloadIntent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", audioItem.getUri());
							downloadIntent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", true);
							this.startService(downloadIntent);
						}
					}
				}
				handled = true;
				break;
			case 12:
				if (playlist != null 
						&& (audioItem = playlist.getItem(index)) != null 
						&& audioItem.isCacheable()) {
					// Same as the previous case but without autoplay.
					if (!audioItem.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false, false);
						}
						else {
							Intent downloadIntent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", audioItem.getUri());
							downloadIntent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", false);
							this.startService(downloadIntent);
						}
					}
				}
				handled = true;
				break;
			case 13:
				if (playlist != null && audioCacheService != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				handled = true;
				break;
			case 14:
				this.playTrack(index);
				handled = true;
				break;
			case 15:
				this.playTrack(index);
				handled = true;
				break;
			case 16:
				if (audioService != null && playlist != null) {
					// Pause, stop and reset act only on the row the service is currently playing
					// from this playlist.
					boolean pause = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (pause) {
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				handled = true;
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean stop = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (stop) {
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				handled = true;
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean reset = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
					if (reset) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.releasePlayer();
					}
					// Reset releases the player when the row is the current one, and in either
					// case zeroes the row's cache progress if the cache service is set; e.g. a row
					// not playing with no cache service changes nothing and is not redrawn.
					boolean refreshList = false;
					if (reset) {
						refreshList = true;
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						}
					}
					else if (audioCacheService != null) {
						refreshList = true;
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
					}
					if (refreshList) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
				break;
			case 19:
				if (playlist != null && (audioItem = playlist.getItem(index)) != null) {
					if (audioCacheService != null) {
						audioCacheService.deleteItem(audioItem.getUri());
					}
					else {
						Intent deleteIntent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						deleteIntent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", audioItem.getUri());
						this.startService(deleteIntent);
					}
				}
				handled = true;
				break;
			}
		}
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

        setContentView(R.layout.audio_list);
        int musicControlsId = R.id.music_controls;

        // The radio controls are inflated into the stub; a stub that yields no view is hidden.
        ViewStub controlsStub = (ViewStub)findViewById(musicControlsId);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            int inflatedId = -1;
            controlsStub.setInflatedId(inflatedId);
            View controlsView = controlsStub.inflate();
            if (controlsView == null) {
            	controlsStub.setVisibility(View.GONE);
            }
            else {
                TextView textView = (TextView)controlsView.findViewById(R.id.track_title);
                if (textView != null) {
                	// A colour the parser rejects leaves the default text colour.
                	try {
                		int color = ColorParser.parseColor("#bebebe");
                    	textView.setTextColor(color);                				
                	}
                	catch(IllegalArgumentException e) {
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

        if (themeColor == -1) 
        	themeColor = ActionBarHelper.getThemeId((Context)this);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean showTabs = false;
			boolean homeAsUp = homeAsUpHelper.shouldUseHomeAsUp(this, "list");
			ActionBarHelper.setupActionBar(actionBar, showTabs, homeAsUp);
			ActionBarHelper.applyTheme(this, actionBar, themeColor);
		}

		ListView listView = getListView();
		this.registerForContextMenu(listView);
		
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(2134061875);
		}

        boolean tempPending = false;
		
        // tempPending marks a track-info dialog that was showing or an item still waiting for its
        // info, which sets maxAge to 0 below instead of a day.
        if (savedState != null) {
			showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");
			tempPending = showingTrackInfo;
			trackInfoItem = (AudioItem)savedState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				tempPending = true;
			}
			trackInfoTitle = savedState.getString("TrackInfoTitle");
			trackInfoAlbum = savedState.getString("TrackInfoAlbum");
			trackInfoArtist = savedState.getString("TrackInfoArtist");
			trackInfoYear = savedState.getString("TrackInfoYear");
			trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedState.getString("TrackInfoDescription");
			trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);
			
			// Restoring statusText through setTrackTitle puts it back on screen.
			statusText = savedState.getString("StatusText");
			if (statusText != null)
				this.setTrackTitle(statusText);

			refreshPending = savedState.getBoolean("StartProgressWhenActionReady");
			refreshActionEnabled = savedState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedState.getBoolean("PlaylistIsExpandable");
         }

		needsPlaylistSync = false;
		// When the manager is not already busy, an expandable playlist is loaded from the saved
		// file and a fixed one is built from the resource arrays and shown at once.
		if (!Radio19766_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio19766_track_types, R.array.Radio19766_track_files);
			if (playlistExpandable) {
				// Reload the saved playlist if it is older than a day, unless returning to track info
				long maxAge = 0;
				if (!showingTrackInfo && !tempPending) {
				    maxAge = 86400000L;
				}
				refreshActionEnabled = true;
				loadPlaylist(maxAge);
			}
			else {
				playlist = new PlaylistBuilder(this)
						.setPath("Radio19766/radio_playlist_238723_137436_19766")
						.setTracks(this, R.array.Radio19766_track_files, R.array.Radio19766_track_titles, R.array.Radio19766_track_descriptions, R.array.Radio19766_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF)
						.setOwner(this.getClass().getName())
						.build();
				this.refreshListView(listView);
			}
		}
		else {
			// While the manager is busy no playlist is requested here; a fresh start only
			// recomputes whether refresh is offered, and a running expansion shows the spinner.
			if (savedState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio19766_track_types, R.array.Radio19766_track_files);
				refreshActionEnabled = playlistExpandable;
			}
			if (Radio19766_PlaylistManager.isExpanding(this)) 
				this.showRefreshProgress();
		}
		
		// Volume keys then adjust the music stream.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this);
		ActivityHelper.init(this);
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null)
			this.displayRotation = display.getRotation();
	}

	/**
	 * Builds the long-press menu for a row: items use the list position as id and a group id for
	 * the action. The track-info entry needs a real item, and the ringtone entry also needs a
	 * device isCellularPhone accepts.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);				
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);				
			}			
			if (this.ringtoneEnabled && this.isCellularPhone()) {
				// Ringtones are only supported on cellular
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (this.notificationSoundEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmSoundEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Dialog 3 is the cancelable getting-track-info progress, dialog 2 shows track info in a view
	 * kept in trackInfoView for onPrepareDialog, and 0 comes from DialogFactory.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog = null;
		switch (dialogId) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener2(this));
			dialog = progressDialog;
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
			    .setView(trackInfoView)
			    .setPositiveButton(android.R.string.ok, new ClickFlagListener(this))
		        .setOnCancelListener(new CancelFlagListener(this))
				.create();
			break;
		default:
			dialog = super.onCreateDialog(dialogId);
			break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu sherlockMenu) {		
		MenuInflater menuInflater = this.getSupportMenuInflater();
		menuInflater.inflate(R.menu.radio_list_options_menu, sherlockMenu);

	    // The share item stays only with the share provider enabled, which then gets an intent
	    // built from the current track.
	    if (this.shareProviderEnabled) {
		    MenuItem menuItem = sherlockMenu.findItem(R.id.share);
	        if (menuItem != null) {
		        ShareActionProvider shareActionProvider = (ShareActionProvider)menuItem.getActionProvider();
		        if (shareActionProvider != null) {
		        	shareActionProvider.setShareHistoryFileName("share_history.xml");
		        	shareActionProvider.setShareIntent(buildShareIntent());
		        }
	        }
	    }
	    else {
	    	sherlockMenu.removeItem(R.id.share);
	    }

	    menuInflater.inflate(R.menu.default_options_menu, sherlockMenu);
	    
		// The refresh item is kept for showRefreshProgress; a spinner requested before the menu
		// existed is shown now.
		if (this.refreshActionEnabled) {
		    this.refreshMenuItem = sherlockMenu.findItem(R.id.refresh);
		    if (refreshPending)
		    	this.showRefreshProgress();
		}
		else {
			this.refreshMenuItem = null;
		    sherlockMenu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(sherlockMenu);
	}

	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();

		AudioService theService = audioService;
		
		// Cancels any running track-info lookup and drops the item and service references.
		if (this.loadTask != null) {
			this.loadTask.cancel(true);
			this.loadTask = null;
		}
		this.trackInfoItem = null;
		
		this.audioService = null;
		
		if (this.frostingView != null) {
			this.frostingView.setImageDrawable(null);
			this.frostingView.setBackgroundDrawable(null);
			this.frostingView = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A tap plays the row's playlist index.
		int actualPosition = listOffset + position;
		if (actualPosition >= 0)
			playTrack(actualPosition);
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem sherlockItem) {
		boolean handled = false;
		switch (sherlockItem.getItemId()) {
		case R.id.refresh:
			// The scroll position is saved first so refreshListView can restore it once the
			// expanded playlist arrives.
			this.saveListPosition();
			this.expandPlaylist();
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			this.setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			this.setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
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
			// Scrolls to the track the service plays from this playlist; without one, says so.
			if (playlist != null && isPlaylistPlaying() && playlist.isValidIndex(playlist.getCurrentIndex()))
				getListView().setSelection(playlist.getCurrentIndex() - listOffset);
			else
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		}
		if (!handled) {
			if (!ActionBarHelper.handleOptionsItem(this, sherlockItem)) {
				handled = super.onOptionsItemSelected(sherlockItem);
			}
			else {
				handled = true;
			}
		}
		return handled;
	}

	/**
	 * Picks the share text in order: the service's now-playing text, unless empty or the no-track
	 * string, plus the item URI when shown; else the screen playlist's current item via
	 * buildListeningText; else listening_to with the app title. E.g. now-playing "Jazz FM" with a
	 * hidden URI gives the listening_to text for "Jazz FM".
	 */
	private Intent buildShareIntent() {
		String shouldBe = "";
		String listeningTo = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			listeningTo = audioService.getNowPlayingText();
			if (listeningTo != null && listeningTo.length() > 0 && !listeningTo.equals(getString(R.string.no_track))) {
				shouldBe = getString(R.string.listening_to, listeningTo);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (shouldBe.length() > 0) shouldBe += ' ';
				shouldBe += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			String listeningText = this.buildListeningText(item);
			if (listeningText.length() > 0) {
				shouldBe = listeningText;
			}
		}
		if (shouldBe.length() == 0) {
			shouldBe = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeColor));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shouldBe);
		return shareIntent;
	}
	
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saves the scroll position on each pause so refreshListView can restore it;
		// retainingInstance is cleared here and set again by onRetainNonConfigurationInstance.
		this.saveListPosition();
		this.retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);
		// Dialog 2 fills each track-info field; the title falls back to a no-title text, and
		// artist, album, year, shoutcast and description show their heading, line and text only
		// when non-empty.
		if (dialogId == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView;
				boolean visible;
				
				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						textView.setText(trackInfoTitle);
					else
						textView.setText(getString(R.string.track_has_no_title));
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				visible = trackInfoArtist != null && trackInfoArtist.length() > 0;
				if (visible) {
					if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) artistHeading.setVisibility(View.GONE);
					if (artistLine != null) artistLine.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				visible = trackInfoAlbum != null && trackInfoAlbum.length() > 0;
				if (visible) {
					if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) albumHeading.setVisibility(View.GONE);
					if (albumLine != null) albumLine.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				visible = trackInfoYear != null && trackInfoYear.length() > 0;
				if (visible) {
					if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) yearHeading.setVisibility(View.GONE);
					if (yearLine != null) yearLine.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				visible = trackInfoShoutcast != null && trackInfoShoutcast.length() > 0;
				if (visible) {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
					if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				visible = trackInfoDescription != null && trackInfoDescription.length() > 0;
				if (visible) {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						// The saved scroll offset is applied by a posted runnable, so it runs
						// after the new text is set.
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
						}
					}
				}
				else {
					if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
					if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
			}
		}
		else if (dialogId == 3) {
			// Dialog 3 starts the lookup that fills the track-info fields: live streams from their
			// URI, assets from the asset folder, other items as local files, each with a handler
			// that gets the item.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					// Live stream
					this.trackInfoItem = item;
					MetadataResultHandlerAlt loadedHandler = new MetadataResultHandlerAlt(this, item);
					InfoDownloadTask remoteTask = new InfoDownloadTask(loadedHandler);
					this.loadTask = remoteTask;
					remoteTask.execute(item.getUri());
				}
				else {
					this.trackInfoItem = item;
					TrackInfoLoadedHandler loadedHandler = new TrackInfoLoadedHandler(this, item);
					if (item.isAsset()) {
						// Asset file
						AssetInfoTask localTask = new AssetInfoTask(loadedHandler);
						this.loadTask = localTask;
						try {
							String uriText = item.getUri();
							String assetFolder = playlist != null ? playlist.getFolder() : null;
							// The asset path joins the playlist folder and URI, e.g. folder
							// "tracks" and URI "a.mp3" give "tracks/a.mp3"; with no folder the URI
							// is used alone.
							String assetPath = assetFolder != null && !"".equals(assetFolder) ? assetFolder + "/" + uriText : uriText;
							AssetFileDescriptor fileDescriptor = this.getAssets().openFd(assetPath);
							localTask.execute(fileDescriptor);
						}
						catch (IOException e) {
							// If the asset cannot be opened the lookup is dropped and the info is
							// shown through ShowTrackInfoRunnable instead.
							e.printStackTrace();
							this.loadTask = null;
							this.trackInfoItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoRunnable(this, item));
							}				
						}
					}
					else {
						// Local file
						FileTask localTask = new FileTask(loadedHandler);
						this.loadTask = localTask;
						localTask.execute(item.getUri());					
					}
				}
			}
			else {
				// With no item to look up, an error runnable is posted instead.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable(this));
				}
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
		// Acts on the manager's last status: an expanded playlist is expanded again, a saved one
		// reloaded if under a day old.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Radio19766_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedState) {
		super.onRestoreInstanceState(savedState);
		listState = savedState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list state from onRestoreInstanceState is applied once and then dropped.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys written here are the ones onCreate and onRestoreInstanceState read back.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is only refreshed while the track-info dialog is showing.
		if (showingTrackInfo && this.trackInfoView != null) {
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
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", refreshActionEnabled);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateActionBar(actionBar, themeColor);

		this.playerType = PodcastPreferences.getPlayerType(this);

		// Binds with the START action; bindRequested keeps later onStart calls from binding again
		// until onStop clears it.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent startServiceIntent = new Intent("com.mivorio.dev137436.app238723.audio.action.START", null, this, AudioService.class);
			startServiceIntent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);
			bindService(startServiceIntent, playerConnection, Context.BIND_AUTO_CREATE);			
		}

		// Each receiver is registered only when its field is null, and onStop unregisters and
		// clears it, so registration pairs up across start and stop.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev137436.app238723.broadcast.ERROR");			
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio19766$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				this.registerReceiver(audioServiceReceiver, filter);
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR");			
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio19766$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				this.registerReceiver(ringtoneReceiver, filter);
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app238723.Radio19766.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev137436.app238723.Radio19766.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev137436.app238723.Radio19766.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev137436.app238723.Radio19766.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev137436.app238723.Radio19766.PlaylistManager.broadcast.ERROR");			
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio19766$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
				this.registerReceiver(playlistManagerReceiver, filter);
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
			audioCacheServiceReceiver = new Radio19766$AudioCacheServiceReceiver(this);
			this.registerReceiver(audioCacheServiceReceiver, filter);
		}
	
		// Syncs the controls with the service state; it does nothing while audioService is null or
		// on another playlist.
		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (this.playlistExpandable && !Radio19766_PlaylistManager.isSavingOrExpanding(this)) 
			savePlaylist();
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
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
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		// Cached views are dropped so they are looked up again after a restart.
		trackTitleView = null;
		seekBar = null;
		this.hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Puts a spinner in the refresh item; before the menu exists it only sets refreshPending,
	 * which onCreateOptionsMenu honours and instance state keeps.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null)  {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		}
		else 
			refreshPending = true;
	}

	// The track-info look-up has ended: its task is no longer running.
	void onOpenMetadataUI() {
		loadTask = null;
	}

	// The track-info look-up has ended: no item is waiting for its info any more.
	void onCloseMetadataUI() {
		trackInfoItem = null;
	}

	// New track info is shown from its top.
	void updateTrackInfoTimes() {
		trackInfoScrollY = 0;
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null)  {
			refreshMenuItem.setActionView(null);							
		}
		refreshPending = false;
	}

	/**
	 * Syncs the title, time and play and pause buttons with the service when it plays this
	 * playlist; otherwise nothing changes. The title is only set when the cached title view is
	 * gone, as after playTrack or onStop. A position of -1 shows 0:00, and a playing service gets
	 * progressRunnable posted one second later on the time view.
	 */
	final void updatePlaybackUi() {
		if (this.audioService != null && this.isPlaylistPlaying()) {
			if (this.audioService.hasCurrentTrack()) {
				if (trackTitleView == null) 
					setTrackTitle(audioService.getNowPlayingText());
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				}
				else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying()) {
					if (timeCurrentView != null)
						timeCurrentView.postDelayed(progressRunnable, 1000);
				}
			}
			else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(this.audioService.isPlaying());
		}
	}
}
