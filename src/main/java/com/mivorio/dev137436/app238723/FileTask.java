package com.mivorio.dev137436.app238723;

import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a track file (its path) and hands them to the listener on the UI thread
 * (null when they cannot be read).
 */
final class FileTask extends TrackInfoTask<String, TrackInfo> {
	private final TrackInfoListener listener;

	FileTask(TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(String... paths) {
		// A path that cannot be opened makes setDataSource throw a RuntimeException, which ends in
		// null.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(paths[0]);
			return new TrackInfo(retriever);
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				// Runs whether or not the tags could be read, so the retriever is always released.
				retriever.release();
			} catch (IOException e) {
				// the tags were read already
			}
		}
	}

	@Override
	protected void onPostExecute(TrackInfo info) {
		listener.onTrackInfo(info);
	}
}
