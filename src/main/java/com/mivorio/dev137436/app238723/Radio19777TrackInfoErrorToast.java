/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info text, using the
 * activity as context.
 */
package com.mivorio.dev137436.app238723;

import android.widget.Toast;

final class Radio19777TrackInfoErrorToast implements Runnable
{

	Radio19777TrackInfoErrorToast(final Radio19777 radio)
	{
		m_radio = radio;
	}

	@Override
	public final void run()
	{
		m_radio.removeDialog(3);
		Toast.makeText(m_radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

	final Radio19777 m_radio;
}
