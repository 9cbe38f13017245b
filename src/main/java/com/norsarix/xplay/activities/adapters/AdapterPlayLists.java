/*
 * Renders playlist rows, with position 0 built from its own layout and every other row showing its
 * track count. updateCurrentTrackPosition finds the row whose id matches
 * App.Store.getStoredPlayListId(), and getView enables only that row while
 * IsDisplayCurrentPlayedItem is set. Each row's holder carries IsNewPlaylistItem, set by
 * setItemIcon, so getView can detect a row of the wrong kind and rebuild it.
 */
package com.norsarix.xplay.activities.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.controls.XplayImageView;
import com.norsarix.xplay.core.dto.Item;
import com.norsarix.xplay.core.dto.PlayListItem;
import com.norsarix.xplay.core.dto.UniversalViewHolder;

import java.util.List;
import java.util.Vector;

public class AdapterPlayLists extends AdapterBaseLibrary {
	private final Context context;
	private int StubNewplaylistIcon=App.getResourceId(R.id.stub_newplaylist_icon);
	private int StubPlaylistIcon=App.getResourceId(R.id.stub_playlist_icon);
	private int ImageViewItemIconNewPlaylist=App.getResourceId(R.id.imageViewItemIconNewPlaylist);
	private int ImageViewItemIcon=App.getResourceId(R.id.imageViewItemIcon);
	public AdapterPlayLists(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);
		this.context = context;
		// mValues shares the list passed in, while mBackUpValues is a separate vector filled with
		// its contents at construction.
		mValues = (Vector) objects;
		mResourceId = textViewResourceId;
		mBackUpValues=new Vector<Item>();
		mBackUpValues.addAll(objects);
		// CurrentPosition keeps this result until updateCurrentTrackPosition is called again.
		updateCurrentTrackPosition();
	}

	public Vector getItems()
	{
		return mValues;
	}
	/**
	 * If several items share the stored id, the last one wins; with no match, CurrentPosition is
	 * -1.
	 */
	public void updateCurrentTrackPosition(){		
		CurrentPosition=-1;
		int playListId=App.Store.getStoredPlayListId();
		for (int i = 0; i < mValues.size(); i++) {
			PlayListItem item=(PlayListItem)  mValues.get(i);
			if (item.getId()==playListId)
				CurrentPosition=i;
		}
	}
	
	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		PlayListItem currentItem = (PlayListItem) mValues.get(position);
	
		View rowView;
		// Position 0 is always built fresh, so a recycled ordinary row is never used for the
		// new-playlist layout.
		if (position == 0) {
			rowView = super.getView(position, null, parent);
		}else{
			rowView = super.getView(position, contentView, parent);
			
		}
		UniversalViewHolder holder = (UniversalViewHolder) rowView.getTag();		
		// The reverse case: a recycled new-playlist row offered for another position is thrown
		// away and the row is rebuilt.
		if (holder.IsNewPlaylistItem  && position != 0){
			rowView = super.getView(position, null, parent);			
			holder =  (UniversalViewHolder) rowView.getTag();
		}
		holder.ItemText.setText(currentItem.getName());
		
		if (holder.AdditionalInfoText != null) {
			
			// An item with id 0 shows no info text, hides its checkbox, shows its icon and centres
			// its name.
			if (currentItem.getId() == 0) {
				holder.AdditionalInfoText.setText("");
				holder.ItemCheckBox.setVisibility(View.GONE);
				holder.ItemIcon.setVisibility(View.VISIBLE);
				holder.ItemText.setGravity(Gravity.CENTER_VERTICAL);
			} else {
				// Shows the localized "tracks" string, a space and the count, for example the
				// string followed by " 12".
				holder.AdditionalInfoText.setText(context.getResources()
						.getString(R.string.tracks)
						+ " " + currentItem.getTracksCount());
			}
		}	
			// Enabled only for the row at CurrentPosition, and only while
			// IsDisplayCurrentPlayedItem is true.
			setEnabledItemOrDisabled((CurrentPosition == position && IsDisplayCurrentPlayedItem),holder,rowView);
		
		return rowView;
	}

	@Override
	protected void setVisibleStub(View rowView, int position) {
		
		if (position == 0) {
			rowView.findViewById(StubNewplaylistIcon).setVisibility(View.VISIBLE);					
		} else {
			rowView.findViewById(StubPlaylistIcon).setVisibility(
					View.VISIBLE);
		}
	}

	@Override
	protected void setItemIcon(UniversalViewHolder holder,int position, View rowView, ViewGroup parent) {
		// Records which kind of row the holder belongs to; getView reads this to spot a mismatched
		// recycled row.
		if (position == 0) {
			holder.ItemIcon = (XplayImageView) rowView
					.findViewById(ImageViewItemIconNewPlaylist);
			holder.IsNewPlaylistItem = true;
		} else {
			holder.IsNewPlaylistItem = false;
			holder.ItemIcon = (XplayImageView) rowView
					.findViewById(ImageViewItemIcon);
		}
	}

	@Override
	protected View inflate(int position, View contentView, ViewGroup parent) {
	     View rowView;
	     if (position == 0) {
	    	 // Position 0 ignores mResourceId and uses the fixed new-playlist layout. contentView
	    	 // is never reused here.
	    	 rowView = App.inflate(R.layout.activity_library_item_new_playlist, parent, false);
	     }
	     else{
	    	 rowView = App.inflate(mResourceId, parent, false);
	     }
	     return rowView;
	}

	
}
