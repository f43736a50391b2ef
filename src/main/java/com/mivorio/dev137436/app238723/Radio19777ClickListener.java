/*
 * On any button of the attached dialog, whatever its index, clears the activity's trackInfoShowing
 * flag so the dialog counts as dismissed.
 */
package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

final class Radio19777ClickListener implements DialogInterface.OnClickListener
{

	Radio19777ClickListener(final Radio19777 radio)
	{
		m_radio = radio;
	}

	@Override
	public final void onClick(final DialogInterface dialogInterface, final int i)
    {
    	m_radio.trackInfoShowing = false;
    }

	final Radio19777 m_radio;
}
