package com.mivorio.dev137436.app238723;

import android.media.MediaMetadataRetriever;

/**
 * The tags of a track (title, artist, album, year); a missing tag reads as "".
 */
final class TrackInfo {
	private final String title;
	private final String artist;
	private final String album;
	private final String year;

	/** Reads the tags from a retriever whose data source is set. */
	TrackInfo(MediaMetadataRetriever retriever) {
		// All four tags are read here and kept as strings, so the retriever is not held
		// afterwards.
		title = tag(retriever, MediaMetadataRetriever.METADATA_KEY_TITLE);
		artist = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST);
		album = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM);
		year = tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR);
	}

	private static String tag(MediaMetadataRetriever retriever, int key) {
		String value = retriever.extractMetadata(key);
		// An absent tag comes back null and is stored as "", so the getters never return null.
		return value != null ? value.trim() : "";
	}

	public String getTrackTitle() {
		return title;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}
}
