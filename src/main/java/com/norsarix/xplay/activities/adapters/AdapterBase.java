/*
 * Base list adapter that keeps the items shown now, a backup of the full list for filtering, and
 * the index of the row matching the playing track. getView inflates a row once, stores its views
 * in a holder tag for reuse, and then switches the row between checkbox mode and icon mode;
 * subclasses call it first and then fill in text and highlighting. Subclasses supply the
 * current-position search and the icon and stub hooks, and notifyDataSetChanged reruns that search
 * before each refresh. The filter swaps in a case-insensitive substring match over the backup, or
 * restores the backup on an empty query.
 */
package com.norsarix.xplay.activities.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.TextView;

import com.norsarix.xplay.R;
import com.norsarix.xplay.activities.BaseLibraryActivity;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.controls.XplayImageView;
import com.norsarix.xplay.core.controls.XplayProgressDisplay;
import com.norsarix.xplay.core.dto.Item;
import com.norsarix.xplay.core.dto.TrackItem;
import com.norsarix.xplay.core.dto.UniversalViewHolder;

import java.util.List;
import java.util.Vector;

public class AdapterBase extends ArrayAdapter<Item> {
	/**
	 * The items the list shows now; the filter replaces this reference, so it is either the backup
	 * itself or a filtered copy.
	 */
	protected Vector mValues;
	protected int mResourceId;
	/**
	 * The full unfiltered list, copied at construction; filtering always searches this list, not
	 * mValues.
	 */
	protected Vector mBackUpValues;
	protected Context context;
	
	/**
	 * Index into mValues of the row for the playing track, or -1; subclasses set it in their
	 * updateCurrentTrackPosition.
	 */
	public int CurrentPosition = -1;    	
	public boolean IsDisplayCurrentPlayedItem = false;
	
	protected int TextViewItemTextId = App.getResourceId(R.id.ItemText);
	protected int TextViewAdditionalInfoId = App.getResourceId(R.id.AdditionalInfoText);
	protected int CheckBoxId = App.getResourceId(R.id.ItemCheckBox);
	protected int TextViewDurationId = App.getResourceId(R.id.TextViewDuration);
	protected int TrackRatingbarId = App.getResourceId(R.id.TrackRatingbar);			
	
	protected int ImageViewItemIconId = App.getResourceId(R.id.itemIcon);					
			
	public AdapterBase(Context context, int resourceId, List objects) {
		super(context,resourceId, objects);
		this.context = context;
		// The list is kept by reference and must be a Vector, otherwise this cast fails.
		mValues = (Vector)objects;		
		mResourceId = resourceId;		
		mBackUpValues = new Vector();
		mBackUpValues.addAll(objects);	        		
	}
	
	/**
	 * Walks only the shown items, so an item hidden by an active filter is never returned, even if
	 * it is checked.
	 */
	public Vector getCheckedItems() {    	
		Vector checkedItems = new Vector();
		for (int i=0; i<getCount(); i++) {
			Item item = getItem(i);
			if (item.IsChecked()) {
				checkedItems.add(item);
			}			
		}
		
		return checkedItems;
	}
	
    @Override
    public void notifyDataSetChanged() {
    	// Recomputed first so that rows rebuilt by the refresh compare against the fresh position.
    	updateCurrentTrackPosition();
    	super.notifyDataSetChanged();
    }
	
    public void updateCurrentTrackPosition() {
    	
    }
    
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// Only a newly inflated row gets a holder; a recycled convertView already carries one in
		// its tag.
		if (rowView == null) {		
			rowView = inflate(position, rowView, parent);			
			setVisibleStub(rowView, position);
			
			UniversalViewHolder holder = new UniversalViewHolder();	        
	        holder.ItemText = (TextView)rowView.findViewById(TextViewItemTextId);
	        holder.AdditionalInfoText = (TextView)rowView.findViewById(TextViewAdditionalInfoId);
	        holder.ItemCheckBox = (CheckBox)rowView.findViewById(CheckBoxId);      					   
	        setItemIcon(holder, position, rowView, parent);
	        holder.TextViewDuration = (TextView)rowView.findViewById(TextViewDurationId);
	        holder.ItemRating = (XplayProgressDisplay)rowView.findViewById(TrackRatingbarId);	        
	        holder.ItemRating.saveSourceWidth();
	        
	        
	        rowView.setTag(holder);
	    }
		
        UniversalViewHolder holder = (UniversalViewHolder)rowView.getTag();
        // Rewritten on each bind because a recycled row may now stand for another position.
        holder.Position = position;
        
