/*
 * Activity that shows a playlist of audio tracks with play, pause and stop controls, and drives
 * the playback service through intents and direct calls. onStart binds the service and registers
 * four receivers, which push the service's and the playlist manager's news back into this class's
 * package-private fields. onStop saves, unbinds and unregisters. The playlist is either built
 * directly from resource arrays or, when expandable, loaded, expanded and saved as a JSON file by
 * Radio19781_PlaylistManager. The context menu covers track info, sharing, ringtones and cache
 * actions. Scroll position and modes are kept in SharedPreferences, and dialog and status state in
 * the instance bundle.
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

/**
 * Plays a list of audio files.
 */
public class Radio19781 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Debug flag handed to the audio service when the connection shares this screen's playlist.
     */
    private static boolean enabled = true;

	/**
	 * Static, so every instance shares one helper. It is used only in onCreate, to decide whether
	 * the action bar home acts as up for the "list" screen.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	// Bundle keys
	private static final String PLAYER_STATE = "playerState";
	/**
	 * LIST_INDEX and LIST_TOP are keys in getPreferences. savePosition writes them, and
	 * bindListAdapter reads them back to restore the scroll position.
	 */
	private static final String LIST_INDEX = "listIndex";
	private static final String LIST_TOP = "listTop";
	/**
	 * Written by savePosition together with PLAYER_STATE, from the playlist's current index and
	 * player state.
	 */
	private static final String CURRENT_TRACK = "currentTrack";

	/**
	 * Name of a separate shared preferences file that holds the PLAYLIST_MODE and REPEAT_MODE keys
	 * written by setPlaylistMode and setRepeatMode.
	 */
	private static final String AUDIO_ACTIVITY_KEY = "com.mivorio.dev137436.app238723.AudioActivity";
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";
	/**
	 * Bundle key for trackInfoItem, which is stored only while an item still waits for its info.
	 */
	private static final String GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String STATUS_TEXT = "StatusText";
	/**
	 * Bundle key that carries the refreshing flag, so a pending spinner survives recreation.
	 */
	private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	/**
	 * Bundle key for the list view's own saved state, which onRestoreInstanceState reads and
	 * onResume applies.
	 */
	private static final String LIST_STATE = "listState";

	
	/** ID of the current theme */
    int themeId = -1;

    /** playlist to display */
    Playlist playlist;

	/**
	 * Replaced from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

    /**
     * Created on first use by showToast and reused afterwards.
     */
    private Toast toast = null;

	/** Flag whether we are bound to the audio service */
	boolean bound = false;

	/** Flag to avoid binding more than once */
	private boolean binding = false;

    /** TextView that displays current position */
    TextView timeCurrent;

    /** TextView that displays the current track's name */
    private TextView trackTitle;

    /** SeekBar showing the current position in the track */
    SeekBar seekBar;

	/**
	 * Flags indicating which possible dialog items are shown in the context menu.
	 */

	private boolean ringtoneEnabled = false;
	/**
	 * Each flag both adds its item in onCreateContextMenu and is checked again before
	 * onContextItemSelected acts on it.
	 */
	private boolean notificationEnabled = false;
	private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Decides whether onCreateOptionsMenu keeps the share action provider or removes the share
     * item.
     */
    private boolean shareInMenu = false;

	/** Saved state of the list view */
	private Parcelable listState;

	/**
	 * Flipped by the blink runnable on each tick of progressTicker: whether the time is shown.
	 */
	boolean blinkVisible = false;

	/**
	 * Created with the activity. onPrepareDialog posts the fallback and error runnables here, so
	 * they run after the dialog preparation has returned.
	 */
	private final Handler handler = new Handler();
	/**
	 * The buttons are looked up lazily wherever they are needed, so code that runs before onCreate
	 * finds them still works.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/**
	 * Only onDestroy touches this field, clearing its drawables.
	 */
	private ImageView background;

	/**
	 * Each receiver is non-null exactly while it is registered: onStart creates and registers it
	 * when null, and onStop unregisters it and sets it back to null.
	 */
	private Radio19781$AudioServiceReceiver audioReceiver;
	private Radio19781$SetRingtoneReceiver ringtoneReceiver;
	private Radio19781$PlaylistManagerReceiver playlistReceiver;
	private Radio19781$AudioCacheServiceReceiver cacheReceiver;

    /** Display rotation when the activity was created. */
    private int rotation = -1;

    /**
     * Started and stopped by the audio service receiver as the player state changes: it makes the
     * time blink while playback is paused.
     */
    ProgressTimer progressTicker = new ProgressTimer(new BlinkRunnable6(this));

	/** Flag to show the refresh progress as soon as the refresh action exists. */
	private boolean refreshing;

	/**
	 * The menu's refresh item, or null when the menu has none. showRefreshProgress and
	 * hideRefreshProgress swap its action view.
	 */
	private MenuItem refreshItem;

    PlaybackCacheSyncTask expandTask;

	/**
	 * True when the playlist goes through the playlist manager. onRestart and onStop use it to
	 * decide whether to reload or save.
	 */
	private boolean playlistExpandable;
	
	/** Flag whether we are bound to the audio cache service */
	boolean cacheReady;

	/**
	 * Added to list row positions to get playlist indices, and subtracted again when scrolling to
	 * the current track. With an offset of 0, row 3 is index 3.
	 */
	private int positionOffset;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;

	/** Flag whether the refresh action is shown in the menu. */
	private boolean needsRefresh;

	/**
	 * Started by startCacheSync and cancelled, then set to null, by onStop and by cancelCacheSync.
	 */
	private PlaybackCacheSyncTask cacheSyncTask;

    /** Service that downloads and caches audio files */
	AudioCacheService cacheService;

	/** Flag that playback should start once the list adapter is bound */
	boolean scrollToPlaying;

	/** View containing dialog to show track info */
	private View trackInfoView;

	/** Flag indicating whether the Track Info dialog is showing */
	boolean showingTrackInfo;

	/** Scroll position in the Track Info dialog's scroll view */
	int trackInfoScrollY;

	/** Item whose info is being retrieved */
	AudioItem trackInfoItem;

	/** Title shown in the Track Info dialog */
	String trackInfoTitle;

	/** Album shown in the Track Info dialog */
	String trackInfoAlbum;

	/** Artist shown in the Track Info dialog */
	String trackInfoArtist;

	/** Year shown in the Track Info dialog */
	String trackInfoYear;

	/** Shoutcast info shown in the Track Info dialog */
	String trackInfoShoutcast;

	/** Description shown in the Track Info dialog */
	String trackInfoDescription;

	/** The task that retrieves the track's info, or null if it's not being retrieved */
	TrackInfoTask trackInfoTask;

	/** Status of now playing */
	String statusText;

	/**
	 * Sets the selected track as ringtone, notification sound or alarm sound.
	 *
	 * @param index
	 *            Selected file index
     * @param type
     *            Ringtone type (RingtoneManager.TYPE_RINGTONE,
     *            RingtoneManager.TYPE_NOTIFICATION, or
     *            RingtoneManager.TYPE_ALARM)
	 */
	private void setAsRingtone(int index, int type) {
		// Ringtones are stored outside the app, so nothing is attempted unless external storage is
		// mounted.
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (playlist != null) {
				// An out-of-range index gives null, which leads to the could-not-get-item toast
				// below.
				AudioItem item = playlist.isValidIndex(index) ? playlist
						.getItem(index) : null;
				if (item != null) {
					// A live stream has no file to copy, so it is rejected with a message naming
					// the requested type.
					if (item.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();

                    } else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();

                    } else {
						// The work happens in SetRingtoneService. Its success or error comes back
						// as a broadcast to SetRingtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {

			// getTypeName throws for any type other than the three RingtoneManager constants, so
			// callers must pass one of them.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Notifies the lifecycle helper before handling the back button.
	 */
	@Override
	public void onBackPressed() {
		// The helper is told before super.onBackPressed(), which by default finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// The service is given this screen's playlist before the play intent, so it plays this
			// list starting at the current index, or at 0 when there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    // The same player type value that onStart puts on its bind intent.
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
				// When the service is playing this list, the service moves. Otherwise only the
				// local cursor moves, and the redraw moves the highlighted row.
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
					startService(new Intent(audioService.getNextAction(), null,	this, audioService.getClass()));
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
				// Any mode other than SEQUENTIAL is treated as shuffle on, so a tap switches it
				// back to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
			} else if (id == R.id.indicator_repeat_box) {
                // Each tap moves on from the current mode: off, one track, all tracks, off.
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
	 * Handles the result of a context menu item selection.
	 * 
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
		// The item id is the list row position set in onCreateContextMenu. An id of -1 goes
		// straight to the superclass.
		int index = item.getItemId();
		if (index != -1) {
            result = true;
            // Converts the row back to a playlist index. Row 2 with an offset of 0 is index 2.
            int position = positionOffset + index;
            switch (item.getGroupId()) {

				// Groups 1 to 3 map to the RingtoneManager types, and each flag is checked again
				// in case the menu outlived a setting.
				case 1:
					if (ringtoneEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;

				case 2:
					if (notificationEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;

				case 3:
					if (alarmEnabled) {
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;

                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String text = getNowPlayingText(audioItem);
                                // Falls back to a "listening to" text with the app title when no
                                // text was built for the item.
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

				// Remembers the item and shows dialog 3. onPrepareDialog then picks the right
				// look-up task for it.
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
                            boolean isStream = audioItem.getSource().isLiveStream();
                            trackInfoItem = audioItem;
							showDialog(3);
						}
					}
					break;

                // Download and play differs from Download only in autoplay. The last argument to
                // startDownload, and the AUTOPLAY extra, is true only here.
                case 11: // Download and play
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Only cacheable, non-stream items are downloaded. Live streams are
                        // skipped without a message.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
							// A bound cache service is called directly. Otherwise the download is
							// started with an intent, which also starts the service.
							if (cacheService != null) {
                                cacheService.startDownload(audioItem.getUri(), false, true);
                            } else {
                                // Let the cache service download the file
                                Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;

				case 12: // Download
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
							if (cacheService != null) {
								cacheService.startDownload(audioItem.getUri(), false, false);
                            } else {
									// Let the cache service download the file
									Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					break;

                case 13: // Cancel download
                    // Cancelling needs the bound cache service. Without it, nothing happens.
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;

				// Groups 14 and 15 both play the track at the chosen position.
				case 14:
					playTrack(position);
					break;

				case 15:
					playTrack(position);
					break;

				case 16: // Pause
                    if (audioService != null && playlist != null) {
                        // Acts only on the service's current track of this same playlist.
                        // Auto-resume is switched off first, so the pause holds.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.refresh();
                            audioService.setAutoResume(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
                    }
					break;

				case 17: // Stop
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.refresh();
                            audioService.setAutoResume(false);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
                    }
					break;

				// For the current track of this playlist, the player is released before the saved
				// progress is reset to 0. For any other track, only the cached progress is reset,
				// and only if the cache service is bound.
				case 18: // Reset position
                    if (audioService != null && playlist != null) {
                        boolean refresh = false;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.releasePlayer();
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(position), 0);
						}
                            refresh = true;
                        } else if (cacheService != null) {
							cacheService.setProgress(playlist.getItemUri(position), 0);
                            refresh = true;
                    }
                        // The rows are redrawn only when a progress reset actually happened, so
                        // the progress they show is up to date.
                        if (refresh) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
                    }
                }
                    }
					break;

                case 19: // Delete from cache
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // Deletes through the bound service when there is one. Otherwise a
                            // DELETE intent carries the URI to the cache service.
                            if (cacheService != null) {
                                cacheService.deleteItem(audioItem.getUri());
                            } else {
                                // Let the cache service delete the file
                                Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", audioItem.getUri());
                startService(intent);
            }
        }
                    }
			break;

			default:
                // Unknown groups fall through to the superclass, which decides the returned
                // result.
                result = super.onContextItemSelected(item);
            break;
			}
		} else {
            result = super.onContextItemSelected(item);
        }
		return result;
	}

	/**
	 * Called when activity is created.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view must be set before any findViewById below, since the views come from
        // this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        boolean restoreParams = false;
        // The stub is replaced by the radio controls layout. setInflatedId(-1) (View.NO_ID) lets
        // the inflated root keep its own id.
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.radio_controls);
            musicControls.setInflatedId(-1);
            View inflated = musicControls.inflate();
            if (inflated == null) {
                musicControls.setVisibility(View.GONE);
            } else {
                TextView nowPlaying = (TextView) inflated.findViewById(R.id.track_title);
                if (nowPlaying != null) {
                    // A color that fails to parse leaves the title at its default color.
                    try {
                        int color = ColorParser.parseColor("#bebebe");
                        nowPlaying.setTextColor(color);
                    } catch (IllegalArgumentException illex) {}
                }
            }
        }

		// Each button is wired to onClick, which dispatches on the view id.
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

		// The theme is looked up once per instance. A later onCreate on the same instance keeps
		// it.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		// A long press on a row now calls onCreateContextMenu.
		registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
            // restoreParams becomes true when the track-info dialog was showing or a look-up was
            // still pending. The saved playlist is then requested with a maximum age of 0 below.
            restoreParams = showingTrackInfo;

            trackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (trackInfoItem != null) {
                restoreParams = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                // The last status text is shown again right away, before the service reconnects.
                setTrackTitle(statusText);
            }

            // Refresh state from before recreation: whether a spinner was pending, whether the
            // refresh item is shown, and whether the list is expandable.
            refreshing = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needsRefresh = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }
		scrollToPlaying = false;

        // When the manager is idle, an expandable list is loaded from its saved file and a plain
        // one is built from the resource arrays. When the manager is busy, its result arrives
        // later by broadcast.
        if (!Radio19781_PlaylistManager.isLoadingOrExpanding(this)) {

            playlistExpandable =
                    Playlist.isExpandable(this, R.array.Radio19781_track_types, R.array.Radio19781_track_files);
            if (playlistExpandable) {
                needsRefresh = true;
                // The maximum age is 86400000 ms (24 hours) normally, and 0 when track info is
                // being restored.
                loadPlaylist(restoreParams ? 0L : 86400000L);
            } else {
                // On a new instance, playlist and audioService are still null, so getPlaylistMode
                // gives SEQUENTIAL for this built playlist.
                playlist =
                        new PlaylistBuilder(this).setPath("Radio19781/radio_playlist_238723_137436_19781").setTracks(this,
                                R.array.Radio19781_track_files,
                                R.array.Radio19781_track_titles,
                                R.array.Radio19781_track_descriptions,
                                R.array.Radio19781_track_types).setLoadMode(
                                PlaylistLoadMode.AUTOMATIC).setPlaylistMode(
                                getPlaylistMode()).setRepeatMode(
                                RepeatMode.OFF).setOwner(
                                this.getClass().getName()).build();
                bindListAdapter(listView);
            }
        } else {
            // Only a first creation recomputes expandability. On recreation, the values restored
            // from the bundle stand.
            if (savedInstanceState == null) {
                needsRefresh = Playlist.isExpandable(this, R.array.Radio19781_track_types, R.array.Radio19781_track_files);
                playlistExpandable = needsRefresh;
            }
            if (Radio19781_PlaylistManager.isExpanding(this)) {
                // If the menu does not exist yet, showRefreshProgress only sets refreshing, and
                // onCreateOptionsMenu shows the spinner later.
                showRefreshProgress();
            }
        }

		// The volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LifecycleHelper.onCreate(this);
        ActivityHelper.init(this);
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // The rotation stays -1 when no display is returned.
            rotation = display.getRotation();
        }
    }

	/**
	 * Creates a context menu for the current list item.
	 * 
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
	 *      android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// The cast relies on the menu coming from the list view registered in onCreate.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Item ids below use the raw row position, and onContextItemSelected adds the offset
        // again.
        int position = info.position + positionOffset;
        // An invalid index adds no items and no header.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
			if (item != null) {
                menu.setHeaderTitle(item.getTitle());
				// Track info is offered only for a real item. The other entries follow their flags
				// even when the item is null.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Only add the context menu items that are enabled
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
			if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
        if (shareEnabled) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
		}
	}

	/**
	 * Creates Dialog boxes for errors, fetching track info, displaying track
	 * info.
	 * 
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {

		case 0:
			// Dialog 0 comes from DialogFactory. Dialog 3 is the spinner shown while info is
			// fetched. Dialog 2 shows the info itself.
			dialog = DialogFactory.create(this);
			break;

		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the spinner hands control to a listener that holds this activity.
			progressDialog.setOnCancelListener(new ActivityLookupCancelListener(this));
			break;

		case 2:
			// The inflated view is kept in trackInfoView, because onPrepareDialog fills it and
			// onSaveInstanceState reads its scroll position.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			AlertDialog trackInfoDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new ActivityClickDismisser(this))
					.setOnCancelListener(new ActivityCancelDismisser(this))
					.create();
			dialog = trackInfoDialog;
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Creates the options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share provider gets its intent now. createShareIntent reflects the track at the
        // moment the menu is built.
        if (shareInMenu) {
            MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item exists only when needsRefresh is set. A spinner deferred by
        // showRefreshProgress is applied here, once the item exists.
        if (needsRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshing) {
                showRefreshProgress();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cleanup before closing the activity.
	 */
	@Override
	protected void onDestroy() {
		// The helper is told before the superclass tears the activity down.
		LifecycleHelper.onDestroy(this);
		super.onDestroy();
        AudioService service = audioService;

        if (trackInfoTask != null) {
            // A running track-info task is cancelled with interruption, and the pending item is
            // dropped.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;

        audioService = null;

		if (background != null) {
			// Both drawables are removed, so the ImageView no longer holds on to them once the
			// activity is gone.
			background.setImageDrawable(null);
            background.setBackgroundDrawable(null);
			background = null;
		}
	}

	/**
	 * When an item in the list is clicked, plays the track.
	 * 
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
        // Row position plus offset gives the playlist index. A negative result plays nothing.
        int index = position + positionOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
	 * Handles menu selections.
	 * 
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        // Items that leave result false are passed on to ActionBarHelper and then to the
        // superclass.
        boolean result = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
                        this, audioService.getClass()));
			}
			result = true;
			break;

        case R.id.refresh:
            // The scroll position is saved first, because the expanded list is rebound by
            // bindListAdapter, which restores it from those preferences.
            savePosition();
            expandPlaylist();
            result = true;
            break;

        case R.id.share:
            startActivity(createShareIntent());
            result = true;
            break;

		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			// The shuffle items return false after changing the mode, so they also reach
			// ActionBarHelper and the superclass.
			result = false;
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			result = false;
			break;

		case R.id.repeat_mode_off:
			// Without a playlist, the repeat items do nothing here and are passed on.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
                result = true;
            } else {
                result = false;
            }
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
            } else {
                result = false;
            }
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
            } else {
                result = false;
            }
			break;

		case R.id.goto_current_track:
			// Scrolls to the track the service plays from this playlist; without one, says so.
			if (playlist != null && isPlayingThisPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
                // Subtracts the offset to turn the playlist index back into a list row.
                getListView().setSelection(playlist.getCurrentIndex() - positionOffset);
            } else {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            result = true;
			break;
		}
        if (!result) {
            result = ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
        }
        return result;
    }

	/**
	 * Saves the list position when the activity is paused.
	 */
	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// Saves the scroll so that bindListAdapter can restore it, and clears retainingInstance,
		// which is set again only for a configuration change.
		savePosition();
		retainingInstance = false;
	}

	/**
	 * Updates a dialog that is about to be displayed.
	 * 
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Dialog 2 is filled from the trackInfo fields only when showingTrackInfo is set and the
		// view was inflated by onCreateDialog.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {

				// Each field below follows the same pattern. Its heading, line and text become
				// visible with the text when the value is non-empty, and are hidden with GONE
				// otherwise.
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					// An empty or missing title shows the no-title string instead.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}

                // Set artist (but only if it's not empty)
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				// Set album (but only if it's not empty)
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				// Set year (but only if it's not empty)
				View yearHeading = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

                // Set Shoutcast info (but only if it's not empty)
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

                // Set description (but only if it's not empty)
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				text = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted rather than done now, so it runs after this
							// method returns and the new text is in place.
							scrollView.post(new ScrollToSavedPositionRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Dialog 3 starts the look-up for trackInfoItem. Streams, assets and files each use
			// their own task, all reporting through a callback that holds this activity.
			AudioItem item = trackInfoItem;
			if (item != null) {
				boolean isStream = item.getSource().isLiveStream();
				trackInfoItem = item;
				if (isStream) {
					// A live stream's info is fetched from its URI as stream metadata.
					InfoDownloadTask infoTask = new InfoDownloadTask(new StreamMetadataCallback(this, item));
					trackInfoTask = infoTask;
					String url = item.getUri();
					infoTask.execute(new String[] { url });
				} else {
					TrackInfoCallback2 callback = new TrackInfoCallback2(this, item);
					if (item.isAsset()) {
						AssetInfoTask infoTask = new AssetInfoTask(callback);
                        trackInfoTask = infoTask;
						try {
							String fileName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// An asset path gets the playlist folder in front. Folder "music" and
							// URI "a.mp3" give "music/a.mp3".
							if (folder != null && !"".equals(folder)) {
								fileName = folder + '/' + fileName;
							}
							infoTask.execute(getAssets().openFd(fileName));
						} catch (IOException iox) {
							iox.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;

                            if (handler != null) {
                                handler.post(new FallbackTrackInfoRunnable(this, item));
								}
                            }
					} else {
						// Other items are read as files, with the URI passed as the path.
						FileTask infoTask = new FileTask(callback);
                        trackInfoTask = infoTask;
						infoTask.execute(item.getUri());
					}
				}
			} else if (handler != null) {
				// With no item to look up, an error notifier is posted instead.
				handler.post(new TrackInfoErrorNotifier(this));
			}
		}
	}

	/**
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Expands or reloads the playlist when the activity restarts.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable playlist reloads on restart. EXPANDED reruns the expansion, SAVED
		// reloads the file with a maximum age of 86400000 ms, and any other status does nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus readStatus = Radio19781_PlaylistManager
					.readStatus(this);
			if (readStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (readStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

    /**
     * Restores the activity's state from a bundle.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Held in the field until onResume, when the list exists to apply it.
        listState = state.getParcelable(LIST_STATE);
    }

    /**
     * Displays the activity.
	 */
	@Override
    protected void onResume() {
		super.onResume();
		if (listState != null) {
			// Applied once and then cleared, so a later resume does not jump back to the old
			// scroll position.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		LifecycleHelper.onResume(this);
    }

	/**
	 * Called before the activity is recreated due to a configuration change.
	 */
	@Override
    public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change. onPause clears
		// the flag.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
    }

	/**
	 * Saves the activity's state in a bundle so it can be restored later.
	 */
	@Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

		// Also kept in the field, so a resume before recreation can restore it.
		listState = getListView().onSaveInstanceState();
        state.putParcelable(LIST_STATE, listState);

        // Stored only while an item is pending, so onCreate reads a non-null item only then.
        if (trackInfoItem != null) {
            state.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
        }

        state.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The scroll is read live from the dialog's view. With the dialog closed, the last
                // stored value is kept.
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        state.putString(TRACK_INFO_TITLE, trackInfoTitle);
        state.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        state.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        state.putString(TRACK_INFO_YEAR, trackInfoYear);
        state.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        state.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);

        // Each refresh flag is stored so that onCreate can restore the spinner and the refresh
        // item.
        state.putBoolean(START_PROGRESS_WHEN_ACTION_READY, refreshing);
        state.putBoolean(NEED_REFRESH_ACTION, needsRefresh);
        state.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        state.putString(STATUS_TEXT, statusText);
    }

	/**
	 * Set up the screen and bind to the audio service.
	 *
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
        LifecycleHelper.onStart(this);

        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateActionBar(actionBar, themeId);

        // The player type is read again on every start, so preference changes apply when the user
        // returns.
        playerType = PodcastPreferences.getPlayerType(this);

        // Bind the service to allow communication with it.
		if (!bound && !binding) {
            // binding stops a second bind while one is in progress. onStop clears both flags after
            // unbinding.
            binding = true;
			// The service is bound with its START action and player type.
			// PlaybackServiceConnection2 handles the connection.
			Intent intent = new Intent("com.mivorio.dev137436.app238723.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);
			bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev137436.app238723.broadcast.ERROR");
			// Each filter adds CATEGORY_DEFAULT alongside its actions.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio19781$AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter(
					"com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio19781$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter;
			filter = new IntentFilter("com.mivorio.dev137436.app238723.Radio19781.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev137436.app238723.Radio19781.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev137436.app238723.Radio19781.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev137436.app238723.Radio19781.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev137436.app238723.Radio19781.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio19781$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		if (cacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev137436.app238723.AudioCache.broadcast.LOADED");
			// Adds eight cache actions with the same prefix, for example
			// "com.mivorio.dev137436.app238723.AudioCache.broadcast.SAVED".
			for (String action : new String[] { "SAVED", "DOWNLOADING", "DOWNLOADED", "ALREADY_IN_CACHE", "CANCELLED", "DELETED", "STATUS_CHANGE", "ERROR" }) {
				filter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast." + action);
			}
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new Radio19781$AudioCacheServiceReceiver(this);
			registerReceiver(cacheReceiver, filter);
		}

        // Until the service connection sets audioService, this does nothing.
        updateNowPlaying();
	}

	/**
	 * Disconnect from the audio service and stop any running background tasks.
	 *
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Radio19781_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
            cacheSyncTask = null;
		}

		if (bound) {
			// Unbinds and resets both flags, so the next onStart binds again.
			unbindService(playbackConnection);
            bound = false;
            binding = false;
        }

        if (audioReceiver != null) {
            // Each receiver is unregistered and set to null, which allows onStart to register a
            // new one.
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

        // Cached views are dropped. The next lookup refetches them, and a null trackTitle also
        // makes updateNowPlaying set the title again.
        trackTitle = null;
        seekBar = null;

		// Removes any spinner and clears the pending flag.
		hideRefreshProgress();

		LifecycleHelper.onStop(this);
    }
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
    }

    /**
     * Shows the refresh progress in the ActionBar, or remembers to show it once the refresh item exists.
     */
    private void showRefreshProgress() {
        // Without the refresh item yet, only the refreshing flag is set, and onCreateOptionsMenu
        // calls this again once the item exists.
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshing = false;
        } else {
            refreshing = true;
        }
    }

    final void hideRefreshProgress() {
        // Also clears refreshing, so a later onCreateOptionsMenu does not bring the spinner back.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshing = false;
    }

	private String getTypeName(int ringtoneType) {
		String typeName;
		// The default case comes first but still only matches values other than the three
		// constants, and those throw IllegalArgumentException.
		switch (ringtoneType) {

		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);

		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		}
		return typeName;
	}

	/**
	 * Asks the playlist manager to load the saved playlist.
	 * 
	 * @param cachePeriodMillis
	 *            Maximum age of the saved playlist
	 */
	private void loadPlaylist(long cachePeriodMillis) {
		// The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, which the
		// playlist-manager receiver handles.
		Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19781.PlaylistManager.action.LOAD",
				null, this, Radio19781_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME",
				"Radio19781_playlist.json");
		intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS",
				cachePeriodMillis);
		startService(intent);
    }

    /**
	 * Binds the audio list to its data source.
	 * 
	 * @param listView
	 */
	void bindListAdapter(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter. Later calls give the existing adapter the
			// current playlist.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_radio19781);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Scroll to top of list or to saved scroll position
			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			if (settings != null) {
				// Missing keys default to row 0 at offset 0, which is the top of the list.
				int listIndex = settings.getInt(LIST_INDEX, 0);
				int listTop = settings.getInt(LIST_TOP, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Auto-play is considered only once per set flag, because the flag is cleared after
			// the check.
			if (scrollToPlaying && playlist != null && audioService != null) {
				boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());

				// The && binds tighter than ||, so this plays track 0 if the service is stopped, or
				// if it is paused on a different playlist.
				if (audioService.isStopped()
						|| audioService.isPaused() && !isSamePlaylist) {
					playTrack(0);
				}
				scrollToPlaying = false;
			}
		}
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the track it is on.
	 *
	 * @param newPlaylist
	 *            Playlist that was loaded or expanded
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.checkState();
				// When the service already holds a playlist equal to this screen's, no index
				// mapping is needed, and only the state is copied.
				if (!serviceList.equals(playlist)) {
					// A service playing an unrelated playlist keeps it. Nothing is handed over.
					if (!serviceList.matches(newPlaylist)) {
						return;
					}
					int currentIndex = serviceList.getCurrentIndex();
					// Keeps the service's index while it still points at the service's current
					// item. Otherwise the item is found in the new list, first by item and then by
					// URI, so a track that moved to index 6 stays current at 6.
					if (currentIndex == -1 || !AudioItem.isSameItem(serviceList.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					// An index of -1 or one out of range leaves the new list's own current index.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The new playlist takes the service's playback state before it is handed to the
				// service.
				newPlaylist.setPlaybackState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Checks whether a cached file exists for the given URI.
	 */
	boolean isCached(String uri) {
		// A null or empty URI, or an unbound cache service, counts as not cached. Otherwise the
		// cache file's presence on disk decides.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getCacheFilePath(uri)).exists();
	}

	/**
	 * Builds the shared track text. Title "Song", artist "A" and album "B" give "Song (A, B)".
	 * Album "B" alone gives "Song (B)". Without a title the URI is used, or an empty text. The
	 * result is always wrapped in the listening_to string.
	 */
	private String getNowPlayingText(AudioItem item) {
		String nowPlaying = "";
		if (item != null) {
			nowPlaying = item.getTitle();
			if (nowPlaying == null || nowPlaying.length() <= 0) {
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					nowPlaying = item.getUri();
				} else {
					nowPlaying = "";
				}
            } else {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    nowPlaying += " (";
                    if (hasArtist) {
                        nowPlaying += artist;
                        if (hasAlbum) {
                            nowPlaying += ", " + album;
                        }
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    }
                    else if (hasAlbum) {
                        nowPlaying += album;
                        if (hasYear) {
                            nowPlaying += ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlaying += year;
                    }
                    nowPlaying += ")";
                }
                // Items that show their URI get it appended after a space.
                if (item.showsUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying += " ";
                    }
                    nowPlaying += item.getUri();
                }
            }
		}
		String setText = getString(R.string.listening_to, nowPlaying);
		return setText;
	}

	/**
	 * Sets the playlist playback mode.
	 * 
	 * @param mode
	 *            New mode to set (either SEQUENTIAL or SHUFFLE)
	 * @param text
	 *            Text to show in a toast, or null
	 */
	private void setPlaylistMode(PlaylistMode mode, String text) {

		// The mode goes to both this screen's playlist and the service's playlist, so they shuffle
		// alike. The name is then stored in preferences.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}

			SharedPreferences settings = getSharedPreferences(
					AUDIO_ACTIVITY_KEY, Context.MODE_PRIVATE);

			if (settings != null) {
				SharedPreferences.Editor editor = settings.edit();
				if (editor != null) {
					editor.putString(PLAYLIST_MODE, mode.name());
					editor.commit();
				}
			}

		// The menu callers pass null, so only the tap on the shuffle box shows a toast.
		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}

	/**
	 * Sets the playlist repeat mode.
	 * 
	 * @param repeatMode
	 *            New mode to set (OFF, ONE_TRACK or ALL_TRACKS)
	 * @param text
	 *            Text to show in a toast, or null
	 */
	private void setRepeatMode(RepeatMode repeatMode, String text) {

		// The service and the local playlist get the same repeat mode, which is then stored by
		// name.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

			SharedPreferences settings = getSharedPreferences(
					AUDIO_ACTIVITY_KEY, Context.MODE_PRIVATE);

			if (settings != null) {
				SharedPreferences.Editor editor = settings.edit();
				if (editor != null) {
					editor.putString(REPEAT_MODE, repeatMode.name());
					editor.commit();
				}
			}

		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}

	/**
	 * Shows or updates a toast. The same toast is reused between calls.
	 * 
	 * @param text
	 *            Text for the toast
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			// One toast is reused, so rapid taps replace its text instead of queueing several
			// toasts.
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
	 * Shows either the Play or the Pause button, depending on whether this
	 * playlist is playing.
	 * 
	 * @param isPlaying
	 *            Whether the service is playing a track
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button is shown only when playback is on and the service's playlist matches
        // this one. Otherwise the play button is shown, for example after Stopped or while another
        // playlist plays.
        boolean isThisPlaylist = isPlaying && isPlayingThisPlaylist();
		if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
            if (isThisPlaylist) {
                playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
            if (isThisPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Loads and plays a track from the current playlist.
	 * 
	 * @param playIndex
	 *            Index of the track to play
	 */
	void playTrack(int playIndex) {
        if (playlist != null) {
            // The index is set first, so the playlist handed to the service already points at the
            // chosen track.
            playlist.setCurrentIndex(playIndex);
        }

        if ((AudioItem) getListAdapter().getItem(playIndex) != null) {
			if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
				audioService.setAutoResume(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", playIndex);
				startService(intent);


                // Clearing trackTitle makes updateNowPlaying set the title from the service again.
                trackTitle = null;
                if (!bound) {
                    binding = true;
					// Not yet bound: the play intent is reused for the bind, and the connection
					// callback takes over.
					bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateNowPlaying();
                }

				}
            }
		}
	
	/**
	 * Sets the text for the time field.
	 * 
	 * @param text
	 *            Time display (new value)
	 */
	void setTimeText(String text) {
        // The view is looked up lazily and skipped when the layout lacks it.
        if (timeCurrent == null) {
            timeCurrent = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrent != null) {
            timeCurrent.setText(text);
        }
    }

	/**
	 * Sets the text to display for the status of the player.
	 *
	 * @param text
	 *            Current status
	 */
	void setTrackTitle(String text) {
        // Always do so we can restore the value when screen orientation changes
        statusText = text;

        // The view is looked up again after onStop has cleared it.
        if (trackTitle == null) {
            trackTitle = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitle != null) {
            trackTitle.setText(text);
        }
    }

	final void expandPlaylist() {
        Intent intent =
                new Intent("com.mivorio.dev137436.app238723.Radio19781.PlaylistManager.action.EXPAND",
                        null, getApplicationContext(), Radio19781_PlaylistManager.class);
        // Builds an empty playlist with only its path and modes. The manager fills it from the
        // resource ids below, then saves it to the JSON file.
        Playlist newPlaylist =
                new PlaylistBuilder(this).setPath("Radio19781/radio_playlist_238723_137436_19781").setLoadMode(
                        PlaylistLoadMode.AUTOMATIC).setPlaylistMode(
                        getPlaylistMode()).setRepeatMode(
                        RepeatMode.OFF).setOwner(
                        getClass().getName()).build();
        if (newPlaylist != null) {
            // The manager reads the playlist from this static setter, not from the intent.
            Radio19781_PlaylistManager.setPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILES_RES_ID", R.array.Radio19781_track_files);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio19781_track_titles);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio19781_track_descriptions);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio19781_track_types);
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19781_playlist.json");
            intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            // The spinner stays until the receiver gets PLAYLIST_EXPANDED or an ERROR_EXPANDING
            // status.
            showRefreshProgress();
        } else {
            // If nothing could be built, the current playlist is rebound as it is.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    final PlaylistMode getPlaylistMode() {
        // The mode of this screen's playlist, else of the service's, else SEQUENTIAL.
        PlaylistMode playlistMode = null;
        if (playlistMode == null) {
			if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else
            if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
        return playlistMode;
    }

	/**
	 * Saves the current scroll position of the list in preferences.
	 */
	private void savePosition() {
		// Save for next invocation.
		int listIndex = getListView().getFirstVisiblePosition();
		// listTop is the first visible row's top offset in pixels, for example -20 when that row
		// is partly scrolled off. With no rows it is 0.
		View view = getListView().getChildAt(0);
		int listTop = view == null ? 0 : view.getTop();

		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX, listIndex);
				editor.putInt(LIST_TOP, listTop);

				// The player state and current index are stored only when there is a playlist.
				if (playlist != null) {
					editor.putString(PLAYER_STATE,
							playlist.getPlayerState().name());
					editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
        }
		}
	}
	
	final boolean isPlayingThisPlaylist() {

        boolean result;
		// False without a bound service or without a playlist. Otherwise the service's playlist
		// must match this one.
		if (audioService == null || playlist == null) {
            result = false;
        } else {
            Playlist audioPlaylist = audioService.getPlaylist();
			result = playlist.matches(audioPlaylist);
		}
        return result;
    }

    private boolean hasPhoneService() {
        boolean result;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            // An unknown telephony manager is treated as having a phone. Otherwise any phone type
            // but PHONE_TYPE_NONE counts.
            result = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        } else {
            result = true;
        }
        return result;
    }

    private Intent createShareIntent() {
        Intent intent;
        String text = "";
        // Prefers the service's current track, skipping the no-track text. Otherwise it uses the
        // playlist's current item. Otherwise it falls back to a "listening to" text with the app
        // title.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (text.length() > 0) {
                    text += ' ';
                }
                text += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            text = getNowPlayingText(item);
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
        }
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    final void updateNowPlaying() {
        // Acts only while the service plays this playlist. In that case the buttons are always
        // updated at the end.
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is set only when trackTitle was cleared, by onStop or playTrack, so a
                // status the receiver set is kept.
                if (trackTitle == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int trackPosition = audioService.getPosition();
                // A position of -1 shows "0:00".
                if (trackPosition != -1) {
                    setTimeText(TimeFormatter.format(trackPosition));
                } else {
                    setTimeText("0:00");
                }

                if (audioService.isPlaying()) {
                    if (timeCurrent != null) {
                        // The progress updater is scheduled one second ahead, on the time view
                        // that setTimeText has just looked up.
                        timeCurrent.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    final void savePlaylist() {
        // The playlist goes through the manager's static setter. The manager then saves it and
        // answers with PLAYLIST_SAVED.
        Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19781.PlaylistManager.action.SAVE", null, this, Radio19781_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19781_playlist.json");
        Radio19781_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    static boolean isDebugEnabled() {
        // Static, so every instance reports the same flag.
        return enabled;
    }

    /**
     * A service paused on this playlist makes the time blink.
     */
    final void showPausedState() {
        if (progressTicker != null) {
            // Starts the ticker, whose runnable makes the time blink.
            progressTicker.start();
        }
    }

    final void cancelCacheSync() {
        // Cancels with interruption and drops the reference, as onStop does.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
    }

    /**
     * Brings the rows' cache states in line with the disk and the player, off the UI thread.
     */
    final void startCacheSync() {
        // Starts the sync task with this activity. cancelCacheSync and onStop cancel it.
        cacheSyncTask = new PlaybackCacheSyncTask(this);
        cacheSyncTask.execute();
    }

    /** The track-info look-up has ended: its task is no longer running. */
    final void clearTrackInfoTask() {
        trackInfoTask = null;
    }

    /** The track-info look-up has ended: no item is waiting for its info any more. */
    final void clearTrackInfoItem() {
        trackInfoItem = null;
    }

    /** New track info is shown from its top. */
    final void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    /**
     * Posted one second ahead by updateNowPlaying while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable5(this);

	/** Connection to the audio playback service */
	private ServiceConnection playbackConnection = new PlaybackServiceConnection2(this);

	/** Connection to the audio cache service */
	private ServiceConnection cacheConnection = new CacheServiceConnection6(this);

	/** Bound audio playback service */
	AudioService audioService;
}
