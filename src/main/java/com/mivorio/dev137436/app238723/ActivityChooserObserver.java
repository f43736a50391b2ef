/*
 * Forwards data-set change and invalidation events to the b member of the held
 * ActivityChooserView, after the base DataSetObserver handling runs.
 */
package com.mivorio.dev137436.app238723;

import android.database.DataSetObserver;

final class ActivityChooserObserver extends DataSetObserver
{

	ActivityChooserObserver(final ActivityChooserView view)
	{
		super();
		m_view = view;
	}

	@Override
    public final void onChanged()
    {
        super.onChanged();
        m_view.b.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated()
    {
        super.onInvalidated();
        m_view.b.notifyDataSetInvalidated();
    }

    final ActivityChooserView m_view;
}
