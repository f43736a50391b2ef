package com.mivorio.dev137436.app238723;

/**
 * Shows Radio55572's track-info dialog with only the item's title and description, when the
 * asset's tags cannot be read.
 */
final class ResetDisplayRunnable implements Runnable {
	final Radio55572 radio;
	final AudioItem item;

	ResetDisplayRunnable(Radio55572 r, AudioItem i) {
		radio = r;
		item = i;
	}

	public final void run() {
		radio.removeDialog(3);
		radio.pendingTrackItem = null;
		radio.trackInfoTask = null;
		radio.trackInfoTitle = item.getTitle();
		// Since the tags could not be read, the artist, album, year and stream details are blanked
		// rather than kept from an earlier item.
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		// The dialog opens at the top.
		radio.trackInfoScrollY = 0;
		radio.showingTrackInfo = true;
		radio.showDialog(2);
	}
}
