/*
 * Gives each row built by ListItemAdapter a background drawable chosen from the row's position and
 * this adapter's style fields, so a list can look like one panel with distinct top, middle and
 * bottom pieces. getView lets the superclass build or recycle the row and then only swaps its
 * background.
 */
package com.mivorio.dev137436.app238723;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class BackgroundListAdapter extends ListItemAdapter {

    /**
     * While this stays 0, every row gets defaultBackground and position plays no part.
     */
    private int backgroundStyle = 0;
    private int segments = 3;
    private boolean stretched;

    private int defaultBackground = R.drawable.dash_list_selector_holo_light_000;
    private int topStretchedBackground = R.drawable.selector_panel_list_top_when_stretched_000;
    private int middleStretchedBackground = R.drawable.selector_panel_list_middle_when_stretched_000;
    private int singleBackground = R.drawable.selector_panel_list_single_000;
    private int topBackground = R.drawable.selector_panel_list_top_000;
    private int middleBackground = R.drawable.selector_panel_list_middle_000;
    private int bottomBackground = R.drawable.selector_panel_list_bottom_000;

    public BackgroundListAdapter(Context context) {
        super(context);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view != null) {
            if (backgroundStyle == 0 || segments == 0) {
                view.setBackgroundResource(defaultBackground);
            } else if (stretched) {
                // In stretched mode only the first row differs; every later row, including the
                // last, uses the middle piece.
                if (position == 0) {
                    view.setBackgroundResource(topStretchedBackground);
                } else {
                    view.setBackgroundResource(middleStretchedBackground);
                }
            } else {
                // Example with 3 rows: position 0 gets top, 1 gets middle and 2 gets bottom; a
                // list with a single row uses singleBackground instead.
                if (position == 0) {
                    if (super.getCount() == 1) {
                        view.setBackgroundResource(singleBackground);
                    } else {
                        view.setBackgroundResource(topBackground);
                    }
                } else if (position == super.getCount() - 1) {
                    view.setBackgroundResource(bottomBackground);
                } else {
                    view.setBackgroundResource(middleBackground);
                }
            }
        }
        return view;
    }
}
