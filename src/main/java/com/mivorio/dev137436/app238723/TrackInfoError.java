/*
 * When Radio19764 could not read a track's tags, closes the "getting track info" dialog and clears
 * the pending fetch and item. It then fills the track info fields with the playlist item's title
 * and description, sets the other tags to "" and opens the track info dialog.
 */
package com.mivorio.dev137436.app238723;

////////////////////////////////////////////////////////////////////////////////

/**
 * When Radio19764 cannot read a track's tags, shows the track info dialog with what the playlist
 * item itself holds.
 */
final class TrackInfoError implements Runnable
{
    final Radio19764 radio;
    final AudioItem item;

    ////////////////////////////////////////////////////////////////////////////

    TrackInfoError(final Radio19764 radio, final AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void run()
    {
        radio.removeDialog(Radio19764.DIALOG_GETTING_TRACK_INFO);
        radio.fetchTask = null;
        radio.itemForTrackInfo = null;

        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Zero makes TrackInfoScroller open the new dialog at its top, not at the offset an
        // earlier track's dialog was left at.
        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;
        radio.showDialog(Radio19764.DIALOG_TRACK_INFO);
    }

    ////////////////////////////////////////////////////////////////////////////
}
