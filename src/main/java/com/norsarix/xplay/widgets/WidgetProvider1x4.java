/*
 * Configures the base provider with the 1x4 layout and a height of 72, and logs its construction.
 */
package com.norsarix.xplay.widgets;

import android.util.Log;

import com.norsarix.xplay.R;

public class WidgetProvider1x4 extends BaseWidgetProvider {
	public WidgetProvider1x4() {
		mCurrentWidLayoutId = R.layout.widgetlayout1x4;
		mCurrentWidgetHeight = 72;
		Log.i("widgets", "construct_widget=" + getClass().getName());
	}
}
