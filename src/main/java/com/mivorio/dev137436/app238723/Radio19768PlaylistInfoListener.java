/*
 * Receives track info for one playlist item and fills the activity's track-info fields, using
 * blanks when info is null. It removes dialog 3, clears the running task and the pending item, and
 * then shows dialog 2.
 */
package com.mivorio.dev137436.app238723;

final class Radio19768PlaylistInfoListener implements TrackInfoListener
{
    final Radio19768 radio;
    final AudioItem item;
    
    Radio19768PlaylistInfoListener(Radio19768 radio,AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        radio.removeDialog(3);
        radio.infoTask = null;
        radio.trackInfoTitle = item.getTitle();
        
        // Title and description always come from the item, never from the fetched info, and the
        // stream block is always blank.
        if (info != null)
        {
            radio.trackInfoArtist = info.getArtist();
            radio.trackInfoAlbum = info.getAlbum();
            radio.trackInfoYear = info.getYear();
        }
        else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;

        radio.showingTrackInfo = true;
        radio.pendingTrackItem = null;
        radio.showDialog(2);
    }
}
