package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

/**
 * Radio19779's track info dialog cancel: clears the flag so the dialog is not reshown.
 */
final class Radio19779TrackInfoCancelListener implements DialogInterface.OnCancelListener
{
	Radio19779TrackInfoCancelListener(final Radio19779 radio)
	{
		m_radio = radio;
	}

	@Override
	public final void onCancel(final DialogInterface dialogInterface)
	{
		// Only the flag changes; the track info fields stay as they are.
		m_radio.showingTrackInfo = false;
	}

	final Radio19779 m_radio;
}
