/*
 * Builds genre rows for the library list, each with the genre name and its track count, and
 * highlights the genre of the track the player service is playing. Its setup, current-position
 * search and row text follow the artist adapter's pattern, matching on genre instead of artist.
 */
package com.norsarix.xplay.activities.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.dto.GenreItem;
import com.norsarix.xplay.core.dto.TrackItem;
import com.norsarix.xplay.core.dto.UniversalViewHolder;

import java.util.List;
import java.util.Vector;

public class AdapterGenres extends AdapterBaseLibrary {
	/**
	 * Hides the base adapter's context field; both refer to the same object.
	 */
	private final Context context;
	
	public AdapterGenres(Context context, int resourceId, List objects) {
		super(context, resourceId, objects);
		this.context = context;
		mValues = (Vector)objects;		
		mResourceId = resourceId;		
		mBackUpValues = new Vector<>();
		mBackUpValues.addAll(objects);	        		
		updateCurrentTrackPosition();
	}
	
	/**
	 * Returns the shown, possibly filtered list rather than the base adapter's full backup.
	 */
	@Override
	public Vector getItems() {
		return mValues;
	}
	
    /**
     * The last matching index wins; with no current track, no match or no player service yet,
     * CurrentPosition is -1.
     */
    public void updateCurrentTrackPosition() {
    	CurrentPosition = -1;
    	TrackItem currentTrackItem = PlayerService.getInstance() == null ? null : PlayerService.getInstance().getCurrentTrack();
    	for (int i=0; i<mValues.size(); i++) {				    		
    		GenreItem gi = (GenreItem)mValues.get(i);
    		if (currentTrackItem != null && currentTrackItem.getGenre().equals(gi.getGenre())) {
    			CurrentPosition = i;
    		}
    	}    
    }	
    	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {						
		GenreItem gi = (GenreItem)mValues.get(position);    					
		View rowView = super.getView(position, convertView, parent);
		UniversalViewHolder holder = (UniversalViewHolder)rowView.getTag();
												
		holder.ItemText.setText(gi.getGenre());
		holder.AdditionalInfoText.setText(context.getResources().getString(R.string.tracksString) + " " + gi.getTracksCount());

		// A row is marked enabled only when it is the current genre and showing the current item
		// is turned on; every other row is set disabled.
		setEnabledItemOrDisabled((CurrentPosition == position) && (IsDisplayCurrentPlayedItem) ,holder, rowView);					
			
		return rowView;		
	}
	
	protected void setVisibleStub(View rowView, int position) {
		rowView.findViewById(App.getResourceId(R.id.itemIconStubGenres)).setVisibility(View.VISIBLE);
	}	
}
