/*
 * Handles wired headset plug events and the audio-becoming-noisy broadcast to control playback in
 * PlayerService. An unplug records the time, clears the stored plugged flag and pauses playback,
 * removing the lock screen if the screen is off. A plug is handled two seconds later on a handler.
 * It starts playback only if the stored flag says not plugged, at least two seconds have passed
 * since the last unplug, a wired headset is reported plugged and auto-play is enabled in Store.
 */
package com.norsarix.xplay.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;

import com.norsarix.xplay.activities.LockScreenActivity;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.App.Store;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.exceptions.XplayException;

/**
 * Class-broadcast receiver that handles actions when a wired headset is inserted or removed
 */
public class HeadsetReceiver extends BroadcastReceiver
{
	/**
	 * Milliseconds; used both as the delay before a plug is processed and as the minimum gap after
	 * the last unplug.
	 */
	private static final int 			PLUG_HEADSET_DELAY 		 = 2000;
	/**
	 * elapsedRealtime of the last unplug on this instance; it starts at 0, so without an unplug
	 * the gap check passes once uptime exceeds the delay.
	 */
	private long 						mLastUnplugTime;
	private PowerManager 				mPowerManager;
	private Handler 					mPlugHandler = new Handler();

	@Override
	public void onReceive( Context context, Intent intent )
	{
		String action = intent.getAction();
		mPowerManager = (PowerManager) App.getInstance().getSystemService(Context.POWER_SERVICE);

		if ( action.equals(Intent.ACTION_HEADSET_PLUG) )
			doPlugActions(context, intent);
		else if ( action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY) )
			doUnplugActions(context, intent);
	}

	private void doPlugActions( Context context, Intent intent )
	{
		// The delayed check reads the current plugged state from App instead of trusting this
		// intent's extras.
		mPlugHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				processPlugAction();
			}

		}, PLUG_HEADSET_DELAY);
	}

	private void doUnplugActions( Context context, Intent intent )
	{
		try
		{
			mLastUnplugTime = SystemClock.elapsedRealtime();
			if( PlayerService.getInstance() !=  null )
			{
				Store.setIsPreviousHeadsetStatePlugged(false);
				if( PlayerService.getInstance().IsPlayback() )
				{
					PlayerService.getInstance().Pause();

					if ( !mPowerManager.isScreenOn() )
						LockScreenActivity.removeLockScreen();
				}
			}
		}
		catch( XplayException e )
		{
		}
	}

	final void processPlugAction()
	{
		// Example: an unplug at 10000 ms and a plug processed at 11500 ms give a gap of 1500,
		// below 2000, so auto-play is skipped.
		if ( !Store.getIsPreviousHeadsetStatePlugged() && Math.abs(SystemClock.elapsedRealtime() - mLastUnplugTime) >= PLUG_HEADSET_DELAY )
		{
			if ( App.getIsWiredHeadsetPlugged() && PlayerService.getInstance() != null )
			{
				if( Store.getIsEnableHeadsetAutoPlay())
				{
					try
					{
						// Set before the playback check, so later plug events are ignored until an
						// unplug clears it, even if playback was already running.
						Store.setIsPreviousHeadsetStatePlugged(true);

						if ( !PlayerService.getInstance().IsPlayback() )
						{
							PlayerService.getInstance().Start();

							if ( !mPowerManager.isScreenOn() )
								LockScreenActivity.startLockScreen();
						}
					}
					catch( XplayException e )
					{
					}
				}
			}
		}
	}
}
