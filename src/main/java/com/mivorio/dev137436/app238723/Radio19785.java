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

/**
 * List activity for one radio playlist; it binds to AudioService for playback, sends load, expand
 * and save work to Radio19785_PlaylistManager, and listens for their broadcasts between onStart
 * and onStop.
 */
public class Radio19785 extends SherlockListActivity implements View.OnClickListener
{
	static boolean debugFlag = true;

	private static ThemeHelper actionBarHelper = new ThemeHelper();

	private Radio19785$AudioServiceReceiver audioServiceReceiver;
	private Radio19785$SetRingtoneReceiver setRingtoneReceiver;
	private Radio19785$PlaylistManagerReceiver playlistManagerReceiver;
	private Radio19785$AudioCacheServiceReceiver audioCacheServiceReceiver;
	
	// Dialog ids
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GETTING_INFO_DIALOG = 3;

	// Index used for the ActionBar theme and title
	int themeIndex = -1;

	// The method to use to play tracks
	private PlayerType playerMode = PlayerType.STREAM;

	// We use a Toast to tell the user if shuffle or repeat mode changed
	private Toast statusToast = null;

	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	private ImageView albumArtView;
	private TextView trackTitleView;
	TextView timeCurrentView;
	// Flipped by each blink of the time view
	boolean debugFlag2;

	// Started while playback is paused, stopped when it plays, prepares or stops
	ProgressTimer spinnerHelper = new ProgressTimer(new BlinkRunnable7(this));

	// Updates the current time text while a track is playing
	Runnable progressUpdater = new ProgressUpdateRunnable6(this);

	private final Handler handler = new Handler();

	// Shows the position in the current track
	SeekBar seekBar;

	// The audio service object we talk to
	AudioService audioService;

	// State for the audio service
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	boolean serviceFlag;

	// The audio cache service and its state
	AudioCacheService audioCacheService;
	boolean cacheBindRequested = false;
	AudioCacheStore cacheHelper;

	// The Playlist objects that hold all the data for what to play
	Playlist playlist;

	// The contents of the Now Playing field, saved since the view in the layout
	// may not exist
	String statusText;

	// State used for maintaining UI state on configuration and activity
	// changes
	private MenuItem refreshMenuItem;
	private boolean startProgressWhenReady;
	private boolean needRefreshAction;
	private boolean retainingInstance;

	// State used to keep the expanded track info dialog up to date
	boolean showingTrackInfo;
	AudioItem pendingTrackInfoItem;
	TrackInfoTask currentTask;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	private View trackInfoView;

	// Background task cancelled when the activity stops
	PlaylistCacheSyncTask expandTask;

	// True if the playlist can be expanded to include web audio items that may
	// change
	private boolean playlistExpandable;

	// When set, the next adapter update syncs the service with this playlist
	boolean initialSyncPending;

	// State used to show what actions are enabled on the audio item popup menu
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = false;

	// Display rotation when the activity was created
	private int lastRotation = -1;

	// Offset between list rows and playlist indices, and the saved ListView state
	private int listOffset;
	private Parcelable listState;

	/**
	 * Builds the share text for an item as "title (year, album, artist) path", leaving out
	 * empty parts; for example title "Jazz FM" with only artist "Ann" set gives "Jazz FM (Ann)".
	 * An item with no title falls back to its path alone, and the result is always wrapped in the
	 * listening_to string, even when it is empty.
	 */
	private String buildNowPlayingText(final AudioItem currentItem)
	{
		String result = "";
		if (currentItem != null)
		{
			String name = currentItem.getTitle();
			if (name != null && name.length() > 0)
			{
				result = name;

				// Look for other elements to add to the title
				String singleStreamTitle = currentItem.getYear();
				String singleStreamAlbumTitle = currentItem.getAlbum();
				String singleStreamArtistName = currentItem.getArtist();
				boolean hasSongTitle = singleStreamTitle != null
						&& singleStreamTitle.length() > 0;
				boolean hasAlbumTitle = singleStreamAlbumTitle != null
						&& singleStreamAlbumTitle.length() > 0;
				boolean hasArtistName = singleStreamArtistName != null
						&& singleStreamArtistName.length() > 0;
				if (hasSongTitle || hasAlbumTitle || hasArtistName)
				{
					result += " (";
					if (hasSongTitle)
					{
						result += singleStreamTitle;
						if (hasAlbumTitle)
						{
							result += ", ";
							result += singleStreamAlbumTitle;
						}

						if (hasArtistName)
						{
							result += ", ";
							result += singleStreamArtistName;
						}
					}

					else if (hasAlbumTitle)
					{
						result += singleStreamAlbumTitle;
						if (hasArtistName)
						{
							result += ", ";
							result += singleStreamArtistName;
						}
					}
					else if (hasArtistName)
					{
						result += singleStreamArtistName;
					}

					result += ")";
				}

				// Add the path if the item has a link
				if (currentItem.showsUri())
				{
					// Only a non-empty title reaches this point, so the space always separates the
					// title part from the link path.
					if (result.length() > 0)
					{
						result += " ";
					}
					result += currentItem.getUri();
				}
			}

			// Only the path is present
			else
			{
				name = currentItem.getUri();
				if (name != null && name.length() > 0)
				{
					result = currentItem.getUri();
				}
			}
		}

		return getString(R.string.listening_to, result);
	}

