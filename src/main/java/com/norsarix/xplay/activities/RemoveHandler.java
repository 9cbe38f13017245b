/*
 * Relays a remove gesture from the playlist track list: the row at the given position is removed
 * from the adapter and the list is redrawn.
 */
package com.norsarix.xplay.activities;

import com.galsaren.DragNDrop.RemoveListener;
import com.norsarix.xplay.activities.adapters.AdapterDragNDrop;

class RemoveHandler implements RemoveListener 
{  
	final TracksForPlayListActivity activity;	

	RemoveHandler(TracksForPlayListActivity a)
	{
		activity = a;
	}
	
	public void onRemove(int which) 
	{  
    	((AdapterDragNDrop)activity.mTracksAdapter).onRemove(which);  
    	activity.mList.invalidateViews();  
	}  
}
