/*
 * Shows the cover settings. initSettingsData queues a header, three switches and an action row
 * that clears downloaded covers. InitControls then sets the header text and hands the list to
 * setListOfSetupItems. The items are added before InitControls because it reads
 * mSettingsItemSetups.
 */
package com.norsarix.xplay.activities;

import android.os.Bundle;
import android.view.View;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.dto.SettingsItemSetup;

public class SettingsCovers extends BaseSettingsActivity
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
		// In these items the string is the settings key the switch is stored under.
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingTitleDownloadAlbumCovers), getString(R.string.SettingSubDownloadAlbumCovers), SETTING_TYPE_CHECK, "IsDownloadAlbumCovers"));
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingTitleDownloadAlbumCoversWithEmptyAlbum), getString(R.string.SettingSubDownloadAlbumCoversWithEmptyAlbum), SETTING_TYPE_CHECK, "IsDownloadAlbumCoversWithEmptyAlbum"));
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingTitleDownloadedCoversInsteadEmbedded), getString(R.string.SettingSubDownloadedCoversInsteadEmbedded), SETTING_TYPE_CHECK, "IsUseDownloadedCoversInsteadEmbedded"));
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingTitleClearDownloadedCovers), new View.OnClickListener()
		{
			@Override
			public void onClick(View currentView)
			{
				// The clear runs on a new thread, so the click returns at once. That thread
				// empties the covers cache, then calls App.cleanUpMemory, then shows the cleared
				// message.
				new Thread(new Runnable()
				{
					@Override
					public void run() 
					{
						ScanActivity.clearCoversCache();
						App.cleanUpMemory();
						displayMessage(App.getInstance().getString(R.string.ClearCoversCache_MessageCoversClearerd));
					}
				}).start();
			}
		}));
	}
	
	public void InitControls()
	{
		super.InitControls();

		// The header shows the covers title; the list is then set from the items queued in
		// onCreate.
		mAdditionalInfo.setText(App.getInstance().getString(R.string.TitleCovers));

		setListOfSetupItems(mSettingsItemSetups);
	}
}
