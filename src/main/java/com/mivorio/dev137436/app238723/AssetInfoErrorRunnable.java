package com.mivorio.dev137436.app238723;

/**
 * Shows Radio55573's track-info dialog with only the item's title and description, when the
 * asset's tags cannot be read.
 */
final class AssetInfoErrorRunnable
  implements Runnable
{
  final Radio55573 activity;
  final AudioItem item;

  AssetInfoErrorRunnable(Radio55573 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  public final void run()
  {
    // Dialog 3 is removed and the pending item and task cleared before dialog 2 is shown.
    this.activity.removeDialog(3);
    Radio55573.clearPendingTrackInfoItem(this.activity);
    Radio55573.clearAudioTask(this.activity);
    this.activity.trackInfoTitle = this.item.getTitle();
    // The tag fields are blanked, so nothing from an earlier track stays in the dialog.
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoShoutcast = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    Radio55573.resetTrackInfoScroll(this.activity);
    this.activity.showingTrackInfo = true;
    this.activity.showDialog(2);
  }
}
