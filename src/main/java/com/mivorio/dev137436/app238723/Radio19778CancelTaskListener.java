/*
 * When the attached dialog is cancelled while a track info task exists, cancels it with
 * interruption, nulls trackInfoItem and trackInfoTask, and removes dialog 3; with no task it does
 * nothing.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

final class Radio19778CancelTaskListener implements DialogInterface.OnCancelListener
{

	Radio19778CancelTaskListener(final Radio19778 radio)
	{
		m_radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialogInterface)
    {
       if (m_radio.trackInfoTask != null)
       {
    	   m_radio.trackInfoTask.cancel(true);
    	   m_radio.trackInfoItem = null;
    	   m_radio.trackInfoTask = null;
    	   m_radio.removeDialog(3);
       }
    }

	final Radio19778 m_radio;
}
