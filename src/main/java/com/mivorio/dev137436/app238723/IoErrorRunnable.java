package com.mivorio.dev137436.app238723;

/**
 * Shows Radio19769's track info dialog (2) with only the item's title and description, when its
 * asset could not be opened.
 */
final class IoErrorRunnable implements Runnable
{
    final Radio19769 radio;
    final AudioItem item;

    IoErrorRunnable(Radio19769 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Dialog 3, the task and the item are cleared first, so the failed look-up leaves nothing
        // pending.
        radio.removeDialog(3);
        radio.infoTask = null;
        radio.trackInfoItem = null;
        radio.trackInfoTitle = item.getTitle();
        // No tags were read, so these are blanked and an earlier item's values never show.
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
