package com.mivorio.dev137436.app238723;

/**
 * Receives the tags read for a track shown as an asset or a file.
 */
public interface TrackInfoListener {
	/**
	 * Called on the UI thread; null when the track's tags could not be read.
	 */
	void onTrackInfo(TrackInfo info);
}
