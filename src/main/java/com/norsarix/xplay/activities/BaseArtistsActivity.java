/*
 * Base for artist lists. InitControls loads the artist sort choices, sort field and direction from
 * the stored settings, and SaveOrder writes the field and direction back.
 */
package com.norsarix.xplay.activities;

import com.norsarix.xplay.activities.adapters.AdapterArtists;
import com.norsarix.xplay.core.App;

public class BaseArtistsActivity extends BaseLibraryActivity {

	/**
	 * Artists adapter
	 */
	protected AdapterArtists mAdapterArtists;
	
	@Override
	public void InitControls() {
		super.InitControls();	
				
		mSortItems = App.getSortArtistsItems();
		
		mCurrentOrderName = App.Store.getArtistsOrder();
		// Any stored direction other than "DESC" means ascending.
		mIsAsc = !App.Store.getArtistsOrderDirection().equals("DESC");
	}
	
	@Override
	protected void SaveOrder(){
		App.Store.setArtistsOrder(mCurrentOrderName);
		App.Store.setArtistsOrderDirection(mIsAsc ? "ASC" : "DESC");
	}
}
