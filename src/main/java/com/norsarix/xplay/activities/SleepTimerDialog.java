/*
 * Dialog that sets, pauses, resumes and resets the app's sleep timer, keeping the chosen length
 * and the enabled flag in App.Store and the running countdown in App. Each user action writes the
 * store first and then calls updateTimeStringAndSeekBar, which redraws the seek bar, time text,
 * start/pause label and last-track toggle from the store alone. While the window has focus, a
 * background thread sends mUpdateHandler a message every 500 ms, and the handler redraws on the
 * thread that built the dialog. onStop clears the flags that end that loop, and mIsUpdate pauses
 * the redraws while the seek bar is being dragged.
 */
package com.norsarix.xplay.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.IChangeListener;
import com.norsarix.xplay.core.controls.IProgressControl;
import com.norsarix.xplay.core.controls.XplayButton;
import com.norsarix.xplay.core.utils.PlayerUtils;

public class SleepTimerDialog extends BaseDialog {

    /**
     * Seek bar progress is in minutes, so minutes * 60 * 1000 gives the milliseconds stored and
     * passed to App.setUpTimer; for example 15 becomes 900000.
     */
    private static final int MILLI_SECOUND_SCALE = 1000;
    private static final int SECOUND_SCALE = 60;
    private static final int SLEEP_DELAY = 500;

    private Button mResetTimerButton;
    private Button mStartPauseTimer;
    private XplayButton mEnableLastTrack;
    IProgressControl mTimerSeekBar;
    TextView mTimerTextView;

    /**
     * When false the polling loop keeps running but posts nothing, so the countdown cannot
     * overwrite the value the user is dragging.
     */
    volatile boolean mIsUpdate = false;
    /**
     * Loop condition of the polling thread; stopUpdater clears it.
     */
    volatile boolean mIsUpdaterEnabled = false;
    /**
     * The polling thread started last; an older one ends at its next check.
     */
    private volatile Thread mUpdaterThread;


