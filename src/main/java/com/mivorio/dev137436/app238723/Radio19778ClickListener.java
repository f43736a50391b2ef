package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

/**
 * Any button click on the attached dialog, whatever its index, clears the activity's
 * showingTrackInfo flag.
 */
final class Radio19778ClickListener implements DialogInterface.OnClickListener
{

	Radio19778ClickListener(final Radio19778 radio)
	{
		m_radio = radio;
	}

	@Override
	public final void onClick(final DialogInterface dialogInterface, final int i)
    {
    	m_radio.showingTrackInfo = false;
    }

	final Radio19778 m_radio;
}
