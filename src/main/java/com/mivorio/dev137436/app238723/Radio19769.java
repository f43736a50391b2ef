/*
 * Runs the radio page: a list of tracks built from resource arrays, a bar of player controls, and
 * the link to an audio service and a playlist manager service. onCreate inflates the controls,
 * restores the track-info and refresh state, and either builds the playlist directly or asks the
 * manager to load it. onStart binds the audio service and registers four receivers that write
 * service results back into the fields here; onStop undoes both and may save the playlist. List
 * clicks, buttons and menus become service intents, and isPlayingPlaylist decides which playback
 * UI updates apply to this page.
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

public class Radio19769 extends SherlockListActivity implements View.OnClickListener  {
	// App and template variables
	static boolean enabled = true;
	AudioCacheStore cacheStore;
	private static ThemeHelper themeHelper = new ThemeHelper();
	/**
	 * Set to true by onRetainNonConfigurationInstance and reset to false on every pause.
	 */
	private boolean retainingConfig;
	private ServiceConnection playbackConnection = new Radio19769PlaybackConnection(this);
	private ServiceConnection cacheConnection = new Radio19769CacheConnection(this);
	/**
	 * List scroll state captured in onSaveInstanceState or onRestoreInstanceState; onResume
	 * applies it once and then clears it.
	 */
	private Parcelable savedListState;
	/**
	 * When true, the next updateListView that has both a playlist and a service may start track 0;
	 * onCreate always starts it as false.
	 */
	boolean restorePending;
	/**
	 * -1 means not yet resolved; onCreate fills it once from ActionBarHelper, and later calls
	 * reuse the value.
	 */
	int themeStyle = -1;

	// Dialogs, Toasts, Receivers

	private static final int DIALOG_ERROR_NO_FILE_MANAGER = 0;
	/**
	 * Shows the gathered fields; it is opened after the DIALOG_GETTING_TRACK_INFO progress dialog
	 * has started a fetch for trackInfoItem.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	private Radio19769$AudioServiceReceiver audioReceiver;
	private Radio19769$SetRingtoneReceiver ringtoneReceiver;
	private Radio19769$PlaylistManagerReceiver playlistReceiver;
	private Radio19769$AudioCacheServiceReceiver cacheReceiver;
	private Radio19769CacheSyncTask loadTask;
	/**
	 * Created with the activity, so the runnables posted from onPrepareDialog run on the thread
	 * that created it.
	 */
	private final Handler mainHandler = new Handler();

	// Track info dialog variables

	private View trackInfoView;
	/**
	 * Saved across recreation; onPrepareDialog fills the info view only while this is true.
	 */
	boolean showingTrackInfo;
	/**
	 * The item whose info is being fetched; a non-null value restored in onCreate marks a fetch
	 * that was in progress.
	 */
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * The running info fetch, kept so that onDestroy can cancel it.
	 */
	TrackInfoTask infoTask;
	private int lastRotation = -1;

	// Action bar variables

	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before refreshMenuItem existed; onCreateOptionsMenu shows the
	 * spinner once the item is found.
	 */
	private boolean refreshProgressPending;
	/**
	 * Decides whether the refresh menu item is kept; it is set when the playlist can be expanded.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;


	// Options menu option enabling variables

	private boolean ringtoneAllowed = false;
	/**
	 * These flags decide both whether the context-menu entries are added and whether
	 * onContextItemSelected acts on them; with the values set here, only sharing is offered.
	 */
	private boolean notificationAllowed = false;
	private boolean alarmAllowed = false;
	private boolean shareAllowed = true;

	// ActionBarSherlock action provider variables

	private boolean shareMenuEnabled = false;

	boolean suppressNowPlaying;

	// Audio Handling Code
	AudioService audioService;
	boolean serviceBound = false;
	/**
	 * Blocks a second bindService call while a bind is already requested; onStop clears it
	 * together with serviceBound.
	 */
	private boolean bindRequested = false;
	Playlist playlist;
	/**
	 * Posted on the time view one second after refreshNowPlaying while the service is playing.
	 */
	Runnable positionUpdater = new Radio19769ProgressUpdater(this);
	/**
	 * Started by the Paused state and stopped by Stopped, Preparing and Playing in the audio
	 * receiver.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new Radio19769BlinkRunnable(this));
	/**
	 * Looked up lazily and set to null in onStop, so readers must handle null.
	 */
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView trackTitleView;
	private ImageView albumArtView;
	/**
	 * Cached together with trackTitleView; the playback lookups fill these lazily when they are
	 * null.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	AudioCacheService audioCacheService;
	/**
	 * A single Toast is reused by showToast, so a new message replaces the old one instead of
	 * queuing behind it.
	 */
	private Toast toast = null;



	// Global Variables

	private PlayerType playerType = PlayerType.STREAM;

	boolean notificationErrorDialogDisplayed = false;

	// Offset of the first list row within the playlist
	private int listOffset;

	/**
	 * The last text passed to setTrackTitle; it is saved across recreation, and the receivers
	 * compare it to the no-track string.
	 */
	String statusText;

	/**
	 * Sets the text of the current time display.
	 *
	 * @param text The time text.
	 */
	void setTimeText(String text) {
		// The view is looked up on first use; when the layout has no time_current view, the call
		// does nothing.
		if (timeCurrentView == null)
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		if (timeCurrentView != null)
			timeCurrentView.setText(text);

	}

	/**
	 * Initializes instance variables, creates and displays layout.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Load the radio controls layout into the player area

				ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
				// Puts the radio_controls layout into the placeholder; NO_ID keeps the inflated
				// root's own id instead of replacing it.
				if (stub != null) {
					stub.setLayoutResource(R.layout.radio_controls);
					stub.setInflatedId(View.NO_ID);
					View view = stub.inflate();
					if (view == null) {
						// Hide the (uninflated) viewstub layout if the inflate() method returns null.
						stub.setVisibility(View.GONE);
					} else {
						TextView trackTitleView = (TextView) view.findViewById(R.id.track_title);
						if (trackTitleView != null) {
							try {
								// A parse failure throws IllegalArgumentException, which is
								// swallowed so the title keeps its default color.
								trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
							} catch (IllegalArgumentException e) {
							}
						}
					}
				}



		// The buttons are looked up after the stub is inflated, so controls that come from the
		// inflated layout can be found.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);
		if (stopButton == null)
			stopButton = (ImageButton) findViewById(R.id.stop);
		if (stopButton != null)
			stopButton.setOnClickListener(this);


		if (themeStyle == -1)
			themeStyle = ActionBarHelper.getThemeId(this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			//Determine if home icon should function as an up button
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));

			// Apply the theme to the action bar
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}

		// Register list for context menu (onCreateContextMenu)
		ListView lv = getListView();
		// A long press on a row then calls onCreateContextMenu.
		registerForContextMenu(lv);

		//Set frosting area of background with extra alpha
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
			frosting.setBackgroundColor(0x7f333333);

		//Restore track info dialog state (if previously active)
		boolean needToGetTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo =
					savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem =
					(AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch that was in progress makes loadPlaylist below ask for a maximum content age
			// of 0.
			if (trackInfoItem !=null)
				needToGetTrackInfo = true;
			trackInfoTitle =
					savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum =
					savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist =
					savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear =
					savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast =
					savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription =
					savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY");
			statusText = savedInstanceState.getString("StatusText");
			// Shows the last title or error text again right away, before any service broadcast
			// arrives.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshProgressPending =
					savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable =
					savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Load or create the playlist

		boolean restore;


		// restore is always false here, so updateListView never auto-plays on behalf of onCreate.
		restore = false;
		restorePending = restore;
		// While the manager is still loading or expanding, for example after a rotation, no new
		// request is sent; the result arrives through playlistReceiver.
		if (!Radio19769_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio19769_track_types, R.array.Radio19769_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A maximum age of 0 while track info is showing or being fetched, otherwise
				// 86400000 ms (24 hours).
				loadPlaylist(showingTrackInfo || needToGetTrackInfo ? 0 : 86400000);
			} else {
				// A non-expandable playlist is built at once from the resource arrays and bound to
				// the list, with no manager round trip.
				PlaylistBuilder builder = new PlaylistBuilder(this)

						.setPath("Radio19769/radio_playlist_238723_137436_19769")


						.setTracks(this,
								R.array.Radio19769_track_files,
								R.array.Radio19769_track_titles,
								R.array.Radio19769_track_descriptions,
								R.array.Radio19769_track_types);
				playlist = builder.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				updateListView(lv);
			}
		} else {
			if (savedInstanceState == null) {
				// On a fresh start the flags are computed from the arrays; after recreation the
				// values restored from the bundle are kept.
				playlistExpandable = needRefreshAction =
						Playlist.isExpandable(this, R.array.Radio19769_track_types, R.array.Radio19769_track_files);
			}
			// Shows the spinner, or defers it until the menu exists, while an expansion is
			// running.
			if (Radio19769_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// The volume keys adjust the music stream while this page is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this);
		ActivityHelper.init(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			lastRotation = display.getRotation();
	}

	/**
	 * Asks the manager service to load the saved JSON playlist. Success arrives as
	 * PLAYLIST_LOADED; PLAYLIST_NOT_LOADED makes the receiver call expandPlaylist.
	 */
	private void loadPlaylist(long maxContentAge) {
		Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19769.PlaylistManager.action.LOAD",
				null, this, Radio19769_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME",
				"Radio19769_playlist.json");
		intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS", maxContentAge);
		startService(intent);
	}

	/**
	 * Saves the state of the activity.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Kept both in the field and in the bundle, so onResume can restore the scroll position
		// after either path.
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		// The item is stored only while a fetch is pending, so on restore a non-null value means
		// the fetch should be repeated.
		if (trackInfoItem != null) {

			//Save track info item
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the dialog is showing; otherwise no
		// TrackInfoScrollY is written.
		if (showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				outState.putInt(
						"TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState
				.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);

	}

	/**
	 * Creates or updates the list adapter.
	 */
	void updateListView(ListView listView) {
		// An existing adapter is reused and given the new playlist; the cast needs it to be a
		// PlaylistAdapter.
		ListAdapter adapter;
		if (listView != null) {
			adapter = getListAdapter();
			if (adapter == null) {
				adapter = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio19769);
				setListAdapter(adapter);
			} else {
				((PlaylistAdapter) adapter).setPlaylist(playlist);
			}

			// Restores the row and pixel offset written by saveListPosition; with nothing stored,
			// both default to 0, which is the top of the list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int top, index;
				index = prefs.getInt("listIndex", 0);
				top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// The flag is cleared only once both a playlist and a service exist, so it stays
			// pending until then. Playback starts when the service is idle, or when it is paused
			// on another playlist.
			if (restorePending && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());

				if (audioService.isIdle() ||
						(audioService.isPaused() && !samePlaylist))
					playTrack(0);
				restorePending = false;
			}
		}
	}

	//The options menu functions - options menu is the button with the three dots at top
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// With shareMenuEnabled false, the share item is removed. When it is enabled, the provider
		// gets an intent built now, which stays fixed until the menu is created again.
		if (shareMenuEnabled) {
			MenuItem itemShare = menu.findItem(R.id.share);
			if (itemShare != null) {
				ShareActionProvider shareProvider =
						(ShareActionProvider) itemShare.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}

			}
		} else {
			menu.removeItem(R.id.share);
		}

		// The second inflate appends the default items after the radio items.
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when there is a refresh action; a spinner requested
		// earlier is attached to it now.
		if (needRefreshAction) {
			// This is either the first OptionsMenu pass or the activity was recreated
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending) {
				showRefreshProgress();
			}
		} else {
			// There is no action to refresh.
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The shuffle cases leave ret false, so those items are still passed to ActionBarHelper
		// and to the superclass.
		boolean ret = false;

		switch (item.getItemId()) {
			case R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			// Without a playlist, the repeat items are not consumed here and fall through to the
			// handlers below.
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					ret = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					ret = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					ret = true;
				}
				break;

			// Sends the service's stop action; the item counts as handled even when no service is
			// bound.
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
				ret = true;
				break;

			case R.id.refresh:
				// The list position is saved first so the updateListView that follows the
				// expansion can scroll back to it.
				saveListPosition();
				expandPlaylist();
				ret = true;
				break;
			case R.id.goto_current_track:
				// Scrolls the list to the track the service plays; without one, a toast says so.
				if (playlist != null && isPlayingPlaylist() && playlist.getCurrentIndex() != -1) {
					// Rows are shifted by listOffset; for example, current index 5 with an offset
					// of 2 selects row 3.
					getListView().setSelection(playlist.getCurrentIndex() - listOffset);
					ret = true;
					break;
				}
				Toast t = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
				t.show();
				ret = true;
				break;

			case R.id.share:
				startActivity(createShareIntent());
				ret = true;
				break;
		}

		// Items not handled above are offered to ActionBarHelper first and then to the superclass.
		return ret || ActionBarHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);



}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Prepares the dialog before it is displayed.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

		super.onPrepareDialog(id, dialog);

		// Each of the five sections shows its heading, divider line and text only when its value
		// is non-empty; the title falls back to the track_has_no_title string.
		if (id == DIALOG_TRACK_INFO) {
			// Show the radio track info dialog
			if (showingTrackInfo && trackInfoView != null) {
				TextView tv = (TextView)
						trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
						tv.setText(trackInfoTitle);
					else
						tv.setText(getString(R.string.track_has_no_title));
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null &&
						trackInfoShoutcast.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null &&
						trackInfoDescription.length() > 0) {
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView)
								trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so that the runnable acts on the scroll view after the dialog
							// has been laid out.
							scrollView.post(new Radio19769ScrollToEndRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null)
						heading.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (tv != null)
						tv.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Start fetching the info of the selected track
			AudioItem ai = trackInfoItem;
			if (ai != null) {
				if (ai.getSource().isLiveStream()) {
					trackInfoItem = ai;
					Radio19769StreamInfoListener listener = new Radio19769StreamInfoListener(this, ai);
					InfoDownloadTask task = new InfoDownloadTask(listener);
					infoTask = task;
					task.execute(new String[]{ai.getUri()});
				} else {
					trackInfoItem = ai;
					InfoResultHandler handler =
							new InfoResultHandler(this, ai);
					if (ai.isAsset())  {
						AssetInfoTask task = new AssetInfoTask(handler);
						infoTask = task;
						try {
							String filename = ai.getUri();
							// Joins the playlist folder to the file name, so folder "a" and uri
							// "b.mp3" give "a/b.mp3"; a null or empty folder uses the URI alone.
							String folder = playlist != null ? playlist.getFolder() : null;
							String path = folder != null && !"".equals(folder)
									? folder + "/" + filename : filename;
							task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							trackInfoItem = null;
							if (mainHandler != null)
								mainHandler.post(new IoErrorRunnable(this, ai));
						}
					} else {
						FileTask task = new FileTask(handler);
						infoTask = task;
						task.execute(new String[]{ai.getUri()});
					}
				}
			} else if (mainHandler != null) {
				// With no item to look up, a no-info runnable is posted instead.
				mainHandler.post(new NoInfoRunnable(this));
			}
		}
	}

	/**
	 * Creates the dialog with the appropriate ID.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;

		// Managed dialogs are created once per id and then reused. trackInfoView is assigned here
		// so onPrepareDialog can fill it each time the dialog is shown.
		switch (id) {
			case DIALOG_ERROR_NO_FILE_MANAGER:
				dialog = DialogFactory.create(this);
				break;
			case DIALOG_TRACK_INFO:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok,
								new OkListener(this))
						.setOnCancelListener(new Radio19769CancelListener(this))
						.create();
				break;
			case DIALOG_GETTING_TRACK_INFO: {
				// An indeterminate spinner; its cancel listener handles the case where the user
				// backs out of the fetch.
				ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new Radio19769ProgressCancelListener(this));
				dialog = pd;
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}


	// When an item in the player list is clicked, load the corresponding audio item in the player
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Converts the row to a playlist index; a negative result is ignored.
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Plays the specified track.
	 *
	 * @param position The position of the track.
	 */
	void playTrack(int position) {
		// The current index is set before the service is checked, so it changes even when nothing
		// plays.
		if (playlist != null)
			playlist.setCurrentIndex(position);
		// The adapter is asked for the item at the same position, so this relies on adapter
		// positions matching playlist indexes.
		AudioItem ai = (AudioItem) getListAdapter().getItem(position);
		if (ai != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			// Auto-resume is turned off for a track the user chose.
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(),
					null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", position);
			startService(intent);
			// Clearing the cached view makes refreshNowPlaying fetch the title again for the new
			// track.
			trackTitleView = null;
			// If not bound yet, the service is bound with the same intent and the UI catches up
			// through the connection; otherwise it is refreshed now.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent,
						playbackConnection, BIND_AUTO_CREATE);
			} else {
				refreshNowPlaying();
			}
		}
	}

	/**
	 * Creates the context menu when the user holds a track in the listing.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info =
				(AdapterView.AdapterContextMenuInfo) menuInfo;
		// Each entry's item id is the row position, and the group id picks the action;
		// onContextItemSelected adds listOffset back.
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem ai = playlist.getItem(index);
			if (ai != null) {
				menu.setHeaderTitle(ai.getTitle());
				// Group 6 (track info) is added only when the playlist returns an item for that
				// index.
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasPhoneService())
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			if (notificationAllowed)
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			if (alarmAllowed)
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			// The menu option to share the station or song.
			if (shareAllowed)
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
		}
	}


	/**
	 * Checks whether the phone has phone service. The ringtone is not able to be set if there's no phone service.
	 * @return Whether phone service is available.
	 */
	private boolean hasPhoneService() {
		TelephonyManager tele = (TelephonyManager)
				getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE returns
		// false.
		if (tele == null
				|| tele.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets the specified track as a ringtone or notification.
	 *
	 * @param position The position of the track.
	 * @param type The type of ringtone.
	 */
	private void setAsRingtone(int position, int type) {
		// Every precondition that fails shows its own toast and stops. The item must come from
		// mounted external storage, a playlist and a valid index, must not be a live stream, and
		// needs phone service when the type is TYPE_RINGTONE.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem ai = null;
				if (playlist.isValidIndex(position))
					ai = playlist.getItem(position);
				if (ai != null) {
					if (ai.getSource().isLiveStream()) {
						// getTypeLabel throws IllegalArgumentException for a type other than
						// ringtone, notification or alarm.
						String errorString =
								getString(R.string.unable_to_set_live_stream,
										getTypeLabel(type));

						Toast toast = Toast.makeText(this, errorString,
								Toast.LENGTH_LONG);
						toast.show();
						return;
					}
					if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast toast = Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG);
						toast.show();
						return;
					}

					// The service gets the item, the playlist folder and the type; its result
					// broadcasts reach SetRingtoneReceiver.
					Intent intent = new Intent(this, SetRingtoneService.class);
					intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_ITEM", ai);
					intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_FOLDER",
							playlist.getFolder());
					intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_TYPE", type);
					startService(intent);
				} else {
					Toast toast = Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG);
				toast.show();
			}
		} else {
			String text =
					getString(R.string.unable_to_set_no_external_storage,
							getTypeLabel(type));
			Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Gets the label for the ringtone type specified.
	 *
	 * @param type The type of ringtone.
	 * @return The ringtone label.
	 */
	private String getTypeLabel(int type) {
		String typeLabel = null;

		// Only the three RingtoneManager types have labels; any other value throws.
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				typeLabel = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeLabel = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				typeLabel = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeLabel;
	}

	/**
	 * Handles when an item is selected on the context menu. This method is called automatically when user chooses a context menu option.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean ret;
		int itemId = item.getItemId();

		// An item id of -1 and any unknown group go to the superclass; every other handled group
		// returns true.
		if (itemId != -1) {
			int position = listOffset + itemId;
			switch (item.getGroupId()) {
				case 1: {
					// ringtone
					if (ringtoneAllowed)
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					break;
				}
				case 2: {
					// notification
					if (notificationAllowed)
						setAsRingtone(position,
								RingtoneManager.TYPE_NOTIFICATION);
					break;
				}
				case 3: {
					// alarm
					if (alarmAllowed)
						setAsRingtone(position,
								RingtoneManager.TYPE_ALARM);
					break;
				}
				case 4: {
					// share
					if (shareAllowed) {
					Intent share = null;
					if (playlist != null) {
						AudioItem ai = playlist.getItem(position);
						if (ai != null) {
							// A share text with no length falls back to the app-title text.
							String sharedText = buildNowPlayingText(ai);
							if (sharedText.length() == 0)
								sharedText = getString(R.string.listening_to,
										ActionBarHelper.getAppTitle(this, themeStyle));
							share = new Intent(Intent.ACTION_SEND);
							share.setType("text/plain");
							share.putExtra(Intent.EXTRA_TEXT, sharedText);
						} else {
							Toast toast = Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG);
							toast.show();
						}
					} else {
						Toast toast = Toast.makeText(this,
								R.string.error_no_playlist,
								Toast.LENGTH_LONG);
						toast.show();
					}
					if (share != null) {
						startActivity(share);
					}
				}
					break;
				}
				case 6: {
					// track info
					if (playlist != null) {
						AudioItem ai = playlist.getItem(position);
						if (ai != null) {
							ai.getSource().isLiveStream();
							trackInfoItem = ai;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				}
				case 11: {
					// download and play
					if (playlist != null) {
						AudioItem ai = playlist.getItem(position);
						// Only cacheable items that are not live streams can be downloaded. A
						// bound cache service is called directly, and the break leaves the switch;
						// otherwise the service is started by an intent with autoplay set.
						if (ai != null && ai.isCacheable() && !ai.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(ai.getUri(), false, true);
								break;
							}
							Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", ai.getUri());
							intent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
					break;
				}
				case 12: {
					// download
					if (playlist != null) {
						AudioItem ai = playlist.getItem(position);
						// The same as the previous case, but without autoplay.
						if (ai != null && ai.isCacheable() && !ai.getSource().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(ai.getUri(), false, false);
								break;
							}
							Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", ai.getUri());
							intent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
					break;
				}
				case 13: {
					// Cancelling needs a bound cache service; without one, nothing happens.
					if (playlist != null && audioCacheService != null) {
						AudioItem ai = playlist.getItem(position);
						if (ai != null) {
							audioCacheService.cancelDownload(ai.getUri());
						}
					}
					break;
				}
				case 14:
					playTrack(position);
					break;
				case 15:
					playTrack(position);
					break;
				// Pauses only when the service plays this page's playlist at this exact position.
				case 16: {
					// pause
					if (audioService != null && playlist != null
							&& playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(),
								null, this, audioService.getClass()));
					}
					break;
				}
				// Stops under the same condition as pause.
				case 17: {
					// stop
					if (audioService != null && playlist != null
							&& playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(),
								null, this, audioService.getClass()));
					}
					break;
				}
				// For the current item, the player is released and its cache progress reset to 0;
				// for any other item, only the progress is reset. The list is redrawn only when
				// something changed.
				case 18: {
					if (audioService != null && playlist != null) {
						boolean changed;
						if (playlist.matches(audioService.getPlaylist())
								&& playlist.isCurrentIndex(position)) {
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
							if (adapter != null)
								adapter.notifyDataSetChanged();
						}
					}
					break;
				}
				case 19: {
					// delete the cached file
					if (playlist != null) {
						AudioItem ai = playlist.getItem(position);
						if (ai != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(ai.getUri());
								break;
							}
							Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", ai.getUri());
							startService(intent);
						}
					}
					break;
				}
				default:
					return super.onContextItemSelected(item);
			}
			ret = true;
		} else {
			ret = super.onContextItemSelected(item);
		}
		return ret;
	}

	/** Handles a click.  This method is called automatically when a button is clicked.*/
	@Override
	public void onClick(View v) {

		if (v != null) {
			int resid = v.getId();
			// Plays the page's current index, or 0 with no playlist, after giving the service this
			// playlist.
			if (resid == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE",
							3);
					startService(intent);
				}
			} else if (resid == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (resid == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (resid == R.id.prev) {
				// When the service plays this page, the service moves back a track; otherwise only
				// the page's index moves and the list is redrawn.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast toast = Toast.makeText(this,
							R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
			} else if (resid == R.id.next) {
				// The same choice as prev: the service advances, or the page index moves with
				// AdvanceReason.MANUAL.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast toast = Toast.makeText(this,
							R.string.error_no_playlist, Toast.LENGTH_LONG);
					toast.show();
				}
			} else if (resid == R.id.indicator_shuffle_box) {
				// Toggles between the two modes and shows a matching toast.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (resid == R.id.indicator_repeat_box) {
				// Steps on from the current mode: OFF, ONE_TRACK, ALL_TRACKS, OFF again.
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
					default:
						break;
				}
			}
		}
	}

	/**
	 * Sets the repeat mode.
	 *
	 * @param mode The mode.
	 * @param message The toast message.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		// Applies the mode to the service and the page playlist, then stores its name under
		// REPEAT_MODE; commit writes synchronously.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs =
				getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Sets the playlist mode.
	 *
	 * @param mode The mode.
	 * @param message The toast message.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		// The page playlist and the service's playlist are set separately, since the service may
		// hold a different object; the name is stored under PLAYLIST_MODE.
		if (playlist != null)
			playlist.setPlaylistMode(mode);
		Playlist currentPlaylist = null;
		/* Get the current playlist */
		if (audioService != null)
			currentPlaylist = audioService.getPlaylist();
		if (currentPlaylist != null)
			currentPlaylist.setPlaylistMode(mode);
		SharedPreferences prefs =
				getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Shows the specified toast.
	 *
	 * @param message The toast message.
	 */
	private void showToast(String message) {
		// Empty or null messages show nothing.
		if (message != null && message.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

/** Changes the play and pause buttons to show the correct state for the playback state. */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean showPause;

		// Pause is shown only while the service plays this page's playlist, so playback of another
		// page's playlist leaves play visible.
		showPause = isPlaying && isPlayingPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (showPause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (showPause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the track title text.
	 *
	 * @param text The title text.
	 */
	void setTrackTitle(String text) {

		// statusText is updated even when the view is missing, so the text is still saved and
		// shown again after recreation.
		statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null) {
			trackTitleView.setText(text);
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

	/** Creates the Share navigation intent.
	 *
	 * @return The Intent.
	 */
	private Intent createShareIntent() {
		Intent intent = null;
		String text = "";

		// With a current track in the service, the text is "listening to" plus its title, unless
		// the title is the no-track string, followed by the URI for items that show it. Otherwise
		// the page's current item is used, and an empty result falls back to the app title.
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 &&
					!trackTitle.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, trackTitle);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri()) {
				if (text.length() > 0)
					text += " ";
				text += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem audioItem = playlist.getCurrentItem();
			text = buildNowPlayingText(audioItem);
		}

		if (text.length() == 0)
			text = getString(R.string.listening_to,
					ActionBarHelper.getAppTitle(this, themeStyle));

		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);

		return intent;
	}

	/** Creates the text for the share navigation intent.
	 *
	 * @param audioItem The audio item.
	 * @return The text.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		String nowPlaying = "";

		if (audioItem != null) {
			nowPlaying = audioItem.getTitle();
			if (nowPlaying != null && nowPlaying.length() > 0) {
				// Appending album, artist and year
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				// For title "T", album "A" and year "Y" this gives "T (A, Y)"; artist only gives
				// "T (R)"; no extras give "T". An item with no title uses its URI alone.
				if (haveAlbum || haveArtist || haveYear) {
					nowPlaying += " (";
					if (haveAlbum) {
						nowPlaying += album;
						if (haveArtist)
							nowPlaying += ", " + artist;
						if (haveYear)
							nowPlaying += ", " + year;
					} else if (haveArtist) {
						nowPlaying += artist;
						if (haveYear)
							nowPlaying += ", " + year;
					} else if (haveYear) {
						nowPlaying += year;
					}
					nowPlaying += ')';
				}

				if (audioItem.showsUri()) {
					if (nowPlaying.length() > 0)
						nowPlaying += " ";
					nowPlaying += audioItem.getUri();
				}
			} else {
				String filename = audioItem.getUri();
				if (filename != null && filename.length() > 0)
					nowPlaying = audioItem.getUri();
				else
					nowPlaying = "";
			}
		}
		// Every result, even an empty one, is passed through the listening_to format.
		return getString(R.string.listening_to, nowPlaying);
	}

	/**
	 * Resumes the activity.
	 */
	@Override
	protected void onResume() {

		super.onResume();
		// The scroll state is applied once and then dropped, so later resumes do not jump back.
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		LifecycleHelper.onResume(this);
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Each pause stores the list position, the player state and the current track.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists sync again: an EXPANDED status starts a new expansion, SAVED
		// reloads with a maximum age of 24 hours, and other statuses do nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Radio19769_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedListState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Shows the progress bar.
	 */
	private void showRefreshProgress() {
		// Before the menu exists, the request is only recorded, and onCreateOptionsMenu shows it
		// later.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		} else {
			refreshProgressPending = true;
		}
	}

	/**
	 * Hides the progress bar.
	 */
	final void hideRefreshProgress() {
		// Clears the pending flag even when there is no menu item, so a later menu creation does
		// not show a stale spinner.
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		refreshProgressPending = false;
	}

	/**
	 * Updates the playback user interface for the current audio item.
	 */
	final void refreshNowPlaying() {

		// Does nothing unless the service plays this page's playlist.
		if (audioService != null && isPlayingPlaylist()) {
			if (!audioService.hasCurrentTrack()) {
				setTimeText("0:00"); // no current track
			} else {
				// The title is fetched only when the cached view is null, for example after
				// playTrack or onStop cleared it.
				if (trackTitleView == null)
					setTrackTitle(audioService.getNowPlayingText());
				int position = audioService.getPosition();
				// A position of -1 is shown as 0:00.
				if (position != -1) {
					setTimeText(TimeFormatter.format(position));
				} else {
					setTimeText("0:00");
				}
				// While playing, positionUpdater is scheduled one second later on the time view.
				if (audioService.isPlaying() && timeCurrentView != null)
					timeCurrentView.postDelayed(positionUpdater, 1000);
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Sets up and starts the necessary receivers and services.
	 */
	@Override
	protected void onStart() {

		super.onStart();
		LifecycleHelper.onStart(this);

		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateActionBar(actionBar, themeStyle);
		playerType = PodcastPreferences.getPlayerType(this);

		// Starts and binds the service

		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.mivorio.dev137436.app238723.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE",
					3);
			bindService(intent,
					playbackConnection, BIND_AUTO_CREATE);
		}

		// Starts listening for audio service action

		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev137436.app238723.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio19769$AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, filter);
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio19769$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}

		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app238723.Radio19769.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev137436.app238723.Radio19769.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev137436.app238723.Radio19769.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev137436.app238723.Radio19769.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev137436.app238723.Radio19769.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio19769$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}

		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app238723.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.SAVED");
			filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			// This receiver has no constructor argument, so the activity is set through its field.
			cacheReceiver = new Radio19769$AudioCacheServiceReceiver();
			cacheReceiver.activity = this;
			registerReceiver(cacheReceiver, filter);
		}

		refreshNowPlaying();
	}

	/**
	 * Gets the playlist mode.
	 *
	 * @return The playlist mode.
	 */
	final PlaylistMode getPlaylistMode() {
		// The mode of this page's playlist, else of the service's playlist, else SEQUENTIAL.
		PlaylistMode playlistMode = null;

		if (playlistMode == null) {
			if (playlist != null)
				playlistMode = playlist.getPlaylistMode();
			else if (audioService != null)
				playlistMode = audioService.getPlaylistMode();
			else
				playlistMode = PlaylistMode.SEQUENTIAL;
		}
		return playlistMode;
	}


	/**
	 * Saves the current list position.
	 */
	private void saveListPosition() {
		int index;
		int top;
		View v;
		// Records the first visible row and its top offset; row 4 scrolled 30 px up is stored as
		// index 4, top -30.
		index = getListView().getFirstVisiblePosition();
		v = getListView().getChildAt(0);
		top = v == null ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);


				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					// index is reused for the playlist's current track.
					index = playlist.getCurrentIndex();
					editor.putInt("currentTrack", index);
				}
				editor.commit();
			}
		}
	}

	/**
	 * Checks whether the audio service is playing this activity's playlist.
	 *
	 * @return Whether the service's playlist is this playlist.
	 */
	final boolean isPlayingPlaylist() {
		// Uses matches rather than identity, so an equivalent playlist object held by the service
		// also counts.
		return audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Stops the activity.
	 */

	@Override
	protected void onStop() {
		super.onStop();

		// Saves only expandable playlists, and only when the manager is not already saving or
		// expanding.
		if (playlistExpandable &&
				!Radio19769_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbinds and resets both flags so the next onStart binds again.
		if (serviceBound) {
			unbindService(playbackConnection);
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
		// The cached views are dropped; the lazy lookups find them again after restart.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		LifecycleHelper.onStop(this);
	}

	/**
	 * Destroys the activity.
	 */
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);

		super.onDestroy();

		// Cancels any running info fetch so it cannot report to a destroyed activity.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (albumArtView != null) {
			albumArtView.setImageDrawable(null);
			albumArtView.setBackgroundDrawable(null);
			albumArtView = null;
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Creates the playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19769.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Radio19769_PlaylistManager.class);

		// Built with a path but no tracks, unlike the direct build in onCreate. The manager fills
		// it from the resource arrays passed below, saves it, and answers with PLAYLIST_EXPANDED.
		Playlist pl = new PlaylistBuilder(this)

				.setPath("Radio19769/radio_playlist_238723_137436_19769")

				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName())
				.build();
		if (pl != null) {
			Radio19769_PlaylistManager.setCurrentPlaylist(pl);
			intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio19769_track_files);
			intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio19769_track_titles);
			intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio19769_track_descriptions);
			intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio19769_track_types);
			intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME",
					"Radio19769_playlist.json");
			intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
			toast.show();
			updateListView(getListView());
		}
	}

	/**
	 * Saves the playlist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19769.PlaylistManager.action.SAVE",
				null, this, Radio19769_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME",
				"Radio19769_playlist.json");
		// The playlist is placed in the manager's static slot rather than in the intent, so it is
		// set before the service is started.
		Radio19769_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the
	 * currently playing item if the playlists are compatible.
	 *
	 * @param newPlaylist The new playlist.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		// Nothing happens without a service or a new playlist; a service with no playlist simply
		// receives the new one.
		if (audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = audioService.getPlaylist();
			if (oldPlaylist != null) {

				/* Make sure the playlist is not cached */
				Playlist.checkState();

				// When the service's playlist is not this page's own object, an unrelated one is
				// left alone. A matching one has its playing item carried over to the new
				// playlist.
				if (!oldPlaylist.equals(playlist)) {
					if (!oldPlaylist.matches(newPlaylist)) {
						return;
					}
					/*
					 * If the current index of the old playlist
					 * doesn't refer to the currently-playing item,
					 * then find the currently-playing item
					 * in the new playlist, and update the current
					 * index of the new playlist to refer to the
					 * same item that was playing in the old
					 * playlist.
					 */
					int index = oldPlaylist.getCurrentIndex();
					// If the old index is -1 or no longer points at the playing item, the item is
					// found in the new list by identity, then by URI. For example, an item at old
					// index 2 that moved to index 5 becomes current index 5.
					if (index == -1 ||
							!AudioItem.isSameItem(
									oldPlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem ai =
								audioService.getCurrentItem();
						if (ai != null) {
							index = newPlaylist.indexOf(ai);
							if (index == -1)
								index = newPlaylist.indexOfUri(ai.getUri());
						} else {
							index = -1;
						}
					}
					// An index that is not valid in the new playlist, such as -1, leaves its
					// current index unchanged.
					if (newPlaylist.isValidIndex(index))
						newPlaylist.setCurrentIndex(index);
				}
				// The next track begins with the same player state as the previous one.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Checks whether a cached file exists for the given uri.
	 *
	 * @param uri The uri of the track.
	 * @return Whether the cached file exists.
	 */
	boolean isCachedFileAvailable(String uri) {
		// True only with a bound cache service, a non-empty URI and a cache file that exists on
		// disk.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * Called by Android when the user leaves this activity.
	 */
	@Override
	protected void onUserLeaveHint() {
	}

}
