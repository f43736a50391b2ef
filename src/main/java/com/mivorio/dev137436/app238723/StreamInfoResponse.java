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

  StreamInfoResponse(Radio55573 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }

  public final void onMetadata(StreamMetadata metadata)
  {
    // The progress dialog is discarded rather than hidden, so the next request builds it anew.
    this.activity.removeDialog(3);
    Radio55573.clearPendingTrackInfoItem(this.activity);
    // The platform line separator, which is "\n" on Android.
    String nl = System.getProperty("line.separator");
    // Metadata that is missing or empty leaves the item's title alone and no stream details.
    if ((metadata != null) && (metadata != StreamMetadata.empty()))
    {
      // The song title goes two line breaks below the item title.
      if (metadata.getSongTitle().length() > 0) {
        // For example, "Jazz" and "Song" give "Jazz\n\nSong".
        this.activity.trackInfoTitle = (this.item.getTitle() + nl + nl + metadata.getSongTitle());
      } else {
        this.activity.trackInfoTitle = this.item.getTitle();
      }
      // A status of 0 means offline, any other value online.
      this.activity.trackInfoShoutcast = ((metadata.getStatus() != 0 ? this.activity.getString(R.string.metadata_status_online) : this.activity.getString(R.string.metadata_status_offline))
          + nl + this.activity.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
          + nl + this.activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
          + nl + this.activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
          + nl + this.activity.getString(R.string.metadata_bitrate, metadata.getBitrate()));
    }
    else
    {
      this.activity.trackInfoTitle = this.item.getTitle();
      // An empty string, never null, when there are no stream details.
      this.activity.trackInfoShoutcast = "";
    }
    // Stream metadata carries no artist, album or year.
    this.activity.trackInfoArtist = "";
    this.activity.trackInfoAlbum = "";
    this.activity.trackInfoYear = "";
    this.activity.trackInfoDescription = this.item.getDescription();
    // The new dialog opens scrolled to the top.
    Radio55573.resetTrackInfoScroll(this.activity);
    this.activity.showingTrackInfo = true;
    // The task is cleared only after the result has been copied into the fields.
    Radio55573.clearAudioTask(this.activity);
    this.activity.showDialog(2);
  }
}
