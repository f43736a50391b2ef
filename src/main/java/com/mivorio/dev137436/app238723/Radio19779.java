/*
 * Runs the radio playlist screen. It shows the tracks in a list, drives an audio service that does
 * the playing, and keeps the controls, title and elapsed time in step with that service. onCreate
 * either builds the playlist from resource arrays or asks the playlist manager service to load or
 * expand it. The manager's replies and the audio service's broadcasts come back through receivers
 * registered in onStart and removed in onStop. Taps send intents to the audio service, and the
 * package-visible fields are shared with those receivers. Scroll position and play modes are kept
 * in preferences.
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

/**
 * Acts as the click listener for its own control buttons; fields without the private modifier are
 * read and written by the receiver classes in this package.
 */
public class Radio19779 extends SherlockListActivity implements View.OnClickListener {
	private static boolean defaultEnabled = true;
	/**
	 * Static, so all instances share it; onCreate asks it whether the action bar shows the
	 * home-as-up arrow for the list.
	 */
	private static ThemeHelper navigationConfig = new ThemeHelper();
	private Radio19779$PlaylistManagerReceiver playlistManagerReceiver;
	private AsyncTask<?, ?, ?> artworkTask;
	private View trackInfoView;
	/**
	 * The track-info fields hold what the info dialog shows; onSaveInstanceState writes them and
	 * onCreate reads them back, so a recreated screen shows the same text and scroll offset.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose details are being fetched: set before showDialog(3), read when that dialog is
	 * prepared, and cleared when the asset cannot be opened or the screen is destroyed.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask trackInfoTask;
	/**
	 * True when the resource arrays call for the manager to expand the playlist; it decides
	 * whether onRestart reloads and onStop saves.
	 */
	private boolean playlistExpandable;
	/**
	 * Asks refreshListAdapter to start track 0 once the list fills; that method clears it after
	 * its check runs.
	 */
	boolean needsPlaylistSync;
	private boolean retainingInstance;
	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
	 * and then dropped.
	 */
	private Parcelable listState;
	/**
	 * Null until the options menu keeps a refresh item; spinner requests made before that are
	 * parked in startProgressWhenActionReady and replayed in onCreateOptionsMenu.
	 */
	private MenuItem refreshMenuItem;
	private boolean startProgressWhenActionReady;
	/**
	 * Whether the options menu keeps the refresh item; set for expandable playlists and carried
	 * across recreation.
	 */
	private boolean needRefreshAction;
	boolean showingTrackInfo;
	/**
	 * Added to list positions to turn them into playlist indices; this class never assigns it, so
	 * row 5 maps to index 5.
	 */
	private int headerOffset;
	/**
	 * The screen's playlist; the playlist manager receiver replaces it when a load or expansion
	 * finishes.
	 */
	Playlist playlist;
	AsyncTask<?, ?, ?> pendingTrackAction;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing; it is saved
	 * across recreation and compared with the no-track string by the service receiver.
	 */
	String statusText;
	/**
	 * Tested for null before most uses, either directly or through isPlayingThisPlaylist, and
	 * cleared in onDestroy.
	 */
	AudioService audioService;
	private Radio19779$AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	AudioCacheService audioCacheService;
	private Radio19779$SetRingtoneReceiver setRingtoneReceiver;
	private Radio19779$AudioCacheServiceReceiver audioCacheServiceReceiver;
	/**
	 * -1 means the theme style has not been looked up yet; onCreate fills it from ActionBarHelper.
	 */
	int actionBarStyle = -1;
	/**
	 * Read again from preferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One toast reused by showToast, so quick repeated taps change its text instead of queueing
	 * new toasts.
	 */
	private Toast toast = null;
	boolean serviceConnected = false;
	/**
	 * Stops onStart and playTrack from binding again while a bind is outstanding; onStop clears it
	 * together with serviceConnected after unbinding.
	 */
	private boolean serviceBindRequested = false;
	/**
	 * Switches for the row context menu, checked both when the menu is built and when an item is
	 * chosen; only share starts on.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item instead of wiring up a share
	 * provider.
	 */
	private boolean shareActionEnabled = false;
	boolean playRequested = false;
	/**
	 * Created with the activity, so posted runnables run on the UI thread after the current
	 * callback returns.
	 */
	private final Handler uiHandler = new Handler();
	private int displayRotation = -1;
	private ServiceConnection audioConnection = new Radio19779PlayerConnection(this);
	private ServiceConnection cacheConnection = new AudioCacheServiceConnection(this);
	/**
	 * Drives the blinking of the elapsed time while paused; startTimeBlink and stopTimeBlink
	 * switch it on and off.
	 */
	ProgressTimer progressHelper = new ProgressTimer(new TimeBlinkToggle(this));
	/**
	 * Posted one second ahead by updatePlaybackUi while the service is playing.
	 */
	Runnable positionUpdater = new Radio19779PositionUpdater(this);

