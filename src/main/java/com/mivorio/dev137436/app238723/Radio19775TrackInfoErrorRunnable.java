package com.mivorio.dev137436.app238723;

/**
 * Shows the info dialog with only the item's title and description, for when no info could be
 * read.
 */
final class Radio19775TrackInfoErrorRunnable implements Runnable {
	final Radio19775 activity;
	final AudioItem item;

	Radio19775TrackInfoErrorRunnable(Radio19775 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		// Ends the lookup the same way a successful callback does: the progress dialog closes and
		// the info dialog opens with blank tags.
		activity.removeDialog(3);
		activity.trackInfoTask = null;
		activity.trackInfoItem = null;

		activity.trackTitle = item.getTitle();
		activity.trackArtist = "";
		activity.trackAlbum = "";
		activity.trackYear = "";
		activity.trackShoutcast = "";
		activity.trackDescription = item.getDescription();

		// The scroll is reset so the dialog starts at the top.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
