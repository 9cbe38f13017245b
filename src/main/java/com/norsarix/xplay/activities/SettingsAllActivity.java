/*
 * Builds the top-level settings menu. initItems fills mainSettingsItems with one SettingsItemMain
 * per section, and updateList binds them to mList through AdapterMainSettings. The click listener
 * set in InitControls looks up the tapped item by position and opens the settings activity that
 * matches its id. onCreate runs initItems before InitControls and updateList because both read the
 * vector. Each section screen opens with a slide-down animation while this screen holds.
 */
package com.norsarix.xplay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.norsarix.xplay.R;
import com.norsarix.xplay.activities.adapters.AdapterMainSettings;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.dto.SettingsItemMain;

import java.util.Vector;

public class SettingsAllActivity extends BaseSettingsActivity
{

	/**
	 * These are the section ids carried by each SettingsItemMain; the click handler compares the
	 * tapped item's id against them to choose the activity to open.
	 */
	public static final int SETTINGID_GENERAL = 1;
	public static final int SETTINGID_INTERFACE = 2;
	public static final int SETTINGID_NAVIGATION = 3;
	public static final int SETTINGID_LOCKSCREEN = 4;
	public static final int SETTINGID_HEADSET = 5;
	public static final int SETTINGID_COVERS = 7;
	public static final int SETTINGID_OTHEROPTIONS = 8;
	public static final int SETTINGID_ABOUT = 9;

	/**
	 * Raw Vector of SettingsItemMain whose order is the list order, so a click position indexes
	 * straight into it.
	 */
	public Vector mainSettingsItems;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		initItems();
		setContentView(R.layout.settings);

		InitControls();

		updateList();
	}
	
	private void initItems()
	{
		// Seven entries, each holding an id, title and subtitle strings, and a view id; the
		// adapter shows them in this order, from General to About.
		mainSettingsItems = new Vector();
		mainSettingsItems.add(new SettingsItemMain(SETTINGID_GENERAL, getString(R.string.TitleGeneral), getString(R.string.SubGeneral), R.id.setting_general));
		mainSettingsItems.add(new SettingsItemMain(SETTINGID_INTERFACE, getString(R.string.TitleInterface), getString(R.string.SubInterface), R.id.setting_interface));
		mainSettingsItems.add(new SettingsItemMain(SETTINGID_LOCKSCREEN, getString(R.string.TitleLockScreen), getString(R.string.SubLockScreen), R.id.setting_lockscreen));
		mainSettingsItems.add(new SettingsItemMain(SETTINGID_HEADSET, getString(R.string.TitleHeadset), getString(R.string.SubHeadset), R.id.setting_headset));
		mainSettingsItems.add(new SettingsItemMain(SETTINGID_COVERS, getString(R.string.TitleCovers), getString(R.string.SubCovers), R.id.setting_cover));
		mainSettingsItems.add(new SettingsItemMain(SETTINGID_OTHEROPTIONS, getString(R.string.TitleOtherOptions), getString(R.string.SubOtherOptions), R.id.setting_other));
		mainSettingsItems.add(new SettingsItemMain(SETTINGID_ABOUT, getString(R.string.TitleAbout), getString(R.string.SubAbout), R.id.setting_about));
	}

	AdapterMainSettings adapterMainSettings;
	
	public void updateList()
	{
		super.updateList();
		// A new adapter over the same vector is made on every call, and long clicks are switched
		// off so only single taps act.
		adapterMainSettings = new AdapterMainSettings(this, R.layout.filerow, mainSettingsItems);
		mList.setAdapter(adapterMainSettings);
		mList.setOnItemLongClickListener(null);
	}
	
	@Override
	public void InitControls()
	{
		super.InitControls();

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The position is a valid index because the adapter was built over this same
				// vector. For example, tapping the third row gives the lock screen item, id 4,
				// which opens SettingsLockScreen.
				SettingsItemMain sim = (SettingsItemMain)mainSettingsItems.get(position);
				
				int SettingID = sim.getId();
		
				if(SettingID == SETTINGID_GENERAL)
				{
					startActivitySettings(SettingsGeneralActivity.class);
				}
				else if(SettingID == SETTINGID_INTERFACE)
				{
					startActivitySettings(SettingsInterfaceActivity.class);
				}
				else if(SettingID == SETTINGID_NAVIGATION)
				{
					startActivitySettings(SettingsNavigationActivity.class);
				}
				else if(SettingID == SETTINGID_LOCKSCREEN)
				{
					startActivitySettings(SettingsLockScreen.class);
				}
				else if(SettingID == SETTINGID_HEADSET)
				{
					startActivitySettings(SettingsHeadset.class);
				}
				else if(SettingID == SETTINGID_COVERS)
				{
					startActivitySettings(SettingsCovers.class);
				}
				else if(SettingID == SETTINGID_OTHEROPTIONS)
				{
					startActivitySettings(SettingsOther.class);
				}
				else if(SettingID == SETTINGID_ABOUT)
				{
					startActivitySettings(SettingsAboutActivity.class);
				}
			}
		});
		
		mAdditionalInfo.setText(App.getInstance().getString(R.string.InPlaySettings));
	}
	
	final void startActivitySettings(Class activityClass) 
	{ 
		// The intent targets the given class from the application context. The transition is
		// overridden right after startActivity so the new screen slides down while this one holds.
		Intent intent = new Intent(getApplicationContext(), activityClass);

		startActivity(intent);
		overridePendingTransition(R.anim.slide_down, R.anim.hold);
  	}
}
