/*
 * A playlist picker that behaves like SelectDialog but builds its list with the playlist-specific
 * menu adapter, passing the same layout, items and grid flag.
 */
package com.norsarix.xplay.activities;

import android.content.Context;
import android.widget.GridView;

import com.norsarix.xplay.activities.adapters.AdapterSelectPlaylistMenuItems;

public class SelectPlaylistDialog extends SelectDialog {
	
	public SelectPlaylistDialog(Context context, int theme) {
		super(context, theme);
		
	}
	
	public SelectPlaylistDialog(Context context) {
		super(context);
		
	}
	
	@Override 
	protected void UpdateList() {
		mAdapterItems = new AdapterSelectPlaylistMenuItems(getContext(), mItemContentViewId, mListItems, mListView instanceof GridView);
		mListView.setAdapter(mAdapterItems);
	}
}
