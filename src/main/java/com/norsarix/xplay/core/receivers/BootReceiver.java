/*
 * Receives whatever broadcast it is registered for and ignores it, because onReceive has an empty
 * body.
 */
package com.norsarix.xplay.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Class-Broadcast receiver for boot completed action
 */
public class BootReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive( Context context, Intent intent )
	{
	}
}
