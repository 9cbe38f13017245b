/*
 * Read-only tab that lists the file properties Scanner reads for the path of
 * TrackInfoActivity.CurrentInfoTrackItem. It hides the accept, edit and cancel buttons of the
 * shared layout, since nothing on this page can be edited.
 */
package com.norsarix.xplay.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.Scanner;

public class TrackInfoFileActivity extends BaseInfoActivity {

    private TextView mAdditionalInfo;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infofragment);
        InitControls();
    }

    @Override
    public void InitControls() {
        super.InitControls();
        mAdditionalInfo = (TextView) findViewById(R.id.infoAdditionalInfo);
        mAdditionalInfo.setText(TrackInfoActivity.CurrentInfoTrackItem.getPath());
        findViewById(R.id.infoAcceptButton).setVisibility(View.GONE);
        findViewById(R.id.infoEditButton).setVisibility(View.GONE);
        findViewById(R.id.infoCancelButton).setVisibility(View.GONE);
        // The property list is re-read from the file each time the tab is created.
        setListView(Scanner.getFilePropertiesList(TrackInfoActivity.CurrentInfoTrackItem.getPath()));
    }
}
