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

  FileInfoResponse(Radio55573 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  public final void onTrackInfo(TrackInfo info)
  {
    // The progress dialog goes first, so dialog 2 replaces it instead of opening over it.
    this.activity.removeDialog(3);
    Radio55573.clearPendingTrackInfoItem(this.activity);
    this.activity.trackInfoTitle = this.item.getTitle();
    // Unreadable tags leave artist, album and year blank but still show the dialog.
    if (info != null)
    {
      this.activity.trackInfoArtist = info.getArtist();
      this.activity.trackInfoAlbum = info.getAlbum();
      this.activity.trackInfoYear = info.getYear();
    }
    else
    {
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
    }
    // File tags carry no stream status, so the Shoutcast field is blanked.
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    // Each track info dialog opens at the top.
    Radio55573.resetTrackInfoScroll(this.activity);
    this.activity.showingTrackInfo = true;
    // The finished task is let go before the dialog shows.
    Radio55573.clearAudioTask(this.activity);
    this.activity.showDialog(2);
  }
}
