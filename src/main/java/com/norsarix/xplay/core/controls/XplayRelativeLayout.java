package com.norsarix.xplay.core.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.norsarix.xplay.R;

/**
 * RelativeLayout that can mark itself, e.g. the row of the playing item, through the custom
 * state_enabled drawable state.
 */
public class XplayRelativeLayout extends RelativeLayout {
	private boolean mIsEnabled = false;

	/**
	 * Custom drawable state merged in onCreateDrawableState.
	 */
	private static final int[] STATE_ENABLED = { R.attr.state_enabled };

	public XplayRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public XplayRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XplayRelativeLayout(Context context) {
		super(context);
	}

	public void setIsEnabled(boolean value) {
		mIsEnabled = value;
		// This makes onCreateDrawableState run again, so drawables pick up the changed state.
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
}
