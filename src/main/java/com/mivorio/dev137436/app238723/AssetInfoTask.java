package com.mivorio.dev137436.app238723;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of a track shipped as an asset and hands them to the listener on the UI thread
 * (null when they cannot be read). The asset's descriptor is closed when done.
 */
final class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor, TrackInfo> {
	private final TrackInfoListener listener;

	AssetInfoTask(TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(AssetFileDescriptor... assets) {
		AssetFileDescriptor asset = assets[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// The asset can be a slice of a larger file, so the offset and length bound what is
			// read.
			retriever.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
			return new TrackInfo(retriever);
		} catch (RuntimeException e) {
			// A source the retriever cannot read throws at runtime; null tells the listener there
			// are no tags.
			return null;
		} finally {
			try {
				// Runs whether or not reading succeeded, so the descriptor is closed on both
				// paths.
				retriever.release();
				asset.close();
			} catch (IOException e) {
				// nothing is left to read from it
			}
		}
	}

	@Override
	protected void onPostExecute(TrackInfo info) {
		// Runs on the UI thread, and also when info is null.
		listener.onTrackInfo(info);
	}
}
