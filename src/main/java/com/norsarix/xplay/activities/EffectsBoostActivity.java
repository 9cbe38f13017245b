/*
 * Lets the user set music volume, left-right balance, bass boost and treble boost with knobs, each
 * with its own reset button, plus one button that resets all four. Volume goes straight to the
 * music stream through the audio manager on the UI thread. Balance, bass and treble changes are
 * queued on one background thread and passed to the player service, and balance is also saved in
 * the app store. The knobs start from the current stream volume, the stored balance and the
 * service's boost levels, and the executor is shut down when the activity is destroyed.
 */
package com.norsarix.xplay.activities;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.IChangeListener;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.controls.IProgressControl;
import com.norsarix.xplay.core.controls.XplayKnobControl;

import java.math.BigDecimal;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EffectsBoostActivity extends BaseLibraryActivity {

    /**
     * Upper bound of the bass and treble knobs, so boost levels sent from a knob lie in 0..15.
     */
    private static final int KNOB_MAX_VALUE = 15;
    /**
     * Balance position at which both channels play at full level; also the divisor that turns a
     * knob distance into a 0..1 channel level in applyBalanceValues.
     */
    private static final int BALANCE_MIDDLE_VALUE = 50;

    private IProgressControl mVolumeProgress;
    private IProgressControl mBalanceProgress;
    private IProgressControl mBassProgress;
    private IProgressControl mTrebleProgress;
    private Button mResetVolumeButton;
    private Button mResetBalanceButton;
    private Button mResetBassButton;
    private Button mResetTrebleButton;
    private Button mResetAllButton;

    /**
     * One thread runs queued balance and boost changes one at a time, in the order the knobs
     * reported them, so the last value reported is the last one applied and the service calls stay
     * off the UI thread.
     */
    ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.effects_activity);
        InitControls();
    }

    @Override
    public void InitControls() {
        super.InitControls();

        // Each view is wired only when the layout provides it; a missing view leaves its field
        // null, and its reset method then does nothing.
        mResetBassButton = (Button) findViewById(R.id.bass_reset_button);
        if (null != mResetBassButton) {
            mResetBassButton.setText(getString(R.string.effect_reset_bass));
            mResetBassButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetBass();
                }
            });
        }
        mResetTrebleButton = (Button) findViewById(R.id.treble_reset_button);
        if (null != mResetTrebleButton) {
            mResetTrebleButton.setText(getString(R.string.effect_reset_treble));
            mResetTrebleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetTreble();
                }
            });
        }

        mResetBalanceButton = (Button) findViewById(R.id.balance_reset_button);
        if (null != mResetBalanceButton) {
            mResetBalanceButton.setText(getString(R.string.effect_reset_balance));
            mResetBalanceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetBalance();
                }
            });
        }

        mResetVolumeButton = (Button) findViewById(R.id.volume_reset_button);
        if (null != mResetVolumeButton) {
            mResetVolumeButton.setText(getString(R.string.effect_reset_volume));
            mResetVolumeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetVolume();
                }
            });
        }

        mResetAllButton = (Button) findViewById(R.id.reset_all_button);
        if (null != mResetAllButton) {
            mResetAllButton.setText(getString(R.string.effect_reset_all));
            mResetAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetBalance();
                    resetBass();
                    resetTreble();
                    resetVolume();
                }
            });
        }

        // Must be assigned before the volume knob below reads the stream's maximum and current
        // volume from it.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mVolumeProgress = (XplayKnobControl) findViewById(R.id.volume_knob);
        if (null != mVolumeProgress) {
            // The knob range matches the music stream's volume steps, so a knob position can be
            // written to the stream unchanged.
            mVolumeProgress.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            mVolumeProgress.setProgress(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            mVolumeProgress.setChangeListener(new IChangeListener() {
                @Override
                public void onStopTrackingTouch(IProgressControl seekbar) {
                }

                @Override
                public void onStartTrackingTouch(IProgressControl seekbar) {
                }

                @Override
                public void onProgressChanged(IProgressControl seekbar, int progress, boolean fromUser) {

                    // Only changes flagged as coming from the user are written here; resetVolume
                    // writes the stream itself.
                    if(fromUser) {
                        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    }
                }
            });
        }

        mBalanceProgress = (XplayKnobControl) findViewById(R.id.balance_knob);
        if (null != mBalanceProgress) {
            // Restores the balance last saved by applyBalanceValues, truncated to an int position;
            // this knob's max is not set here, so the control's own range is used.
            mBalanceProgress.setProgress((int) App.Store.getBalanceValue());
            mBalanceProgress.setChangeListener(new IChangeListener() {
                @Override
                public void onStopTrackingTouch(IProgressControl seekbar) {
                }

                @Override
                public void onStartTrackingTouch(IProgressControl seekbar) {
                }

                @Override
                public void onProgressChanged(IProgressControl seekbar, final int progress, boolean fromUser) {

                    // Unlike the volume knob, every change is applied whether or not it came from
                    // the user, each as its own task carrying this call's progress.
                    mExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            applyBalanceValues(progress);
                        }
                    });
                }
            });
        }

        mBassProgress = (XplayKnobControl) findViewById(R.id.bass_knob);
        if (null != mBassProgress) {
            mBassProgress.setMax(KNOB_MAX_VALUE);
            mBassProgress.setProgress((int) PlayerService.getInstance().getBassBoostLevel());
            mBassProgress.setChangeListener(new IChangeListener() {
                @Override
                public void onStopTrackingTouch(IProgressControl seekbar) {
                }

                @Override
                public void onStartTrackingTouch(IProgressControl seekbar) {
                }

                @Override
                public void onProgressChanged(IProgressControl seekbar, final int progress, boolean fromUser) {

                    // Queued like balance, so bass and treble updates keep their order with
                    // balance updates.
                    mExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            PlayerService.getInstance().setBassBoostLevel(progress);
                        }
                    });
                }
            });
        }

        mTrebleProgress = (XplayKnobControl) findViewById(R.id.treble_knob);
        if (null != mTrebleProgress) {
            mTrebleProgress.setMax(KNOB_MAX_VALUE);
            mTrebleProgress.setProgress((int) PlayerService.getInstance().getTrebleBoostLevel());
            mTrebleProgress.setChangeListener(new IChangeListener() {
                @Override
                public void onStopTrackingTouch(IProgressControl seekbar) {
                }

                @Override
                public void onStartTrackingTouch(IProgressControl seekbar) {
                }

                @Override
                public void onProgressChanged(IProgressControl seekbar, final int progress, boolean fromUser) {

                    mExecutorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            PlayerService.getInstance().setTrebleBoostLevel(progress);
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns balance to the middle, where both channels play at level 1.0.
     */
    final void resetBalance() {
        if (null != mBalanceProgress) {
            applyBalanceValues(BALANCE_MIDDLE_VALUE);
            // The knob is set to the middle itself, not read back from the store, which knob
            // changes still queued on the executor may overwrite; its listener queues the middle
            // value after them.
            mBalanceProgress.setProgress(BALANCE_MIDDLE_VALUE);
        }
    }

    final void resetBass() {
        if (null != mBassProgress) {
            // The knob is set to 0 directly rather than read back from the service.
            PlayerService.getInstance().setBassBoostLevel(0);
            mBassProgress.setProgress(0);
        }
    }

    final void resetTreble() {
        if (null != mTrebleProgress) {
            PlayerService.getInstance().setTrebleBoostLevel(0);
            // Unlike resetBass, the knob shows the level read back from the service after it is
            // set to 0.
            mTrebleProgress.setProgress((int)PlayerService.getInstance().getTrebleBoostLevel());
        }
    }

    final void resetVolume() {
        if (null != mVolumeProgress) {
            // Integer division, so a stream with 15 steps gives 7; the knob's max was set to the
            // stream max in InitControls, so the knob position below matches.
            int middleVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2;
            mVolumeProgress.setProgress(mVolumeProgress.getMax() / 2);
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, middleVolume, 0);
        }
    }

    /**
     * Saves the raw knob position, then turns it into left and right levels in 0..1 for the player
     * service. Each channel plays fully while the knob is on its side or in the middle, and fades
     * linearly as the knob moves to the far end. With a knob max of 100, position 30 gives left
     * 30/50 = 0.6 and right 70, above 50, so 1.0. Runs on the executor thread and, from
     * resetBalance, on the UI thread.
     */
    final void applyBalanceValues(float writtenProgress) {
        App.Store.setBalanceValue(writtenProgress);

        // calculate balance values for player, needed in float values (0-1)
        double writtenRightLevel = (mBalanceProgress.getMax() - writtenProgress);
        double writtenLeftLevel = writtenProgress;
        // A distance above the middle clamps to 1.0; otherwise it scales down linearly toward 0.
        writtenLeftLevel = (writtenLeftLevel <= BALANCE_MIDDLE_VALUE) ? writtenLeftLevel / BALANCE_MIDDLE_VALUE : 1.0;
        writtenRightLevel = (writtenRightLevel <= BALANCE_MIDDLE_VALUE) ? writtenRightLevel / BALANCE_MIDDLE_VALUE : 1.0;

        // Rounds half-up to one decimal, so 33/50 = 0.66 becomes 0.7 and 0.25 becomes 0.3.
        writtenLeftLevel = Double.parseDouble(BigDecimal.valueOf(writtenLeftLevel)
                .setScale(1, BigDecimal.ROUND_HALF_UP).toString());
        writtenRightLevel = Double.parseDouble(BigDecimal.valueOf(writtenRightLevel)
                .setScale(1, BigDecimal.ROUND_HALF_UP).toString());
        PlayerService.getInstance().setBalance((float) writtenLeftLevel, (float) writtenRightLevel);
    }

    /**
     * Keeps the volume knob in step with the stream whenever the base class shows its volume
     * toast.
     */
    @Override
    protected void showVolumeToast() {
        super.showVolumeToast();

        if(null != mVolumeProgress) {
            mVolumeProgress.setProgress(
                    mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    @Override
    protected void startMainPlaybackActivity() {
        // Do nothing in this activity
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Changes already queued still run, but no new tasks are accepted.
        mExecutorService.shutdown();
    }

    @Override
    public void enableDisableSearchPanel() {
        // Do nothing in this activity
    }

    @Override
    public void ShowOptionsDialog() {
        // Do nothing in this activity
    }
}
