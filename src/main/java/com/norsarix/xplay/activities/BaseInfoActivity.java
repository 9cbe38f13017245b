/*
 * Base for the additional-info screens. It sets the title text, turns the options dialog into a
 * no-op and plays a slide transition on finish. CurrentInfoItem is static, so one item is shared
 * by all instances.
 */
package com.norsarix.xplay.activities;

import android.widget.TextView;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.dto.Item;
import com.norsarix.xplay.core.dto.TrackItem;

public class BaseInfoActivity extends BaseListActivity {

	/**
	 * Text view for title
	 */
	protected TextView mTitleText;		
	protected TrackItem mTrackItem;
	
	/**
	 * Current item for show in additional info activity
	 */
	public static Item CurrentInfoItem;	
	
	/**
	 * Empty, so the menu key does nothing on these screens.
	 */
	public void ShowOptionsDialog(){}
	
	@Override
	public void enableDisableSearchPanel(){
		
		super.enableDisableSearchPanel();
		
		
	}	
	
	public void InitControls() {
		super.InitControls();		
		mTitleText = (TextView) findViewById(R.id.title_text);
		mTitleText.setText(getString(R.string.txt_additional_info));
	}
	
	@Override
	public void finish() {
		super.finish();
		
		// Called after super.finish to replace the default exit animation with a slide the
		// opposite way from the one used when opening an artist's albums.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
