/*
 * Routes a back-button tap on the playlist tracks screen to the activity, which opens the
 * all-playlists screen.
 */
package com.norsarix.xplay.activities;

import android.view.View;

class BackClickListener implements View.OnClickListener
{		
	final TracksForPlayListActivity activity;	

	BackClickListener(TracksForPlayListActivity a)
	{	
		activity = a;
	}

	@Override
	public void onClick(View v) 
	{
		activity.startPlayListsAllActivity();
	} 

}
