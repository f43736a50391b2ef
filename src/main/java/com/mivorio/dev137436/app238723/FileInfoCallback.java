package com.mivorio.dev137436.app238723;

////////////////////////////////////////////////////////////////////////////////

/**
 * Receives the tags read for Radio19764's asset or file track and shows them in the track info
 * dialog.
 */
final class FileInfoCallback implements TrackInfoListener
{
    final Radio19764 radio;
    final AudioItem item;

    ////////////////////////////////////////////////////////////////////////////

    FileInfoCallback(final Radio19764 radio, final AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    ////////////////////////////////////////////////////////////////////////////

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo)
    {
        // The task and item are cleared before the dialog shows. A later cancel then finds no task
        // and does nothing, and a new look-up can start.
        radio.removeDialog(Radio19764.DIALOG_GETTING_TRACK_INFO);
        radio.fetchTask = null;
        radio.itemForTrackInfo = null;

        // The title comes from the playlist item; unreadable tags leave the details blank.
        radio.trackInfoTitle = item.getTitle();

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

        // Track tags carry no stream status.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // The new dialog opens at the top, not where the last one was scrolled.
        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;
        // Every field above is set before this call, so the dialog never mixes in an earlier
        // item's values.
        radio.showDialog(Radio19764.DIALOG_TRACK_INFO);
    }

    ////////////////////////////////////////////////////////////////////////////
}