        if (BaseLibraryActivity.IsCheckedMode) {
        	holder.ItemCheckBox.setVisibility(View.VISIBLE);
        	View observablePart = (View)holder.ItemCheckBox.getParent();
        	if (observablePart != null) {
        		observablePart.setVisibility(View.VISIBLE);
        	}
        	
        	setInVisibleItemIcon(holder, position, rowView, parent);        	        	
        	
        	final Item item = getItem(position);
        	// holder.Position is already updated, so if a listener left from an earlier bind fires
        	// here, it writes this item's own state back to the same item.
        	holder.ItemCheckBox.setChecked(item.IsChecked());
        	holder.ItemCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {				
    			@Override
    			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    				// The row view holding the tag is the checkbox's grandparent
    				View holderView = (View)buttonView.getParent().getParent();
    				UniversalViewHolder holder = (UniversalViewHolder)holderView.getTag();
    				// Looks the item up through the row's current holder position instead of the
    				// captured position, so the listener stays correct after the row is recycled.
    				Item item = getItem(holder.Position);
    				item.setChecked(isChecked);
    			}
    		});
        }
        else {
	        // INVISIBLE keeps the checkbox's space in the layout, unlike GONE.
	        holder.ItemCheckBox.setVisibility(View.INVISIBLE);
	        setVisibleItemIcon(holder, position, rowView, parent);
	        
	        hideOrShowItemIcon(holder);
        }
        
        return rowView;
		
	}

    protected View inflate(int position, View convertView, ViewGroup parent) {
    	return App.inflate(mResourceId, parent, false);
    }
	
	protected void setVisibleItemIcon(UniversalViewHolder holder, int position, View rowView, ViewGroup parent) {
        if (holder.ItemIcon != null) {
        	holder.ItemIcon.setVisibility(View.VISIBLE);        	
        }		
	}
	
	protected void setInVisibleItemIcon(UniversalViewHolder holder, int position, View rowView, ViewGroup parent) {
        if (holder.ItemIcon != null) {
        	holder.ItemIcon.setVisibility(View.INVISIBLE);        	
        }				
	}	
	
	protected void setItemIcon(UniversalViewHolder holder, int position, View rowView, ViewGroup parent) {
        holder.ItemIcon = (XplayImageView)rowView.findViewById(ImageViewItemIconId);			
	}
	
	protected void setVisibleStub(View rowView, int position) {
		
	}
	
	protected void hideOrShowItemIcon(UniversalViewHolder holder) {
			
	}
	
	@Override
	public Item getItem(int position) {
		// Reads mValues directly, so positions refer to the filtered list while a filter is
		// active.
		return (Item)mValues.get(position);
	}
	
	@Override
    public int getCount() {
        return mValues.size();
    }
	
    @Override
    public Filter getFilter() {
         Filter filter = new Filter() {

          @Override @SuppressWarnings("unchecked")
          protected void publishResults(CharSequence constraint, FilterResults results) {
        	  // An empty query restores the full backup list by reference.
        	  if (constraint.length() == 0) {
        		  mValues = mBackUpValues;
        	  }
        	  else {
        		  mValues = (Vector)results.values;
        	  }

              notifyDataSetChanged();
           }

          @Override
          protected FilterResults performFiltering(CharSequence constraint) {
               // Runs on the Filter's worker thread; publishResults then applies the result on the
               // UI thread.
               List<Item> filteredResults = getFilteredResults(constraint.toString());

               FilterResults results = new FilterResults();
               results.values = filteredResults;

               return results;
          }
         };

         return filter;
    }

    /**
     * Case-insensitive substring match on each item's search text; for example, the query "Rock"
     * keeps an item whose search text is "Hard rock". An empty query keeps every item.
     */
    final List<Item> getFilteredResults(String constraint) {
         List<Item> results = new Vector<Item>();
         constraint = constraint.toLowerCase();
         
		 for (Item item : (Vector<Item>)mBackUpValues) {
			 if (item.getSearchText().toLowerCase().contains(constraint)) {
				 results.add(item);
			 }
		 }
		 
         return results;
    }    
    
    protected void showRating(UniversalViewHolder holder, TrackItem trackItem) {
    	int rating = trackItem.getRating();
		// A rating of zero hides the rating view entirely.
		if (rating != 0) {
	    	holder.ItemRating.setVisibility(View.VISIBLE);          			
	    	holder.ItemRating.SetProgress(rating);   
	    	holder.ItemRating.setParams();           			
    	}
    	else {
    		holder.ItemRating.setVisibility(View.GONE);    		    		
    	}     		
    }
    
    public Vector getItems() {
    	// Returns the full unfiltered list; the album, artist and genre adapters override this to
    	// return the shown list instead.
    	return mBackUpValues;
    }   
    
}
