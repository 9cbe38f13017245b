/*
 * Base for album lists. InitControls loads the album sort choices, sort field and direction from
 * the stored settings, and SaveOrder writes the field and direction back.
 */
package com.norsarix.xplay.activities;

import com.norsarix.xplay.activities.adapters.AdapterAlbums;
import com.norsarix.xplay.core.App;

public class BaseAlbumsActivity extends BaseLibraryActivity {

	/**
	 * Albums adapter
	 */
	public AdapterAlbums mAlbumsAdapter;
	
	@Override
	public void InitControls() {
		super.InitControls();	
		mSortItems = App.getSortAlbumsItems();
		
		mCurrentOrderName = App.Store.getAlbumsOrder();
		// Any stored direction other than "DESC" means ascending.
		mIsAsc = !App.Store.getAlbumsOrderDirection().equals("DESC");
	}
	
	@Override
	protected void SaveOrder(){
		App.Store.setAlbumsOrder(mCurrentOrderName);
		App.Store.setAlbumsOrderDirection(mIsAsc ? "ASC" : "DESC");
	}
}
