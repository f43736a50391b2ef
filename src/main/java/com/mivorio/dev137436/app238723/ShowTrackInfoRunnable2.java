/*
 * Shows track info for an item without fetching anything. It closes dialog 3, drops the info task
 * and the pending item, resets the scroll offset to 0, and fills the fields before calling
 * showDialog(2) so that the dialog shows this item.
 */
package com.mivorio.dev137436.app238723;

/**
 * Shows the info dialog with only the item title and description, with every other field blank.
 */
final class ShowTrackInfoRunnable2 implements Runnable
{
    final Radio19768 radio;
    final AudioItem item;
    
    ShowTrackInfoRunnable2(Radio19768 radio,AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        radio.removeDialog(3);
        radio.infoTask = null;
        radio.pendingTrackItem = null;
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;
        radio.showDialog(2);
    }
}
