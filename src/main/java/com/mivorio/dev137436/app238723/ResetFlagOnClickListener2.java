package com.mivorio.dev137436.app238723;

import android.content.DialogInterface;

/**
 * Clears Radio55572's track-info flag when the dialog button is clicked.
 */
final class ResetFlagOnClickListener2 implements DialogInterface.OnClickListener {
	final Radio55572 radio;

	ResetFlagOnClickListener2(Radio55572 r) {
		radio = r;
	}

	public final void onClick(DialogInterface dialog, int id) {
		// Any button clears the flag; the button id is not checked.
		radio.showingTrackInfo = false;
	}
}
