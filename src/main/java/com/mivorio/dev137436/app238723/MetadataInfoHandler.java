/*
 * Receives stream metadata for one AudioItem, fills the Radio19767 track-info fields from it, then
 * swaps dialog 3 for dialog 2. With usable metadata the title gains the current song, and a
 * multi-line summary of status, listener counts and bitrate is built from string resources.
 * Otherwise only the item title is set and the summary is left empty. Artist, album, year and
 * scroll position are always reset, and the loader and pending item are cleared so a later request
 * starts fresh.
 */
package com.mivorio.dev137436.app238723;

final class MetadataInfoHandler implements MetadataListener2 {
    // --- Fields ---
    final Radio19767 radio;
    final AudioItem item;

    // --- Constructors (internal) ---
    MetadataInfoHandler(Radio19767 r, AudioItem i) {
        radio = r;
        item = i;
    }

    // --- Public instance methods ---
    @Override
    public final void onMetadata(StreamMetadata sm) {
        radio.removeDialog(3);
        radio.trackInfoLoader = null;
        // Null and the shared empty instance, compared by reference, both count as no metadata.
        if (sm != null && sm != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            // For example, item "Station" with song "Tune" gives Station, a blank line, then Tune.
            if (sm.getSongTitle().length() > 0) {
                radio.trackInfoTitle = item.getTitle() + newline + newline + sm.getSongTitle();
            }
            else {
                radio.trackInfoTitle = item.getTitle();
            }
            // Any nonzero status is shown as online.
            String online = (sm.getStatus() != 0)
                    ? radio.getString(R.string.metadata_status_online)
                    : radio.getString(R.string.metadata_status_offline);
            radio.trackInfoShoutcast = online
                    + newline
                    + radio.getString(R.string.metadata_current_listeners,
                    sm.getCurrentListeners(),
                    sm.getUniqueListeners())
                    + newline
                    + radio.getString(R.string.metadata_peak_listeners,
                    sm.getPeakListeners())
                    + newline
                    + radio.getString(R.string.metadata_max_listeners,
                    sm.getMaxListeners())
                    + newline
                    + radio.getString(R.string.metadata_bitrate,
                    sm.getBitrate());
        }
        else {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }
        String empty = "";
        radio.trackInfoArtist = empty;
        radio.trackInfoAlbum = empty;
        radio.trackInfoYear = empty;
        radio.trackInfoDescription = item.getDescription();
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.pendingTrackItem = null;
        radio.showDialog(2);
    }
}
