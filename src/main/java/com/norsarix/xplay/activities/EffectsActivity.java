package com.norsarix.xplay.activities;

import android.os.Bundle;

import com.norsarix.xplay.R;

/**
 * Tab host for the equalizer and the boost (volume, balance, bass, treble) screens.
 */
public class EffectsActivity extends BaseTabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view comes first, because InitControls looks up the tab host in it.
		// InitControls is called only here.
		setContentView(R.layout.backtabwidgetlayout);
		InitControls();
	}

	@Override
	public void InitControls() {
		super.InitControls();

		// The equalizer is a row of sliders and boost a set of knobs, hence the two icons.
		addTab(getString(R.string.equalizer), R.drawable.seek_thumb, EffectsEqualizerActivity.class);
		addTab(getString(R.string.boost), R.drawable.knob_bg, EffectsBoostActivity.class);
	}
}
