/*
 * Receives the audio cache broadcasts the activity registers for in onStart and unregisters in
 * onStop, holding that activity while onReceive ignores each intent.
 */
package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for the AudioCacheService. It currently takes no action.
 */
public class Radio19785$AudioCacheServiceReceiver extends BroadcastReceiver
{
	Radio19785 radio;

	public Radio19785$AudioCacheServiceReceiver(final Radio19785 radio2)
	{
		super();
		radio = radio2;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
	}
}
