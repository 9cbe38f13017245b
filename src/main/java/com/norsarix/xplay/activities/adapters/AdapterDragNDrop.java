/*
 * Lets the user reorder and remove rows of a track list by drag and drop. It edits the shown list
 * in place, then rebuilds the backup list from it so that a later filter reset keeps the new
 * order.
 */
package com.norsarix.xplay.activities.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galsaren.DragNDrop.DropListener;
import com.galsaren.DragNDrop.RemoveListener;
import com.norsarix.xplay.core.dto.Item;

import java.util.List;
import java.util.Vector;

public class AdapterDragNDrop extends AdapterTracks implements DropListener, RemoveListener {
		
	public AdapterDragNDrop(Context context, int resourceId, List objects) {
		super(context, resourceId, objects);
				
	}

	@Override
	public void onDrop(int from, int to) {
		// Moving from 0 to 2 in [a, b, c, d] gives [b, c, d] after the removal and [b, c, a, d]
		// after the insert.
		Item item = (Item)mValues.get(from);
		mValues.remove(from); 
		mValues.add(to, item);
		
		updateValues(mValues);
	}

	public void onRemove(int which) {
		if (which < 0 || which >= mValues.size()) return;

		mValues.remove(which);
		updateValues(mValues);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);		
		// Forces each bound row to be visible, whatever visibility a recycled view carried.
		v.setVisibility(View.VISIBLE);
		return v;
	}
	
	private void updateValues(Vector values) {
		mBackUpValues = new Vector();
		mBackUpValues.addAll(values);		
	}

	@Override
	public void onDropComplete(int from, int to) {
		
	}	
}
