package com.mivorio.dev137436.app238723;

/**
 * Fills Radio55573's track-info fields from the tags read for an asset or a file, and switches
 * from progress dialog 3 to dialog 2.
 */
final class FileInfoResponse
  implements TrackInfoListener
{
  final Radio55573 activity;
  final AudioItem item;

  FileInfoResponse(Radio55573 paramRadio55573, AudioItem paramAudioItem)
  {
    this.activity = paramRadio55573;
    this.item = paramAudioItem;
  }

  public final void onTrackInfo(TrackInfo paramTrackInfo)
  {
    this.activity.removeDialog(3);
    Radio55573.clearPendingTrackInfoItem(this.activity);
    this.activity.trackInfoTitle = this.item.getTitle();
    // Unreadable tags leave artist, album and year blank but still show the dialog.
    if (paramTrackInfo != null)
    {
      this.activity.trackInfoArtist = paramTrackInfo.getArtist();
      this.activity.trackInfoAlbum = paramTrackInfo.getAlbum();
      this.activity.trackInfoYear = paramTrackInfo.getYear();
    }
    else
    {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    Radio55573.resetTrackInfoScroll(this.activity);
    this.activity.showingTrackInfo = true;
    Radio55573.clearAudioTask(this.activity);
    this.activity.showDialog(2);
  }
}
