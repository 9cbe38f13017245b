/*
 * Shows a short toast holding an XplaySeekBar whose thumb is placed by hand from a progress value.
 * setMax must be called before setProgress, because the position divides by the stored maximum,
 * which starts at zero.
 */
package com.norsarix.xplay.core.controls;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norsarix.xplay.activities.BaseToast;
import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;

public class ProgressToast extends BaseToast {
	private float mMax;
	/**
	 * Make a toast that shows a progress bar.
	 *
	 * @param context The context to use.  Usually your android.app.Application
	 *                or android.app.Activity object.
	 */
	public ProgressToast(Context context) {
		super(context);
		
		setView(App.inflate(R.layout.progress_toast, null));
		
		setDuration(Toast.LENGTH_SHORT);
	}

	public void setProgress(int value) {		
		XplaySeekBar seekBar = (XplaySeekBar)getView().findViewById(App.getResourceId(R.id.seekBar));
		View seekbarThumb = seekBar.findViewWithTag("seekbar_thumb");
		RelativeLayout.LayoutParams seekbarThumbParams = (RelativeLayout.LayoutParams)seekbarThumb.getLayoutParams();

		// Example: value 30, max 120, bar width 200 and thumb width 20 give 0.25 × 180 = 45 pixels
		// of left margin; subtracting the thumb width keeps the thumb inside the bar at 100%.
		float percent = ((float)value)/mMax;
		float pos = (percent * (seekBar.getLayoutParams().width - seekbarThumbParams.width));

		seekbarThumbParams.setMargins((int)pos, 0,  0, 0);
		seekBar.requestLayout();

		setGravity(Gravity.TOP, 0, 50);
	}

	public void setMax(int value) {
		mMax = value;		
	}
}
