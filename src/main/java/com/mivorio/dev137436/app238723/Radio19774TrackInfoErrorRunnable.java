/*
 * Runs as one step that takes down the progress dialog and the task, fills Radio19774's track info
 * fields, then opens the info dialog.
 */
package com.mivorio.dev137436.app238723;

/**
 * Shows the info dialog with only the item's title and description, for when no info could be
 * read.
 */
final class Radio19774TrackInfoErrorRunnable implements Runnable {
    final Radio19774 activity;
    final AudioItem item;

    Radio19774TrackInfoErrorRunnable(Radio19774 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(Radio19774.DIALOG_ID_GETTING_TRACK_INFO);
        Radio19774.clearTrackInfoTask(activity);
        // Unlike the success callback, the item is cleared before the fields are set, but both
        // paths end with it null.
        Radio19774.clearTrackInfoItem(activity);

        activity.trackInfoTitle = item.getTitle();
        // These are blanked so values from an earlier track are not shown.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();

        // The scroll is reset and the flag set before showDialog, in the same order as the success
        // callback.
        Radio19774.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(Radio19774.DIALOG_ID_TRACK_INFO);
    }
}
