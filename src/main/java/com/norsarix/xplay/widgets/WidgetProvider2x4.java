/*
 * Configures the base provider with the 2x4 layout and a height of 144, and logs its construction.
 */
package com.norsarix.xplay.widgets;

import android.util.Log;

import com.norsarix.xplay.R;

public class WidgetProvider2x4 extends BaseWidgetProvider {
	public WidgetProvider2x4() {
		mCurrentWidLayoutId = R.layout.widgetlayout2x4;
		mCurrentWidgetHeight = 144;
		Log.i("widgets", "construct_widget=" + getClass().getName());
	}
}
