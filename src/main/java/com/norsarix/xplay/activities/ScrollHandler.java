/*
 * Gives the drag-and-drop list a way to scroll its activity's list, by moving the selection to a
 * requested position.
 */
package com.norsarix.xplay.activities;

import com.galsaren.DragNDrop.DragNDropListView;
import com.galsaren.DragNDrop.DragScrollListener;

class ScrollHandler implements DragScrollListener 
{	
	final TracksForPlayListActivity activity;	

	ScrollHandler(TracksForPlayListActivity a)
	{
		activity = a;
	}

	// scrolls the list to the given position
	public void tryToScrollInAndroid_1point5(int position)
	{
	    ((DragNDropListView)activity.mList).setSelection(position);
	}
}
