package com.mivorio.dev137436.app238723;

/**
 * Fills Radio19774's track info fields from a file's tags and shows the info dialog.
 */
final class Radio19774TrackInfoCallback implements TrackInfoListener {
    final Radio19774 activity;
    final AudioItem item;

    Radio19774TrackInfoCallback(Radio19774 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // The progress dialog and task are cleared first, so a cancel arriving later finds no task
        // and does nothing.
        activity.removeDialog(Radio19774.DIALOG_ID_GETTING_TRACK_INFO);
        Radio19774.clearTrackInfoTask(activity);

        activity.trackInfoTitle = item.getTitle();
        // No tags blank artist, album and year rather than keeping an earlier track's values.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // This field is always blank on this path.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        Radio19774.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        // The item is cleared only after its title and description have been copied.
        Radio19774.clearTrackInfoItem(activity);
        activity.showDialog(Radio19774.DIALOG_ID_TRACK_INFO);
    }
}
