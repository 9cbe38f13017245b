/*
 * Turns headset media-button key events into playback actions, telling single, double and long
 * presses apart. Whether A2DP is on decides if wired or Bluetooth control settings apply, and
 * Bluetooth keys are ignored for two seconds after HeadsetBluetoothReceiver last started playback.
 * A key that auto-repeats at least twice triggers a long-press action and swallows its key-up.
 * Otherwise the first key-up is queued on a static handler for 500 ms. A second key-up inside that
 * window marks a double press and is dispatched at once, and the handler callback runs the chosen
 * action and resets the shared press flags.
 */
package com.norsarix.xplay.core.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.norsarix.xplay.activities.BasePlaybackActivity;
import com.norsarix.xplay.core.App.Store;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.exceptions.XplayException;

/**
 * @description Class-broadcast receiver for media buttons of wired and bluetooth headsets
 */
public class MediaButtonsReceiver extends BroadcastReceiver
{
    private static final String TAG = "MediaButtonsReceiver";
    /**
     * Fetched lazily on the first event and shared by all instances; the static press handlers use
     * it for volume changes.
     */
    private static AudioManager mAudioManager;
    private static final int  KEYPRESS_DELAY = 500;
    private static final int  SKIP_KEYPRESS_BLUETOOTH_DELAY = 2000;
    /**
     * Set after a long press so that the matching key-up is swallowed rather than counted as a
     * click.
     */
    private static boolean    mIsSkipNextAction = false;
    /**
     * True from the first queued key-up until the handler has dispatched it.
     */
    static boolean mIsOncePressed = false;
    /**
     * Set by a second key-up inside the delay window; read and cleared by the handler.
     */
    static boolean mIsDoublePressed = false;

    /**
     * Created at class load, so it is bound to the looper of the thread that loads this class;
     * each message carries the key code in obj.
     */
    private static Handler mPressUpHandler = new Handler(new Handler.Callback()
    {
        public boolean handleMessage(Message msg)
        {
        	int keyValue = (Integer)msg.obj;

        	if (mIsDoublePressed)
        		processDoublePress(keyValue);
        	else
                processSinglePress(keyValue);

            // Both flags are reset after every dispatch, so the next key-up starts a new click
            // sequence.
            mIsDoublePressed = false;
            mIsOncePressed = false;

            return false;
        }
    });

    @Override
    public void onReceive( Context context, Intent intent )
    {
		KeyEvent keyEvent  = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		int		 keyCode   = keyEvent.getKeyCode();
        int 	keyAction  = keyEvent.getAction();
        int		repeatCount = keyEvent.getRepeatCount();

        if (mAudioManager == null)
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        // If the selected preference is off, the event is left untouched for other receivers and
        // is not aborted.
        boolean isEnableHeadsetControl = mAudioManager.isBluetoothA2dpOn() ? Store.getIsEnableBluetoothHeadsetControl() : Store.getIsEnableWiredHeadsetControl();

        if ( isEnableHeadsetControl )
        {
            // Example: with A2DP on and a connection recorded 1500 ms ago, 1500 is below 2000, so
            // the event is neither handled nor aborted.
            if (!mAudioManager.isBluetoothA2dpOn() || (System.currentTimeMillis() - HeadsetBluetoothReceiver.LastBluetoothConnectedTime) >= SKIP_KEYPRESS_BLUETOOTH_DELAY)
            {
                // mIsSkipNextAction stops later repeats of the same hold from firing the long
                // press again.
                if ( keyAction == KeyEvent.ACTION_DOWN && repeatCount >= 2 && !mIsSkipNextAction )
                {
                    processLongPress(keyCode);
                    mIsSkipNextAction = true;
                }

                if (keyAction == KeyEvent.ACTION_UP)
                {
                    if (mIsSkipNextAction)
                        mIsSkipNextAction = false;
                    else
                    {
                        // The message's what field stays 0, which is what removeMessages(0) below
                        // matches to cancel a pending single press.
                        Message msg = new Message();
                        msg.obj = keyCode;
                        
                        // On the first release, wait 500 ms for a possible second release before
                        // treating it as a single press.
                        if (!mIsOncePressed)
                        {
                            mPressUpHandler.sendMessageDelayed(msg, KEYPRESS_DELAY);
                            mIsOncePressed = true;   
                        }
                        else
                        {
                        	// On a second release inside the window, cancel the delayed message
                        	// and deliver this key code at once as a double press.
                        	mIsDoublePressed = true;
                            mPressUpHandler.removeMessages(0);
                            mPressUpHandler.sendMessage(msg);
                        }
                    }
                }

                // Consumes every event that passed both checks, including key-downs that triggered
                // nothing.
                abortBroadcast();
            }
        }
    }

