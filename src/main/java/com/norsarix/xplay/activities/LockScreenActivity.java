/*
 * Shows a playback screen over the device lock screen. startLockScreen and removeLockScreen both
 * check the lock screen setting. They reach the running instance through the static
 * mLockScreenActivity, which onCreate sets and onDestroy clears. The unlock seek bar rests at its
 * maximum, and the user dismisses the screen by dragging it down to zero or by pressing the unlock
 * button. Both paths go through dismissLockScreen, which finishes the activity after a short delay
 * and may then open the playback screen.
 */
package com.norsarix.xplay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.App.Store;
import com.norsarix.xplay.core.IChangeListener;
import com.norsarix.xplay.core.controls.IProgressControl;
import com.norsarix.xplay.core.controls.XplaySeekBar;

public class LockScreenActivity extends BasePlaybackActivity
{
	/**
	 * Milliseconds before the delayed finish in dismissLockScreen runs.
	 */
	private static final int DISMISS_DELAY = 50;
	private static final int UNLOCK_SEEK_BAR_MAX_PROGRESS = 100;
	
	protected Button mUnlockButton;

	protected XplaySeekBar mUnlockSeekBar;

	private Handler mActivityHandler = new Handler(Looper.getMainLooper());

	/**
	 * Most recently created instance, or null once that instance is destroyed.
	 */
	private static LockScreenActivity mLockScreenActivity = null;

	public static LockScreenActivity getLockScreen()
	{
		return mLockScreenActivity;
	}

	public static void startLockScreen()
	{
		if (Store.getIsEnableLockScreen())
		{
			Intent intent = new Intent(App.getInstance(), LockScreenActivity.class);
			// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from the application
			// context rather than from an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			App.getInstance().startActivity(intent);
		}
	}

	public static void removeLockScreen()
	{
		if (Store.getIsEnableLockScreen() && getLockScreen() != null)
		{
			getLockScreen().finish();
		}
	}

	// ============ Activity Management Layer ===================================
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate, so getLockScreen already returns this instance while the base
		// class initializes.
		mLockScreenActivity = this;
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		setContentView(R.layout.activity_lockscreen);
		InitControls();
	}

	@Override
	public void InitControls()
	{
		super.InitControls();
		mUnlockSeekBar = (XplaySeekBar) findViewById(R.id.seekBarUnlock);
		mUnlockButton = (Button) findViewById(R.id.buttonUnlock);
		mUnlockButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismissLockScreen();
			}
		});
		
		
		mUnlockSeekBar.setMax(UNLOCK_SEEK_BAR_MAX_PROGRESS);
		mUnlockSeekBar.setChangeListener(new IChangeListener()
		{
			@Override
			public void onStopTrackingTouch(IProgressControl seekBar)
			{
				// Letting go anywhere above zero snaps the bar back to full, e.g. releasing at 30
				// resets it to 100.
				if(mUnlockSeekBar.getProgress() != 0)
				{
					mUnlockSeekBar.setProgress(UNLOCK_SEEK_BAR_MAX_PROGRESS);
				}
			}

			@Override
			public void onStartTrackingTouch(IProgressControl seekBar)
			{
			}

			@Override
			public void onProgressChanged(IProgressControl seekBar, int progress, boolean fromUser)
			{
				if (fromUser)
				{
					// Only a user drag that reaches exactly 0 unlocks; the fromUser check ignores
					// progress set in code.
					if (mUnlockSeekBar.getProgress() == 0)
					{
						dismissLockScreen();
					}
				}
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
		{	
			// Reset to full whenever the window regains focus, so a partly dragged bar does not
			// stay where it was left.
			mUnlockSeekBar.setMax(UNLOCK_SEEK_BAR_MAX_PROGRESS);
			mUnlockSeekBar.setProgress(UNLOCK_SEEK_BAR_MAX_PROGRESS);			
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cleared only if no newer instance has replaced the reference in the meantime.
		if (mLockScreenActivity == this)
			mLockScreenActivity = null;
	}

	// ===================OptionsMenuDialog=========================
	@Override
	public void ShowOptionsDialog()
	{

	}
	// ////////////////////////////////////////////////////////////
	//
	// ============ Activity Mixing Layer =======================

	final void dismissLockScreen()
	{
		if (Store.getIsPreventDefaultLockScreen())
		{
			// The keyguard dismiss flag is added only when Store.getIsPreventDefaultLockScreen is
			// set.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		}

		// The finish runs on the main looper after DISMISS_DELAY milliseconds.
		mActivityHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				finish();
				// Passing zero for both animations closes the activity without a transition.
				overridePendingTransition(0, 0);
				if (Store.getIsShowPlaybackScreenAfterUnlock())
				{
					XplayActivity.runActivity(PlaybackActivity.class);
				}
			}
		}, DISMISS_DELAY);
	}

	@Override
	public void onBackPressed()
	{
		// Back is ignored on the lock screen
	}

	@Override
	protected void showOrHideStatusBar()
	{
		// The bar is hidden (FLAG_FULLSCREEN) when the setting is off and shown when it is on.
		if (Store.getIsShowStatusBarInLockScreen() == false)
		{
			hideStatusBar();
		}
		else
		{
			showStatusBar();
		}
	}

}
