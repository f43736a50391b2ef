/*
 * Passes each data-set change on to the chooser view's handleDataSetChanged, after the base
 * observer's onChanged has run.
 */
package com.mivorio.dev137436.app238723;

import android.database.DataSetObserver;

final class ChooserDataSetObserver extends DataSetObserver {
    final ActivityChooserView chooserView;

    ChooserDataSetObserver(ActivityChooserView chooserView) {
        this.chooserView = chooserView;
    }

    @Override // android.database.DataSetObserver
    public final void onChanged() {
        super.onChanged();
        this.chooserView.handleDataSetChanged();
    }
}
