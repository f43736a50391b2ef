package com.mivorio.dev137436.app238723;

/**
 * Shows Radio19769's track info dialog (2) with the artist, album and year read from a file or
 * asset item.
 */
final class InfoResultHandler implements TrackInfoListener
{
    final Radio19769 radio;
    final AudioItem item;

    InfoResultHandler(Radio19769 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        // Dialog 3 and the task are cleared before dialog 2 shows, so the two never stand
        // together.
        radio.removeDialog(3);
        radio.infoTask = null;
        radio.trackInfoTitle = item.getTitle();
        // No tags clear the three fields, so values of an earlier item never remain.
        radio.trackInfoArtist = info != null ? info.getArtist() : "";
        radio.trackInfoAlbum = info != null ? info.getAlbum() : "";
        radio.trackInfoYear = info != null ? info.getYear() : "";
        // File tags carry no stream status.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        // Each shown dialog starts at the top.
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.trackInfoItem = null;
        radio.showDialog(2);
    }
}
