/*
 * Tab host showing a track's file, tag and lyrics pages. The track is handed over through the
 * static CurrentInfoTrackItem, which must be set before this activity starts, because each tab
 * activity reads it in its own InitControls.
 */
package com.norsarix.xplay.activities;

import android.os.Bundle;
import android.view.View;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.dto.TrackItem;

public class TrackInfoActivity extends BaseTabActivity {

    public static TrackItem CurrentInfoTrackItem;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backtabwidgetlayout);
        InitControls();
    }

    @Override
    public void InitControls() {
        super.InitControls();
        // The back button is wired to finish but kept hidden, and only when the base layout
        // supplies one.
        if (mBackButton != null) {
            mBackButton.setVisibility(View.GONE);
            mBackButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    finish();
                }
            });
        }

        addTab(getString(R.string.tab_file), R.drawable.ic_tab_file, TrackInfoFileActivity.class);
        addTab(getString(R.string.tab_tags), R.drawable.ic_tab_tags, TrackInfoTagsActivity.class);
        addTab(getString(R.string.tab_lyrics), R.drawable.ic_tab_lyrics, TrackInfoLyricsActivity.class);
    }

    @Override
    public void finish() {
        super.finish();
        // Closing slides the screen out to the right.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    /**
     * Both overrides have empty bodies, so this screen opens no options dialog and does not jump
     * to playback.
     */
    @Override
    public void ShowOptionsDialog() {
    }

	@Override
	protected void startMainPlaybackActivity() {
		
	}
}
