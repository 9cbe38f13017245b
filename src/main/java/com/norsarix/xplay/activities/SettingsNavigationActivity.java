/*
 * Shows the navigation settings screen with its header text. No items are queued, so
 * setListOfSetupItems receives mSettingsItemSetups as this activity finds it.
 */
package com.norsarix.xplay.activities;

import android.os.Bundle;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;

public class SettingsNavigationActivity extends BaseSettingsActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setupitemlist);

		InitControls();
	}
	
	private void initSettingsData()
	{
	}
	
	public void InitControls()
	{
		super.InitControls();

		mAdditionalInfo.setText(App.getInstance().getString(R.string.TitleNavigation));
		
		setListOfSetupItems(mSettingsItemSetups);
	}
}
