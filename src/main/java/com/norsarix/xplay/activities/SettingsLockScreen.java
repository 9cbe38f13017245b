/*
 * Shows the lock screen settings as one section of four switches, each stored under the key given
 * last in its item. onCreate queues them in initSettingsData before InitControls sets the header
 * text and passes mSettingsItemSetups to setListOfSetupItems. The layout is set between those two
 * steps.
 */
package com.norsarix.xplay.activities;

import android.os.Bundle;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.dto.SettingsItemSetup;

public class SettingsLockScreen extends BaseSettingsActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		initSettingsData();
		setContentView(R.layout.setupitemlist);

		InitControls();
	}
	
	private void initSettingsData()
	{
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingCategoryGeneral)));
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingTitileIsEnableLocker), getString(R.string.SettingsSummaryIsEnableLocker), SETTING_TYPE_CHECK, "IsEnableLockScreen"));
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingTitlePreventDefaultLockScreen), getString(R.string.SettingsSummaryPreventDefaultLockScreen), SETTING_TYPE_CHECK, "IsPreventDefaultLockScreen"));

		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingTitleIsShowPlaybackScreenAfterUnlock), getString(R.string.SettingSubIsShowPlaybackScreenAfterUnlock), SETTING_TYPE_CHECK, "IsShowPlaybackScreenAfterUnlock"));
		// This item takes its title from a category string and its subtitle from a summary string.
		// It is still a plain switch, not a header, because it passes a type and a key.
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingCategoryAfterUnlockShowStatusBar), getString(R.string.SummaryCategoryAfterUnlockShowStatusBar), SETTING_TYPE_CHECK, "IsShowStatusBarInLockScreen"));
	}
	
	public void InitControls()
	{
		super.InitControls();

		mAdditionalInfo.setText(App.getInstance().getString(R.string.TitleLockScreen));
		
		setListOfSetupItems(mSettingsItemSetups);
	}
}
