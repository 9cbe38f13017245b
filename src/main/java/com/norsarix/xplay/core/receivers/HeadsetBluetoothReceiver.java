/*
 * Reacts to Bluetooth headset broadcasts by driving the shared PlayerService. A headset connection
 * starts playback if it is stopped and shows the lock screen when the display is off. An ACL
 * disconnect pauses playback and removes the lock screen. The time of each such start goes into a
 * public static field that MediaButtonsReceiver reads so it can ignore key presses just after
 * connecting.
 */
package com.norsarix.xplay.core.receivers;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.norsarix.xplay.activities.LockScreenActivity;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.exceptions.XplayException;

import java.io.IOException;
import java.util.UUID;

public class HeadsetBluetoothReceiver extends BroadcastReceiver
{
	private static final String ACTION_BT_HEADSET_STATE_CHANGED = "android.bluetooth.headset.action.STATE_CHANGED";
	private static final String EXTRA_STATE = "android.bluetooth.headset.extra.STATE";
	private static final int STATE_CONNECTED = 2;
	private static final int STATE_DISCONNECTED = 0;
	protected String TAG = getClass().getSimpleName();
	private PowerManager mPowerManager;
	/**
	 * Created once per process on first use and then reused for every later connection.
	 */
	private static UUID mConnectionUUID;
	public static long LastBluetoothConnectedTime = 0;

	@Override
	public void onReceive( Context context, Intent intent )
	{
		try
		{
			String action = intent.getAction();
			// With no action or no player service yet, nothing happens, not even abortBroadcast.
			if ( action != null && PlayerService.getInstance() != null )
			{
				mPowerManager = (PowerManager)App.getInstance().getSystemService(Context.POWER_SERVICE);
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				if ( mConnectionUUID == null ) 
					mConnectionUUID = UUID.randomUUID();

				if ( action.equals(ACTION_BT_HEADSET_STATE_CHANGED) )
				{
					// A missing state extra defaults to 0, the disconnected value, so it is never
					// taken as connected.
					int bluetoothState = intent.getIntExtra(EXTRA_STATE, 0);
					if ( bluetoothState == STATE_CONNECTED )
					{
						try
						{
							// An insecure RFCOMM socket for the device is created and closed
							// first; if this throws IOException, playback is not started.
							device.createInsecureRfcommSocketToServiceRecord(mConnectionUUID).close();

							if ( !PlayerService.getInstance().IsPlayback() )
							{
								LastBluetoothConnectedTime = System.currentTimeMillis();
								PlayerService.getInstance().Start();

								if ( !mPowerManager.isScreenOn() )
									LockScreenActivity.startLockScreen();
							}
						}
						catch ( IOException e )
						{
							e.printStackTrace();
						}
					}
				}

				if ( action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED) )
				{
					if ( PlayerService.getInstance().IsPlayback() )
					{
						PlayerService.getInstance().Pause();

						if ( !mPowerManager.isScreenOn() )
							LockScreenActivity.removeLockScreen();
					}
				}
				// Runs for any action once the service exists, stopping ordered delivery to
				// lower-priority receivers.
				abortBroadcast();
			}
		}
		catch ( XplayException e )
		{
		}
	}
}
