/*
 * Base for genre lists. InitControls loads the genre sort choices, sort field and direction from
 * the stored settings, and SaveOrder writes the field and direction back.
 */
package com.norsarix.xplay.activities;

import com.norsarix.xplay.activities.adapters.AdapterGenres;
import com.norsarix.xplay.core.App;

public class BaseGenresActivity  extends BaseLibraryActivity {

	/**
	 * Genres adapter
	 */
	protected AdapterGenres mGenresAdapter;
	
	@Override
	public void InitControls() {
		super.InitControls();
		mSortItems = App.getSortGenresItems();	
		
		mCurrentOrderName = App.Store.getGenresOrder();
		// Any stored direction other than "DESC" means ascending.
		mIsAsc = !App.Store.getGenresOrderDirection().equals("DESC");
	}
	
	@Override
	protected void SaveOrder(){
		App.Store.setGenresOrder(mCurrentOrderName);
		App.Store.setGenresOrderDirection(mIsAsc ? "ASC" : "DESC");
	}
}
