package com.norsarix.xplay.core.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.IChangeListener;

/**
 * Round control: progress runs from 0 to mMax over mMaxDegree degrees clockwise, starting at
 * mAngleStart degrees from twelve o'clock. The image (src) is turned to the progress angle or, in
 * clipped mode, shown only in the sector from the start angle to it; the background stays still,
 * under the image or over it. Dragging around the centre sets the progress.
 */
public class XplayKnobControl extends ImageView implements IParameterModificator, IProgressControl {

	IChangeListener mChangeListener;

	private String mAction;

	protected int mProgress;
	protected int mMax = 100;

	private boolean mIsTouchable = true;
	private boolean mIsClippedMode = false;
	private boolean mIsBackGroundOverlay = false;
	private int mMaxDegree = 270;
	private int mAngleStart = -135;

	/**
	 * The background when it is drawn over the image
	 */
	private Drawable mOverlay;

	public XplayKnobControl(Context context) {
		super(context);
	}

	public XplayKnobControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public XplayKnobControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.XplayKnobControl);
		mMax = arr.getInteger(R.styleable.XplayKnobControl_Max, 100);
		mAction = arr.getString(R.styleable.XplayKnobControl_Action);
		mIsTouchable = arr.getBoolean(R.styleable.XplayKnobControl_IsTouchable, true);
		mIsClippedMode = arr.getBoolean(R.styleable.XplayKnobControl_IsClippedMode, false);
		mIsBackGroundOverlay = arr.getBoolean(R.styleable.XplayKnobControl_IsBackGroundOverlay, false);
		mMaxDegree = arr.getInteger(R.styleable.XplayKnobControl_MaxDegree, 270);
		mAngleStart = arr.getInteger(R.styleable.XplayKnobControl_AngeStart, -135);
		arr.recycle();

		if (mIsBackGroundOverlay) {
			// The background is moved out of the view's own drawing so onDraw can paint it last,
			// over the image.
			mOverlay = getBackground();
			setBackgroundDrawable(null);
		}
	}

	@Override
	public String getAction() {
		return mAction;
	}

	@Override
	public int getMax() {
		return mMax;
	}

	@Override
	public void setMax(int max) {
		mMax = max;
		invalidate();
	}

	@Override
	public int getProgress() {
		return mProgress;
	}

	/**
	 * Clamps to 0..mMax and notifies the listener as a change not made by the user.
	 */
	@Override
	public void setProgress(int progress) {
		mProgress = clamp(progress);
		invalidate();

		if (mChangeListener != null)
			mChangeListener.onProgressChanged(this, mProgress, false);
	}

	@Override
	public void setChangeListener(IChangeListener listener) {
		mChangeListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mIsTouchable) {
			return super.onTouchEvent(event);
		}

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (mChangeListener != null)
				mChangeListener.onStartTrackingTouch(this);
			setProgressFromTouch(event.getX(), event.getY());
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			setProgressFromTouch(event.getX(), event.getY());
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			if (mChangeListener != null)
				mChangeListener.onStopTrackingTouch(this);
		}

		// Returning true for ACTION_DOWN keeps the MOVE and UP events coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		float angle = getAngleFromProgress(mProgress);

		// The rotation or clip is undone before the overlay is drawn, so the overlay never turns
		// with the image.
		canvas.save();
		if (mIsClippedMode) {
			// The sector from the start angle to the progress angle; Path angles count from three
			// o'clock, so 90 degrees are taken off.
			float radius = (float) Math.hypot(centerX, centerY);
			// The radius reaches the corners, e.g. about 70.7 for a 100x100 view, so the sector
			// covers the whole view.
			Path sector = new Path();
			sector.moveTo(centerX, centerY);
			sector.arcTo(new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius),
					mAngleStart - 90, angle - mAngleStart);
			sector.close();
			canvas.clipPath(sector);
		} else {
			canvas.rotate(angle, centerX, centerY);
		}
		super.onDraw(canvas);
		canvas.restore();

		if (mOverlay != null) {
			mOverlay.setBounds(0, 0, getWidth(), getHeight());
			mOverlay.draw(canvas);
		}
	}

	/**
	 * E.g. with max 100, a 270 degree sweep and start -135, progress 50 is at 0 degrees (twelve
	 * o'clock).
	 */
	protected float getAngleFromProgress(int progress) {
		return mAngleStart + mMaxDegree * progress / (float) mMax;
	}

	/**
	 * A touch in the gap beyond the sweep goes to the nearer end.
	 */
	private void setProgressFromTouch(float x, float y) {
		// Angle of the touch clockwise from twelve o'clock, then relative to the start angle.
		double touchAngle = Math.toDegrees(Math.atan2(x - getWidth() / 2f, getHeight() / 2f - y));
		// Java's % keeps the sign, hence the added 360. E.g. a touch right of centre is at 90
		// degrees, and with start -135 that gives 225. A touch at -170 gives -35 and then 325.
		double relativeAngle = ((touchAngle - mAngleStart) % 360 + 360) % 360;

		if (relativeAngle > mMaxDegree) {
			// E.g. with a 270 degree sweep, 300 is 30 past the end and 60 from the start, so it
			// goes to the end. 340 goes to 0.
			relativeAngle = (relativeAngle - mMaxDegree < 360 - relativeAngle) ? mMaxDegree : 0;
		}

		// E.g. 225 of 270 degrees with max 100 gives 83.33, which rounds to 83.
		mProgress = clamp((int) Math.round(relativeAngle / mMaxDegree * mMax));
		invalidate();

		if (mChangeListener != null)
			mChangeListener.onProgressChanged(this, mProgress, true);
	}

	private int clamp(int progress) {
		if (progress > mMax)
			return mMax;
		if (progress < 0)
			return 0;
		return progress;
	}
}
