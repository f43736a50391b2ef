/*
 * Opens dialog 2 for one item using only the item's title and description. Artist, album, year and
 * the stream block are set empty, showingTrackInfo is set, and the dialog is prepared and shown.
 */
package com.mivorio.dev137436.app238723;

////////////////////////////////////////////////////////////////////////////////

final class ShowInfoDialogRunnable implements Runnable
{
    final Radio19765 radio;
    final AudioItem item;

    ////////////////////////////////////////////////////////////////////////////

    ShowInfoDialogRunnable(final Radio19765 radio, final AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void run()
    {
        // Opens the info dialog with only the item's own title and description, without waiting for a
        // lookup.
        radio.removeDialog(3);

        radio.resetTrackInfo();
        // The views are updated here before the new fields are assigned, whereas
        // TrackInfoResultHandler updates them after.
        radio.updateTrackInfoViews();

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        radio.prepareTrackInfoDialog();

        radio.showingTrackInfo = true;

        radio.showDialog(2);
    }

    ////////////////////////////////////////////////////////////////////////////
}