	/**
	 * Builds the listening-to text for an item: the title, then album, artist and year in
	 * brackets, each only when non-empty, then the URI if the item shows it. Example: title Song,
	 * empty album, artist Band, year 1999 gives Song (Band, 1999). An item without a title uses
	 * its URI, or an empty string when that is empty too.
	 */
	private String buildTitleLine(AudioItem item) {
		String title = "";
		if (item != null) {
			String itemTitle = item.getTitle();
			if (itemTitle != null && itemTitle.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				if (haveAlbum || haveArtist || haveYear) {
					itemTitle += " (";
					if (haveAlbum) {
						itemTitle += album;
						if (haveArtist) {
							itemTitle += ", " + artist;
						}
						if (haveYear) {
							itemTitle += ", " + year;
						}
					} else if (haveArtist) {
						itemTitle += artist;
						if (haveYear) {
							itemTitle += ", " + year;
						}
					} else if (haveYear) {
						itemTitle += year;
					}
					itemTitle += ")";
				}
				title = itemTitle;
				if (item.showsUri()) {
					if (title.length() > 0) {
						title += " ";
					}
					title += item.getUri();
				}
			} else {
				title = item.getUri();
				if (title == null || title.length() <= 0) {
					title = "";
				} else {
					title = item.getUri();
				}
			}
		}
		// A null item still yields the format string, with an empty title.
		return getString(R.string.listening_to, title);
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream, and, for ringtones, the device has telephony. The first failure
	 * shows a toast. Only then is the ringtone service started with the item, the playlist folder
	 * and the type.
	 */
	private void setRingtoneFromItem(int position, int ringtoneType) {
		String sdCardState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdCardState)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						// getRingtoneTypeName throws for any type other than ringtone,
						// notification or alarm, so ringtoneType must be one of the three.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!isPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
			.show();
		}
	}

	/**
	 * maxAge is passed on in milliseconds; callers use 86400000 (one day) or 0. The
	 * PLAYLIST_LOADED and PLAYLIST_NOT_LOADED replies are handled by the playlist manager
	 * receiver.
	 */
	private void startPlaylistLoad(long maxAge) {
		Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19779.PlaylistManager.action.LOAD", null, this,
				Radio19779_PlaylistManager.class);
		// expandPlaylist and savePlaylist use the same file name, so load, expand and save all
		// work on one stored playlist.
		intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19779_playlist.json");
		intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Does nothing when listView is null. Otherwise it makes the adapter on the first call and
	 * later only swaps in the current playlist, then restores the scroll that savePosition stored.
	 */
	void refreshListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio19779));
			} else {
				// The cast requires any adapter already set to be a PlaylistAdapter.
				PlaylistAdapter audioAdapter = (PlaylistAdapter) getListAdapter();
				if (audioAdapter != null) {
					audioAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences pref = getPreferences(MODE_PRIVATE);
			if (pref != null) {
				int pos = pref.getInt("listIndex", 0);
				int top = pref.getInt("listTop", 0);
				// listIndex is the first visible row and listTop its pixel offset; both default to
				// 0 when nothing was saved.
				getListView().setSelectionFromTop(pos, top);
			}
			if (needsPlaylistSync && playlist != null && audioService != null) {
				boolean playlistHasService = playlist.matches(audioService.getPlaylist());
				// && binds tighter than ||, so this reads idle || (stopped && the service holds
				// another playlist).
				if (audioService.isIdle() || audioService.isStopped() && !playlistHasService) {
					playTrack(0);
				}
				// Cleared after the check, so the automatic start is tried at most once per
				// request.
				needsPlaylistSync = false;
			}
		}
	}

	/**
	 * Applies the mode to this screen's playlist and to the service's, stores its name under
	 * PLAYLIST_MODE, and toasts a non-empty message; the menu callers pass null so no toast shows.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences pref = getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so the stored mode is on disk before the toast
				// shows.
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Follows the same steps as setPlaylistMode but for repeat, stored under REPEAT_MODE; the
	 * service takes the mode through its own setter rather than through its playlist.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences pref = getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity", MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * The toast is made on first use; a null or empty message shows nothing.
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
	 * Pause shows only when playing is true and the service holds this playlist, play otherwise.
	 * Example: playing=true while the service plays another playlist leaves play visible. Both
	 * buttons are looked up once and cached in their fields.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is set, the URI is non-empty, and the file it maps to
	 * exists on disk.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * Marks the track current, hands this playlist to the service, turns auto-resume off, and
	 * starts the service's play action with TRACK_INDEX. The list adapter must be set, because the
	 * item is read from it. Nothing is sent when that item or the service is null.
	 */
	void playTrack(int manualTrackIndex) {
		if (playlist != null) {
			// The index is set before the null checks below, so it moves even when nothing is
			// played.
			playlist.setCurrentIndex(manualTrackIndex);
		}
		AudioItem clickedItem = (AudioItem) getListAdapter().getItem(manualTrackIndex);
		if (clickedItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			Intent audioIntent = new Intent(audioService.getPlayAction(), null, Radio19779.this, audioService.getClass());
			audioIntent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", manualTrackIndex);
			startService(audioIntent);
			// Clearing the cached view makes updatePlaybackUi write the new now-playing text,
			// because it sets the title only when this field is null.
			trackTitleView = null;
			if (!serviceConnected) {
				serviceBindRequested = true;
				// When no service is connected yet, it binds with the same intent; otherwise the
				// UI is refreshed at once.
				bindService(audioIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	// Carries the playing position over from the service's playlist to a freshly loaded one.
	void syncServicePlaylist(Playlist newPlaylist) {
		// When the service holds a playlist other than the screen's current one that matches
		// newPlaylist, the playing position is found again in newPlaylist. When it holds the
		// screen's current one, only the state is copied. Both paths then hand newPlaylist to the
		// service.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				if (!servicePlaylist.equals(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						// A service holding an unrelated playlist keeps it, and newPlaylist is not
						// handed over.
						return;
					}
					int currentTrackIndex = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only if the item there is still the one it
					// plays. Otherwise the playing item is looked up in newPlaylist, first as an
					// item and then by URI. Example: index 3 now holds another item and the
					// playing one sits at 5 in newPlaylist, so 5 is used.
					if (currentTrackIndex == -1
							|| !AudioItem.isSameItem(servicePlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							currentTrackIndex = newPlaylist.indexOf(item);
							if (currentTrackIndex == -1) {
								currentTrackIndex = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							currentTrackIndex = -1;
						}
					}
					// An index of -1, or one past the end, leaves newPlaylist's own index
					// unchanged.
					if (newPlaylist.isValidIndex(currentTrackIndex)) {
						newPlaylist.setCurrentIndex(currentTrackIndex);
					}
				}
				newPlaylist.setPlaybackState(audioService.getState());
			}
			// Also reached when the service had no playlist at all.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * The time view is looked up once and cached; a layout without it is skipped without error.
	 */
	void setTimeText(String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) this.findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	private String getRingtoneTypeName(int ringtoneType) {
		String name = null;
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
	 * statusText is updated even when the view is missing, so saved state and the receivers see
	 * the latest title.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) this.findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Registers a fresh playlist with the manager, then starts its EXPAND action with the resource
	 * arrays and asks it to save afterwards. The refresh spinner runs until the receiver hears
	 * PLAYLIST_EXPANDED or an expansion error. If the builder returns null, a toast shows and the
	 * list is refilled from the current playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19779.PlaylistManager.action.EXPAND", null,
				this.getApplicationContext(), Radio19779_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
		.setPath("Radio19779/radio_playlist_238723_137436_19779")
		.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
		.setOwner(getClass().getName()).build();
		if (newPlaylist != null) {
			// Set before startService, so the playlist is in place when the expand request goes
			// out.
			Radio19779_PlaylistManager.setCurrentPlaylist(newPlaylist);

			intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILES_RES_ID", R.array.Radio19779_track_files);
			intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio19779_track_titles);
			intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio19779_track_descriptions);
			intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio19779_track_types);
			intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19779_playlist.json");
			intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	/**
	 * The mode of this screen's playlist, else of the service's, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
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
	 * Stores the first visible row and its top offset in pixels, which is negative when that row
	 * is partly scrolled off, for refreshListAdapter to read back. The player state and current
	 * index are stored too when a playlist exists.
	 */
	private void savePosition() {
		int position = getListView().getFirstVisiblePosition();
		View top = getListView().getChildAt(0);
		int topPadding = top == null ? 0 : top.getTop();
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null) {
				editor.putInt("listIndex", position);
				editor.putInt("listTop", topPadding);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Most UI updates depend on this check, which needs the service, a playlist, and a match
	 * between the playlist and the service's one.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	// Stops the blinking of the elapsed time and leaves it shown.
	void stopTimeBlink() {
		// Does nothing until the time view has been looked up. Otherwise it makes the text
		// visible, so stopping mid-blink does not leave it hidden.
		if (progressHelper != null && timeCurrentView != null) {
			progressHelper.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE marks a device without
	 * one.
	 */
	private boolean isPhone() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * The share text comes from the service's now-playing text, skipped when it is the no-track
	 * string, plus the URI when the item shows it. Failing that, it comes from the playlist's
	 * current item, and failing that from the app title. Example: a service with no current track
	 * and a playlist at index 2 uses buildTitleLine on item 2.
	 */
	private Intent createShareIntent() {
		String shareTitle = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				shareTitle = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (shareTitle.length() > 0) {
					shareTitle += " ";
				}
				shareTitle += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareTitle = buildTitleLine(playlist.getCurrentItem());
		}
		if (shareTitle.length() == 0) {
			shareTitle = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, actionBarStyle));
		}
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, shareTitle);
		return intent;
	}

	/**
	 * Before the menu exists the request is only remembered, and onCreateOptionsMenu applies it.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenActionReady = false;
		} else {
			startProgressWhenActionReady = true;
		}
	}

	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * The flag is cleared too, so a later menu creation does not bring the spinner back.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenActionReady = false;
	}

	/**
	 * Refreshes only while the service plays this playlist. A position of -1 shows 0:00, and the
	 * position updater is posted one second out only when the service is playing and the time view
	 * exists.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isPlayingThisPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				// The title is rewritten only after the cached view was cleared by playTrack or
				// onStop.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				if (audioService.isPlaying() && timeCurrentView != null) {
					timeCurrentView.postDelayed(positionUpdater, 1000L);
				}
			} else {
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Gives the manager this playlist before the SAVE request, so the screen's current playlist is
	 * written to the shared file.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19779.PlaylistManager.action.SAVE", null, this,
				Radio19779_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19779_playlist.json");
		Radio19779_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// Starts blinking the elapsed time while playback is paused.
	void startTimeBlink() {
		if (progressHelper != null) {
			progressHelper.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The helper runs before super, which finishes the activity by default.
	 */
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play hands this playlist to the service and plays its current index, or 0 when there is no
	 * playlist. Prev and next go to the service only when it plays this playlist; otherwise they
	 * just move the local index and redraw the list.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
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
				if (isPlayingThisPlaylist()) {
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
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so the tap turns shuffle off.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap moves the current mode on: OFF, ONE_TRACK, ALL_TRACKS, OFF again.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				// Without a playlist the mode reads as OFF, so a tap still sets ONE_TRACK on the
				// service and in preferences.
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
	 * Context menu items carry the list position as their id; headerOffset turns it into a
	 * playlist index and the group id picks the action. An id of -1 or an unknown group goes to
	 * super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		boolean handled;
		if (itemId != -1) {
			int position = headerOffset + itemId;
			switch (item.getGroupId()) {
			case 1:
				// The flags are tested again here, so a disabled action does nothing even if its
				// item is chosen.
				if (ringtoneMenuEnabled) {
					setRingtoneFromItem(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationMenuEnabled) {
					setRingtoneFromItem(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmMenuEnabled) {
					setRingtoneFromItem(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareMenuEnabled) {
					Intent intent;
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(position);
						if (trackItem != null) {
							String shareTitle = buildTitleLine(trackItem);
							String shareText = shareTitle.length() == 0
									? getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, actionBarStyle))
									: shareTitle;
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							intent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						intent = null;
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(position);
					if (trackItem != null) {
						trackItem.getSource().isLiveStream();
						trackInfoItem = trackItem;
						// trackInfoItem must be set first, because preparing dialog 3 reads it to
						// start the fetch.
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(position);
					if (trackItem != null && trackItem.isCacheable() && !trackItem.getSource().isLiveStream()) {
						// Groups 11 and 12 differ only in the last flag, which the fallback intent
						// sends as AUTOPLAY. When no cache service is set, the request goes out as
						// a DOWNLOAD intent.
						if (audioCacheService != null) {
							audioCacheService.startDownload(trackItem.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", trackItem.getUri());
							intent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(position);
					if (trackItem != null && trackItem.isCacheable() && !trackItem.getSource().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(trackItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", trackItem.getUri());
							intent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem trackItem = playlist.getItem(position);
					if (trackItem != null) {
						audioCacheService.cancelDownload(trackItem.getUri());
					}
				}
				break;
			case 14:
				// Groups 14 and 15 both play the chosen row.
				playTrack(position);
				break;
			case 15:
				playTrack(position);
				break;
			case 16:
				// Pause and stop act only when the chosen row is the track the service is playing
				// from this playlist.
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18:
				// Resets the row's saved progress to 0, releasing the player first when that row
				// is the playing track; the list is redrawn only when one of these steps ran.
				if (audioService != null && playlist != null) {
					boolean changed;
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.releasePlayer();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(position), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(position), 0);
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
				if (playlist != null) {
					AudioItem trackItem = playlist.getItem(position);
					if (trackItem != null) {
						// Deletes through the cache service when it is set, or through a DELETE
						// intent otherwise.
						if (audioCacheService != null) {
							audioCacheService.deleteItem(trackItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", trackItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Returns at once, so handled is not set for groups this method does not own.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Inflates the radio controls, wires the buttons and action bar, and restores saved dialog and
	 * title state. It then gets the playlist, either straight from resources or through the
	 * playlist manager.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.radio_controls);
			// NO_ID keeps the inflated root's own id, so the controls' ids stay as the layout
			// defines them.
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if (controls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) controls.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// keep the layout's color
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
		if (actionBarStyle == -1) {
			actionBarStyle = ActionBarHelper.getThemeId(this);
		}
		ActionBar supportActionBar = getSupportActionBar();
		if (supportActionBar != null) {
			ActionBarHelper.setupActionBar(supportActionBar, false, navigationConfig.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, supportActionBar, actionBarStyle);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// Alpha 0x7F makes the dark grey about half transparent.
			frosting.setBackgroundColor(0x7F333333);
		}
		boolean restoringDialog;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A dialog is being restored when an info fetch was running or the info dialog was
			// open.
			restoringDialog = trackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Only a saved title replaces the layout's text.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringDialog = false;
		}
		needsPlaylistSync = false;
		// Unless the manager is already loading or expanding, an expandable playlist is loaded from
		// the saved file; otherwise it is built straight from the resource arrays.
		if (!Radio19779_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio19779_track_types, R.array.Radio19779_track_files);
			if (playlistExpandable) {
				// Keeps the refresh item in the options menu.
				needRefreshAction = true;
				// a day-old saved playlist is fine unless a dialog is being restored
				startPlaylistLoad(!showingTrackInfo && !restoringDialog ? 86400000L : 0L);
			} else {
				playlist = new PlaylistBuilder(this).setPath("Radio19779/radio_playlist_238723_137436_19779")
						.setTracks(this, R.array.Radio19779_track_files, R.array.Radio19779_track_titles,
								R.array.Radio19779_track_descriptions, R.array.Radio19779_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
						.setOwner(getClass().getName()).build();
				// A plain playlist is complete at once, so the list fills here without waiting for
				// the manager.
				refreshListAdapter(listView);
			}
		} else {
			// While the manager is busy, expandability is worked out only on a fresh start; after
			// recreation the restored flags stand, and the receiver fills the list when the
			// manager replies.
			if (savedInstanceState == null) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio19779_track_types,
						R.array.Radio19779_track_files);
			}
			if (Radio19779_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// The volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this);
		ActivityHelper.init(this);
		Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (defaultDisplay != null) {
			displayRotation = defaultDisplay.getRotation();
		}
	}

	/**
	 * Adds track info plus the enabled ringtone, notification, alarm and share entries, with the
	 * raw list position as item id; onContextItemSelected adds headerOffset back. Rows outside the
	 * playlist get no entries.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + headerOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs telephony, the same test setRingtoneFromItem applies.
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
	 * Dialog 2 shows track info and dialog 3 a spinner while that info is fetched. The info view
	 * is kept in a field so onPrepareDialog and onSaveInstanceState can reach it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new Radio19779TrackInfoOkListener(this))
			.setOnCancelListener(new Radio19779TrackInfoCancelListener(this)).create();
			break;
		case 3: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new Radio19779TrackInfoProgressCancelListener(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share provider gets an intent built now, so its text reflects the track when the menu is
	 * created. The refresh item is kept only when needRefreshAction is set, and a spinner
	 * requested earlier is applied at that point.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater supportMenuInflater = getSupportMenuInflater();
		supportMenuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		supportMenuInflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenActionReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running info fetch and drops the album art drawables and the service reference.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * Negative indices are skipped; any other row is played.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int trackIndex = headerOffset + position;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Shuffle items report unhandled, so ActionBarHelper and super also see them; repeat items
	 * count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			savePosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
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
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			} else {
				handled = false;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null && isPlayingThisPlaylist() && playlist.getCurrentIndex() != -1) {
				// Subtracting headerOffset turns the playlist index back into a list row.
				getListView().setSelection(playlist.getCurrentIndex() - headerOffset);
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		// Evaluation stops at the first handler that claims the item.
		return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the scroll so refreshListAdapter can restore it when the list is filled again.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		savePosition();
		retainingInstance = false;
	}

	/**
	 * For dialog 2 it fills the title, artist, album, year, shoutcast and description sections:
	 * each heading, rule and text shows when its value is non-empty and hides otherwise. Dialog 3
	 * starts the fetch for trackInfoItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the saved scroll offset is applied after the dialog has
							// been laid out.
							scrollView.post(new Radio19779TrackInfoScrollRestorer(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				// Live streams are queried by URI, while assets and files are read through their
				// own tasks. Each task is kept in trackInfoTask so onDestroy can cancel it.
				if (item.getSource().isLiveStream()) {
					trackInfoItem = item;
					StreamTrackInfoHandler streamHandler = new StreamTrackInfoHandler(this, item);
					InfoDownloadTask downloadTask = new InfoDownloadTask(streamHandler);
					trackInfoTask = downloadTask;
					downloadTask.execute(new String[] { item.getUri() });
				} else {
					trackInfoItem = item;
					FileTrackInfoHandler fileHandler = new FileTrackInfoHandler(this, item);
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(fileHandler);
						trackInfoTask = assetTask;
						try {
							String uri = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder music and URI a.mp3 open music/a.mp3; a null or
							// empty folder opens a.mp3.
							String assetPath = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
						} catch (IOException e) {
							// On failure the fetch state is cleared and the error is handled later
							// on the UI thread, after this preparation returns.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new Radio19779TrackInfoErrorRunnable(this, item));
							}
						}
					} else {
						FileTask fileTask = new FileTask(fileHandler);
						trackInfoTask = fileTask;
						fileTask.execute(new String[] { item.getUri() });
					}
				}
			} else if (uiHandler != null) {
				// With no item, the no-info handling is posted rather than run inside
				// onPrepareDialog.
				uiHandler.post(new Radio19779NoTrackInfoRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed here. A stored EXPANDED status expands again, SAVED
	 * reloads with a one-day limit, and any other status leaves the list as it is.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Radio19779_PlaylistManager.readStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				startPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// The scroll state is held until onResume applies it.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			// It is applied once and then dropped, so a later resume does not jump back.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a recreation for a configuration change; onPause resets it.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * The keys match those read back in onCreate and onRestoreInstanceState; the dialog's scroll
	 * offset is measured only while the info dialog is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			state.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		state.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", statusText);
	}

	/**
	 * Binds to the audio service at most once per start and registers the four receivers, each
	 * only when not already held. onStop undoes both, so the pairs stay balanced. It ends with
	 * updatePlaybackUi so the screen shows what the service already knows.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarStyle);
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceConnected && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent intent = new Intent("com.mivorio.dev137436.app238723.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev137436.app238723.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio19779$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio19779$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app238723.Radio19779.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev137436.app238723.Radio19779.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev137436.app238723.Radio19779.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev137436.app238723.Radio19779.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev137436.app238723.Radio19779.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio19779$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.SAVED");
			filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver has no constructor that takes the screen, so its field is set
			// directly.
			audioCacheServiceReceiver = new Radio19779$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.radio = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}
		updatePlaybackUi();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, then cancels
	 * artwork loading, unbinds and unregisters every receiver. Views cached in fields are dropped
	 * so they are looked up again next time.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio19779_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (artworkTask != null) {
			artworkTask.cancel(true);
			artworkTask = null;
		}
		if (serviceConnected) {
			unbindService(audioConnection);
			serviceConnected = false;
			// Both flags are reset so the next onStart binds again.
			serviceBindRequested = false;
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
		// With the title view cleared, the next updatePlaybackUi rewrites the now-playing title.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