    /**
     * Any message from the polling thread causes a full redraw; the message's what value is
     * ignored.
     */
    Handler mUpdateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            updateTimeStringAndSeekBar();
        }
    };

    public SleepTimerDialog(Context context) {
        super(context);
    }

    public SleepTimerDialog(Context context, int theme) {
        super(context, theme);
    }

    protected SleepTimerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InitControls();
    }

    @Override
    protected void InitControls() {
        super.InitControls();
        mTimerTextView = (TextView) findViewById(App.getResourceId(R.id.timerTextView));
        mTimerSeekBar = (IProgressControl) findViewById(App.getResourceId(R.id.timerSeekBar));
        mEnableLastTrack = (XplayButton) findViewById(App.getResourceId(R.id.sleepEnableLastSong));

        mStartPauseTimer = (Button) findViewById(App.getResourceId(R.id.startPauseTimer));
        mStartPauseTimer.setText(getContext().getString(R.string.start));
        mResetTimerButton = (Button) findViewById(App.getResourceId(R.id.resetTimer));
        mResetTimerButton.setText(getContext().getString(R.string.reset));

        mTitleTextView.setText(getContext().getResources().getString(R.string.wake_time));

        mTimerSeekBar.setChangeListener(new IChangeListener() {
            public void onStopTrackingTouch(IProgressControl seekBar) {
            }

            public void onStartTrackingTouch(IProgressControl seekBar) {
            }

            public void onProgressChanged(IProgressControl seekBar, int progress, boolean fromUser) {
            }
        });

        mTimerSeekBar.setChangeListener(new IChangeListener() {
            public void onStopTrackingTouch(IProgressControl seekBar) {

                // A drag always re-arms and enables the timer with the new length, even if it was
                // paused; 30 minutes gives 1800000 ms.
                int sleepValue = mTimerSeekBar.getProgress() * SECOUND_SCALE * MILLI_SECOUND_SCALE;
                App.Store.setSleepValue(sleepValue);
                App.setUpTimer(sleepValue);
                App.Store.setIsTimerEnabled(true);
                // Resumes the polling redraws that onStartTrackingTouch paused.
                mIsUpdate = true;
                updateTimeStringAndSeekBar();
            }

            public void onStartTrackingTouch(IProgressControl seekBar) {
                mIsUpdate = false;
            }

            public void onProgressChanged(IProgressControl seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Shows the dragged value as progress * 60 seconds, so 5 shows 300 seconds
                    // formatted.
                    mTimerTextView.setText(PlayerUtils.makeTimeString(progress * SECOUND_SCALE));
                }
            }
        });

        mResetTimerButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Reset cancels the countdown and zeroes the stored length, so a later start arms
                // a zero-length timer until a new value is dragged.
                App.cancelTimer();
                App.Store.setSleepValue(0);
                App.Store.setIsTimerEnabled(false);
                updateTimeStringAndSeekBar();
            }
        });

        mStartPauseTimer.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (App.Store.getIsTimerEnabled()) {
                    // Pausing stores the time left, taken from the stored deadline, as the new
                    // length, so resume arms only what remains: a deadline 90000 ms away stores
                    // 90000.
                    int remainingTime = (int) (App.getLastTimerSetup() - System.currentTimeMillis());
                    App.cancelTimer();
                    App.Store.setSleepValue(remainingTime);
                    App.Store.setIsTimerEnabled(false);
                } else {
                    // Resume arms the stored length, which is either the remaining time saved on
                    // pause or the full length set by the last drag.
                    App.setUpTimer(App.Store.getSleepValue());
                    App.Store.setIsTimerEnabled(true);
                }

                updateTimeStringAndSeekBar();

            }
        });

        mEnableLastTrack.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Toggles the stored play-last-track-to-end flag; the redraw then mirrors it on
                // the button.
                App.Store.setIsPlayLastTrackToEnd(!App.Store.getIsPlayLastTrackToEnd());
                updateTimeStringAndSeekBar();

            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus starts polling; losing focus leaves it running until onStop.
        if (hasFocus) {
            mIsUpdate = true;
            mIsUpdaterEnabled = true;
            updateTimeStringAndSeekBar();
            // Each time focus returns a new thread is started, and the identity check in its loop
            // ends the previous one.
            runUpdater();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopUpdater();
    }

    final void updateTimeStringAndSeekBar() {
        if (App.Store.getIsTimerEnabled()) {
            mStartPauseTimer.setText(App.getInstance().getString(R.string.pause));
            // Remaining milliseconds until the deadline, truncated to whole seconds on the next
            // line.
            int value = (int) (App.getLastTimerSetup() - System.currentTimeMillis());
            value = value / MILLI_SECOUND_SCALE;

            // Whole minutes for the seek bar, while the text gets all the seconds: 125 s gives
            // progress 2 and a 125-second time string.
            int minute = (int) ((double) value / (double) SECOUND_SCALE);
            int second = value;

            // After the deadline has passed the difference is negative, so both values are clamped
            // to zero.
            if (second <= 0) {
                second = 0;
                minute = 0;
            }

            mTimerSeekBar.setProgress(minute);
            mTimerTextView.setText(PlayerUtils.makeTimeString(second));
        } else {
            mStartPauseTimer.setText(App.getInstance().getString(R.string.start));
            // A paused or stopped timer shows the stored length: 90000 ms gives progress 1 and a
            // 90-second time string.
            mTimerSeekBar.setProgress(((int) App.Store.getSleepValue() / MILLI_SECOUND_SCALE / SECOUND_SCALE));
            mTimerTextView.setText(PlayerUtils.makeTimeString((App.Store.getSleepValue() / MILLI_SECOUND_SCALE)));

        }
        mEnableLastTrack.setIsEnabled(App.Store.getIsPlayLastTrackToEnd());
    }

    /**
     * Background loop that posts a refresh every 500 ms while enabled; it ends on the first check
     * after stopUpdater clears the flag or a later runUpdater starts another loop.
     */
    private void runUpdater() {
        mIsUpdate = true;
        mIsUpdaterEnabled = true;
        // The field is assigned before start, so the new thread finds itself as the current
        // updater at its first check.
        mUpdaterThread = new Thread(new Runnable() {

            public void run() {

                // The loop ends once the flag is cleared or a newer thread has replaced this one,
                // at most one 500 ms sleep later.
                while (mIsUpdaterEnabled && mUpdaterThread == Thread.currentThread()) {
                    if (mIsUpdate) {
                        mUpdateHandler.sendEmptyMessage(0);
                    }
                    try {
                        Thread.sleep(SLEEP_DELAY);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mUpdaterThread.start();
    }

    /**
     * Only clears the flags and does not wait, so one more message may still arrive after onStop.
     */
    private void stopUpdater() {
        mIsUpdaterEnabled = false;
        mIsUpdate = false;
    }
}
