/*
 * Builds menu rows from MenuItem entries, setting each row's name and an icon inflated into its
 * icon container. inflate reuses a recycled row when one is offered, or inflates a new one tagged
 * with a fresh UniversalViewHolder. setUpIcon keeps the current icon's resource id in that holder,
 * so a reused row only reinflates its icon when the id changes. mIsGridView is stored and exposed
 * but not read elsewhere in this class.
 */
package com.norsarix.xplay.activities.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.dto.MenuItem;
import com.norsarix.xplay.core.dto.UniversalViewHolder;

import java.util.List;
import java.util.Vector;

public class AdapterMenuItems extends ArrayAdapter {
	private final Vector values;
	private boolean mIsGridView=false;
	
	public boolean isGridView() {
		return mIsGridView;
	}

	public void setGridView(boolean mIsGridView) {
		this.mIsGridView = mIsGridView;
	}

	protected int mResourceId;
	/**
	 * Both view ids are resolved once per adapter instance and then reused for every row.
	 */
	protected int TextViewItemTextId=App.getResourceId(R.id.textViewItemText);
	protected int IconContainerId=App
			.getResourceId(R.id.icon_container); 	
	
	public AdapterMenuItems(Context context, int textViewResourceId,
			List objects) {
		this(context,textViewResourceId,objects,false);
	}
	public AdapterMenuItems(Context context, int textViewResourceId,
			List objects,boolean IsGridView) {
		super(context, textViewResourceId, objects);
		values = (Vector) objects;
		mResourceId = textViewResourceId;
		mIsGridView=IsGridView;
		
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		View rowView = inflate(position, contentView, parent);

		MenuItem currentItem = (MenuItem) values.get(position);
		
		// A null item leaves the row untouched, so a recycled row keeps whatever text and icon it
		// showed before.
		if (currentItem!=null){
			TextView TextViewItemText =((TextView) rowView.findViewById(TextViewItemTextId));
			TextViewItemText.setText(currentItem.getName());
			RelativeLayout layout=(RelativeLayout) rowView.findViewById(IconContainerId);	
			setUpIcon(layout, currentItem, (UniversalViewHolder)rowView.getTag(), position, rowView, parent);
			
		}
		return rowView;
	}

	protected View inflate(int position, View contentView, ViewGroup parent) {			
		View rowView = contentView;		
		if (rowView == null) {
			rowView = App.inflate(mResourceId, parent, false);
			rowView.setTag(new UniversalViewHolder());
		}
		return rowView;
	}

	protected void setUpIcon(RelativeLayout layout, MenuItem currentItem,UniversalViewHolder holder, int position, View rowView, ViewGroup parent) {
		// Rows without an icon container are skipped.
		if (layout!=null){
			
		int iconResourceId=currentItem.getInflatedIconResourceId();
			// If a reused row already shows icon A and the item asks for A, nothing is inflated.
			// If the item asks for B, the container is cleared and B is inflated in its place.
			if (holder.DialogIconId!=iconResourceId)
			{
				holder.DialogIconId=iconResourceId;
				layout.removeAllViews();
				layout.addView( App.inflate(holder.DialogIconId,null));
			}			
		}
	
	}
	
	
}
