package com.norsarix.xplay.core.controls;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * XplayButton that keeps reporting while it is held: a long press starts the repeat, which calls
 * onRepeat every interval until the button is released. A short tap stays a normal click.
 */
public class XplayRepeatingButton extends XplayButton {

	/**
	 * Receives the repeats of a held button.
	 */
	public interface RepeatListener {
		/**
		 * The hold has started; onRepeat follows at once.
		 */
		void startTouchRepeat();

		/**
		 * @param duration milliseconds since the hold started
		 * @param repeatCount 0 for the first call of a hold, then 1, 2, ...
		 */
		void onRepeat(View v, long duration, int repeatCount);

		/**
		 * The button was released.
		 */
		void endTouchRepeat();
	}

	private RepeatListener mRepeatListener;
	private long mInterval;
	private long mStartTime = 0;
	private int mRepeatCount;

	private Runnable mRepeater = new Runnable() {
		public void run() {
			doRepeat();
			// onRepeat always runs once before the check, so a hold reports at least once.
			// Reposting stops when the button is no longer pressed.
			if (isPressed()) {
				postDelayed(this, mInterval);
			}
		}
	};

	public XplayRepeatingButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLongClickable(true);
	}

	public XplayRepeatingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLongClickable(true);
	}

	public XplayRepeatingButton(Context context) {
		super(context);
		setLongClickable(true);
	}

	public void setRepeatListener(RepeatListener listener, long interval) {
		mRepeatListener = listener;
		mInterval = interval;
	}

	/**
	 * Taking the long press starts the repeat, and the release then performs no click. The button
	 * is made long-clickable in the constructors, so the press is reported.
	 */
	@Override
	public boolean performLongClick() {
		if (mRepeatListener == null) {
			return super.performLongClick();
		}

		// A nonzero mStartTime marks a running hold. It is set only when a listener exists.
		mStartTime = SystemClock.elapsedRealtime();
		mRepeatCount = 0;
		mRepeatListener.startTouchRepeat();
		post(mRepeater);

		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			// Stops pending repeats before the base handling of the release.
			removeCallbacks(mRepeater);
			// endTouchRepeat is called only after a startTouchRepeat, and only once per hold.
			if (mStartTime != 0) {
				mStartTime = 0;
				mRepeatListener.endTouchRepeat();
			}
		}

		return super.onTouchEvent(event);
	}

	private void doRepeat() {
		// Post-increment, so the first call of a hold reports 0.
		mRepeatListener.onRepeat(this, SystemClock.elapsedRealtime() - mStartTime, mRepeatCount++);
	}
}
