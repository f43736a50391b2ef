/*
 * Shows dialog 2 for one item once a track-info lookup returns. It removes dialog 3, resets the
 * fields, then takes title and description from the item and artist, album and year from the
 * result. The stream block is left empty. It then prepares the dialog, sets showingTrackInfo and
 * updates the views before showing it.
 */
package com.mivorio.dev137436.app238723;

////////////////////////////////////////////////////////////////////////////////

final class TrackInfoResultHandler implements TrackInfoListener
{
    final Radio19765 radio;
    final AudioItem item;

    ////////////////////////////////////////////////////////////////////////////

    TrackInfoResultHandler(final Radio19765 radio, final AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo)
    {
        radio.removeDialog(3);
        radio.resetTrackInfo();

        radio.trackInfoTitle = item.getTitle();

        // A null result blanks artist, album and year, so the dialog still opens with the item's
        // title and description.
        if (trackInfo != null)
        {
            radio.trackInfoArtist = trackInfo.getArtist();
            radio.trackInfoAlbum = trackInfo.getAlbum();
            radio.trackInfoYear = trackInfo.getYear();
        }
        else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        radio.prepareTrackInfoDialog();
        radio.showingTrackInfo = true;
        radio.updateTrackInfoViews();
        radio.showDialog(2);
    }

    ////////////////////////////////////////////////////////////////////////////
}
