/*
 * Configures the base provider with the 4x4 layout and a height of 288, and logs its construction.
 */
package com.norsarix.xplay.widgets;

import android.util.Log;

import com.norsarix.xplay.R;

public class WidgetProvider4x4 extends BaseWidgetProvider {
	public WidgetProvider4x4() {
		mCurrentWidLayoutId = R.layout.widgetlayout4x4;
		mCurrentWidgetHeight = 288;
		Log.i("widgets", "construct_widget=" + getClass().getName());
	}
}
