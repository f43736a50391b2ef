package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

/**
 * Radio19779's track info OK button: closing the dialog clears the flag so it is not reshown.
 */
final class Radio19779TrackInfoOkListener implements DialogInterface.OnClickListener
{
	Radio19779TrackInfoOkListener(final Radio19779 radio)
	{
		m_radio = radio;
	}

	@Override
	public final void onClick(final DialogInterface dialogInterface, final int i)
	{
		// Pressing OK must clear the same flag the cancel listener clears; either way of closing
		// resets it.
		m_radio.showingTrackInfo = false;
	}

	final Radio19779 m_radio;
}
