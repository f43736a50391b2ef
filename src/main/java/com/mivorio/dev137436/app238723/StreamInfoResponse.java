package com.mivorio.dev137436.app238723;

/**
 * Builds Radio55573's track-info text from a stream's metadata, then shows dialog 2 in place of
 * progress dialog 3.
 */
final class StreamInfoResponse
  implements MetadataListener2
{
  final Radio55573 activity;
  final AudioItem item;

  StreamInfoResponse(Radio55573 paramRadio55573, AudioItem paramAudioItem)
  {
    this.activity = paramRadio55573;
    this.item = paramAudioItem;
  }

  public final void onMetadata(StreamMetadata paramStreamMetadata)
  {
    this.activity.removeDialog(3);
    Radio55573.clearPendingTrackInfoItem(this.activity);
    String nl = System.getProperty("line.separator");
    // Metadata that is missing or empty leaves the item's title alone and no stream details.
    if ((paramStreamMetadata != null) && (paramStreamMetadata != StreamMetadata.empty()))
    {
      // The song title goes two line breaks below the item title.
      if (paramStreamMetadata.getSongTitle().length() > 0) {
        this.activity.trackInfoTitle = (this.item.getTitle() + nl + nl + paramStreamMetadata.getSongTitle());
      } else {
        this.activity.trackInfoTitle = this.item.getTitle();
      }
      // A status of 0 means offline, any other value online.
      this.activity.trackInfoShoutcast = ((paramStreamMetadata.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline))
          + nl + this.activity.getString(R.string.metadata_current_listeners, paramStreamMetadata.getCurrentListeners(), paramStreamMetadata.getUniqueListeners())
          + nl + this.activity.getString(R.string.metadata_peak_listeners, paramStreamMetadata.getPeakListeners())
          + nl + this.activity.getString(R.string.metadata_max_listeners, paramStreamMetadata.getMaxListeners())
          + nl + this.activity.getString(R.string.metadata_bitrate, paramStreamMetadata.getBitrate()));
    }
    else
    {
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoShoutcast = "";
    }
    // Stream metadata carries no artist, album or year.
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    Radio55573.resetTrackInfoScroll(this.activity);
    this.activity.showingTrackInfo = true;
    Radio55573.clearAudioTask(this.activity);
    this.activity.showDialog(2);
  }
}
