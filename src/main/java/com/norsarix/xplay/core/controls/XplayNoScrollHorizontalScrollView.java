package com.norsarix.xplay.core.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that the user cannot scroll by touch; it moves only through scrollTo, and
 * touches still reach its children.
 */
public class XplayNoScrollHorizontalScrollView extends HorizontalScrollView {

	public XplayNoScrollHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public XplayNoScrollHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XplayNoScrollHorizontalScrollView(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepting leaves the touches to the children.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Not taking the touch means it never drags the content. Programmatic scrollTo still
		// works.
		return false;
	}
}
