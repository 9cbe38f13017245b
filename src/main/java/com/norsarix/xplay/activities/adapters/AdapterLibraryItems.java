/*
 * Renders library category rows, each an Item whose id (2 to 7) picks an icon stub and a tracks
 * query type. Only the row whose id matches App.Store.getStoredTracksQueryType() is shown enabled.
 * getView takes the row from the base adapter, hides the extra text, rating and duration, and
 * vertically centres the name. It then works out the enabled flag and passes it to
 * setEnabledItemOrDisabled, which applies it to the icon and to the row layout.
 */
package com.norsarix.xplay.activities.adapters;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.controls.XplayImageView;
import com.norsarix.xplay.core.controls.XplayRelativeLayout;
import com.norsarix.xplay.core.dto.Item;
import com.norsarix.xplay.core.dto.UniversalViewHolder;

import java.util.List;
import java.util.Vector;

/**
 * Assumes the list passed in is a Vector; values keeps that same list, so later changes to it show
 * up here.
 */
public class AdapterLibraryItems extends AdapterBaseLibrary {
	 private final Vector values;

	public AdapterLibraryItems(Context context,int textViewResourceId, List objects) {
		super(context,textViewResourceId, objects);
		values=(Vector)objects;
		mResourceId=textViewResourceId;
	}

     @Override
    public View getView(int position, View contentView, ViewGroup parent) 
     {
      // contentView is ignored and null is passed, so the base adapter never gets a recycled row
      // to reuse for this position.
      View rowView = super.getView(position, null, parent);
      UniversalViewHolder holder = (UniversalViewHolder)rowView.getTag();
      Item currentItem=  (Item)values.get(position);
      
      holder.AdditionalInfoText.setVisibility(View.GONE);
      holder.ItemRating.setVisibility(View.GONE);
      holder.TextViewDuration.setVisibility(View.GONE);
      holder.ItemText.setText(currentItem.getName());
      holder.ItemText.setGravity(Gravity.CENTER_VERTICAL);
      
      // The cast requires ItemText to sit in a RelativeLayout; the CENTER_VERTICAL rule centres it
      // within the row, while setGravity centres text inside the view.
      RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.ItemText.getLayoutParams();
      layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
      holder.ItemText.setLayoutParams(layoutParams);
      holder.ItemText.setGravity(Gravity.CENTER_VERTICAL);
      Log.i(null, "storedTrackQueryType="+ App.Store.getStoredTracksQueryType());
      Log.i(null, "item.getId()="+ currentItem.getId());
            
      boolean itemEnabled=false;
      
      // At most one branch can match, so at most one row kind is enabled. With query type
      // "TracksForArtistAlbum", the id 4 row is enabled and the id 5 row stays false.
      if (currentItem.getId()==2 
    		  && App.Store.getStoredTracksQueryType().equals("TracksFolders")){
    	  itemEnabled=true;
    	      
    	  // For the folder row, the folder icon view is enabled directly and holder.ItemIcon is
    	  // cleared. setEnabledItemOrDisabled then skips the icon and only toggles the row layout.
    	  View stub=rowView.findViewById(App.getResourceId(R.id.imageViewItemFolderIcon));
    	   if (stub!=null){
    		   ((XplayImageView)stub).setIsEnabled(itemEnabled);
    		   holder.ItemIcon=null;
    	   }
      } else if(currentItem.getId()==3 
    		  && App.Store.getStoredTracksQueryType().equals("TracksAll")){
      	     itemEnabled=true;
         } else if (currentItem.getId()==4
        		 && (App.Store.getStoredTracksQueryType().equals("TracksForArtist")
        				 || App.Store.getStoredTracksQueryType().equals("TracksForArtistAlbum"))){
        	  itemEnabled=true;
         }else if (currentItem.getId()==5
        		 && App.Store.getStoredTracksQueryType().equals("TracksForAlbum")){
        	  itemEnabled=true;
         }else if (currentItem.getId()==6
        		 && App.Store.getStoredTracksQueryType().equals("TracksForGenre")){
        	  itemEnabled=true;
         }else if (currentItem.getId()==7
        		 && App.Store.getStoredTracksQueryType().equals("TracksForPlayList")){
        	  itemEnabled=true;
         }
      
      // Rows that matched no branch receive false here and are shown disabled.
      setEnabledItemOrDisabled(itemEnabled, holder, rowView);
      return rowView;
     }

	@Override
	protected void setVisibleStub(View rowView,int position) {
		Item currentItem= (Item)values.get(position);
		   // Exactly one stub is made visible per row: ids 2 to 7 each get their own icon, and any
		   // other id gets the play icon.
		   if (currentItem.getId()==2){
			   rowView.findViewById(App.getResourceId(R.id.stub_folder_icon)).setVisibility(View.VISIBLE);
		   } else   if (currentItem.getId()==3){
			   rowView.findViewById(App.getResourceId(R.id.stub_track_icon)).setVisibility(View.VISIBLE);
		   } else   if (currentItem.getId()==4){
			   rowView.findViewById(App.getResourceId(R.id.stub_artist_icon)).setVisibility(View.VISIBLE);
		   } else   if (currentItem.getId()==5){
			   rowView.findViewById(App.getResourceId(R.id.stub_album_icon)).setVisibility(View.VISIBLE);
		   } else   if (currentItem.getId()==6){
			   rowView.findViewById(App.getResourceId(R.id.stub_genre_icon)).setVisibility(View.VISIBLE);
		   } else   if (currentItem.getId()==7){
			   rowView.findViewById(App.getResourceId(R.id.stub_playlist_icon)).setVisibility(View.VISIBLE);
		   }else{
			   rowView.findViewById(App.getResourceId(R.id.stub_play_icon)).setVisibility(View.VISIBLE);
		   }
		
	}

	@Override
	protected void setEnabledItemOrDisabled(boolean isEnabled,UniversalViewHolder holder,View rowView) {
		   // The null check is needed because the folder branch in getView sets ItemIcon to null.
		   // The cast needs the row's root view to be an XplayRelativeLayout.
		   if (holder.ItemIcon!=null)
			  holder.ItemIcon.setIsEnabled(isEnabled);
		   ((XplayRelativeLayout)rowView).setIsEnabled(isEnabled);
	}
	
	/**
	 * Left empty, so this adapter never changes icon visibility through this hook.
	 */
	@Override
	protected void hideOrShowItemIcon(UniversalViewHolder holder) {
		
	}	
}
