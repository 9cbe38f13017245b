/*
 * Progress dialog with its own layout, showing a progress control, a count and a percentage. It
 * keeps max and progress in its own fields instead of the platform's. setMax only stores the
 * value; the views change on the next setProgress or in initControls, so setMax should come before
 * setProgress. View ids pass through App.getResourceId before lookup, and the layout is inflated
 * through App.
 */
package com.norsarix.xplay.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.controls.IProgressControl;

public class BaseProgressDialog extends ProgressDialog {
	
	public BaseProgressDialog(Context context) {
		super(context);
	}
	
	public BaseProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.indexing_progress_layout);
		
		initControls();		
	}
	
	protected TextView mTitle, mPercentTextView, mCountTextView;
	protected IProgressControl mProgressControl;
	/**
	 * Both start at 0. While mMax is 0 the percent text is left unchanged.
	 */
	protected int mMax, mProgress;
	
	protected void initControls() {		
		mProgressControl = (IProgressControl) findViewById(R.id.ProgressControl);
		mTitle = (TextView) findViewById(R.id.Title);
		mPercentTextView = (TextView) findViewById(R.id.Percent);
		mCountTextView = (TextView) findViewById(R.id.Count);
		
		// Fills the views with any max and progress set before onCreate.
		updateControls();		
	}
	
	public View findViewById(int id) {
		id = App.getResourceId(id);
		return super.findViewById(id);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(App.inflate(layoutResID, null));
	}
	
	@Override	
	public void setProgress(int value) {
		mProgress = value;
		Log.i(null, "mMax=" + mMax);
		Log.i(null, "mProgress=" + mProgress);
		updateControls();
	}
	
	@Override
	public void setMax(int max) {
		mMax = max;
	}
	
	protected void updateControls() {
		if (mProgressControl != null) {
			// Each view may be missing from the layout, so each is updated only if it was found.
			mProgressControl.setMax(mMax);
		}
		if (mProgressControl != null) {
			mProgressControl.setProgress(mProgress);
		}
		if (mCountTextView != null) {
			mCountTextView.setText(String.valueOf(mProgress) + "/" + String.valueOf(mMax));
		}
		if (mPercentTextView != null && mMax != 0) {
			// Dividing as double keeps the fraction before truncation: 37 of 120 gives 30.83, cast
			// down to 30%.
			int percent = (int)(mProgress / (double)mMax * 100);
			mPercentTextView.setText(String.valueOf(percent) + "%");
		}		
	}
	
//	---------------------------------------------------------------------------
	
	@Override
    public boolean onSearchRequested() {
        // Returning false keeps the search key from launching search while the dialog is showing.
        return false;
    }
}