    /**
     * On next or previous, either skips two tracks or changes the volume one step with the system
     * UI, as the stored long-click setting decides; other key codes do nothing.
     */
    private static void processLongPress( int keyCode )
    {
        try
        {
            if ( keyCode == KeyEvent.KEYCODE_MEDIA_NEXT )
            {
                if( Store.getHeadsetLongClick().equals("headset_action_skip_two_tracks") )
                {
                    PlayerService.getInstance().Next(false);
                    PlayerService.getInstance().Next(false);
                }
				else
					mAudioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                Log.i(TAG, "Next Pressed");
            }
            else if ( keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS )
            {
                Log.i(TAG, "Previous pressed");
                if( Store.getHeadsetLongClick().equals("headset_action_skip_two_tracks") )
                {
                    PlayerService.getInstance().Prev(false);
                    PlayerService.getInstance().Prev(false);
                }
                else
                    mAudioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            }
        }
		catch( XplayException e )
		{}
        // Logged for every key code, even after an XplayException was swallowed.
        Log.i(TAG, "processLongPress");
    }

    /**
     * Same choice as a long press, but read from the double-click setting; a double press of hook
     * or play/pause is only logged.
     */
    static void processDoublePress( int keyCode )
    {
        Log.i(TAG, "processDoublePress");
        try
        {
            if ( keyCode == KeyEvent.KEYCODE_MEDIA_NEXT )
            {
                if( Store.getHeadsetDoubleClick().equals("headset_action_skip_two_tracks") )
                {
                    PlayerService.getInstance().Next(false);
                    PlayerService.getInstance().Next(false);
                }
                else
                    mAudioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                Log.i(TAG, "Next Pressed");
            }
            else if ( keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS )
            {
                Log.i(TAG, "Previous pressed");
                if( Store.getHeadsetDoubleClick().equals("headset_action_skip_two_tracks") )
                {
                    PlayerService.getInstance().Prev(false);
                    PlayerService.getInstance().Prev(false);
                }
                else
                    mAudioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            }
            else if ( keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE )
            {
            	Log.i(TAG, "Head Set Hook pressed");
			}
        }
		catch( XplayException e )
		{}
    }

    /**
     * Next and previous call the no-argument Next and Prev, then ask an existing playback screen
     * to reload album covers; hook and play/pause toggle playback through PlayerService.
     */
    static void processSinglePress( int keyCode )
    {
		try
		{
			if ( keyCode == KeyEvent.KEYCODE_MEDIA_NEXT )
			{
				PlayerService.getInstance().Next();
                
                if (BasePlaybackActivity.getInstance() != null)
                    BasePlaybackActivity.getInstance().updateAlbumCoversAsync();
			}
			else if ( keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS )
			{
				PlayerService.getInstance().Prev();
                
                if (BasePlaybackActivity.getInstance() != null)
                    BasePlaybackActivity.getInstance().updateAlbumCoversAsync();
			}
			else if ( keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE )
			{
				Log.i(TAG, "Head Set Hook pressed");
				PlayerService.processPlayPauseChange();
			}
		}
		catch( XplayException e )
		{}
    }
}
