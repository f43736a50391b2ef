package com.mivorio.dev137436.app238723;

/**
 * Fills Radio19775's track info fields from a file's tags and shows the info dialog.
 */
final class Radio19775TrackInfoCallback implements TrackInfoListener {
	final Radio19775 activity;
	final AudioItem item;

	Radio19775TrackInfoCallback(Radio19775 activity, AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info) {
		// The progress dialog (id 3) is removed and the task cleared before the info dialog (id 2)
		// is shown.
		activity.removeDialog(3);
		activity.trackInfoTask = null;

		activity.trackTitle = item.getTitle();
		// No tags blank artist, album and year rather than keeping an earlier track's values.
		if (info != null) {
			activity.trackArtist = info.getArtist();
			activity.trackAlbum = info.getAlbum();
			activity.trackYear = info.getYear();
		} else {
			activity.trackArtist = "";
			activity.trackAlbum = "";
			activity.trackYear = "";
		}
		// Shoutcast text is always blank on this path, even when tags were read.
		activity.trackShoutcast = "";
		activity.trackDescription = item.getDescription();

		// Each new result opens the dialog at the top, not at an old saved offset.
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		// The item is cleared so no lookup counts as pending once the dialog opens.
		activity.trackInfoItem = null;
		activity.showDialog(2);
	}
}
