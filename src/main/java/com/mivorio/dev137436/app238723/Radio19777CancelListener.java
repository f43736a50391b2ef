/*
 * Clears the activity's trackInfoShowing flag when the attached dialog is cancelled, so the track
 * info dialog counts as closed.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

final class Radio19777CancelListener implements DialogInterface.OnCancelListener
{

	Radio19777CancelListener(final Radio19777 radio)
	{
		m_radio = radio;
	}

	@Override
    public final void onCancel(final DialogInterface dialogInterface)
    {
    	m_radio.trackInfoShowing = false;
    }

	final Radio19777 m_radio;
}
