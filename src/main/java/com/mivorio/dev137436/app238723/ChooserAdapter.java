/*
 * List adapter for an activity chooser that maps list positions onto the activities of a data
 * model. It can hide the model's default activity, caps the rows at a maximum count and can append
 * one footer row. getCount, getItemViewType and getItem share that mapping, and getView draws
 * type-0 rows as an icon and label and the footer as a fixed "see all" row. The count and flag
 * setters notify only on a real change. setDataModel always notifies and, while the chooser view
 * is shown, moves the view's observer from the old model to the new one.
 */
package com.mivorio.dev137436.app238723;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

final class ChooserAdapter extends BaseAdapter {
    final ActivityChooserView chooserView;
    private ChooserDataModel dataModel;
    /**
     * Upper bound on activity rows; the footer row comes on top of it. Example: 7 activities with
     * a cap of 4 give 4 rows, or 5 with the footer.
     */
    private int maxActivityCount = 4;
    private boolean showDefaultActivity;
    private boolean highlightFirst;
    private boolean showFooter;

    private ChooserAdapter(ActivityChooserView chooserView) {
        this.showDefaultActivity = true;
        this.chooserView = chooserView;
    }

    /**
     * Measures every row with unconstrained specs and returns the widest. The cap is lifted to
     * Integer.MAX_VALUE during the loop so rows beyond it are measured too, then restored. One
     * view is reused across iterations as the convert view, and no parent is passed.
     */
    public final int measureContentWidth() {
        int preMax = maxActivityCount;
        maxActivityCount = Integer.MAX_VALUE;
        int contentWidth = 0;
        View itemView = null;
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        int count = getCount();

        for (int i = 0; i < count; i++) {
            itemView = getView(i, itemView, null);
            itemView.measure(widthMeasureSpec, heightMeasureSpec);
            contentWidth = Math.max(contentWidth, itemView.getMeasuredWidth());
        }

        maxActivityCount = preMax;
        return contentWidth;
    }

    public final void setMaxActivityCount(int maxActivityCount) {
        if (this.maxActivityCount != maxActivityCount) {
            this.maxActivityCount = maxActivityCount;
            notifyDataSetChanged();
        }
    }

    public final void setDataModel(ChooserDataModel dataModel) {
        // The previous model is read through the chooser view's adapter field rather than this
        // adapter's own field.
        ChooserDataModel oldDataModel = this.chooserView.adapter.dataModel;
        // Observers are swapped only while the view is shown; an IllegalStateException from
        // unregistering an observer that was never added is swallowed.
        if (oldDataModel != null && this.chooserView.isShown()) {
            try {
                oldDataModel.unregisterObserver(this.chooserView.dataModelObserver);
            } catch (IllegalStateException ignored) {
                // observer was not registered
            }
        }

        this.dataModel = dataModel;
        if (dataModel != null && this.chooserView.isShown()) {
            dataModel.registerObserver(this.chooserView.dataModelObserver);
        }

        this.notifyDataSetChanged();
    }

    public final void setShowFooter(boolean showFooterView) {
        if (this.showFooter != showFooterView) {
            this.showFooter = showFooterView;
            this.notifyDataSetChanged();
        }

    }

    public final void setShowDefaultAndHighlight(boolean showDefaultActivity_, boolean highlight_) {
        if (this.showDefaultActivity != showDefaultActivity_ || this.highlightFirst != highlight_) {
            this.showDefaultActivity = showDefaultActivity_;
            this.highlightFirst = highlight_;
            this.notifyDataSetChanged();
        }

    }

    public final ResolveInfo getDefaultActivity() {
        return this.dataModel.getDefaultActivity();
    }

    public final int getActivityCount() {
        return this.dataModel.getActivityCount();
    }

    public final int getMaxActivityCount() {
        return this.maxActivityCount;
    }

    public final ChooserDataModel getDataModel() {
        return this.dataModel;
    }

    public final boolean isShowingDefaultActivity() {
        return this.showDefaultActivity;
    }

    /**
     * Rows are the activities, minus one when the default is hidden and exists, capped at
     * maxActivityCount, plus one for the footer. Example: 5 activities with the default hidden and
     * a cap of 4 give min(4, 4) = 4 rows, or 5 with the footer.
     */
    public final int getCount() {
        int activityCount = dataModel.getActivityCount();
        if (!showDefaultActivity && dataModel.getDefaultActivity() != null) {
            --activityCount;
        }

        int itemCount = Math.min(activityCount, maxActivityCount);
        if (showFooter) {
            ++itemCount;
        }

        return itemCount;
    }

    public final Object getItem(int position) {
        Object res = null;
        switch(getItemViewType(position)) {
            case 0:
                // With the default hidden, model index 0 is skipped, so row 0 shows model activity
                // 1, row 1 shows activity 2, and so on.
                if (!showDefaultActivity && dataModel.getDefaultActivity() != null) {
                    ++position;
                }

                res = dataModel.getActivity(position);
                break;
            case 1:
                // The footer row has no backing item, so it yields null.
                break;
            default:
                throw new IllegalArgumentException();
        }

        return res;
    }

    public final long getItemId(int position) {
        return (long)position;
    }

    public final int getItemViewType(int position) {
        // Only the last row is the footer, and only when the footer is on; every other row is type
        // 0.
        return this.showFooter && position == this.getCount() - 1?1:0;
    }

    public final View getView(int position, View convertView, ViewGroup parent) {
        View res = null;
        switch(getItemViewType(position)) {
            case 0:
                // A convert view is reused only if its id is the list-item id. Other views, such
                // as a footer whose id was set to 1, are replaced by a fresh inflation.
                if (convertView == null || convertView.getId() != R.id.abs__list_item) {
                    convertView = LayoutInflater.from(chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
                }

                PackageManager packageManager = chooserView.context.getPackageManager();
                ImageView iconView = (ImageView)convertView.findViewById(R.id.abs__icon);
                ResolveInfo activity = (ResolveInfo)getItem(position);
                iconView.setImageDrawable(activity.loadIcon(packageManager));
                TextView titleView = (TextView)convertView.findViewById(R.id.abs__title);
                titleView.setText(activity.loadLabel(packageManager));

                // Row 0 is activated only when the default is shown and highlighting is on. Every
                // other row is set to not activated, because a recycled view can still carry the
                // activated state from its earlier row.
                if (ActivityChooserView.activatedStateSupported) {
                    if (!showDefaultActivity || position != 0 || !highlightFirst) {
                        convertView.setActivated(false);
                    } else {
                        convertView.setActivated(true);
                    }
                }
                res = convertView;
                break;
            case 1:
                // The footer view is tagged with id 1, so a later call can recognise it and reuse
                // it without inflating it or setting its text again.
                if (convertView != null && convertView.getId() == 1) {
                    res = convertView;
                } else {
                    res = LayoutInflater.from(chooserView.getContext()).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
                    res.setId(1);
                    TextView titleView = (TextView)res.findViewById(R.id.abs__title);
                    titleView.setText(chooserView.context.getString(R.string.activity_chooser_view_see_all));
                }
                break;
            default:
                throw new IllegalArgumentException();
        }

        return res;
    }

    public final int getViewTypeCount() {
        return 3;
    }

    /**
     * Package-level entry point that delegates to the private constructor; the byte argument is
     * ignored.
     */
    ChooserAdapter(ActivityChooserView view, byte unused) {
        this(view);
    }
}
