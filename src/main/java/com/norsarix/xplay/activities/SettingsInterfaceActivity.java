/*
 * Shows the interface settings, all as switches, in four sections: general display, playback,
 * playback options and track list icons. Each switch is stored under the key given last in its
 * item. onCreate queues the items before InitControls sets the header text and passes
 * mSettingsItemSetups to setListOfSetupItems.
 */
package com.norsarix.xplay.activities;

import android.os.Bundle;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.dto.SettingsItemSetup;

public class SettingsInterfaceActivity extends BaseSettingsActivity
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
		// The title string is reused as the subtitle here.
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.TitleIsShowStatusBar), getString(R.string.TitleIsShowStatusBar), SETTING_TYPE_CHECK, "IsShowStatusBar"));
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.TitleScreenAlwaysOn), getString(R.string.SubScreenAlwaysOn), SETTING_TYPE_CHECK, "IsKeepScreenOn"));

		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.TitlePlayback)));
		// This item, the next one and both track list items pass an empty subtitle.
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.ShowRemainingTimeInsteadTotalTime), "", SETTING_TYPE_CHECK, "IsShowRemaningTime"));
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.ScrollTrackInfo), "", SETTING_TYPE_CHECK, "IsScrollTrackInfo"));

		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingsCategoryPlaybackOption)));
		// The key string is what the switch is stored under. Renaming one here stores the switch
		// under a new key and leaves the old value behind.
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingTitleIsDisplayPlaybackScreen), getString(R.string.SettingSubIsDisplayPlaybackScreen), SETTING_TYPE_CHECK, "IsDisplayPlaybackScreen"));
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingTitleIsDisplayPlaybackScreenAfterSelect), getString(R.string.SettingSubIsDisplayPlaybackScreenAfterSelect), SETTING_TYPE_CHECK, "IsDisplayPlaybackScreenAfterSelectTrack"));
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingTitleIsPlaySelectedTrack), getString(R.string.SettingSubIsPlaySelectedTrack), SETTING_TYPE_CHECK, "IsStartSelectedTrack"));

		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingsCategoryTrackList)));
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingTitleHideArtistTrackFileIcons), "", SETTING_TYPE_CHECK, "IsHideArtistTrackFileIcons"));
		mSettingsItemSetups.add(new SettingsItemSetup(getString(R.string.SettingTitleHideAlbumCoverIcon), "", SETTING_TYPE_CHECK, "IsHideAlbumCoverIcon"));
		
	}
	
	public void InitControls()
	{
		super.InitControls();

		mAdditionalInfo.setText(App.getInstance().getString(R.string.TitleInterface));
		
		setListOfSetupItems(mSettingsItemSetups);
	}
}
