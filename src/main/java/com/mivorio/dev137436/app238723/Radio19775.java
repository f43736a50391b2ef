/*
 * Shows a radio playlist as a list with play, pause, stop, previous and next controls, repeat and
 * shuffle toggles, and a context menu for sound settings, sharing, track info and downloads. The
 * playlist is either built straight from resource arrays or loaded and expanded by
 * Radio19775_PlaylistManager, which replies through broadcasts. onStart binds AudioService and
 * registers four receivers, and onStop undoes all of it. The receivers call back into
 * package-private fields and methods such as setTrackTitle, updatePlayControls and
 * updatePlaybackDisplay. Commands reach the service as startService intents built from its action
 * strings, usually after the activity has handed its playlist to the bound service directly.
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

public class Radio19775 extends SherlockListActivity implements View.OnClickListener {
    static boolean enabled = true;

    private static ThemeHelper themeHelper = new ThemeHelper();
    
    /**
     * -1 means the theme is not resolved yet; onCreate resolves it once through
     * ActionBarHelper.getThemeId.
     */
    int actionBarTheme = -1;
    
	/**
	 * When set, updateList starts track 0 once the list and service are both ready; onCreate
	 * resets it to false.
	 */
	boolean pendingScrollToCurrent;

    /**
     * True when the playlist comes from the playlist manager's expansion rather than being built
     * directly. This turns on the refresh action, saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    
    private PlayerType playerType = PlayerType.STREAM;
    
    private boolean retainingInstance;
    
    /**
     * Scroll state carried from onRestoreInstanceState to onResume, then dropped so it is applied
     * only once.
     */
    private Parcelable listState;
    
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item.
     */
    private boolean needRefreshAction;
    
    /**
     * Null until the menu is built, and also when the refresh item was removed;
     * showRefreshProgress depends on it.
     */
    private MenuItem refreshItem;
    
    /**
     * Remembers a spinner request made before the menu existed, which onCreateOptionsMenu then
     * carries out.
     */
    private boolean startProgressWhenReady;
    
    /**
     * A single Toast is reused by showToast so that each message replaces the previous text.
     */
    private Toast toast = null;
	
	/**
	 * Cleared in onStop after unbinding; playTrack binds only while this is false.
	 */
	boolean bound = false;
	
	/**
	 * Stops onStart from calling bindService a second time while an earlier bind has not yet
	 * completed.
	 */
	private boolean bindRequested = false;

	/**
	 * Null until the connection delivers the service and again after onDestroy, so every use is
	 * null-checked.
	 */
	AudioService audioService;
	
	AudioCacheService audioCacheService;
	
    /**
     * These flags decide which context menu entries exist; with the values set here only sharing
     * is offered.
     */
    private boolean ringtoneAllowed = false;
    
    private boolean notificationAllowed = false;
    
    private boolean alarmAllowed = false;
    
    private boolean shareAllowed = true;

    /**
     * When false, onCreateOptionsMenu removes the share action.
     */
    private boolean showShare = false;
    
    boolean showingTrackInfo;
    
	/**
	 * Started while paused to blink the elapsed time and stopped in the other states.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new TickerRunnable(this));

	boolean pendingPost = false;

	/**
	 * Posted by updatePlaybackDisplay one second later while the service is playing.
	 */
	Runnable positionUpdater = new Radio19775PositionUpdater(this);

	SeekBar seekBar;
	
    TextView timeCurrentView;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    private TextView trackTitleView;
    
    private ImageView backgroundImage;
    
    /**
     * The last text given to setTrackTitle, kept in the instance state; the receivers compare it
     * with the no_track string.
     */
    String statusText;

    private final Handler handler = new Handler();
    
    /**
     * The item whose details dialog 3 is fetching; it is saved in the instance state so a rotation
     * can restart the lookup.
     */
    AudioItem trackInfoItem;
    
    private CacheStatusTask statusTask;
    
    TrackInfoTask trackInfoTask;
    
    /**
     * These details are shown by dialog 2 and saved in the instance state.
     */
    String trackTitle;

    String trackAlbum;
    
    String trackArtist;
    
    String trackYear;
    
    String trackShoutcast;
    
    String trackDescription;
    
    /**
     * The scroll offset of the info text, saved only while the info dialog is showing.
     */
    int trackInfoScrollY;
    
    private View trackInfoView;
    
    Playlist playlist;
    
    private Radio19775$PlaylistManagerReceiver playlistManagerReceiver;
    
    private Radio19775$SetRingtoneReceiver setRingtoneReceiver;
    
    AudioCacheStore cacheStore;
    
    /**
     * The display rotation read at the end of onCreate, or -1 when no display was returned.
     */
    private int rotation = -1;
    
    /**
     * A list position plus this offset gives a playlist index; goto_current_track subtracts it
     * again.
     */
    private int listOffset;

	private Radio19775$AudioServiceReceiver audioServiceReceiver;

	private Radio19775$AudioCacheServiceReceiver audioCacheServiceReceiver;

	boolean pendingRebind;

	private ServiceConnection audioConnection = new Radio19775AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new Radio19775CacheServiceConnection(this);

    /**
     * Builds the listening_to text from the title, with album, artist and year in brackets joined
     * by ", " for whichever are present. For example, title "Song", artist "Band", year "1999" and
     * no album give "Song (Band, 1999)". A URI is appended when the item shows it. A blank title
     * falls back to the URI, and to "" when that is blank too. A null item also gives "", yet the
     * result still goes through the listening_to format.
     */
    private String describeItem(AudioItem item) {
    	String title = "";
    	if (item != null) {
	    	title = item.getTitle();
	    	if ((title != null) && (title.length() > 0)) {
	    		String album = item.getAlbum();
	    		String artist = item.getArtist();
	    		String year = item.getYear();
	    		final boolean hasAlbum = (album != null) && (album.length() > 0);
	    		final boolean hasArtist = (artist != null) && (artist.length() > 0);
	    		final boolean hasYear = (year != null) && (year.length() > 0);
	    		if (hasAlbum || hasArtist || hasYear) {
	        		title += " (";
	    			if (hasAlbum) {
		        		title += album;
		    			if (hasArtist) {
		    				title += ", " + artist;
		    			}
		    			if (hasYear) {
		    				title += ", " + year;
		    			}
		    		} else if (hasArtist) {
		    			title += artist;
		        		if (hasYear) {
		    				title += ", " + year;
		    			}
		    		} else if (hasYear) {
		    			title += year;
		    		}
	        		title += ")";
	    		}
	    		// The URI is added only to titled items, because an untitled one already shows the
	    		// URI as its text.
	    		if (item.showsUri()) {
	    			if (title.length() > 0) {
	    				title += " ";
	    			}
	    			title += item.getUri();
	    		}
	    	} else {
	    		// The title is blank so use the URI if present
		    	title = item.getUri();
		    	if ((title != null) && (title.length() > 0)) {
		    		title = item.getUri();
		    	} else {
		    		title = "";
		    	}
	    	}
    	} else {
    		title = "";
    	}
		// Even an empty title is formatted, so the result is never an empty string unless
		// listening_to itself formats to one.
		return getString(R.string.listening_to, title);
    }
    
    /**
     * Each precondition that fails shows its own toast: mounted external storage, a playlist, a
     * valid index and a non-live-stream source. A ringtone on a device without telephony is
     * refused as well. On success SetRingtoneService is started with the item, the playlist folder
     * and the type, and its outcome comes back as a broadcast to SetRingtoneReceiver.
     */
    private void setAsRingtone(int index, int type) {
    	if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
	    	if (playlist != null) {
	    		AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
		    	if (item != null) {
		    		if (!item.getSource().isLiveStream()) {
			    		// Set the URI as ringtone/notification sound/alarm sound
		    			if (!isPhone() && (type == RingtoneManager.TYPE_RINGTONE)) {
		    				// Display a simple toast and don't actually set the ringtone
		    				Toast.makeText(Radio19775.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
		    			} else {
			    			Intent intent = new Intent(this, SetRingtoneService.class);
			    			intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_ITEM", item);
			    			intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			    			intent.putExtra("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_TYPE", type);
			    			startService(intent);
		    			}
		    		} else {
		    			// ringtoneTypeName throws IllegalArgumentException for any type other than
		    			// the three RingtoneManager constants that the context menu passes.
		    			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		    		}
		    	} else {
		    		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		    	}
	    	} else {
	    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    	}
    	} else {
    		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
    	}
    }

    /**
     * Sends a LOAD request for the JSON playlist file, with maxAgeMillis as the age extra; callers
     * pass 0 or the one-day value. The answer arrives at the playlist receiver as PLAYLIST_LOADED
     * or PLAYLIST_NOT_LOADED.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19775.PlaylistManager.action.LOAD", null, this, 
				Radio19775_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19775_playlist.json");
		intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}
	
    /**
     * The first call creates the PlaylistAdapter and later calls only swap its playlist. Both
     * restore the scroll position that savePreferences stored, which defaults to the top with
     * index 0 and offset 0. A null list view skips all of this, including the pending start.
     */
    void updateList(ListView listView) {
		if (listView != null) {
	        if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(Radio19775.this, playlist, R.layout.audio_list_row_radio19775);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (pendingScrollToCurrent && (playlist != null) && (audioService != null)) {
				final boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				// Track 0 is started only when the service is idle, or stopped on another
				// playlist, so that running playback is never interrupted; the flag is cleared
				// either way.
				if (audioService.isIdle() || (audioService.isStopped() && !samePlaylist)) {
					playTrack(0);
				}
				pendingScrollToCurrent = false;
			}
		}
	}

	// Brings the current track and playback state of a freshly loaded playlist in line with the audio service.
	static void syncPlayback(Radio19775 activity, Playlist newPlaylist) {
    	// With no bound service or no new playlist nothing happens at all, not even setPlaylist.
    	if ((activity.audioService != null) && (newPlaylist != null)) {
			Playlist busy = activity.audioService.getPlaylist();
			if (busy != null) {
		    	Playlist listAdapterPlaylist = null;
		    	Playlist.checkState();
		    	listAdapterPlaylist = activity.playlist;
	    		// When the service already holds an equal playlist, the index search is skipped
	    		// and only the playback state is copied.
	    		if (!busy.equals(listAdapterPlaylist)) {
	    			// Only sync when the service is playing the same content as the new list.
	    			if (!busy.matches(newPlaylist)) {
	    				return;
	    			}
					// The service's index is kept when its item is the one actually playing;
					// otherwise the playing item is looked up in the new list, first as the same
					// item and then by URI. For example, if the service plays the old list's index
					// 3 but that item now sits at 1, current becomes 1.
					int current = busy.getCurrentIndex();
	    			AudioItem busyItem = ((current != -1) ? busy.getItem(current) : null);
	    			AudioItem trackItem = activity.audioService.getCurrentItem();
	    			if ((current == -1) || !AudioItem.isSameItem(busyItem, trackItem)) {
	        			// Find the playing item in the new playlist instead of assuming it has the
	    				// same order as the active one.
	    				if (trackItem != null) {
	    					current = newPlaylist.indexOf(trackItem);
	    					if (current == -1) {
	    						current = newPlaylist.indexOfUri(trackItem.getUri());
	    					}
	    				} else {
	    					current = -1;
	    				}
	    			}
		    		// -1, or an index past the end of the new list, leaves the new playlist's own
		    		// current index as it is.
		    		if (newPlaylist.isValidIndex(current)) {
		    			newPlaylist.setCurrentIndex(current);
		    		}
	    		}
				newPlaylist.setPlaybackState(activity.audioService.getState());
			}
			// Even a service with no playlist receives the new one, and refresh follows so the
			// service picks it up.
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.refresh();
    	}
    }

    // True when the audio cache service has a cached file for the given URI.
    boolean isCached(String uri) {
    	// An unbound cache service, a null URI or an empty URI all give false without touching the
    	// disk.
    	return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
    			&& new File(audioCacheService.getCacheFilePath(uri)).exists();
    }
    
	@Override
    public void onBackPressed() {
		// The lifecycle helper sees the back press before super finishes the activity.
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
    
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        // The radio menu is inflated first and the default menu after it, so both sets of items
        // are present before share and refresh are looked up or removed.
        MenuInflater inflater = getSupportMenuInflater();
        
        inflater.inflate(R.menu.radio_list_options_menu, menu);
     
        if (showShare) {
        	MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
				ShareActionProvider share = (ShareActionProvider)item.getActionProvider();
				if (share != null) {
					share.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					share.setShareIntent(shareIntent);
				}
            }
        } else {
        	menu.removeItem(R.id.share);
        }
        
        // Add any additional items from resources
        inflater.inflate(R.menu.default_options_menu, menu);

        // refreshItem is captured here so showRefreshProgress can put a spinner on it, and a
        // spinner requested before the menu existed is started now.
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

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
    @Override
    public void onClick(View v) {
    	if (v != null) {
    		final int id = v.getId();
    		if (id == R.id.play) {
				// The service is given this playlist before the play intent, so it plays from this
				// list; the track index is the playlist's current one, or 0 without a playlist,
				// and PLAYER_TYPE carries the same value as the bind intent in onStart.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
	    			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	    			int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
	    			intent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", trackIndex);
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
    			// When the service plays this playlist, the command goes to the service. Otherwise
    			// only the list's current index moves and the rows are redrawn, and nothing starts
    			// playing.
    			if (isPlayingThisPlaylist()) {
    				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
    			} else {
    				if (playlist != null) {
    					playlist.moveToPrevious();

    					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
    					if (listAdapter != null) {
    						listAdapter.notifyDataSetChanged();
    					}
    				} else {
    					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    				}
    			}
    		} else if (id == R.id.next) {
    			if (isPlayingThisPlaylist()) {
    				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
    			} else {
    				if (playlist != null) {
    					playlist.moveToNext(AdvanceReason.MANUAL);

    					BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
    					if (listAdapter != null) {
    						listAdapter.notifyDataSetChanged();
    					}
    				} else {
    					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    				}
    			}
    		} else if (id == R.id.indicator_shuffle_box) {
				// SEQUENTIAL switches to SHUFFLE, and every other mode switches to SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
	    		}
    		} else if (id == R.id.indicator_repeat_box) {
    			// Moves on from the repeat mode in effect.
    			switch (getRepeatMode()) {
    			// The mode cycles OFF to ONE_TRACK to ALL_TRACKS and then back to OFF, and each
    			// step shows its own toast.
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
    /**
     * The pause button is shown and play hidden only when playback is running on this activity's
     * playlist; in every other case the play button shows. The buttons are looked up lazily, and
     * the stop button is left unchanged.
     */
    void updatePlayControls(boolean playing) {
    	playing = playing && isPlayingThisPlaylist();
    	
    	if (playButton == null) {
    		playButton = (ImageButton)findViewById(R.id.play);
    	}
    	if (playButton != null) {
    		if (playing) {
    			playButton.setVisibility(View.GONE);
    		} else {
    			playButton.setVisibility(View.VISIBLE);
    		}
    	}
    	if (pauseButton == null) {
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	}
    	if (pauseButton != null) {
    		if (playing) {
    			pauseButton.setVisibility(View.VISIBLE);
    		} else {
    			pauseButton.setVisibility(View.GONE);
    		}
    	}
    }
    /**
     * The time view is found on first use and the update is skipped when the layout has none.
     */
    void setElapsedText(String elapsedText) {
    	if (timeCurrentView == null) {
    		timeCurrentView = (TextView)findViewById(R.id.time_current);
    	}
    	if (timeCurrentView != null) {
    		timeCurrentView.setText(elapsedText);
    	}
    }
	/**
	 * statusText is stored even when the title view is missing, so onSaveInstanceState still keeps
	 * the text.
	 */
	void setTrackTitle(String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
		
	}

	/**
	 * Before the menu exists the request is only remembered, and onCreateOptionsMenu calls this
	 * again once refreshItem is set.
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
     * Both the spinner and any pending request are cleared, so a menu built later will not start
     * the spinner.
     */
    final void hideRefreshProgress() {    	
    	if (refreshItem != null) {
    		refreshItem.setActionView(null);
    	}
		startProgressWhenReady = false;
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
    	
    	switch (item.getItemId()) {
	    case R.id.refresh:
			// The scroll position is saved first so that updateList can restore it when the
			// expanded playlist arrives.
			savePreferences();
	    	expandPlaylist();
	    	handled = true;
	    	break;

	    case R.id.share:
			Intent shareIntent = buildShareIntent();
	    	startActivity(shareIntent);
	    	handled = true;
	    	break;
	    	
	    // The shuffle items report unhandled, so ActionBarHelper and then super also get a chance
	    // to act on them.
	    case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
	    	break;
	    	
	    case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
	    	break;
	    	
	    case R.id.repeat_mode_off:
	    	// Without a playlist the repeat items fall through to ActionBarHelper and super.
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
	    	// Scrolls to the track the service plays from this list; with none the no_current_track
	    	// toast shows.
	    	if ((playlist != null) && isPlayingThisPlaylist() && playlist.isValidIndex(playlist.getCurrentIndex())) {
	    		// A playlist index minus listOffset gives the row position in the list view.
	    		getListView().setSelection(playlist.getCurrentIndex() - listOffset);
	    	} else {
	    		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    	}
	    	handled = true;
	    	break;
	    	
	    case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
	    	handled = true;
	    	break;
	    	
        } 

		// ActionBarHelper is consulted only for items not handled above.
		if (handled || ActionBarHelper.handleOptionsItem(this, item)) {
			return true;
    	}
        return super.onOptionsItemSelected(item);
    }
	
    /**
     * The mode is set on both the activity's playlist and the service's playlist, which may be
     * different objects. It is stored in the shared preferences file that getPlaylistMode reads,
     * and commit writes it synchronously. The menu paths pass a null message, so they show no
     * toast.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
	    }
		Playlist busyPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (busyPlaylist != null) {
			busyPlaylist.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
    }

	private void setRepeatMode(RepeatMode mode, String message) {
		// The repeat mode goes to the service itself rather than to the playlist the service
		// holds.
		if (audioService != null) {
			audioService.setRepeatMode(mode);

	    }
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
    }

	/**
	 * The repeat mode stored by setRepeatMode, OFF when none is stored.
	 */
	final RepeatMode getRepeatMode() {
		String mode = getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity", MODE_PRIVATE).getString("REPEAT_MODE", null);
		// valueOf throws IllegalArgumentException if the stored name is no longer a RepeatMode
		// constant.
		return (mode != null) ? RepeatMode.valueOf(mode) : RepeatMode.OFF;
	}

	/**
	 * The mode stored by setPlaylistMode; with none stored, the playlist's, the service's or
	 * SEQUENTIAL.
	 */
	final PlaylistMode getPlaylistMode() {
		String stored = getSharedPreferences("com.mivorio.dev137436.app238723.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
		PlaylistMode result = (stored != null) ? PlaylistMode.valueOf(stored) : null;
		// Without a stored mode the activity's playlist wins, then the service's mode, and
		// SEQUENTIAL is used last.
		if (result == null) {
			result = (playlist != null) ? playlist.getPlaylistMode() 
					: (audioService != null) ? audioService.getPlaylistMode() 
							: PlaylistMode.SEQUENTIAL;
		}
		return result;
	}
	
	/**
	 * Null or empty messages are ignored; otherwise the one reused Toast gets the new text and is
	 * shown.
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(Radio19775.this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
   	}
	
    /**
     * Nothing changes unless the service plays this activity's playlist. The title is refreshed
     * only when trackTitleView is null, which happens after playTrack or onStop clears it. A
     * position of -1 shows as 0:00.
     */
    final void updatePlaybackDisplay() {
    	if ((audioService != null) && isPlayingThisPlaylist()) {
    		if (audioService.hasCurrentTrack()) {
    			if (trackTitleView == null) {
    				setTrackTitle(audioService.getNowPlayingText());
    			}
				int position = audioService.getPosition();
				if (position != -1) {
	    			setElapsedText(TimeFormatter.format(position));
				} else {
					setElapsedText("0:00");
				}
    			// The one-second update is posted on the time view, which setElapsedText has just
    			// looked up; it is skipped when the layout has no such view.
    			if (audioService.isPlaying()) {
    				if (timeCurrentView != null) {
    					timeCurrentView.postDelayed(positionUpdater, 1000L);
	    			}
	    		}

	    	} else {
	    		setElapsedText("0:00");
	    	}
	   		// The play and pause buttons are updated even when the service has no current track.
	   		updatePlayControls(audioService.isPlaying());
	   	}
    }

    @Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		// The item id is the list position that onCreateContextMenu used, and the group id selects
		// the action. An id of -1 goes straight to super.
		int itemId = item.getItemId();
		if (itemId != -1) {
	    	int index = listOffset + itemId;
			switch (item.getGroupId()) {
			case 1: // set as ringtone
		    	if (ringtoneAllowed) {
		    		setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
		    	}
				break;

			case 2: // set as notification sound
		    	if (notificationAllowed) {
		    		setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
		    	}
				break;

			case 3: // set as alarm sound
		    	if (alarmAllowed) {
		    		setAsRingtone(index, RingtoneManager.TYPE_ALARM);
		    	}
				break;

			case 4: // share
		    	if (shareAllowed) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem item1 = playlist.getItem(index);
						if (item1 != null) {
					    	String title = describeItem(item1);
					    	// When the description is empty, the app title is used as the shared
					    	// text instead.
					    	title = (title.length() != 0) ? title : getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, actionBarTheme));
			    			shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, title);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
				    	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
			    		startActivity(shareIntent);
					}
		    	}
				break;

			case 6: // track info
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null) {
				    	// Showing dialog 3 makes onPrepareDialog start the lookup for
				    	// trackInfoItem.
				    	trackInfoItem = item1;
				    	showDialog(3);
					}
				}
				break;
				
			case 11: // download
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
			    	// Only cacheable items that are not live streams are downloaded, through the
			    	// bound cache service if there is one and otherwise through a DOWNLOAD intent.
			    	// Group 11 asks for autoplay and group 12 does not.
			    	if ((item1 != null) && item1.isCacheable() && !item1.getSource().isLiveStream()) {
			    		if (audioCacheService != null) {
			    			audioCacheService.startDownload(item1.getUri(), false, true);
			    		} else {
			    			Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			    			intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", item1.getUri());
			    			intent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", true);
			    			startService(intent);
			    		}
			    	}
				}
		    	break;
	    	
			case 12: // download sequentially
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
			    	if ((item1 != null) && item1.isCacheable() && !item1.getSource().isLiveStream()) {
			    		if (audioCacheService != null) {
			    			audioCacheService.startDownload(item1.getUri(), false, false);
			    		} else {
			    			Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
			    			intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", item1.getUri());
			    			intent.putExtra("com.mivorio.dev137436.app238723.extra.AUTOPLAY", false);
			    			startService(intent);
			    		}
			    	}
				}
		    	break;

			case 13: // cancel download
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null) {
				    	audioCacheService.cancelDownload(item1.getUri());
					}
				}
		    	break;
	    	
			case 14: // play track
				playTrack(index);
				break;
				
			case 15: // play track
				playTrack(index);
				break;
				
			case 16: // pause
				if ((audioService != null) && (playlist != null)) {
					// Pause and stop act only when the chosen row is the service's current track
					// in a matching playlist, and auto-resume is switched off first so playback
					// stays halted.
					boolean same = playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					if (same) {
		    			audioService.refresh();
						audioService.setAutoResume(false);
		    			startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
				
			case 17: // stop
				if ((audioService != null) && (playlist != null)) {
					boolean same = playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					if (same) {
		    			audioService.refresh();
						audioService.setAutoResume(false);
		    			startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
				
			case 18: // clear play position
				if ((audioService != null) && (playlist != null)) {
					boolean same = playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(index);
					// For the current track the player is released and the cached progress reset
					// to 0. For another track only the progress is reset, which needs the cache
					// service. The list is redrawn only when something changed.
					boolean found = false;
					if (same) {
		    			audioService.refresh();
						audioService.setAutoResume(false);
		    			audioService.releasePlayer();
						if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getItemUri(index), 0);
						}
						found = true;
					} else if (audioCacheService != null) {
						audioCacheService.setProgress(playlist.getItemUri(index), 0);
						found = true;
					}
					if (found) {
						BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
				
			case 19: // delete file
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(index);
					if (item1 != null) {
						// The file is deleted by the bound cache service when there is one, and
						// otherwise through a DELETE intent.
						if (audioCacheService != null) {
				    		audioCacheService.deleteItem(item1.getUri());
						} else {
					    	Intent intent = new Intent("com.mivorio.dev137436.app238723.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
					    	intent.putExtra("com.mivorio.dev137436.app238723.extra.FROM_URI", item1.getUri());
					    	startService(intent);
						}
					}
				}
				break;

			// Unknown groups return super's result, while every group above reports the item as
			// handled.
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);		
        // The controls layout is inflated into the stub; NO_ID keeps the inflated layout's own id,
        // so the findViewById calls below still find the controls. The stub is hidden when
        // inflation yields nothing.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
	        stub.setLayoutResource(R.layout.radio_controls);
	    	stub.setInflatedId(View.NO_ID);
	    	View inflated = stub.inflate();
	    	if (inflated == null) {
	    		stub.setVisibility(View.GONE);
	    	} else {
		        TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
	        	if (titleView != null) {
					// If parsing throws IllegalArgumentException, the title keeps its default
					// colour.
					try {
						int color = ColorParser.parseColor("#bebebe");
						titleView.setTextColor(color);
					} catch (IllegalArgumentException e) {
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
        
        if (actionBarTheme == -1) {
        	actionBarTheme = ActionBarHelper.getThemeId(this);
        }
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
        	ActionBarHelper.setupActionBar(ab, false, themeHelper.shouldUseHomeAsUp(this, "list"));
        	ActionBarHelper.applyTheme(this, ab, actionBarTheme);
        }
		ListView listView = getListView();

		// Accept context menus
		registerForContextMenu(listView);
		
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}

		boolean hasTrackInfo = false;
		// hasTrackInfo is true when an info lookup or the info dialog was in progress at the time
		// of the save.
		if (savedInstanceState != null) {
	    	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	    	trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
	    	hasTrackInfo = (trackInfoItem != null) ? true : showingTrackInfo;
	    	trackTitle = savedInstanceState.getString("TrackInfoTitle");
	    	trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
	    	trackArtist = savedInstanceState.getString("TrackInfoArtist");
	    	trackYear = savedInstanceState.getString("TrackInfoYear");
	    	trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
	    	trackDescription = savedInstanceState.getString("TrackInfoDescription");
	    	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
	    	statusText = savedInstanceState.getString("StatusText");
	    	if (statusText != null) {
	    		setTrackTitle(statusText);
	    	}
	    	startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	    	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	    	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
    	pendingScrollToCurrent = false;
		
		// If the manager is idle, an expandable playlist is loaded from file and any other
		// playlist is built straight from the resource arrays and shown. If the manager is busy,
		// its pending broadcast will fill the list, so only the refresh flags are set, on a fresh
		// start only, and the spinner is shown during an expansion.
		if (!Radio19775_PlaylistManager.isLoadingOrExpanding(this)) {
    		playlistExpandable = Playlist.isExpandable(this,
	        		R.array.Radio19775_track_types,
	        		R.array.Radio19775_track_files);
    		if (playlistExpandable) {
    			needRefreshAction = true;
    			// A saved playlist up to a day old may be reused unless track info is being shown.
    			long ageMillis = (showingTrackInfo || hasTrackInfo) ? 0L
    					: 86400000L;
    	    	requestPlaylistLoad(ageMillis);
    		} else {
    	    	playlist = new PlaylistBuilder(this)
    	    			.setPath("Radio19775/radio_playlist_238723_137436_19775")
    	    			.setTracks(this, 
    	            			R.array.Radio19775_track_files, 
    	            			R.array.Radio19775_track_titles, 
    	            			R.array.Radio19775_track_descriptions, 
    	            			R.array.Radio19775_track_types)
    	            	.setLoadMode(PlaylistLoadMode.AUTOMATIC)
    			    	.setPlaylistMode(getPlaylistMode())
    	                .setRepeatMode(getRepeatMode())
    	                .setOwner(this.getClass().getName())
    	                .build();
    		    updateList(listView);
    		}
    	} else {
	    	if (savedInstanceState == null) {
	    		playlistExpandable = Playlist.isExpandable(this,
	        				R.array.Radio19775_track_types,
	        				R.array.Radio19775_track_files);
	        	this.needRefreshAction = playlistExpandable;
	    	}
    		if (Radio19775_PlaylistManager.isExpanding(this)) {
    	    	showRefreshProgress();
    		}
    	}

        // The volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LifecycleHelper.onCreate(this);
		ActivityHelper.init(this);
		
        // Remember the current display rotation.
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        // getRotation gives a Surface ROTATION_ constant.
        if (display != null) {
        	rotation = display.getRotation();
        }
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// The item id added below is the raw list position, so onContextItemSelected adds
		// listOffset back; an invalid index leaves the menu empty.
		int pos = info.position + listOffset;

		if (playlist != null) {
			if (playlist.isValidIndex(pos)) {
				AudioItem item = playlist.getItem(pos);
				if (item != null) {
					menu.setHeaderTitle(item.getTitle());
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
		    	// A ringtone entry needs telephony as well as the allowed flag, matching the check
		    	// in setAsRingtone.
		    	if (ringtoneAllowed && isPhone()) {
		    		menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
		    	}
		    	if (notificationAllowed) {
		    		menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
		    	}
		    	if (alarmAllowed) {
		    		menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
		    	}
		    	if (shareAllowed) {
		    		menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		    	}
			}
		}
	}
    
    @Override
	protected Dialog onCreateDialog(final int id) {
    	Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
			
		case 2: // track info
			trackInfoView = LayoutInflater.from(Radio19775.this).inflate(
                   R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(Radio19775.this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new Radio19775TrackInfoOkListener(this))
				.setOnCancelListener(new Radio19775TrackInfoCancelListener(this))
				.create();
			break;		
			
		case 3: // getting track info
			{
				dialog = new ProgressDialog(Radio19775.this);
				ProgressDialog progressDialog = (ProgressDialog)dialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new Radio19775ProgressCancelListener(this));
			}
			break;
			
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}

    @Override
    protected void onDestroy() {
    	LifecycleHelper.onDestroy(this);
		super.onDestroy();
		final AudioService service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
    }

    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
    	int index = position + listOffset;
		// Negative indices are ignored; super still receives every click.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}
    
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
        // The item is read from the adapter at the same value that was set as the playlist index.
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null) {
        	if (audioService != null) {
				// The playlist is given to the service and refreshed before the play intent, and
				// auto-resume is switched off.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoResume(false);
    			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    			intent.putExtra("com.mivorio.dev137436.app238723.extra.TRACK_INDEX", position);
    			startService(intent);
	            // Clearing the view makes updatePlaybackDisplay reload the title, since it sets
	            // the title only when this is null.
	            trackTitleView = null;
		        // If the service is not bound yet, the play intent is also used to bind; once
		        // bound, the display is refreshed at once.
		        if (!bound) {
		        	bindRequested = true;
			    	bindService(intent, audioConnection, BIND_AUTO_CREATE);
			    } else {
			    	updatePlaybackDisplay();
			    }
        	}
        }
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();
		// The scroll position and current track are saved each time the screen leaves the
		// foreground.
		savePreferences();
    	retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(final int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// Artist, album, year, shoutcast text and description each appear with their heading
			// and divider only when non-empty, and are hidden otherwise. The title falls back to
			// track_has_no_title.
			if (showingTrackInfo && (trackInfoView != null)) {
		        TextView textTitle = (TextView)trackInfoView.findViewById(R.id.title_text); 
		        if (textTitle != null) {
		        	if ((trackTitle != null) && (trackTitle.length() > 0)) {
			        	textTitle.setText(trackTitle);
			        } else {
			        	textTitle.setText(getString(R.string.track_has_no_title));
			        }
			    } 

				View headingArtist = trackInfoView.findViewById(R.id.artist_heading);
				View lineArtist = trackInfoView.findViewById(R.id.artist_line);
		        TextView textArtist = (TextView)trackInfoView.findViewById(R.id.artist_text); 
		        if ((trackArtist != null) && (trackArtist.length() > 0)) {
		        	if (headingArtist != null) headingArtist.setVisibility(View.VISIBLE);
		        	if (lineArtist != null) lineArtist.setVisibility(View.VISIBLE);
		        	if (textArtist != null) {
		        		textArtist.setText(trackArtist);
		        		textArtist.setVisibility(View.VISIBLE);
		        	}
		        } else {
		        	if (headingArtist != null) headingArtist.setVisibility(View.GONE);
		        	if (lineArtist != null) lineArtist.setVisibility(View.GONE);
		        	if (textArtist != null) textArtist.setVisibility(View.GONE);
		        }

		        View headingAlbum = trackInfoView.findViewById(R.id.album_heading);
				View lineAlbum = trackInfoView.findViewById(R.id.album_line);
		        TextView textAlbum = (TextView)trackInfoView.findViewById(R.id.album_text); 
		        if ((trackAlbum != null) && (trackAlbum.length() > 0)) {
		        	if (headingAlbum != null) headingAlbum.setVisibility(View.VISIBLE);
		        	if (lineAlbum != null) lineAlbum.setVisibility(View.VISIBLE);
		        	if (textAlbum != null) {
		        		textAlbum.setText(trackAlbum);
		        		textAlbum.setVisibility(View.VISIBLE);
		        	}
		        } else {
		        	if (headingAlbum != null) headingAlbum.setVisibility(View.GONE);
		        	if (lineAlbum != null) lineAlbum.setVisibility(View.GONE);
		        	if (textAlbum != null) textAlbum.setVisibility(View.GONE);
		        }

		        View headingYear = trackInfoView.findViewById(R.id.year_heading);
				View lineYear = trackInfoView.findViewById(R.id.year_line);
		        TextView textYear = (TextView)trackInfoView.findViewById(R.id.year_text); 
		        if ((trackYear != null) && (trackYear.length() > 0)) {
		        	if (headingYear != null) headingYear.setVisibility(View.VISIBLE);
		        	if (lineYear != null) lineYear.setVisibility(View.VISIBLE);
		        	if (textYear != null) {
		        		textYear.setText(trackYear);
		        		textYear.setVisibility(View.VISIBLE);
		        	}
		        } else {
		        	if (headingYear != null) headingYear.setVisibility(View.GONE);
		        	if (lineYear != null) lineYear.setVisibility(View.GONE);
		        	if (textYear != null) textYear.setVisibility(View.GONE);
		        }

		        View headingShoutcast= trackInfoView.findViewById(R.id.shoutcast_heading);
				View lineShoutcast = trackInfoView.findViewById(R.id.shoutcast_line);
		        TextView textShoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text); 
		        if ((trackShoutcast != null) && (trackShoutcast.length() > 0)) {
		        	if (headingShoutcast != null) headingShoutcast.setVisibility(View.VISIBLE);
		        	if (lineShoutcast != null) lineShoutcast.setVisibility(View.VISIBLE);
		        	if (textShoutcast != null) {
		        		textShoutcast.setText(trackShoutcast);
		        		textShoutcast.setVisibility(View.VISIBLE);
		        	}
		        } else {
		        	if (headingShoutcast != null) headingShoutcast.setVisibility(View.GONE);
		        	if (lineShoutcast != null) lineShoutcast.setVisibility(View.GONE);
		        	if (textShoutcast != null) textShoutcast.setVisibility(View.GONE);
		        }

		        View headingDescription = trackInfoView.findViewById(R.id.description_heading);
				View lineDescription = trackInfoView.findViewById(R.id.description_line);
		        TextView textDescription = (TextView)trackInfoView.findViewById(R.id.description_text); 
		        if ((trackDescription != null) && (trackDescription.length() > 0)) {
		        	if (headingDescription != null) headingDescription.setVisibility(View.VISIBLE);
		        	if (lineDescription != null) lineDescription.setVisibility(View.VISIBLE);
		        	if (textDescription != null) {
		        		textDescription.setText(trackDescription);
		        		textDescription.setVisibility(View.VISIBLE);
		        		// Posting the scroll runs it after the dialog has laid out the new text.
		        		final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
		        		if (scrollView != null) {
		        			scrollView.post(new Radio19775ScrollToEndRunnable(Radio19775.this, scrollView));
		        		}
		        	}
		        } else {
		        	if (headingDescription != null) headingDescription.setVisibility(View.GONE);
		        	if (lineDescription != null) lineDescription.setVisibility(View.GONE);
		        	if (textDescription != null) textDescription.setVisibility(View.GONE);
		        }
			} 
		} else if (id == 3) {
			if (trackInfoItem != null) {
				// A live stream is looked up from its URI with InfoDownloadTask. An asset is read
				// through a file descriptor with AssetInfoTask. Any other item is read from its
				// URI with FileTask. The task is kept in trackInfoTask so onDestroy can cancel it.
				if (trackInfoItem.getSource().isLiveStream()) {
					final AudioItem item = trackInfoItem;
			    	ArtworkCallback trackInfoCallback = new ArtworkCallback(this, item);
					InfoDownloadTask task = new InfoDownloadTask(trackInfoCallback);
			    	trackInfoTask = task;
			    	task.execute(item.getUri());
				} else {
					final AudioItem item = trackInfoItem;
					Radio19775TrackInfoCallback trackInfoCallback = new Radio19775TrackInfoCallback(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(trackInfoCallback);
						trackInfoTask = task;
						try {
							String assetName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// A non-empty playlist folder prefixes the asset name; for example,
							// folder "radio" and URI "a.mp3" open "radio/a.mp3".
							if ((folder != null) && !"".equals(folder)) {
								assetName = folder + "/" + assetName;
							}
							AssetFileDescriptor afd = getAssets().openFd(assetName);
					        task.execute(afd);
						} catch (IOException e) {
							// A failed open clears the task and item, and the error report is
							// posted to the handler rather than run inside dialog preparation.
							e.printStackTrace();
					    	trackInfoTask = null;
					    	trackInfoItem = null;
							if (handler != null) handler.post(new Radio19775TrackInfoErrorRunnable(this, item));
						}
					} else {
						FileTask task = new FileTask(trackInfoCallback);
						trackInfoTask = task;
						task.execute(item.getUri());
					} 
				}
			} else {
				// With no item to look up, NoItemRunnable is posted.
				if (handler != null) handler.post(new NoItemRunnable(this));
			}
		}	
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists are refreshed: an EXPANDED status expands again and SAVED
		// reloads a file up to a day old, while other statuses change nothing.
		if (playlistExpandable) {
			LifecycleHelper.onRestart();
			PlaylistStatus status = Radio19775_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
		    	requestPlaylistLoad(86400000L);
			}
		}
	}

	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19775.PlaylistManager.action.EXPAND", null, getApplicationContext(), 
				Radio19775_PlaylistManager.class);
		// The playlist starts with repeat OFF, and the expanded broadcast later applies the stored
		// repeat mode.
		Playlist expandable = new PlaylistBuilder(this)
				.setPath("Radio19775/radio_playlist_238723_137436_19775")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC)
		    	.setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner(getClass().getName())
                .build();
		if (expandable != null) {
			// The manager works on the playlist placed in its static slot, and its
			// PLAYLIST_EXPANDED broadcast reads the same slot back.
			Radio19775_PlaylistManager.setCurrentPlaylist(expandable);
			intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILES_RES_ID", R.array.Radio19775_track_files);
			intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio19775_track_titles);
			intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio19775_track_descriptions);
			intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio19775_track_types);
			intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19775_playlist.json");
			intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If the builder returns nothing, the list is redrawn with the playlist already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			ListView listView = getListView();
			updateList(listView);
		}
	}

	private boolean isPhone() {
		boolean result = true;
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
        if (telephonyManager != null) {
           	// With no TelephonyManager the device counts as a phone; PHONE_TYPE_NONE marks a
           	// device without telephony.
           	result = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        return result;
	}

	private Intent buildShareIntent() {
		String title = "";
		// With a current track, the text is listening_to with the now-playing text, plus the URI
		// when the item shows it. Without one, the playlist's current item is described. An empty
		// result falls back to the app title; for example, now-playing "Song" with no URI shown
		// gives listening_to formatted with "Song".
		if ((audioService != null) && audioService.hasCurrentTrack()) {
			title = audioService.getNowPlayingText();
			if ((title != null) && (title.length() > 0) 
					&& !title.equals(getString(R.string.no_track))) {
				title = getString(R.string.listening_to, title);
	    	} else {
	    		title = "";
	    	}
	    	AudioItem item = audioService.getCurrentItem();
	    	if ((item != null) && item.showsUri()) {
	    		if (title.length() > 0) {
					title += " ";
	    		}
	    		title += item.getUri();
				
	    	}
		} else {
	    	if (playlist != null) {
	    		int index = playlist.getCurrentIndex();
	    		if (index != -1) {
	    			title = describeItem(playlist.getCurrentItem());
	    		}
	    	}
		}
		if (title.length() == 0) {
			title = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, actionBarTheme));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, title);
		return shareIntent;
	}
	

	@Override
	protected void onRestoreInstanceState(android.os.Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The state is applied in onResume, when the list view is ready.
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
    	// onPause clears this flag again.
    	retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	private void savePreferences() {
		int top = 0;
		// The first visible row and its pixel offset are stored, so updateList can restore them
		// with setSelectionFromTop; an empty list stores 0 as the offset.
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		if (view != null) {
			top = view.getTop();
		}
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// The player state and current track are stored only when a playlist exists,
					// and commit writes them synchronously.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * This compares with matches rather than identity, and it is false when the service or the
	 * playlist is missing.
	 */
	final boolean isPlayingThisPlaylist() {
		return (audioService != null) && (playlist != null)
				&& playlist.matches(audioService.getPlaylist());
	}
	
	/**
	 * Any type other than the three RingtoneManager constants throws IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type) {
		String result = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE: result = getString(R.string.ringtone); break;			
		case RingtoneManager.TYPE_NOTIFICATION: result = getString(R.string.notification_sound); break;
		case RingtoneManager.TYPE_ALARM: result = getString(R.string.alarm_sound); break;	
		default: throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}
	
    @Override 
	public void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	listState = getListView().onSaveInstanceState();
    	outState.putParcelable("listState", listState);
    	if (trackInfoItem != null) {
    		outState.putParcelable("GettingTrackInfo", trackInfoItem);
    	}  	
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The info text's scroll offset is saved only while that dialog is showing; the other keys
		// mirror what onCreate reads back.
		if (showingTrackInfo && (trackInfoView != null)) {
	        View textView = trackInfoView.findViewById(R.id.scrollview);
	    	if (textView != null) {
	    		trackInfoScrollY = textView.getScrollY();
	    		outState.putInt("TrackInfoScrollY", trackInfoScrollY);
	    	}
    	}
    	outState.putString("TrackInfoTitle", trackTitle);
    	outState.putString("TrackInfoAlbum", trackAlbum);
    	outState.putString("TrackInfoArtist", trackArtist);
    	outState.putString("TrackInfoYear", trackYear);
    	outState.putString("TrackInfoShoutcast", trackShoutcast);
    	outState.putString("TrackInfoDescription", trackDescription);
    	outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
    	outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	outState.putString("StatusText", statusText);
    }

	@Override
	protected void onStart() {
    	super.onStart();

		LifecycleHelper.onStart(this);
		
		ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarTheme);
		
    	playerType = PodcastPreferences.getPlayerType(this);
		
		// The bind is requested once for each start; onStop resets both flags after unbinding.
		if (!bound && !bindRequested) {
        	bindRequested = true;
			Intent bindIntent = new Intent("com.mivorio.dev137436.app238723.audio.action.START", null, 
					this, AudioService.class);
			bindIntent.putExtra("com.mivorio.dev137436.app238723.extra.PLAYER_TYPE", 3);
	    	bindService(bindIntent, audioConnection, BIND_AUTO_CREATE);
		}
		
		// Each receiver is registered only while its field is null, and onStop unregisters it and
		// nulls the field, so every start and stop pair registers each receiver exactly once.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev137436.app238723.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio19775$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET");
        	intentFilter.addAction("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	setRingtoneReceiver = new Radio19775$SetRingtoneReceiver(this);
        	if (setRingtoneReceiver != null) {
            	registerReceiver(setRingtoneReceiver, intentFilter);
        	}
		}
		
		if (playlistManagerReceiver == null) {
        	IntentFilter intentFilter = new IntentFilter("com.mivorio.dev137436.app238723.Radio19775.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	intentFilter.addAction("com.mivorio.dev137436.app238723.Radio19775.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	intentFilter.addAction("com.mivorio.dev137436.app238723.Radio19775.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	intentFilter.addAction("com.mivorio.dev137436.app238723.Radio19775.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	intentFilter.addAction("com.mivorio.dev137436.app238723.Radio19775.PlaylistManager.broadcast.ERROR");
        	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistManagerReceiver = new Radio19775$PlaylistManagerReceiver(this);
        	if (playlistManagerReceiver != null) {
            	registerReceiver(playlistManagerReceiver, intentFilter);
        	}
		}

		if (audioCacheServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DOWNLOADING");
			intentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev137436.app238723.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Radio19775$AudioCacheServiceReceiver(this);
			registerReceiver(audioCacheServiceReceiver, intentFilter);
		}

		// The display is refreshed last, after the receivers are in place to catch further
		// changes.
		updatePlaybackDisplay();
    }

    /**
     * The manager saves whatever playlist is in its static slot, so this activity's playlist is
     * put there before the SAVE intent starts.
     */
    final void savePlaylistFile() {
		Intent intent = new Intent("com.mivorio.dev137436.app238723.Radio19775.PlaylistManager.action.SAVE", null, this,
				Radio19775_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev137436.app238723.PlaylistManager.extra.FILENAME", "Radio19775_playlist.json");
		Radio19775_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved on stop unless the manager is already saving or expanding.
		if (playlistExpandable && !Radio19775_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistFile();
		}
		if (statusTask != null) {
			statusTask.cancel(true);
			statusTask = null;
		}
		// Unbinding clears both bind flags so the next onStart binds again.
		if (bound) {
			unbindService(audioConnection);
			bound = false;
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
		// The cached views are dropped, and setTrackTitle and the Stopped handler look them up
		// again when they are next needed.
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
