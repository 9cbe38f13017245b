/*
 * Shows the headset settings. Three switches cover wired control, Bluetooth control and auto play
 * on connect. An action section follows, whose two select items pick from App.HEADSET_ACTION_MAP.
 * onCreate queues the items before InitControls sets the header text and passes the list to
 * setListOfSetupItems.
 */
package com.norsarix.xplay.activities;

import android.os.Bundle;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.dto.SettingsItemSetup;

public class SettingsHeadset extends BaseSettingsActivity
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
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingTitleHeadsetWiredControl), getString(R.string.SettingSubHeadsetWiredControl), 				SETTING_TYPE_CHECK, "IsEnableWiredHeadsetControl"));
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingTitleHeadsetBluetoothControl), getString(R.string.SettingSubHeadsetBluetoothControl), 		SETTING_TYPE_CHECK, "IsEnableBluetoothHeadsetControl"));

		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingTitleAutoPlayOnConnect), getString(R.string.SettingSubAutoPlayOnConnect), SETTING_TYPE_CHECK, "IsEnableHeadsetAutoPlay"));

		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.HeadsetActionSectionTitle)));
		// Double click and long click share one map of actions but are stored under separate keys,
		// so each press type can be set to a different action.
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingTitleHeadsetDoubleClick), 		"", SETTING_TYPE_SELECT, "HeadsetDoubleClick", App.HEADSET_ACTION_MAP));
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingTitleHeadsetLongClick), 		"", SETTING_TYPE_SELECT, "HeadsetLongClick", App.HEADSET_ACTION_MAP));
	}
	
	public void InitControls()
	{
		super.InitControls();

		mAdditionalInfo.setText(App.getInstance().getString(R.string.TitleHeadset));
		
		setListOfSetupItems(mSettingsItemSetups);
	}
}
