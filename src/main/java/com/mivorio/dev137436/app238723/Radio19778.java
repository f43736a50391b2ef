/*
 * Radio playlist screen: it lists tracks, drives play, pause, stop, previous and next through
 * intents to the audio service, and shows title, time and seek progress. onStart binds to the
 * service and registers four broadcast receivers; onStop unbinds and unregisters them, and the
 * receivers call back into the package-private methods here to update the views. The playlist is
 * either built directly from resource arrays or, when expandable, loaded or expanded by the
 * playlist manager service, which returns it through a static current playlist. isPlaybackActive,
 * meaning the screen's playlist matches the service's, decides whether service state may change
 * this screen.
 */
package com.mivorio.dev137436.app238723;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.text.format.DateUtils;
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

public class Radio19778 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Task fetching metadata for the track info dialog; onPrepareDialog starts it and onDestroy
	 * cancels it.
	 */
	TrackInfoTask trackInfoTask;
	private View trackInfoView;
	/**
	 * Item whose info is being fetched; saved under "GettingTrackInfo" so a recreated screen can
	 * resume the request.
	 */
	AudioItem trackInfoItem;
	/**
	 * Refreshed from the podcast preferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;
	private static boolean enabled = true;
	/**
	 * One Toast reused by showToast, so quick successive messages replace each other instead of
	 * queueing.
	 */
	private Toast toast = null;
	/**
	 * Decides in onCreate whether the action bar home button acts as up.
	 */
	private static ThemeHelper homeAsUpHelper = new ThemeHelper();
	/**
	 * Null until a connection supplies it and again after onDestroy, so nearly every use checks it
	 * first.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * onStart binds only when both this and bindRequested are false, which stops a second bind
	 * while the first is pending; onStop clears both once bound.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * True while the track info dialog is open; saved and restored with the trackInfo fields
	 * below, which fill that dialog.
	 */
	boolean showingTrackInfo;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the info dialog, captured in onSaveInstanceState and used to put the
	 * dialog back where it was.
	 */
	int trackInfoScrollY;
	/**
	 * Set when the refresh spinner is requested before the options menu exists;
	 * onCreateOptionsMenu then shows it.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Keeps the refresh item in the options menu; set only for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * Whether the playlist comes from the manager service rather than straight from resources.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next setupList with a bound service may start track 0, then clears it.
	 */
	boolean needsInitialSelect;
	private boolean retaining;
	/**
	 * Refresh menu item, or null when the menu is not built yet or has no refresh action.
	 */
	private MenuItem refreshItem;
	/**
	 * Permissions for the context menu entries; each flag gates both adding an entry and acting on
	 * it.
	 */
	private boolean ringtoneAllowed = false;
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;
	private boolean showShareMenu = false;
	/**
	 * Added to list positions to get playlist indexes, and subtracted to go from an index back to
	 * a list position.
	 */
	private int listOffset;
	private Radio19778$AudioServiceReceiver audioServiceReceiver;
	private Radio19778$SetRingtoneReceiver setRingtoneReceiver;
	private Radio19778$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio19778$AudioCacheServiceReceiver audioCacheServiceReceiver;
	/**
	 * Package-private views looked up lazily so the receivers can update them; onStop drops the
	 * seek bar so it is found again.
	 */
	SeekBar seekBar;
	TextView timeText;
	private TextView trackTitle;
	private ImageView backgroundView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Last text passed to setTrackTitle, kept even when the title view is absent; receivers
	 * compare it with the no-track string.
	 */
	String statusText;
	/**
	 * -1 means not resolved yet; onCreate then reads it from ActionBarHelper.
	 */
	int themeIndex = -1;
	/**
	 * Expansion task cancelled in onStop.
	 */
	Radio19778CacheRefreshTask expandTask;
	Playlist playlist;
	/**
	 * List scroll state from the saved bundle, applied once in onResume and then dropped.
	 */
	private Parcelable listState;
	boolean initialized = false;
	AudioCacheStore audioCacheStore;

	/**
	 * Created with the activity, so it posts to the main thread's looper; used for dialog
	 * follow-ups.
	 */
	private final Handler handler = new Handler();

	/**
	 * Display rotation at creation, -1 until read.
	 */
	private int rotation = -1;
	private ServiceConnection audioServiceConnection = new Radio19778PlayerConnection(this);
	private ServiceConnection cacheServiceConnection = new Radio19778CacheConnection(this);
	/**
	 * Drives the blinking of the time view while paused.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new Radio19778BlinkRunnable(this));
	boolean active;

	/**
	 * Builds the share text for one track: the title with artist, album and year in parentheses,
	 * then the URI when the item shows it. For example title "Song", no artist, album "A", year
	 * "1999" gives "Song (A, 1999)". With no title only the URI is used, whether or not the item
	 * shows it; a null track formats an empty string into listening_to.
	 */
	private String getListeningText(final AudioItem track) {
		String text = "";

		if (track != null) {
			final String title = track.getTitle();
			if (title != null && title.length() > 0) {
				text = title;
				final String artist = track.getArtist();
				final String album = track.getAlbum();
				final String year = track.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				boolean hasMetaData = hasArtist || hasAlbum || hasYear;
				if (hasMetaData) {
					// Meta data is joined with commas in artist, album, year order, skipping
					// whichever parts are empty.
					text += " (";
					if (hasArtist) {
						text += artist;
						if (hasAlbum) {
							text += ", " + album;
						}
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasAlbum) {
						text += album;
						if (hasYear) {
							text += ", " + year;
						}
					} else if (hasYear) {
						text += year;
					}
					text += ")";
				}
				if (track.showsUri()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += track.getUri();
				}
			} else {
				String url = track.getUri();
				if (url != null && url.length() > 0) {
					text = track.getUri();
				}
			}
		}

		String listening = getString(R.string.listening_to, text);
		return listening;
	}

	/**
	 * Starts SetRingtoneService for the item at a playlist index; every failure is reported as a
	 * toast instead. Order of checks: external storage mounted, playlist present, index valid and
	 * item found, not a live stream, and for the ringtone type a telephony radio; notification and
	 * alarm sounds skip the phone check.
	 */
	private void setRingtone(final int index, final int type) {
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getSource().isLiveStream()) {
						Toast.makeText(
							this,
							getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
							Toast.LENGTH_LONG).show();
					} else if (hasPhone() || type != RingtoneManager.TYPE_RINGTONE) {
						// The item, its folder and the type travel in the intent; the screen
						// listens for the service's RINGTONE_SET and ERROR broadcasts.
						final Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_ITEM", item);
						setRingtoneIntent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneIntent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_TYPE", type);
						startService(setRingtoneIntent);
					} else {
						Toast.makeText(
							this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(
						this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				}

			} else {
				Toast.makeText(
					this,
					R.string.error_no_playlist,
					Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
				this,
				getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
				Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the stored playlist file, accepting it only if no older
	 * than maxAge milliseconds; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void requestPlaylistLoad(final long maxAge) {
		final Intent actionIntent = new Intent("com.mivorio.dev137436.app238723.Radio19778.PlaylistManager.action.LOAD",
			null,
			this,
			Radio19778_PlaylistManager.class);
		actionIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19778_playlist.json");
		actionIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(actionIntent);
	}

	/**
	 * Binds the current playlist to the list. The adapter is created once; later calls only swap
	 * its playlist, so the list keeps its adapter. Scroll is then restored from the index and top
	 * offset written by saveListPosition.
	 */
	void setupList(final ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter audioAdapter = new PlaylistAdapter(
					this,
					playlist,
					R.layout.audio_list_row_radio19778);
				setListAdapter(audioAdapter);
			} else {
				final PlaylistAdapter audioAdapter = (PlaylistAdapter) getListAdapter();
				if (audioAdapter != null) {
					audioAdapter.setPlaylist(playlist);
				}
			}

			final SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				final int listIndex = settings.getInt("listIndex", 0);
				final int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Autoplay of track 0 happens only when the service is idle, or stopped on a different
			// playlist, so a track already playing from this playlist is not restarted; the flag
			// is cleared either way so this runs at most once.
			if (needsInitialSelect && playlist != null && audioService != null) {
				boolean containsPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle()
						|| (audioService.isStopped() && !containsPlaylist)) {
					playTrack(0);
				}
				needsInitialSelect = false;
			}
		}
	}

	/**
	 * Applies the mode to both the screen's and the service's playlist, then persists its name
	 * under PLAYLIST_MODE; a null or empty text skips the toast, as the options menu uses.
	 */
	private void setPlaylistMode(final PlaylistMode playlistMode, String text) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		final Playlist audioPlaylist = audioService != null ? audioService
			.getPlaylist() : null;
		if (audioPlaylist != null) {
			audioPlaylist.setPlaylistMode(playlistMode);
		}
		final SharedPreferences settings = getSharedPreferences(
			"com.mivorio.dev137436.app238723.AudioActivity",
			MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}

	/**
	 * Same pattern as setPlaylistMode, but the service receives the repeat mode directly and the
	 * value is stored under REPEAT_MODE.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, String text) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		final SharedPreferences settings = getSharedPreferences(
			"com.mivorio.dev137436.app238723.AudioActivity",
			MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}

	private void showToast(final String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * The pause button is shown only when playing is requested and this playlist is the one the
	 * service plays; otherwise the play button is shown, so exactly one of the two is visible when
	 * both views exist.
	 */
	void updateControls(final boolean playing) {
		final boolean isPlaying = playing && isPlaybackActive();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True when the given url has a downloaded file in the audio cache.
	boolean isCached(final String url) {
		// Returns false while the cache service is not bound, even for a downloaded file.
		return audioCacheService != null
				&& url != null
				&& url.length() > 0
				&& new File(audioCacheService.getCacheFilePath(url)).exists();
	}

	/**
	 * The index is set on the local playlist before it is pushed to the service, so the service
	 * starts from the chosen track. Clearing trackTitle makes the next refreshTrackInfo reread the
	 * now-playing text. When not yet bound the same play intent binds the service; otherwise track
	 * info is refreshed at once.
	 */
	void playTrack(final int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// The position is used as an adapter position here, while callers pass position plus
		// listOffset.
		final AudioItem audio = (AudioItem) getListAdapter().getItem(position);
		if (audio != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			final Intent intent = new Intent(audioService.getPlayAction(),
				null,
				this,
				audioService.getClass());
			intent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", position);
			startService(intent);
			trackTitle = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			} else {
				refreshTrackInfo();
			}
		}
	}

	/**
	 * Reconciles the local playlist with the one the service holds, then hands the local one to
	 * the service. If the service holds a different playlist that does not match, the method
	 * returns without touching the service. Otherwise the current index is taken from the service
	 * when its item there is the service's current item; if not, the current item is looked up in
	 * the local list, first as an item, then by URI.
	 */
	void syncPlaylist(final Playlist localPlaylist) {
		if (audioService != null && localPlaylist != null) {
			final Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.checkState();
				// The comparison is against the playlist field, not the parameter.
				if (!servicePlaylist.equals(playlist)) {
					boolean currentIsInList = servicePlaylist.matches(localPlaylist);
					if (!currentIsInList) {
						return;
					}
					int newIndex = servicePlaylist.getCurrentIndex();
					// Example: the service playlist says index 4 but its current item is not item
					// 4, so the current item is searched for in the local list; if neither lookup
					// finds it the index stays -1 and the local index is not changed.
					if (newIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(newIndex), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							newIndex = localPlaylist.indexOf(current);
							if (newIndex == -1) {
								newIndex = localPlaylist.indexOfUri(current.getUri());
							}
						} else {
							newIndex = -1;
						}
					}
					if (localPlaylist.isValidIndex(newIndex)) {
						localPlaylist.setCurrentIndex(newIndex);
					}
				}
				// The local copy takes the service's playback state so rows can show it.
				localPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(localPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Lazily finds the time view; a layout without it makes this a no-op.
	 */
	void setTimeText(final String text) {
		if (timeText == null) {
			timeText = (TextView) findViewById(R.id.time_current);
		}
		if (timeText != null) {
			timeText.setText(text);
		}
	}

	/**
	 * Only the three RingtoneManager types have labels; any other value throws, and setRingtone
	 * only passes those three.
	 */
	private String getTypeLabel(final int ringtoneType) {
		String label;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				label = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				label = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				label = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}

	/**
	 * statusText is updated even when the view is missing, so the title survives into the saved
	 * instance state.
	 */
	void setTrackTitle(final String title) {
		statusText = title;
		if (trackTitle == null) {
			trackTitle = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitle != null) {
			trackTitle.setText(title);
		}
	}

	/**
	 * Registers a fresh playlist shell as the manager's current playlist and asks the manager to
	 * fill it from the track resource arrays, saving the result afterwards. The spinner stays up
	 * until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it. If building fails, the
	 * existing playlist is shown again.
	 */
	final void expandPlaylist() {
		final Intent expandIntent = new Intent("com.mivorio.dev137436.app238723.Radio19778.PlaylistManager.action.EXPAND", null,
			getApplicationContext(), Radio19778_PlaylistManager.class);
		Playlist expandPlaylist = new PlaylistBuilder(this)
			.setPath("Radio19778/radio_playlist_238723_137436_19778")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if (expandPlaylist != null) {
			Radio19778_PlaylistManager.setCurrentPlaylist(expandPlaylist);
			expandIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILES_RES_ID",
				R.array.Radio19778_track_files);
			expandIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Radio19778_track_titles);
			expandIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Radio19778_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Radio19778_track_types);
			expandIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19778_playlist.json");
			expandIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(
				this,
				R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).show();
			setupList(getListView());
		}
	}

	/**
	 * The mode of this screen's playlist, else of the service's, else SEQUENTIAL.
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
	 * Stores the first visible row and its top pixel offset, so setupList can restore the exact
	 * scroll; a row scrolled 30 pixels above the list gives listTop -30. The player state and
	 * current track go into the same preferences.
	 */
	private void saveListPosition() {
		final int listIndex = getListView().getFirstVisiblePosition();
		final View listView = getListView().getChildAt(0);
		final int listTop = listView == null ? 0 : listView.getTop();
		final SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			final SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only while the service is bound and holds a playlist matching this screen's.
	 */
	final boolean isPlaybackActive() {
		return audioService != null
				&& playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Without a TelephonyManager a phone is assumed; otherwise PHONE_TYPE_NONE means no telephony
	 * radio.
	 */
	private boolean hasPhone() {
		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Share text preference: the service's now-playing text, skipping the no-track string, with
	 * the URI appended when the track shows it; else the local current item through
	 * getListeningText; else the app title. The intent is plain text through ACTION_SEND.
	 */
	private Intent createShareIntent() {
		String listening = "";
		String title = "";
		String url = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				listening = getString(R.string.listening_to, title);
			}
			AudioItem track = audioService.getCurrentItem();
			if (track != null && track.showsUri()) {
				url = track.getUri();
				if (listening.length() > 0) {
					listening += " ";
				}
				listening += url;
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			listening = getListeningText(playlist.getCurrentItem());
		}
		if (listening.length() == 0) {
			listening = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeIndex));
		}
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, listening);
		return sendIntent;
	}

	/**
	 * The spinner lives on the refresh menu item; if the menu is not built yet the request is
	 * remembered in startProgressWhenReady.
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
	 * Zeroes the seek bar, finding it lazily, and the time text.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeText("0:00");
	}

	/**
	 * Clears the deferred request too, so a later menu creation does not show a stale spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Does nothing unless this playlist is the one the service plays. The title is only set when
	 * trackTitle is null, which happens after playTrack, onStop or on first use. A position of -1
	 * shows "0:00".
	 */
	final void refreshTrackInfo() {
		if (audioService != null && isPlaybackActive()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitle == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				// While playing, the progress runnable is posted to run one second later on the
				// time view.
				if (audioService.isPlaying() && timeText != null) {
					timeText.postDelayed(progressRunnable, 1000);
				}
			} else {
				setTimeText("0:00");
			}
			updateControls(audioService.isPlaying());

		}
	}

	Runnable progressRunnable = new Radio19778ProgressRunnable(this);

	/**
	 * The playlist goes to the manager through its static slot, not the intent, so it is set
	 * before the service is started.
	 */
	final void savePlaylist() {
		Intent actionIntent = new Intent("com.mivorio.dev137436.app238723.Radio19778.PlaylistManager.action.SAVE", null,
			this, Radio19778_PlaylistManager.class);
		actionIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19778_playlist.json");
		Radio19778_PlaylistManager.setCurrentPlaylist(playlist);
		startService(actionIntent);
	}

	// The progress timer blinks the time view while paused: this stops the blinking and shows it.
	void stopBlinking() {
		if (progressTimer != null && timeText != null) {
			progressTimer.stop();
			timeText.setVisibility(View.VISIBLE);
		}
	}

	// Starts blinking the time view (playback paused).
	void startBlinking() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public void onBackPressed() {
		// The lifecycle helper sees the back press before the default handling finishes the
		// screen.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the control buttons. Play pushes the screen's playlist to the service and starts its
	 * current index, or 0 without a playlist. Previous and next go to the service only when this
	 * playlist is the active one; otherwise they just move the local cursor and redraw the rows,
	 * without starting playback.
	 */
	@Override
	public void onClick(final View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					final Intent intent = new Intent(audioService.getPlayAction(),
						null,
						this,
						audioService.getClass());
					intent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getPauseAction()
						, null
						, this
						, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getStopAction()
						, null
						, this
						, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlaybackActive()) {
					final Intent intent = new Intent(audioService.getPreviousAction()
						, null
						, this
						, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(
						this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaybackActive()) {
					final Intent intent = new Intent(audioService.getNextAction(),
						null,
						this,
						audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(
						this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches back to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(
						PlaylistMode.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(
						PlaylistMode.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap moves the current mode on: OFF, ONE_TRACK, ALL_TRACKS, OFF again.
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
					case OFF:
						setRepeatMode(
							RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						setRepeatMode(
							RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						setRepeatMode(
							RepeatMode.OFF,
							getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}

	/**
	 * The menu item id carries the list position and the group id the action, as set in
	 * onCreateContextMenu; listOffset turns the position into a playlist index. An id of -1 goes
	 * to the default handling.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean handled;
		final int position = item.getItemId();
		if (position != -1) {
			handled = true;
			final int index = position + listOffset;
			final int groupId = item.getGroupId();
			switch (groupId) {
				// Groups 1 to 3 set a ringtone, notification or alarm sound, each only when its
				// flag allows it.
				case 1:
					if (ringtoneAllowed) {
						setRingtone(
							index,
							RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationAllowed) {
						setRingtone(
							index,
							RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmAllowed) {
						setRingtone(
							index,
							RingtoneManager.TYPE_ALARM);
					}
					break;
				// Shares the chosen item's text, not the now-playing one; with no item or playlist
				// a toast is shown and no activity starts.
				case 4:
					if (shareAllowed) {
						Intent shareIntent = null;
						String listening = "";
						if (playlist != null) {
							AudioItem contextItem = playlist.getItem(index);
							if (contextItem != null) {
								listening = getListeningText(contextItem);
								if (listening.length() == 0) {
									listening = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeIndex));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, listening);
							} else {
								Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(
								this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				// Stores the item and opens the progress dialog; onPrepareDialog starts the
				// metadata task for it.
				case 6:
					if (playlist != null) {
						final AudioItem contextItem = playlist.getItem(index);
						if (contextItem != null) {
							contextItem.getSource().isLiveStream();
							trackInfoItem = contextItem;
							showDialog(DIALOG_TRACK_INFO);
						}
					}
					break;
				// Groups 11 and 12 download a cacheable, non-live item, with autoplay on and off;
				// a bound cache service is called directly, otherwise an intent starts the
				// service.
				case 11:
					if (playlist != null) {
						AudioItem contextItem = playlist.getItem(index);
						if (contextItem != null) {
							if (contextItem.isCacheable() && !contextItem.getSource().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.startDownload(contextItem.getUri(), false, true);
								} else {
									final Intent intent = new Intent(
										"com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", contextItem.getUri());
									intent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem contextItem = playlist.getItem(index);
						if (contextItem != null) {
							if (contextItem.isCacheable() && !contextItem.getSource().isLiveStream()) {
								if (audioCacheService != null) {
									audioCacheService.startDownload(contextItem.getUri(), false, false);
								} else {
									final Intent intent = new Intent(
										"com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", contextItem.getUri());
									intent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
				// Cancelling needs the bound cache service; without it nothing happens.
				case 13:
					if (playlist != null && audioCacheService != null) {
						AudioItem contextItem = playlist.getItem(index);
						if (contextItem != null) {
							audioCacheService.cancelDownload(contextItem.getUri());
						}
					}
					break;
				case 14:
					playTrack(index);
					break;
				case 15:
					playTrack(index);
					break;
				// Groups 16 and 17 pause or stop only when the item is the current one of the
				// playlist the service is playing.
				case 16:
					if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						final Intent intent = new Intent(audioService.getPauseAction(),
							null,
							this,
							audioService.getClass());
						startService(intent);
					}
					break;
				case 17:
					if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						final Intent intent = new Intent(audioService.getStopAction(),
							null,
							this,
							audioService.getClass());
						startService(intent);
					}
					break;
				// Resets the item's cached progress to 0; when it is the track playing, the player
				// is released first. The rows are redrawn only if something changed.
				case 18:
					if (audioService != null && playlist != null) {
						boolean updatePlaylist = false;
						if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refresh();
							audioService.setAutoResume(false);
							audioService.releasePlayer();
							updatePlaylist = true;
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getItemUri(index), 0);
							}
						} else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
							updatePlaylist = true;
						}
						if (updatePlaylist) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Deletes the cached file, through the bound service or a DELETE intent.
				case 19:
					if (playlist != null) {
						AudioItem contextItem = playlist.getItem(index);
						if (contextItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(contextItem.getUri());
							} else {
								final Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", contextItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					handled = super.onContextItemSelected(item);
					break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Builds the screen: inflates the radio controls into the stub, wires the buttons, applies the
	 * action bar theme and restores saved fields. Then either asks the playlist manager for the
	 * playlist or builds it from resources, unless the manager is already loading or expanding, in
	 * which case its broadcast delivers the result.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		final ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.radio_controls);
			// NO_ID lets the inflated layout keep its own id.
			controlsStub.setInflatedId(View.NO_ID);
			final View controlsView = controlsStub.inflate();
			if (controlsView == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				final TextView trackTitle = (TextView) controlsView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					// A color that fails to parse leaves the default title color.
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException t) {
						//Do nothing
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

		if (this.themeIndex == -1) {
			this.themeIndex = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, homeAsUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		final ListView listView = getListView();
		registerForContextMenu(listView);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean restoringTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// Track info is being restored when a request was in flight or the dialog was open.
			restoringTrackInfo = trackInfoItem != null || showingTrackInfo;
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
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}

		needsInitialSelect = false;

		// Only one load or expansion runs at a time; a screen created while one is running waits
		// for its broadcast.
		if (!Radio19778_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio19778_track_types, R.array.Radio19778_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// A normal start accepts a stored playlist up to a day old; while track info is
				// shown or restored the max age is 0.
				requestPlaylistLoad(!showingTrackInfo && !restoringTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
			} else {
				playlist = new PlaylistBuilder(this)
					.setPath("Radio19778/radio_playlist_238723_137436_19778")
					.setTracks(
						this,
						R.array.Radio19778_track_files,
						R.array.Radio19778_track_titles,
						R.array.Radio19778_track_descriptions,
						R.array.Radio19778_track_types)
					.setLoadMode(PlaylistLoadMode.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				setupList(listView);
			}
		} else {
			// After recreation the saved flags are kept; a fresh start recomputes them.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio19778_track_types, R.array.Radio19778_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Radio19778_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Hardware volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this);
		ActivityHelper.init(this);

		final WindowManager windowManager = ((WindowManager) getSystemService(WINDOW_SERVICE));
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Adds entries for the long-pressed row. The item id is the raw list position, without
	 * listOffset, which onContextItemSelected adds back. Nothing is added for an invalid index;
	 * the ringtone entry also needs a telephony radio.
	 */
	@Override
	public void onCreateContextMenu(
		final ContextMenu menu,
		final View view,
		final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast holds because the menu is registered on the list view in onCreate.
		final AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int index = adapterMenuInfo.position + listOffset;
		AudioItem contextItem;
		if (playlist != null && playlist.isValidIndex(index)) {
			contextItem = playlist.getItem(index);
			if (contextItem != null) {
				String title = contextItem.getTitle();
				menu.setHeaderTitle(title);
				menu.add(6,
					adapterMenuInfo.position,
					0,
					R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasPhone()) {
				menu.add(
					1,
					adapterMenuInfo.position,
					0,
					R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(
					2,
					adapterMenuInfo.position,
					0,
					R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(
					3,
					adapterMenuInfo.position,
					0,
					R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(
					4,
					adapterMenuInfo.position,
					0,
					R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog id of the progress dialog shown while track info is fetched.
	 */
	private static final int DIALOG_TRACK_INFO = 3;

	/**
	 * Id 0 comes from DialogFactory; id 2 is the track info dialog, whose inflated view is kept in
	 * trackInfoView for onPrepareDialog; DIALOG_TRACK_INFO is an indeterminate progress dialog
	 * whose cancel listener is built with this screen.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
			case 0:
				dialog = DialogFactory.create(this);
				break;
			case 2:
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				final LayoutInflater factory = LayoutInflater.from(this);
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				builder.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView).setPositiveButton(android.R.string.ok,
						new Radio19778ClickListener(this)).setOnCancelListener(
						new Radio19778CancelListener(this));
				dialog = builder.create();
				break;
			case DIALOG_TRACK_INFO:
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Radio19778CancelTaskListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * The share intent is built once, when the menu is created, so it reflects the track current
	 * at that moment. The refresh item is kept only when needRefreshAction is set, and a deferred
	 * spinner request is applied as soon as the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (showShareMenu) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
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
	 * Cancels the metadata task and drops the item, the service and the background image so the
	 * destroyed screen keeps no references to them.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
		final AudioService audioService = this.audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		this.audioService = null;
		if (backgroundView != null) {
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}

	/**
	 * Taps play the tapped track; a negative index from the offset is ignored.
	 */
	@Override
	protected void onListItemClick(
		final ListView l,
		final View view,
		final int position,
		final long id) {
		final int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(l, view, position, id);
	}

	/**
	 * Menu actions; the shuffle items leave handled false, so they also reach ActionBarHelper and
	 * the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		Intent intent;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(),
						null,
						this,
						audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				final Intent sendIntent = createShareIntent();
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
				// Jumps only when this playlist is active and has a current track; the index is
				// turned back into a list position by subtracting listOffset.
				if (playlist != null && isPlaybackActive() && playlist.getCurrentIndex() != -1) {
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
				} else {
					Toast.makeText(
						this,
						R.string.no_current_track,
						Toast.LENGTH_LONG).show();
				}
				handled = true;
				break;
		}
		if (!handled) {
			handled = ActionBarHelper.handleOptionsItem(this, item)
					|| super.onOptionsItemSelected(item);
		}
		return handled;
	}


	/**
	 * The scroll position is saved on every pause so setupList can restore it.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		saveListPosition();
		retaining = false;
	}

	/**
	 * For id 2, each section of the info dialog is shown only when its field is non-empty, with
	 * heading, line and text hidden together otherwise. For DIALOG_TRACK_INFO, the metadata task
	 * is chosen by source: live streams use InfoDownloadTask on the URI, assets AssetInfoTask on
	 * an opened descriptor, other items FileTask on the URI.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				final TextView titleView = (TextView) trackInfoView
					.findViewById(R.id.title_text);
				if (titleView != null) {
					// An empty title shows the track_has_no_title string.
					if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
						titleView.setText(getString(R.string.track_has_no_title));
					} else {
						titleView.setText(trackInfoTitle);
					}
				}

				final View artistHeading = trackInfoView
					.findViewById(R.id.artist_heading);
				final View artistLine = trackInfoView
					.findViewById(R.id.artist_line);
				final TextView artistText = (TextView) trackInfoView
					.findViewById(R.id.artist_text);
				if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				} else {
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
				}

				final View albumHeading = trackInfoView
					.findViewById(R.id.album_heading);
				final View albumLine = trackInfoView
					.findViewById(R.id.album_line);
				final TextView albumText = (TextView) trackInfoView
					.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				} else {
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
				}

				final View yearHeading = trackInfoView
					.findViewById(R.id.year_heading);
				final View yearLine = trackInfoView
					.findViewById(R.id.year_line);
				final TextView yearText = (TextView) trackInfoView
					.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() <= 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				} else {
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
				}

				final View shoutcastHeading = trackInfoView
					.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = trackInfoView
					.findViewById(R.id.shoutcast_line);
				final TextView shoutcastText = (TextView) trackInfoView
					.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				} else {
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
				}

				final View descriptionHeading = trackInfoView
					.findViewById(R.id.description_heading);
				final View descriptionLine = trackInfoView
					.findViewById(R.id.description_line);
				final TextView descriptionText = (TextView) trackInfoView
					.findViewById(R.id.description_text);
				if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the saved scroll is applied after the dialog has been laid
							// out.
							scrollView.post(new Radio19778ScrollRunnable(this, scrollView));
						}
					}
				}
			}
		} else if (id == DIALOG_TRACK_INFO) {
			final AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					trackInfoItem = item;
					final InfoDownloadTask task = new InfoDownloadTask(new Radio19778MetadataCallback(
						this,
						item));
					trackInfoTask = task;
					task.execute(item.getUri());
				} else {
					trackInfoItem = item;
					final Radio19778TrackInfoCallback taskCallback = new Radio19778TrackInfoCallback(this, item);
					if (item.isAsset()) {
						final AssetInfoTask task = new AssetInfoTask(taskCallback);
						trackInfoTask = task;
						try {
							// Asset paths are prefixed with the playlist folder when there is one:
							// folder "music" and URI "a.mp3" open "music/a.mp3".
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							task.execute(getAssets().openFd(fileName));
						} catch (IOException e1) {
							e1.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new Radio19778TrackUpdater(this, item));
							}
						}
					} else {
						final FileTask task = new FileTask(taskCallback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// No item to describe, so an error toast is posted.
				if (handler != null) {
					handler.post(new Radio19778TrackInfoErrorToast(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * On return to a stopped screen with an expandable playlist, the manager's stored status picks
	 * the step: EXPANDED expands again, SAVED reloads the stored file accepting up to a day of
	 * age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			final PlaylistStatus expandStatus = Radio19778_PlaylistManager
				.readStoredStatus(this);
			if (expandStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (expandStatus == PlaylistStatus.SAVED) {
				requestPlaylistLoad(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume applies it to the list.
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
		// Marks that the screen is being recreated; onPause clears the flag.
		retaining = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Keys must match the ones read in onCreate and onRestoreInstanceState. The info dialog's
	 * scroll is read from the live view, since only then is it known.
	 */
	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds the audio service with a START intent unless a bind is bound or pending, then
	 * registers each receiver whose field is null; onStop unregisters and clears them, so each
	 * start registers them exactly once. Track info is refreshed last with whatever service is
	 * bound so far.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);

		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev137436.app238723.audio.action.START",
				null,
				this,
				AudioService.class);
			intent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter(
				"com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio19778$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter(
				"com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio19778$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter(
				"com.mivorio.dev137436.app238723.Radio19778.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.Radio19778.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.Radio19778.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.Radio19778.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.Radio19778.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio19778$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		if (audioCacheServiceReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter(
				"com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADING");
			intentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.SAVED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver has no constructor taking the screen, so its field is set right after
			// creation.
			audioCacheServiceReceiver = new Radio19778$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.radio = this;
			registerReceiver(audioCacheServiceReceiver, intentFilter);
		}
		refreshTrackInfo();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding it, cancels
	 * the expansion task, unbinds and unregisters everything onStart set up, and drops cached
	 * views so they are looked up again after the next start.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Radio19778_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}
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
		trackTitle = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService audioService = this.audioService;
	}


}
