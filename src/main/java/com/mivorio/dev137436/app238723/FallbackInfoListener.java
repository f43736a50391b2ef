package com.mivorio.dev137436.app238723;

/**
 * Fills Radio55572's track-info fields from the tags read for an asset or a file, and switches
 * from progress dialog 3 to dialog 2.
 */
final class FallbackInfoListener implements TrackInfoListener {
	final Radio55572 radio;
	final AudioItem item;

	FallbackInfoListener(Radio55572 r, AudioItem i) {
		radio = r;
		item = i;
	}

	public final void onTrackInfo(TrackInfo result) {
		// Dialog 3 is removed first, so it never stands under dialog 2.
		radio.removeDialog(3);
		radio.pendingTrackItem = null;
		radio.trackInfoTitle = item.getTitle();
		// Unreadable tags leave artist, album and year blank but still show the dialog.
		if (result != null) {
			radio.trackInfoArtist = result.getArtist();
			radio.trackInfoAlbum = result.getAlbum();
			radio.trackInfoYear = result.getYear();
		} else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}

		// File tags carry no stream status, so the Shoutcast line stays blank.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// Each new info dialog starts scrolled to the top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		// With the task gone, a later cancel of dialog 3 does nothing.
		radio.trackInfoTask = null;
		radio.showDialog(2);
	}
}
