package com.mivorio.dev137436.app238723;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * BroadcastReceiver for the SetRingtoneService.
 */
public class Radio19776$SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio19776 radio;
	
	public Radio19776$SetRingtoneReceiver(final Radio19776 radio2)
	{
		super();
		radio = radio2;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{				
		// No action is taken for these broadcasts
		String action = intent.getAction();
		if("com.mivorio.dev137436.app238723.SetRingtoneService.RINGTONE_SET".equals(action))
		{
		}
		else if("com.mivorio.dev137436.app238723.SetRingtoneService.ERROR".equals(action))
		{
		}
	}
}
