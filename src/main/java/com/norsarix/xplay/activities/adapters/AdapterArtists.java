/*
 * Builds artist rows for the library list, each with the artist's name and its album and track
 * counts, and marks the artist of the track the player service is playing. The current position is
 * computed on construction and again on every data change through the base adapter. getView
 * compares each row with it to enable or disable that row.
 */
package com.norsarix.xplay.activities.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.dto.ArtistItem;
import com.norsarix.xplay.core.dto.TrackItem;
import com.norsarix.xplay.core.dto.UniversalViewHolder;

import java.util.List;
import java.util.Vector;

public class AdapterArtists extends AdapterBaseLibrary {
	/**
	 * Hides the base adapter's context field; both are set to the same object.
	 */
	private final Context context;
	
	public AdapterArtists(Context context, int resourceId, List objects) {
		super(context, resourceId, objects);
		this.context = context;
		// Repeats the base constructor's setup, giving mBackUpValues a fresh copy of the initial
		// list for filter resets.
		mValues = (Vector)objects;		
		mResourceId = resourceId;		
		mBackUpValues = new Vector<>();
		mBackUpValues.addAll(objects);	        		
		updateCurrentTrackPosition();
	}
	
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
    		ArtistItem artistItem = (ArtistItem)mValues.get(i);
    		if (currentTrackItem != null && currentTrackItem.getArtist().equals(artistItem.getArtist())) {
    			CurrentPosition = i;
    		}
    	}    
    }
	
	protected void setVisibleStub(View rowView, int position) {
		rowView.findViewById(App.getResourceId(R.id.itemIconStubArtist)).setVisibility(View.VISIBLE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {							
		ArtistItem ai = (ArtistItem)mValues.get(position);    					
		View rowView = super.getView(position, convertView, parent);
		UniversalViewHolder holder = (UniversalViewHolder)rowView.getTag(); 										    					
		
		holder.ItemText.setText(ai.getArtist());					
		// For an artist with 3 albums and 12 tracks, this reads as the albums label, " 3 / ", the
		// tracks label, then " 12".
		holder.AdditionalInfoText.setText(context.getResources().getString(R.string.albumsString) + " " + ai.getAlbumsCount() + " / " + 
										  context.getResources().getString(R.string.tracksString) + " " + ai.getTracksCount());												
		
		setEnabledItemOrDisabled((CurrentPosition == position) && 
					             (IsDisplayCurrentPlayedItem) , holder, rowView);							   				 
				
		return rowView;
	}	
	
	
}
