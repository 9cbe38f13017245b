package com.norsarix.xplay.core.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.norsarix.xplay.R;

/**
 * ImageView that carries an action string, keeps the layout's drawable as its default image,
 * recycles the bitmaps it replaces, can anchor or stretch its drawable per axis, and plays the
 * view animation given in its attributes.
 */
public class XplayImageView extends ImageView implements IParameterModificator {
	private boolean mIsEnabled = false;

	/**
	 * Custom drawable state merged in onCreateDrawableState.
	 */
	private static final int[] STATE_ENABLED = { R.attr.state_enabled };

	private String mAction;
	private int mViewAnimationId = 0;
	private Drawable mDefaultDrawable;
	private Bitmap mInstalledBitmap;
	private boolean mIsEnableRecycling = true;
	private String mHorizontalFitType;
	private String mVerticalFitType;

	public XplayImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public XplayImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.XplayImageView);
		mAction = arr.getString(R.styleable.XplayImageView_Action);
		mViewAnimationId = arr.getResourceId(R.styleable.XplayImageView_ViewAnimation, 0);
		arr.recycle();

		// Read after super has applied the layout's src. This is the drawable that setDefaultImage
		// restores.
		mDefaultDrawable = getDrawable();

		// A view with an animation, such as a loading icon, animates from the start; stopAnimation
		// ends it.
		if (mViewAnimationId != 0) {
			startAnimation();
		}
	}

	public XplayImageView(Context context) {
		super(context);
	}

	@Override
	public String getAction() {
		return mAction;
	}

	public void setIsEnabled(boolean value) {
		mIsEnabled = value;
		refreshDrawableState();
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// Reserves one extra slot for the custom state merged below.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (mIsEnabled) {
			mergeDrawableStates(drawableState, STATE_ENABLED);
		}

		return drawableState;
	}

	/**
	 * The replaced bitmap is recycled unless recycling is off, so callers must not draw it again.
	 */
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		// The old bitmap is recycled only after super.setImageBitmap, so the view no longer draws
		// it when it is freed.
		Bitmap replacedBitmap = mInstalledBitmap;

		mInstalledBitmap = bitmap;
		super.setImageBitmap(bitmap);
		applyFitTypes();

		// Setting the same bitmap again must not recycle it, because it is still shown.
		if (replacedBitmap != bitmap) {
			recycleBitmap(replacedBitmap);
		}
	}

	/**
	 * Shows the drawable the layout gave this view again.
	 */
	public void setDefaultImage() {
		Bitmap replacedBitmap = mInstalledBitmap;

		mInstalledBitmap = null;
		setImageDrawable(mDefaultDrawable);
		applyFitTypes();

		// recycleBitmap skips null, so this is a no-op while the default image is shown.
		recycleBitmap(replacedBitmap);
	}

	/**
	 * The bitmap last set by setImageBitmap, or null while the default image is shown.
	 */
	public Bitmap getInstalledBitmap() {
		return mInstalledBitmap;
	}

	/**
	 * Turn off for bitmaps that are shared, e.g. kept in the memory cache.
	 */
	public void setEnableRecycling(boolean value) {
		mIsEnableRecycling = value;
	}

	/**
	 * "fit_left" or "fit_right" anchors the drawable at that edge in its own width, "fit_fll"
	 * stretches it over the view's width.
	 */
	public void setHorizontalFitType(String fitType) {
		mHorizontalFitType = fitType;
		applyFitTypes();
	}

	/**
	 * "fit_top" or "fit_bottom" anchors the drawable at that edge in its own height, "fit_fll"
	 * stretches it over the view's height.
	 */
	public void setVerticalFitType(String fitType) {
		mVerticalFitType = fitType;
		applyFitTypes();
	}

	/**
	 * Starts the animation given by the ViewAnimation attribute.
	 */
	public void startAnimation() {
		startAnimation(AnimationUtils.loadAnimation(getContext(), mViewAnimationId));
	}

	public void stopAnimation() {
		clearAnimation();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		applyFitTypes();
	}

	/**
	 * With no fit type set, the layout's scale type is left as it is.
	 */
	private void applyFitTypes() {
		Drawable drawable = getDrawable();
		if ((mHorizontalFitType == null && mVerticalFitType == null) || drawable == null) {
			return;
		}

		// Before layout these are 0 or negative. onSizeChanged reapplies the fit once the real
		// size is known.
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		int drawableWidth = drawable.getIntrinsicWidth();
		int drawableHeight = drawable.getIntrinsicHeight();

		float scaleX = 1;
		float scaleY = 1;
		float dx = 0;
		float dy = 0;

		if ("fit_fll".equals(mHorizontalFitType)) {
			// E.g. a 200px wide view and a 50px drawable give scaleX 4.
			scaleX = viewWidth / (float) drawableWidth;
		} else if ("fit_right".equals(mHorizontalFitType)) {
			// E.g. a 200px view and a 50px drawable give dx 150. "fit_left" and "fit_top", like
			// any other value, keep offset 0 and scale 1.
			dx = viewWidth - drawableWidth;
		}

		if ("fit_fll".equals(mVerticalFitType)) {
			scaleY = viewHeight / (float) drawableHeight;
		} else if ("fit_bottom".equals(mVerticalFitType)) {
			dy = viewHeight - drawableHeight;
		}

		Matrix matrix = new Matrix();
		// Scale first, then translate, so the offsets are in view pixels and are not scaled.
		matrix.setScale(scaleX, scaleY);
		matrix.postTranslate(dx, dy);

		// ImageView uses the image matrix only with ScaleType.MATRIX.
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix);
	}

	private void recycleBitmap(Bitmap bitmap) {
		// Recycling twice is avoided, and nothing is recycled while recycling is turned off.
		if (mIsEnableRecycling && bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
