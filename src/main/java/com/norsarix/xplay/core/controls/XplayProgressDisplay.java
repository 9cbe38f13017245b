package com.norsarix.xplay.core.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Read-only bar, such as a track's rating in a list row: its width is cut to the progress share
 * of the width the layout gave it, so the image is shown only up to the progress.
 */
public class XplayProgressDisplay extends ImageView {
	private static final int MAX = 100;

	private int mProgress;
	private int mSourceWidth;

	public XplayProgressDisplay(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public XplayProgressDisplay(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XplayProgressDisplay(Context context) {
		super(context);
	}

	/**
	 * Stores the full width from the layout; call it once, before setParams changes the width.
	 */
	public void saveSourceWidth() {
		// The layout must give a fixed pixel width. The raw layout parameter is stored as it is.
		mSourceWidth = getLayoutParams().width;
	}

	/**
	 * Progress runs from 0 to 100; setParams applies it.
	 */
	public void SetProgress(int value) {
		mProgress = value;
	}

	/**
	 * E.g. a 100px bar with progress 60 becomes 60px wide.
	 */
	public void setParams() {
		ViewGroup.LayoutParams params = getLayoutParams();
		// Integer division truncates, e.g. 75px at 33 gives 2475 / 100 = 24px.
		params.width = mSourceWidth * mProgress / MAX;
		setLayoutParams(params);
	}
}
