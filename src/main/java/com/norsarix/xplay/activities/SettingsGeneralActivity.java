/*
 * Shows the general settings as one list in three sections: playback behaviour, library scanning
 * and other options. Check items store a switch under their key, and select items store a choice
 * taken from an App map. Two action rows start a scan or a full rescan. onCreate queues all items
 * before InitControls, which passes mSettingsItemSetups to setListOfSetupItems.
 */
package com.norsarix.xplay.activities;

import android.os.Bundle;
import android.view.View;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.Scanner;
import com.norsarix.xplay.core.dto.SettingsItemSetup;

public class SettingsGeneralActivity extends BaseSettingsActivity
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
		// Items built from a single string are section headers; the rows that follow appear in the
		// order they are added.
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.TabGeneral)));
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingTitleIsPlayAfterStart), 		getString(R.string.SettingSubIsPlayAfterStart), 			SETTING_TYPE_CHECK, "IsPlayAfterStart"));
		// Select items pick one value from the given App map and store it under the key.
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingTitlePreviousButtonOption), 	"", SETTING_TYPE_SELECT, "PreviousButtonAction", App.PREVIOUS_ACTION_MAP));
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingTitleSeekWithKeyPressed), 		"", SETTING_TYPE_SELECT, "TypeOfSeek", App.SEEK_TYPES_MAP));
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.TitleBufferSize), 						"", SETTING_TYPE_SELECT, "BufferSize", App.BUFFER_SIZE_MAP));

		// This header takes a literal title rather than a string resource.
		mSettingsItemSetups.add(new SettingsItemSetup("Library scanner"));
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingTitleIsScanOnStart), 			getString(R.string.SettingSubIsScanOnStart), 				SETTING_TYPE_CHECK, "IsScanOnStartEnabled"));
		
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingTitleExecuteScan), new View.OnClickListener()
		{
			@Override
			public void onClick(View currentView)
			{
			    // The message is shown before Scanner.ExecuteScanFiles is called, and the playlist
			    // is left as it is.
			    displayMessage(getString(R.string.SettingMessageExecuteScan));
				
				Scanner.ExecuteScanFiles();
			}
		}));

		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingTitleExecuteRebuildScan), new View.OnClickListener()
		{
			@Override
			public void onClick(View currentView)
			{    
			    // After the rescan call returns, the player's playlist is replaced with the list
			    // that App.initCurrentPlaybackList builds.
			    displayMessage(getString(R.string.SettingMessageExecuteRescan));
				
				Scanner.ExecuteRescanFiles();

				PlayerService.getInstance().setPlayList(App.initCurrentPlaybackList());
			}
		}));

		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.CategoryOtherSettings)));
		// Here, and in the top bar notification item, the title string is also used as the
		// subtitle.
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingTitleIsEnabledFading), 			getString(R.string.SettingTitleIsEnabledFading), 			SETTING_TYPE_CHECK, "IsEnableFading"));
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingTitleIsEnableLastFmScrobbling), getString(R.string.SettingSubIsEnableLastFmScrobbling), 	SETTING_TYPE_CHECK, "IsEnableLastFmScrobbling"));
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingTitleIsShowTopBarNotification), getString(R.string.SettingTitleIsShowTopBarNotification), SETTING_TYPE_CHECK, "IsShowTopBarNotifications"));
	}
	
	public void InitControls()
	{
		super.InitControls();

		mAdditionalInfo.setText(App.getInstance().getString(R.string.TitleGeneral));
		
		setListOfSetupItems(mSettingsItemSetups);
	}
}
