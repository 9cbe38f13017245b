package com.norsarix.xplay.activities;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;

/**
 * Screen of tabs, each one hosting a child activity; the content layout holds the TabHost.
 */
public class BaseTabActivity extends BaseLibraryActivity {

	/**
	 * Runs the tab activities inside this one
	 */
	protected LocalActivityManager mLocalActivityManager;

	/**
	 * Tab host
	 */
	protected TabHost mTabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With singleMode false, the activities of all tabs stay alive when switching, not just
		// the current one.
		mLocalActivityManager = new LocalActivityManager(this, false);
		// This must run before any tab is added. LocalActivityManager refuses to start activities
		// for a group that has not been created.
		mLocalActivityManager.dispatchCreate(savedInstanceState);
	}

	@Override
	public void InitControls() {
		super.InitControls();

		mTabHost = (TabHost) findViewById(R.id.tabhost);
		// Passing the manager lets tabs use an Intent as content. This needs onCreate to have run
		// and the content view to hold R.id.tabhost.
		mTabHost.setup(mLocalActivityManager);
	}

	/**
	 * Adds a tab whose indicator shows the icon and the label; the first tab added is opened.
	 */
	public void addTab(String label, int iconDrawableId, Class<?> activityClass) {
		View indicator = App.inflate(R.layout.tab_indicator, null);
		((ImageView) indicator.findViewById(App.getResourceId(R.id.tab_icon))).setImageResource(iconDrawableId);
		((TextView) indicator.findViewById(App.getResourceId(R.id.tab_label))).setText(label);

		// The label is also the tab's tag, so labels should differ between tabs.
		mTabHost.addTab(mTabHost.newTabSpec(label)
				.setIndicator(indicator)
				.setContent(new Intent(this, activityClass)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The child activities are paused with this one, and the finishing flag tells them whether
		// they are finishing too.
		mLocalActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {
		super.onStop();
		mLocalActivityManager.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys the tab activities together with this one.
		mLocalActivityManager.dispatchDestroy(isFinishing());
	}
}
