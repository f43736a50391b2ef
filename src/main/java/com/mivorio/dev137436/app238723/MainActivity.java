/*
 * Builds the start list from two parallel string arrays, one row per screen name with its title
 * and icon position. A tap launches the name at the tapped row's position, and the adapter's icons
 * are recycled when the screen is destroyed.
 */
package com.mivorio.dev137436.app238723;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The start screen: lists every station screen and store link with its title and icon, and opens
 * the one tapped.
 */
public class MainActivity extends SherlockListActivity {
    private String[] names;
    private String[] titles;
    private BackgroundListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        names = getResources().getStringArray(R.array.activity_000_names);
        titles = getResources().getStringArray(R.array.activity_000_titles);
        adapter = new BackgroundListAdapter(this);
        // Row i takes title i and icon position i. The loop runs over names, so titles needs at
        // least as many entries as names.
        for (int i = 0; i < names.length; i++) {
            adapter.addItem(titles[i], i);
        }
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Rows were added in array order, so the row position also indexes names and titles.
        ActivityLauncher.launchByName(this, names[position], titles[position]);
    }

    @Override
    protected void onDestroy() {
        adapter.iconLoader.recycleIcons();
        super.onDestroy();
    }
}
