/*
 * Menu adapter variant whose setUpIcon behaves like the parent's but without the null check on the
 * icon container. Here the container must exist, and the icon is reinflated only when the item's
 * icon resource id differs from the one cached in the row's holder.
 */
package com.norsarix.xplay.activities.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.dto.MenuItem;
import com.norsarix.xplay.core.dto.UniversalViewHolder;

import java.util.List;

public class AdapterSelectPlaylistMenuItems extends AdapterMenuItems {

	public AdapterSelectPlaylistMenuItems(Context context, int textViewResourceId,
			List objects, boolean IsGridView) {
		super(context, textViewResourceId, objects,IsGridView);
		
	}
	public AdapterSelectPlaylistMenuItems(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
	}
	
	@Override
	protected void setUpIcon(RelativeLayout layout, MenuItem currentItem,UniversalViewHolder holder, int position, View rowView, ViewGroup parent) {
		
		// Example: a reused row whose holder cached icon A, given an item with icon B, has its
		// container cleared and B inflated. An item with icon A changes nothing.
		int iconResourceId=currentItem.getInflatedIconResourceId();
			if (holder.DialogIconId!=iconResourceId)
			{
				holder.DialogIconId=iconResourceId;
				layout.removeAllViews();
				layout.addView( App.inflate(holder.DialogIconId,null));
			}
			
		
	}

}
