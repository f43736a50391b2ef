/*
 * Receives the audio cache service's broadcasts for a Radio19776 activity, which registers it in
 * onStart and unregisters it in onStop; onReceive ignores every intent.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for the AudioCacheService. It currently takes no action.
 */
public class Radio19776$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio19776 radio;

	public Radio19776$AudioCacheServiceReceiver(final Radio19776 radio2)
	{
		super();
		radio = radio2;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
