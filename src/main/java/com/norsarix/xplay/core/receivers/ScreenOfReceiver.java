package com.norsarix.xplay.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norsarix.xplay.activities.LockScreenActivity;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.exceptions.XplayException;

/**
 * Class-Broadcast receiver for screen off action: shows the lock screen player while music is
 * playing. startLockScreen itself checks whether the lock screen is enabled.
 */
public class ScreenOfReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive( Context context, Intent intent )
	{
		if ( Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) )
		{
			try
			{
				// The service may not be running; with no instance nothing is playing, so no lock
				// screen is shown.
				if ( PlayerService.getInstance() != null && PlayerService.getInstance().IsPlayback() )
				{
					LockScreenActivity.startLockScreen();
				}
			}
			catch( XplayException e )
			{
				e.printStackTrace();
			}
		}
	}
}
