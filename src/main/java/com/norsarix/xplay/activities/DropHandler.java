/*
 * Relays drag-and-drop events from the playlist track list to its activity. Each drop moves the
 * row in the adapter and redraws the list, and the activity saves the completed drop.
 */
package com.norsarix.xplay.activities;

import com.galsaren.DragNDrop.DropListener;
import com.norsarix.xplay.activities.adapters.AdapterDragNDrop;

class DropHandler implements DropListener 
{  
	final TracksForPlayListActivity activity;	

	DropHandler(TracksForPlayListActivity a)
	{
		activity = a;
	}
  
	public void onDrop(int from, int to) 
	{  
    	((AdapterDragNDrop)activity.mTracksAdapter).onDrop(from, to);  
    	activity.mList.invalidateViews();  		
	}  
	 
	@Override 
	public void onDropComplete(int from, int to) { 
		activity.processDropComplete(from, to); 		   
	} 
}
