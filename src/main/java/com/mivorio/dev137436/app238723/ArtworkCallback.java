/*
 * Turns the result of a stream metadata lookup into the track-info fields of Radio19775 and then
 * opens dialog 2. When the metadata is there, the song title is appended to the item's title, and
 * the online status, listener counts and bitrate become the shoutcast text.
 */
package com.mivorio.dev137436.app238723;

/**
 * Fills Radio19775's track info fields from a stream's metadata and shows the info dialog.
 * Artist, album and year do not apply to a stream and are blanked.
 */
final class ArtworkCallback implements MetadataListener2 {
	final Radio19775 activity;
	final AudioItem item;

	ArtworkCallback(Radio19775 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadata(StreamMetadata metadata) {
		// Dialog 3 is removed rather than dismissed, so Android builds it fresh the next time it
		// is shown.
		activity.removeDialog(3);
		activity.trackInfoTask = null;

		// Both a null result and the StreamMetadata.empty() result fall to the branch that keeps
		// only the item's title.
		if ((metadata != null) && (metadata != StreamMetadata.empty())) {
			String newLine = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// For example, item "Jazz FM" with song "Blue" gives "Jazz FM", a blank line, then
				// "Blue".
				activity.trackTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
			} else {
				activity.trackTitle = item.getTitle();
			}
			// A non-zero status reads as online and zero as offline; each figure that follows goes
			// on its own line.
			activity.trackShoutcast = ((metadata.getStatus() != 0)
					? activity.getString(R.string.metadata_status_online)
					: activity.getString(R.string.metadata_status_offline))
					+ newLine + activity.getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())
					+ newLine + activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
					+ newLine + activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
					+ newLine + activity.getString(R.string.metadata_bitrate, metadata.getBitrate());
		} else {
			activity.trackTitle = item.getTitle();
			activity.trackShoutcast = "";
		}

		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackYear = "";
		activity.trackDescription = item.getDescription();

		// The dialog opens scrolled back to the top.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.trackInfoItem = null;
		activity.showDialog(2);
	}
}
