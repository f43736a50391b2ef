package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

/**
 * Radio19779's "getting track info" cancel: stops the lookup task. With no task running, nothing
 * is done.
 */
final class Radio19779TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener
{
	Radio19779TrackInfoProgressCancelListener(final Radio19779 radio)
	{
		m_radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialogInterface)
	{
		if (m_radio.trackInfoTask != null)
		{
			// cancel(true) may interrupt the running lookup. The item and task are then cleared
			// and the progress dialog removed.
			m_radio.trackInfoTask.cancel(true);
			m_radio.trackInfoItem = null;
			m_radio.trackInfoTask = null;
			m_radio.removeDialog(3);
		}
	}

	final Radio19779 m_radio;
}
