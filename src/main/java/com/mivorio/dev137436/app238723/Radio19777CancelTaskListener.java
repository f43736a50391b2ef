/*
 * When the attached dialog is cancelled while a track info task exists, cancels that task with
 * interruption, calls updatePlayer and destoryTrackTask on the activity, and removes dialog 3;
 * with no task it does nothing.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

final class Radio19777CancelTaskListener implements DialogInterface.OnCancelListener
{

	Radio19777CancelTaskListener(final Radio19777 radio)
	{
		m_radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialogInterface)
    {
       if (m_radio.trackInfoTask != null)
       {
    	   m_radio.trackInfoTask.cancel(true);
    	   Radio19777.updatePlayer(m_radio);
    	   Radio19777.destoryTrackTask(m_radio);
    	   m_radio.removeDialog(3);
       }
    }

	final Radio19777 m_radio;
}
