/*
 * Playback screen that inflates its layout and, after the base controls are set up, replaces the
 * options menu items with the playback-specific set from App.
 */
package com.norsarix.xplay.activities;

import android.os.Bundle;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;

public class PlaybackActivity extends BasePlaybackActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playbackactivity);
		InitControls();
	}
	@Override
	public void InitControls() {
		super.InitControls();
		mOptionsMenuItems=App.getMenuOptionsPlayback();
	}
}
