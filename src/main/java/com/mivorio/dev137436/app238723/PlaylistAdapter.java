/*
 * Feeds a Playlist to a list view, one row per track: getCount and getItem read the playlist, and
 * getView fills a recycled or new row with title and description, bolding the current track.
 * Calling setPlaylist swaps the source and redraws.
 */
package com.mivorio.dev137436.app238723;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shows a Playlist in a screen's list, one row (the screen's audio_list_row layout, with its
 * row_title and row_description) a track; the current track's title is bold.
 */
public class PlaylistAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int rowLayout;
    /**
     * May be null; the list then shows no rows, since getCount returns 0.
     */
    private Playlist playlist;

    public PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    /**
     * Shows another playlist (or the same one after a change).
     */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when tracks are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row if one is given; otherwise inflates rowLayout unattached,
        // leaving the list to add it.
        View row = convertView != null ? convertView : inflater.inflate(rowLayout, parent, false);
        AudioItem item = getItem(position);
        TextView title = (TextView) row.findViewById(R.id.row_title);
        TextView description = (TextView) row.findViewById(R.id.row_description);
        String text = item.getTitle();
        // A null or empty title falls back to the track's URI.
        title.setText(text != null && text.length() > 0 ? text : item.getUri());
        title.setTypeface(null, playlist.isCurrentIndex(position) ? Typeface.BOLD : Typeface.NORMAL);
        String desc = item.getDescription();
        description.setText(desc);
        // An empty description is hidden with GONE so it takes no row space.
        description.setVisibility(desc != null && desc.length() > 0 ? View.VISIBLE : View.GONE);
        return row;
    }
}
