package com.mivorio.dev137436.app238723;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * An AudioService subclass controlled by action intents: onStartCommand maps each action to a
 * base-class playback call, and the get…Action overrides give the base class these action strings.
 * Its playback hooks do nothing; its only own logic restarts a track that is already playing,
 * requests audio focus, and starts the player once it has been prepared.
 */
public class SoundboardService extends AudioService {

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new LocalBinder that wraps this service.
		return new LocalBinder(this);
	}

	public static final String ACTION_PLAY = "com.mivorio.dev137436.app238723.soundboard.action.PLAY";
	public static final String ACTION_PAUSE = "com.mivorio.dev137436.app238723.soundboard.action.PAUSE";
	public static final String ACTION_STOP = "com.mivorio.dev137436.app238723.soundboard.action.STOP";
	public static final String ACTION_SKIP = "com.mivorio.dev137436.app238723.soundboard.action.SKIP";
	public static final String ACTION_REWIND = "com.mivorio.dev137436.app238723.soundboard.action.REWIND";
	
	public SoundboardService() {
		
	}
	
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent does nothing and falls through to the return value.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_PLAY.equals(action)) {
            	play(intent);
            } else if (ACTION_PAUSE.equals(action)) {
                pause(true);
            } else if (ACTION_SKIP.equals(action)) {
            	skip();
            } else if (ACTION_STOP.equals(action)) {
            	stop();
            } else if (ACTION_REWIND.equals(action)) {
            	rewind();
            } else if ("com.mivorio.dev137436.app238723.soundboard.action.URL".equals(action)) {
            	playUrl(intent);
            } else if ("com.mivorio.dev137436.app238723.soundboard.action.PAUSE_IF_PLAYING".equals(action)) {
            	pauseIfPlaying();
            } else if ("com.mivorio.dev137436.app238723.soundboard.action.PLAY_IF_PAUSED".equals(action)) {
            	playIfPaused(intent);
            }}

        return 2; // START_NOT_STICKY
    }

	@Override 
	public final String getPlayAction() { return ACTION_PLAY; }

	@Override 
	public final String getPauseAction() { return ACTION_PAUSE; }

	@Override 
	public final String getStopAction() { return ACTION_STOP; }
	
	@Override 
	public final String getNextAction() { return ACTION_SKIP; }

	@Override 
	public final String getPreviousAction() { return ACTION_REWIND; }

	/**
	 * The hooks are empty and final, so this service adds no behaviour on any playback event.
	 */
	@Override
	protected final void onPlaybackPaused() {
	}

	@Override
	protected final void onPlaybackCompleted() {
		
	}
	
	@Override
	final int getPlayerMode() {
		return 2;
	}
	
	@Override
	final int getRewindAmount() {
		return 1;
	}
	
	@Override
	protected final void onPlaybackStarted() {
		
	}
	
	@Override
	protected final void onPlaybackStopped() {
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Runs once MediaPlayer has finished preparing. The state is marked Playing and the
		// notification shows the now-playing text with the playing label, then playback starts.
		setState(PlaybackState.Playing);
		updateNotification(getNowPlayingText() + " (" + getString(R.string.audio_notification_playing) + ")");
		startPlayer();
	}
	
	@Override
	final void tryAcquireAudioFocus() {
		// Only request focus when it is not already held.
		if (audioFocus == AudioFocusState.Focused || audioFocusHelper == null || !audioFocusHelper.requestFocus(3))
		{
			return;
		}

		// Reached only when focus was not already held, a helper exists, and its request returned
		// true; on any other path audioFocus keeps its previous value.
		audioFocus = AudioFocusState.Focused;
	}
	
	@Override
	final void play(Intent intent) { 
		// Playing again while already playing rewinds to position 0, but only when the player
		// supports seeking; the base play then handles the intent.
		if (state == PlaybackState.Playing && player != null) {
			if (player.supports(PlayerCapability.SEEK_TO)) {
				player.seekTo(0);
			}
		}
		super.play(intent);
	}

	@Override
	final protected void onTitleUpdated(String title) {
	}
	
	@Override
	final protected void onTrackInfoUpdated(String name, long duration) {
	}
}