	/**
	 * trackIndex is a playlist index, not a list row; callers add listOffset first.
	 * getRingtoneTypeName throws for any type other than ringtone, notification or alarm, so only
	 * those three may be passed.
	 */
	private void setAsRingtone(int trackIndex, final int ringtoneType)
	{
		// Be sure we have external storage for saving and setting the ringtone
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extStorageState))
		{
			if (playlist != null)
			{
				// Get the currently selected item
				AudioItem item = null;
				if (playlist.isValidIndex(trackIndex))
				{
					item = playlist.getItem(trackIndex);
				}

				if (item != null)
				{
					// Live streams cannot be set as ringtones
					if (item.getSource().isLiveStream())
					{
						Toast
								.makeText(
										this,
										getString(
												R.string.unable_to_set_live_stream,
												getRingtoneTypeName(ringtoneType)),
										Toast.LENGTH_LONG).show();
					}

					// Ringtones cannot be set on devices without telephony
					else if (!hasTelephony()
							&& ringtoneType == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}

					else
					{
						// Start the service to install the ringtone
						Intent setRingtoneIntent = new Intent(Radio19785.this,
								SetRingtoneService.class);
						setRingtoneIntent.putExtra(
								"com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_ITEM", item);
						setRingtoneIntent.putExtra(
								"com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						setRingtoneIntent
								.putExtra(
										"com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_TYPE",
										ringtoneType);
						startService(setRingtoneIntent);
					}
				}
				else
				{
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		}

		// We need external storage to save ringtone
		else
		{
			Toast.makeText(
					Radio19785.this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * maxAgeMillisecs lets the manager reuse a saved playlist no older than this; 0 is passed when
	 * the track info dialog must be restored, and 24 * 60 * 60 * 1000 = 86,400,000 ms (one day)
	 * otherwise.
	 */
	private void loadPlaylist(final long maxAgeMillisecs)
	{
		// Start the service to load the list
		Intent loadPlaylistIntent = new Intent(
				"com.mivorio.dev137436.app238723.Radio19785.PlaylistManager.action.LOAD", null,
				Radio19785.this, Radio19785_PlaylistManager.class);
		// The file name must match the one used by savePlaylist and expandPlaylist, or loads would
		// read a different file than saves write.
		loadPlaylistIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME",
				"Radio19785_playlist.json");
		loadPlaylistIntent.putExtra(
						"com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS",
						maxAgeMillisecs);
		startService(loadPlaylistIntent);
	}

	/**
	 * Does nothing when the ListView is null. The adapter is created once and afterwards only
	 * given the new playlist, so the list keeps its adapter across reloads.
	 */
	void updateListAdapter(final ListView optionalListView)
	{
		if (optionalListView != null)
		{
			// Set up the array adapter for the top level playlist
			ListAdapter listAdapter = getListAdapter();
			if (listAdapter == null)
			{
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio19785));
			}

			// Update the items in the adapter
			else
			{
				PlaylistAdapter privateAdapter = (PlaylistAdapter) getListAdapter();
				if (privateAdapter != null)
				{
					privateAdapter.setPlaylist(playlist);
				}
			}

			// Restore any previously saved list position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				// Position saved by saveListPosition; with no saved values this scrolls to row 0
				// with offset 0.
				getListView().setSelectionFromTop(index, top);
			}

			// Start the first track if the service is idle, or stopped on
			// another playlist
			if (initialSyncPending && playlist != null && audioService != null)
			{
				boolean isPlayingThisList = playlist
						.matches(audioService.getPlaylist());
				if (audioService.isIdle()
						|| (audioService.isStopped() && !isPlayingThisList))
				{
					playTrack(0);
				}
				initialSyncPending = false;
			}
		}
	}

	/**
	 * Changes the PlaylistMode to the specified value, optionally displays a
	 * message to the user, and saves the new value for future launches
	 * 
	 * @param newPlaylistMode
	 *            the new PlaylistMode to set
	 * @param optionalMessage
	 *            if non-null, displays this message to the user
	 */
	private void setPlaylistMode(final PlaylistMode newPlaylistMode,
			final String optionalMessage)
	{
		// Save the new value
		if (playlist != null)
		{
			playlist.setPlaylistMode(newPlaylistMode);
		}
		Playlist playingList = null;
		if (audioService != null)
		{
			playingList = audioService.getPlaylist();
		}
		if (playingList != null)
		{
			playingList.setPlaylistMode(newPlaylistMode);
		}

		// Save the new playlist mode for next time starting up
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev137436.app238723.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				edit.putString("PLAYLIST_MODE", newPlaylistMode.name());
				edit.commit();
			}
		}

		// Show to the user if requested
		if (optionalMessage != null && optionalMessage.length() > 0)
		{
			showToast(optionalMessage);
		}
	}

	/**
	 * Changes the RepeatMode to the specified value, optionally displays a
	 * message to the user, and saves the new value for future launches
	 * 
	 * @param newRepeatMode
	 *            the new RepeatMode to set
	 * @param optionalMessage
	 *            if non-null, displays this message to the user
	 */
	private void setRepeatMode(final RepeatMode newRepeatMode,
			final String optionalMessage)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(newRepeatMode);
		}

		if (playlist != null)
		{
			playlist.setRepeatMode(newRepeatMode);
		}

		// Save the new repeat mode for next time starting up
		SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev137436.app238723.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null)
			{
				edit.putString("REPEAT_MODE", newRepeatMode.name());
				edit.commit();
			}
		}

		// Show to the user if requested
		if (optionalMessage != null && optionalMessage.length() > 0)
		{
			showToast(optionalMessage);
		}
	}

	/**
	 * A single Toast is reused so quick toggles replace the message on screen instead of queuing
	 * several toasts.
	 */
	private void showToast(final String message)
	{
		if (message != null && message.length() > 0)
		{
			if (statusToast == null)
			{
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (statusToast != null)
			{
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	/**
	 * Pause shows only when the service plays this activity's playlist; playing another list still
	 * shows Play here.
	 */
	void updatePlayPauseButtons(final boolean isPlaying)
	{
		// Pause is shown only while this playlist is playing
		boolean expectedState = isPlaying && isPlayingPlaylist();

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (expectedState)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (expectedState)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Checks whether the cache service holds a file for the given path
	 */
	boolean isCached(final String path)
	{
		return audioCacheService != null && path != null && path.length() > 0
				&& new File(audioCacheService.getCacheFilePath(path)).exists();
	}

	/**
	 * trackIndex indexes both the playlist and the adapter, so the two must stay in the same
	 * order. If the service is not bound yet, nothing is sent to it.
	 */
	void playTrack(final int trackIndex)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem newItem = (AudioItem) getListAdapter().getItem(trackIndex);

		// Let the service know about the list and track to play
		if (newItem != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);

			Intent intent = new Intent(audioService.getPlayAction(), null, Radio19785.this, audioService.getClass());
			intent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Cleared so the next updateNowPlaying looks the view up again and sets the new title.
			trackTitleView = null;

			// Bind to the service if needed
			if (!serviceConnected)
			{
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}

			// Already connected: update the display directly
			else
			{
				updateNowPlaying();
			}
		}
	}

	void setTimeText(final String newTimeText)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView) this.findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(newTimeText);
		}
	}

	private String getRingtoneTypeName(final int ringtoneType)
	{
		String result;
		switch (ringtoneType)
		{
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return result;
	}

	void setTrackTitle(final String newTrackText)
	{
		statusText = newTrackText;

		if (trackTitleView == null)
		{
			trackTitleView = (TextView) this.findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(newTrackText);
		}
	}

	/**
	 * The manager reads the new list through the static setCurrentPlaylist, so it must be set
	 * before startService. If the build fails, the current list is only redisplayed.
	 */
	final void expandPlaylist()
	{
		// Start the service to expand the list
		Intent expandPlaylistIntent = new Intent(
				"com.mivorio.dev137436.app238723.Radio19785.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio19785_PlaylistManager.class);
		Playlist alternativePlaylist = new PlaylistBuilder(this)
				.setPath("Radio19785/radio_playlist_238723_137436_19785")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
		if (alternativePlaylist != null)
		{
			Radio19785_PlaylistManager.setCurrentPlaylist(alternativePlaylist);
			expandPlaylistIntent.putExtra(
					"com.mivorio.dev137436.app238723.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio19785_track_files);
			expandPlaylistIntent.putExtra(
					"com.mivorio.dev137436.app238723.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio19785_track_titles);
			expandPlaylistIntent.putExtra(
					"com.mivorio.dev137436.app238723.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio19785_track_descriptions);
			expandPlaylistIntent.putExtra(
					"com.mivorio.dev137436.app238723.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio19785_track_types);
			expandPlaylistIntent.putExtra(
					"com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME",
					"Radio19785_playlist.json");
			expandPlaylistIntent.putExtra(
					"com.mivorio.dev137436.app238723.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandPlaylistIntent);

			// Update the UI to show work is being done
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(Radio19785.this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * The mode of this screen's playlist, else of the service's playlist, else SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode result = null;
		if (result == null)
		{
			if (playlist != null)
			{
				result = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				result = audioService.getPlaylistMode();
			}
			else
			{
				result = PlaylistMode.SEQUENTIAL;
			}
		}
		return result;
	}

	/**
	 * Saves the first visible row and its pixel offset so updateListAdapter can restore the scroll
	 * after the list is replaced; an empty list saves top 0.
	 */
	private void saveListPosition()
	{
		int index = getListView().getFirstVisiblePosition();
		View childView = getListView().getChildAt(0);
		int top = (childView == null) ? 0 : childView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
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
	 * Determines whether the player is currently playing the playlist tracked
	 * by this instance
	 * 
	 * @return true if the player is playing the tracks listed in the playlist
	 *         being displayed; false if it is playing a different playlist
	 */
	final boolean isPlayingPlaylist()
	{
		return audioService != null
				&& playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as having telephony, so ringtone options stay available in
	 * that case.
	 */
	private boolean hasTelephony()
	{
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Hands a new playlist to the service, keeping the current track selected
	 * when the service already plays a matching list
	 */
	void updateServicePlaylist(final Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist currentList = audioService.getPlaylist();
			if (currentList != null)
			{
				// Playlist.checkState is called before comparing lists; its effect is defined in
				// Playlist.
				Playlist.checkState();
				if (!currentList.equals((Object) playlist))
				{
					if (!currentList.matches(newPlaylist))
					{
						return;
					}

					// Find the current track in the new list
					int trackIndex = currentList.getCurrentIndex();
					if (trackIndex == -1
							|| !AudioItem.isSameItem(currentList.getItem(trackIndex),
									audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null)
						{
							trackIndex = newPlaylist.indexOf(currentItem);
							if (trackIndex == -1)
							{
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else
						{
							trackIndex = -1;
						}
					}

					if (newPlaylist.isValidIndex(trackIndex))
					{
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The playback state is copied whenever the service has a list, so a paused or
				// playing state carries over to the replacement.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Creates an Intent suitable for posting a share using the ActionBar
	 * 
	 * @return an appropriate Intent to share the current track
	 */
	private Intent createShareIntent()
	{
		String nextText = "";
		if (audioService != null && audioService.hasCurrentTrack())
		{
			String songTitle = audioService.getNowPlayingText();
			nextText += songTitle != null && songTitle.length() > 0
					&& !songTitle.equals(getString(R.string.no_track)) ? getString(
					R.string.listening_to, songTitle) : "";
			AudioItem nextTrackInfo = audioService.getCurrentItem();
			if (nextTrackInfo != null && nextTrackInfo.showsUri())
			{
				if (nextText.length() > 0)
				{
					nextText += " ";
				}
				nextText += nextTrackInfo.getUri();
			}
		}
		else
		{
			if (playlist != null)
			{
				int currentTrackIndex = playlist.getCurrentIndex();
				if (currentTrackIndex != -1)
				{
					AudioItem currentTrackInfo = playlist.getCurrentItem();
					nextText = buildNowPlayingText(currentTrackInfo);
				}
			}
		}

		if(nextText.length() == 0)
		{
			nextText =
				getString(R.string.listening_to, 
					ActionBarHelper.getAppTitle(this, themeIndex));
		}

		// Generate the intent and return it
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nextText);
		return shareIntent;
	}

	/**
	 * Causes the ActionBar's Refresh progress spinner to be displayed.
	 * 
	 * @see #hideRefreshProgress()
	 */
	private void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else
		{
			startProgressWhenReady = true;
		}
	}

	/**
	 * Ensures the ActionBar's Refresh progress spinner is hidden.
	 * 
	 * @see #showRefreshProgress()
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Updates the UI elements to reflect the track being currently played.
	 */
	final void updateNowPlaying()
	{
		if (audioService != null && isPlayingPlaylist())
		{
			if (audioService.hasCurrentTrack())
			{
				// The title is set only when the cached view was cleared, for example after
				// playTrack or onStop.
				if (trackTitleView == null)
				{
					setTrackTitle(audioService.getNowPlayingText());
				}

				// Update the current time text view
				int currentTime = audioService.getPosition();
				if (currentTime != -1)
				{
					setTimeText(TimeFormatter.format(currentTime));
				}
				else
				{
					setTimeText("0:00");
				}

				// If the audio service is playing, be sure to update the
				// current time text view one second from now
				if (audioService.isPlaying())
				{
					if (timeCurrentView != null)
					{
						timeCurrentView.postDelayed(progressUpdater, 1000);
					}
				}
			}
			else
			{
				setTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The list is handed over through the static setCurrentPlaylist before the save service
	 * starts.
	 */
	final void savePlaylist()
	{
		// Start the service to save the list
		Intent expandPlaylistIntent = new Intent(
				"com.mivorio.dev137436.app238723.Radio19785.PlaylistManager.action.SAVE", null,
				Radio19785.this, Radio19785_PlaylistManager.class);
		expandPlaylistIntent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME",
				"Radio19785_playlist.json");
		Radio19785_PlaylistManager.setCurrentPlaylist(playlist);
		startService(expandPlaylistIntent);
	}

	private ServiceConnection playerConnection = new PlayerServiceConnection2(this);
	private ServiceConnection playlistConnection = new CacheServiceConnection7(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(final View buttonView)
	{
		if (buttonView != null)
		{
			final int buttonId = buttonView.getId();
			if (buttonId == R.id.play)
			{
				if(audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent intent = new Intent(audioService.getPlayAction(), null, Radio19785.this, audioService.getClass());
					intent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					// 3 is the player type this activity always sends; its meaning is defined by
					// AudioService.
					intent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			}
			else if (buttonId == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, Radio19785.this, audioService.getClass());
					startService(intent);
				}
			}
			else if (buttonId == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, Radio19785.this, audioService.getClass());
					startService(intent);
				}
			}
			else if (buttonId == R.id.prev)
			{
				// Prev and Next go to the service only when it plays this list; otherwise they
				// just move this list's current index and redraw the rows.
				if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, Radio19785.this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if(adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(Radio19785.this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}
			else if (buttonId == R.id.next)
			{
				if (isPlayingPlaylist())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, Radio19785.this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if(adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(Radio19785.this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			}
			else if (buttonId == R.id.indicator_shuffle_box)
			{
				// Toggle the new state
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (buttonId == R.id.indicator_repeat_box)
			{
				// Steps on from the current mode: off, one track, all tracks, off again
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode)
				{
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

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item)
	{
		boolean canHandle = true;

		final int baseMenuId = item.getItemId();
		if (baseMenuId != -1)
		{
			// Menu item ids are list row positions; adding listOffset turns them into playlist
			// indices, matching onCreateContextMenu.
			final int menuId = listOffset + baseMenuId;

			// Group ids are action codes: 1 to 3 ringtone types, 4 share, 6 track info, 11 to 19
			// cache and playback actions. Any other group falls through to the superclass.
			switch (item.getGroupId())
			{
			case 1:
				if (ringtoneEnabled)
				{
					setAsRingtone(menuId, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationSoundEnabled)
				{
					setAsRingtone(menuId, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmSoundEnabled)
				{
					setAsRingtone(menuId, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled)
				{
					Intent shareIntent = null;

					if (playlist != null)
					{
						// Get the currently selected item
						AudioItem item2 = playlist.getItem(menuId);
						if (item2 != null)
						{
							// Generate the intent and return it
							shareIntent = new Intent(
									android.content.Intent.ACTION_SEND);
							String message = buildNowPlayingText(item2);
							if (message.length() == 0)
							{
								message =
									getString(R.string.listening_to, 
											ActionBarHelper.getAppTitle(this, themeIndex));
							}

							shareIntent.setType("text/plain");
							shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
									message);
						}
						else
						{
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					}
					else
					{
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					// Start the intent unless an error occurred
					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				if (playlist != null)
				{
					AudioItem item2 = playlist.getItem(menuId);
					if (item2 != null)
					{
						// Bring up a progress dialog while the track info is read
						if (item2.getSource().isLiveStream())
						{
							pendingTrackInfoItem = item2;
							showDialog(GETTING_INFO_DIALOG);
						}
						else
						{
							pendingTrackInfoItem = item2;
							showDialog(GETTING_INFO_DIALOG);
						}
					}
				}
				break;
			case 11:
				// Starts downloading the track for the menu item and plays it
				// when completed
				if (playlist != null)
				{
					AudioItem item2 = playlist.getItem(menuId);
					if (item2 != null)
					{
						// Downloads are only started for cacheable items that are not live
						// streams; in all other cases the menu choice does nothing.
						if (item2.isCacheable())
						{
							if (!item2.getSource().isLiveStream())
							{
								if (audioCacheService != null)
								{
									audioCacheService.startDownload(item2.getUri(), false,
											true);
								}
								else
								{
									// The service has not been started yet. Start it now.
									Intent downloadIntent = new Intent(
											"com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(),
											AudioCacheService.class);
									downloadIntent.putExtra(
											"com.mivorio.dev137436.app238723.extra.FROM_URI",
											item2.getUri());
									downloadIntent
											.putExtra(
													"com.mivorio.dev137436.app238723.extra.AUTOPLAY",
													true);
									startService(downloadIntent);
								}
							}
						}
					}
				}
				break;
			case 12:
				// Starts downloading the track for the menu item without
				// playing it
				if (playlist != null)
				{
					AudioItem item2 = playlist.getItem(menuId);
					if (item2 != null)
					{
						if (item2.isCacheable())
						{
							if (!item2.getSource().isLiveStream())
							{
								if (audioCacheService != null)
								{
									audioCacheService.startDownload(item2.getUri(), false,
											false);
								}
								else
								{
									// The service has not been started yet. Start it now.
									Intent downloadIntent = new Intent(
											"com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD",
											null, getApplicationContext(),
											AudioCacheService.class);
									downloadIntent.putExtra(
											"com.mivorio.dev137436.app238723.extra.FROM_URI",
											item2.getUri());
									downloadIntent
											.putExtra(
													"com.mivorio.dev137436.app238723.extra.AUTOPLAY",
													false);
									startService(downloadIntent);
								}
							}
						}
					}
				}
				break;
			case 13:
				// Cancels the download of the track for the menu item
				if (playlist != null)
				{
					if (audioCacheService != null)
					{
						AudioItem item2 = playlist.getItem(menuId);
						if (item2 != null)
						{
							audioCacheService.cancelDownload(item2
									.getUri());
						}
					}
				}
				break;
			case 14:
				playTrack(menuId);
				break;
			case 15:
				playTrack(menuId);
				break;
			case 16:
				if (audioService != null)
				{
					// Pausing only applies if the service plays this track of
					// the current list
					boolean pause = false;
					
					if(playlist != null)
					{
						boolean playlistIsCurrent = playlist.matches(audioService.getPlaylist());
						
						if(playlistIsCurrent && playlist.isCurrentIndex(menuId))
						{
							pause = true;
						}
						
						if(pause)
						{
							audioService.refresh();
							audioService.setAutoResume(false);

							Intent intent = new Intent(audioService.getPauseAction(), null, Radio19785.this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			case 17:
				if (audioService != null)
				{
					if(playlist != null)
					{
						boolean stop = false;
						
						boolean playlistIsCurrent = playlist.matches(audioService.getPlaylist());
						if(playlistIsCurrent && playlist.isCurrentIndex(menuId))
						{
							stop = true;
						}
						
						if(stop)
						{
							audioService.refresh();
							audioService.setAutoResume(false);
	
							Intent intent = new Intent(audioService.getStopAction(), null, Radio19785.this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			case 18:
				if (audioService != null)
				{
					boolean changed = false;
					
					// Only operate on the service if the service is actually 
					// playing this list
					if(playlist != null)
					{
						boolean playlistIsCurrent = playlist.matches(audioService.getPlaylist());
						if(playlistIsCurrent && playlist.isCurrentIndex(menuId))
						{
							audioService.refresh();
							audioService.setAutoResume(false);
							audioService.releasePlayer();
							changed = true;
						}
					}
					
					if (audioCacheService != null)
					{
						if(playlist != null)
						{
							// The cache entry is removed even when the service is on another list.
							audioCacheService.setProgress(playlist.getItemUri(menuId), 0);
							changed = true;
						}
					}
					
					if(changed)
					{
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null)
				{
					AudioItem item2 = playlist.getItem(menuId);
					if (item2 != null)
					{
						if (audioCacheService != null)
						{
							audioCacheService.deleteItem(item2
									.getUri());
						}
						else
						{
							// The service has not been started yet. Start it
							// now to delete the cached track.
							Intent downloadIntent = new Intent(
									"com.mivorio.dev137436.app238723.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							downloadIntent.putExtra(
									"com.mivorio.dev137436.app238723.extra.FROM_URI", item2.getUri());
							startService(downloadIntent);
						}
					}
				}
				break;
			default:
				canHandle = false;
				break;
			}
		}
		else
		{
			canHandle = false;
		}

		return canHandle ? true : super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Do basic UI configuration
		setContentView(R.layout.audio_list);

		// Inflate the stub for the radio controls
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 makes the inflated layout keep its own id, so views are looked up by their inner
			// ids.
			stub.setInflatedId(-1);
			View inflatedView = stub.inflate();
			if (inflatedView == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView ws = (TextView) inflatedView
						.findViewById(R.id.track_title);
				if (ws != null)
				{
					try
					{
						ws.setTextColor(ColorParser
								.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
						// Illegal color value; catch the exception to prevent
						// app crash but do nothing more
					}
				}
			}
		}

		// Set up the buttons
		playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}

		// Set up the theme
		if (themeIndex == -1)
		{
			themeIndex = ActionBarHelper.getThemeId(this);
		}

		// Set up the ActionBar
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, 
					actionBarHelper.shouldUseHomeAsUp(this, "list"));
			
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		// Long presses on list rows open the context menu
		ListView listView = getListView();
		registerForContextMenu(listView);

		// Set up the frosting sheet for readability
		View frostingSheet = findViewById(R.id.background_frosting);
		if (frostingSheet != null)
		{
			// Alpha 0x7F makes the frosting about half transparent over the background.
			frostingSheet.setBackgroundColor(0x7F333333);
		}

		// Recover the last saved instance state, if any
		boolean updateTrackInfoTask = false;
		// Restored state decides below whether the playlist is reloaded fresh with max age 0, so
		// that pending track info lookups get current data.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null)
			{
				updateTrackInfoTask = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		// When the manager is already busy, no new load is started; its broadcast installs the
		// list when it arrives.
		initialSyncPending = false;
		if (!Radio19785_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Radio19785_track_types,
					R.array.Radio19785_track_files);

			if (playlistExpandable)
			{
				needRefreshAction = true;

				// Load the playlist. If not showing the track info dialog,
				// use any saved playlist that is at most 24 hours old.
				loadPlaylist(showingTrackInfo || updateTrackInfoTask ? 0
						: 24 * 60 * 60 * 1000);
			}

			// The playlist is not expandable. Create it now using non-expanded data
			else
			{
				playlist = new PlaylistBuilder(this)
						.setPath("Radio19785/radio_playlist_238723_137436_19785")
						.setTracks(this, R.array.Radio19785_track_files,
								R.array.Radio19785_track_titles,
								R.array.Radio19785_track_descriptions,
								R.array.Radio19785_track_types)
						.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				updateListAdapter(listView);
			}
		}

		// We are either loading or expanding the playlist
		else
		{
			// Update the flag
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio19785_track_types,
						R.array.Radio19785_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Radio19785_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}

		// Make the controls of the activity change the STREAM_MUSIC volume
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this);

		ActivityHelper.init(this);

		// Remember the starting rotation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null)
		{
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View view,
			final ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.position is the ListView row; item ids keep the row, and onContextItemSelected adds
		// listOffset again.
		int menuId = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(menuId))
		{
			AudioItem item = playlist.getItem(menuId);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also requires telephony; notification and alarm entries do not.
			if (ringtoneEnabled && (hasTelephony()))
			{
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}

			if (notificationSoundEnabled)
			{
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmSoundEnabled)
			{
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled)
			{
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id)
	{
		// Id 0 comes from DialogFactory; 2 and 3 are the track info dialogs defined above.
		Dialog dialog = null;
		switch (id)
		{
		case 0:
			dialog = DialogFactory.create(this);
			break;

		case TRACK_INFO_DIALOG:
			LayoutInflater factory = LayoutInflater.from(this);
			// Kept in a field so onPrepareDialog and onSaveInstanceState can fill and read the
			// dialog view.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DismissFlagOnClickListener(this))
					.setOnCancelListener(new CancelFlagOnCancelListener(this));
			dialog = builder.create();
			break;

		case GETTING_INFO_DIALOG:
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd
					.setOnCancelListener(new CancelTaskDialogListener(this));
			dialog = pd;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater(); 
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if(shareActionEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider sharingProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (sharingProvider != null)
				{
					sharingProvider.setShareHistoryFileName("share_history.xml");
					sharingProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// Keep a reference to the Refresh item to show progress later, or
		// hide it if it will not be used
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		LifecycleHelper.onDestroy(this);

		// Runs after super.onDestroy. It cancels any track info task and drops the service and
		// album art references so they do not outlive the activity.
		super.onDestroy();

		// If a track info is in progress, stop it
		AudioService localService = audioService;
		if (currentTask != null)
		{
			currentTask.cancel(true);
			currentTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;

		if (albumArtView != null)
		{
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	/**
	 * Starts playing the tracks in the playlist, starting from the
	 * track clicked on by the user
	 */
	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id)
	{
		// Rows with a negative playlist index are ignored.
		final int listIndex = listOffset + position;
		if (listIndex >= 0)
		{
			playTrack(listIndex);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean canHandle = true;

		switch (item.getItemId())
		{
		case R.id.stop:
			if (audioService != null)
			{
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			break;

		case R.id.refresh:
			// Save the list position before the list is replaced
			saveListPosition();

			// Start the process to expand the playlist
			expandPlaylist();
			break;

		case R.id.share:
			startActivity(createShareIntent());
			break;

		// Returning false lets ActionBarHelper and the superclass also handle the shuffle items.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			canHandle = false;
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			canHandle = false;
			break;

		case R.id.repeat_mode_off:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
			}
			else
			{
				canHandle = false;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			}
			else
			{
				canHandle = false;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			}
			else
			{
				canHandle = false;
			}
			break;
		// Scrolls to the track the service plays from this playlist; without one, says so.
		case R.id.goto_current_track:
			if (playlist != null && isPlayingPlaylist()
					&& playlist.isValidIndex(playlist.getCurrentIndex()))
			{
				getListView().setSelection(playlist.getCurrentIndex() - listOffset);
			}
			else
			{
				Toast.makeText(this, R.string.no_current_track,
						Toast.LENGTH_LONG).show();
			}
			break;

		default:
			canHandle = false;
			break;
		}

		if (!canHandle)
		{
			canHandle = ActionBarHelper.handleOptionsItem(this, item);
		}

		return canHandle ? true : super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		LifecycleHelper.onPause(this);

		super.onPause();
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		switch (id)
		{
		// Fills the track info dialog from the trackInfo* fields. Each section, with its heading
		// and divider line, is hidden when its value is null or empty.
		case TRACK_INFO_DIALOG:
			if (showingTrackInfo && trackInfoView != null)
			{
				// Set the state for this DialogBox
				TextView tv = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (tv != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						tv.setText(trackInfoTitle);
					}
					else
					{
						tv.setText(getString(R.string.track_has_no_title));
					}
				}

				View header = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (header != null)
					{
						header.setVisibility(View.VISIBLE);
					}

					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}

					if (tv != null)
					{
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null)
					{
						header.setVisibility(View.GONE);
					}

					if (line != null)
					{
						line.setVisibility(View.GONE);
					}

					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}

				header = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (header != null)
					{
						header.setVisibility(View.VISIBLE);
					}

					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}

					if (tv != null)
					{
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null)
					{
						header.setVisibility(View.GONE);
					}

					if (line != null)
					{
						line.setVisibility(View.GONE);
					}

					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}

				header = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (header != null)
					{
						header.setVisibility(View.VISIBLE);
					}

					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}

					if (tv != null)
					{
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null)
					{
						header.setVisibility(View.GONE);
					}

					if (line != null)
					{
						line.setVisibility(View.GONE);
					}

					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}

				header = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0)
				{
					if (header != null)
					{
						header.setVisibility(View.VISIBLE);
					}

					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}

					if (tv != null)
					{
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (header != null)
					{
						header.setVisibility(View.GONE);
					}

					if (line != null)
					{
						line.setVisibility(View.GONE);
					}

					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}

				header = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0)
				{
					if (header != null)
					{
						header.setVisibility(View.VISIBLE);
					}

					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}

					if (tv != null)
					{
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);

						ScrollView sv = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (sv != null)
						{
							// Posted so the saved scroll offset is applied after layout, when the
							// ScrollView knows its content height.
							sv.post(new ScrollToOffsetRunnable(this, sv));
						}
					}
				}
				else
				{
					if (header != null)
					{
						header.setVisibility(View.GONE);
					}

					if (line != null)
					{
						line.setVisibility(View.GONE);
					}

					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}
			}
			break;

		// The lookup starts every time the progress dialog is prepared, so the task is restarted
		// after recreation from pendingTrackInfoItem.
		case GETTING_INFO_DIALOG:

			AudioItem item = pendingTrackInfoItem;
			if (item != null)
			{
				if (item.getSource().isLiveStream())
				{
					pendingTrackInfoItem = item;

					// Read the stream metadata in the background
					RadioMetadataListener2 listener = new RadioMetadataListener2(
							this, item);

					InfoDownloadTask task = new InfoDownloadTask(listener);
					currentTask = task;
					task.execute(item.getUri());
				}
				else
				{
					pendingTrackInfoItem = item;

					// Allocate a listener for the track info
					TrackInfoListener3 listener = new TrackInfoListener3(
							this, item);

					// Start the right task for assets or files
					if (item.isAsset())
					{
						AssetInfoTask task = new AssetInfoTask(listener);
						currentTask = task;
						try
						{
							String filePath = item.getUri();
							String folderPath = playlist != null ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder when one is set; an
							// empty folder leaves the path unchanged.
							if (folderPath != null && !"".equals(folderPath))
							{
								filePath = folderPath + "/" + filePath;
							}
							task.execute(getAssets().openFd(filePath));
						}
						catch (IOException e)
						{
							e.printStackTrace();
							currentTask = null;
							pendingTrackInfoItem = null;
							
							if(handler != null)
							{
								ResetInfoRunnable2 runnable = 
									new ResetInfoRunnable2(
											this, item);
								handler.post(runnable);
							}
						}
					}

					else
					{
						FileTask task = new FileTask(listener);
						currentTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else
			{
				if(handler != null)
				{		
					handler.post(
						new UnableToGetInfoRunnable2(
								this));
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu)
	{
		boolean result = super.onPrepareOptionsMenu(menu);

		return result;
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Expand or reload the playlist depending on what the playlist
		// manager last did
		if (playlistExpandable)
		{
			LifecycleHelper.onRestart();

			PlaylistStatus status = Radio19785_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		if(listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		LifecycleHelper.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Marks that a configuration change is recreating the activity; onPause clears it again.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		// Only non-empty track info is saved in full; the scroll offset is saved only while the
		// dialog is showing.
		super.onSaveInstanceState(outState);

		// Save the state of the ListView itself
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Track info may still be loading
		if (pendingTrackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}

		// Save the contents of the track info dialog
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null)
		{
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null)
			{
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

		outState.putBoolean("StartProgressWhenActionReady",
				startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		
		LifecycleHelper.onStart(this);

		// Reapply the theme to the ActionBar
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);

		playerMode = PodcastPreferences.getPlayerType(this);
		// bindRequested stops a second bind while the first is still connecting; onStop resets
		// both flags.
		if (!serviceConnected && !bindRequested)
		{
			bindRequested = true;
			Intent audioServiceIntent = new Intent(
					"com.mivorio.dev137436.app238723.audio.action.START", null, this,
					AudioService.class);
			audioServiceIntent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);
			bindService(audioServiceIntent, playerConnection,
					Context.BIND_AUTO_CREATE);
		}

		// Receivers are registered here and removed in onStop, so broadcasts reach the activity
		// only while it is started.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev137436.app238723.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio19785$AudioServiceReceiver(
					this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio19785$SetRingtoneReceiver(
					this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev137436.app238723.Radio19785.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter
					.addAction("com.mivorio.dev137436.app238723.Radio19785.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter
					.addAction("com.mivorio.dev137436.app238723.Radio19785.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter
					.addAction("com.mivorio.dev137436.app238723.Radio19785.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter
					.addAction("com.mivorio.dev137436.app238723.Radio19785.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio19785$PlaylistManagerReceiver(
					this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		if (audioCacheServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev137436.app238723.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.SAVED");
			filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Radio19785$AudioCacheServiceReceiver(
					this);
			registerReceiver(audioCacheServiceReceiver, filter);
		}

		updateNowPlaying();
	}

	@Override
	protected void onStop()
	{
		// The playlist is saved unless the manager is already saving or expanding it, so two
		// writes never overlap.
		super.onStop();

		// Save the playlist unless the playlist manager is busy with it
		if(playlistExpandable &&
				!Radio19785_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}
		
		if(expandTask != null)
		{
			expandTask.cancel(true);
			expandTask = null;
		}
		
		// Let the service run on its own
		if (serviceConnected)
		{
			unbindService(playerConnection);
			serviceConnected = false;
			bindRequested = false;
		}

		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		
		if(setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		
		if(playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		if(audioCacheServiceReceiver != null)
		{
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}

		// Cached views are cleared so they are looked up again after restart.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();

		LifecycleHelper.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService audioService = this.audioService;
	}
}
