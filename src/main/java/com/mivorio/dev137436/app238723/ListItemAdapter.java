package com.mivorio.dev137436.app238723;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List adapter whose rows show a title and an icon; the icons (positions in activity_000_icons)
 * come through an IconLoader and its cache.
 */
public class ListItemAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<String> titles = new ArrayList<String>();
    private final ArrayList<Integer> icons = new ArrayList<Integer>();
    final IconLoader iconLoader;

    public ListItemAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        iconLoader = new IconLoader(new LruIconCache(context), context);
    }

    /**
     * Titles and icons stay index for index, and every add redraws the list.
     */
    public void addItem(final String title, final int icon) {
        titles.add(title);
        icons.add(icon);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return titles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its views; the title and icon are set afresh below.
        final View view = convertView != null ? convertView : inflater.inflate(R.layout.list_item_row, parent, false);
        ((TextView) view.findViewById(R.id.title)).setText(titles.get(position));
        final ImageView iconView = (ImageView) view.findViewById(R.id.icon);
        // Clears the icon a recycled row last showed, so it stays blank until the new one comes.
        iconView.setImageDrawable(null);
        requestIcon(iconView, icons.get(position));
        return view;
    }

    /**
     * Queues the icon for the view (the view's tag tells the delivery it still wants it) and makes
     * sure a loader thread will take the request.
     */
    private void requestIcon(final ImageView view, final int icon) {
        view.setTag(icon);
        final IconRequest request = new IconRequest(iconLoader, (byte) 0);
        request.position = icon;
        request.callback = new DrawableTarget(view, icon);
        // The queue add and the thread check share the task's lock, so two rows cannot start
        // threads for it at once.
        synchronized (iconLoader.loaderTask) {
            iconLoader.pendingRequests.add(request);
            // A loader waiting for the queue takes the request; one that is not yet started, or
            // is past the queue, does not, so a thread is started.
            final Thread.State state = iconLoader.loaderThread.getState();
            if (state != Thread.State.BLOCKED) {
                if (state != Thread.State.NEW) {
                    // A Thread can be started only once, so in any state but NEW a new Thread over
                    // the same task is made.
                    iconLoader.loaderThread = new Thread(iconLoader.loaderTask);
                }
                iconLoader.loaderThread.start();
            }
        }
    }
}
