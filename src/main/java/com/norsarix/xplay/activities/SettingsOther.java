/*
 * Shows other settings. A volume keys section has a switch and a long-press action chosen from
 * App.VOLUME_BUTTONS_MAP. A second section has two action rows that clear ratings or clear all
 * stored settings. onCreate queues the items before InitControls passes them to
 * setListOfSetupItems.
 */
package com.norsarix.xplay.activities;

import android.os.Bundle;
import android.view.View;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.App.Store;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.dto.SettingsItemSetup;

public class SettingsOther extends BaseSettingsActivity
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
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingTitleVolumeKeysControl)));
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingTitleVolumeKeysControl), getString(R.string.SettingSubVolumeKeysControl), SETTING_TYPE_CHECK, "IsEnableVolumeButtonsControl"));
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.VolumeLongPressButtonsAction), "", SETTING_TYPE_SELECT, "VolumetLongClick", App.VOLUME_BUTTONS_MAP));
		
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.CategoryOtherSettings)));
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.ClearRatingSettings), new View.OnClickListener()
		{
			@Override
			public void onClick(View currentView)
			{
				// Ratings are cleared first. Then the current playback list and track are set up
				// again, and the player is given a newly built list in place of the one made
				// before the clear.
				Repository.clearRating();
				
				displayMessage(getString(R.string.SettingsMessageRatingCleared)); 

				App.initCurrentPlaybackListAndSetTrack();
				
				PlayerService.getInstance().setPlayList(App.initCurrentPlaybackList());
			}
		}));
		
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.ClearSettings), new View.OnClickListener()
		{
			@Override
			public void onClick(View currentView)
			{
				Store.ClearAllSettings();
				
				displayMessage(getString(R.string.SettingMessageCleared)); 
				
				// The three first-start flags are written as false after the wipe, so they end up
				// false rather than whatever the cleared store returns.
				Store.setIsFirstStart(false);
				Store.setIsFirstStartAfterInstallation(false);
				Store.setIsFirstActivityStartAfterInstallation(false);
			}
		}));
	}
	
	public void InitControls()
	{
		super.InitControls();

		mAdditionalInfo.setText(App.getInstance().getString(R.string.CategoryOtherSettings));
		
		setListOfSetupItems(mSettingsItemSetups);
	}
}
