/*
 * Clears the activity's showingTrackInfo flag when the attached dialog is cancelled.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

final class Radio19778CancelListener implements DialogInterface.OnCancelListener
{

	Radio19778CancelListener(final Radio19778 radio)
	{
		m_radio = radio;
	}

	@Override
    public final void onCancel(final DialogInterface dialogInterface)
    {
    	m_radio.showingTrackInfo = false;
    }

	final Radio19778 m_radio;
}
