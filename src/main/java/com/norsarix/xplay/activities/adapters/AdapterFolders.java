/*
 * Builds rows for a folder browser whose entries are either folders or track files, choosing the
 * icon, text, duration and rating by entry type. It gets the playing track from the player
 * service, keeps it in mCurrentTrack and highlights rows against it. A folder matches when its
 * path is contained in the track's path, and a file matches when its id equals the track's id.
 * getView tests each row directly rather than comparing with CurrentPosition, so every folder on
 * the playing track's path can be highlighted at once.
 */
package com.norsarix.xplay.activities.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.norsarix.xplay.R;
import com.norsarix.xplay.activities.BaseListActivity;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.controls.XplayImageView;
import com.norsarix.xplay.core.dto.FolderItem;
import com.norsarix.xplay.core.dto.Item;
import com.norsarix.xplay.core.dto.TrackItem;
import com.norsarix.xplay.core.dto.UniversalViewHolder;
import com.norsarix.xplay.core.utils.PlayerUtils;

import java.util.List;
import java.util.Vector;

public class AdapterFolders extends AdapterBaseLibrary {
	private final Context context;
	/**
	 * The playing track as of the last updateCurrentTrackPosition; getView reads it and skips
	 * highlighting while it is null.
	 */
	private TrackItem mCurrentTrack;
	
	/**
	 * Takes file entries from the full backup list, so entries hidden by a filter are still
	 * included.
	 */
	public Vector getTrackItems() {
		Vector<Item> items = new Vector<Item>();
		for (FolderItem item : (Vector<FolderItem>)mBackUpValues) {
			if (!item.getIsFolder())
				items.add(item);			
		}
		
		return items;		
	}
	
	public AdapterFolders(Context context, int resourceId, List objects) {
		super(context, resourceId, objects);
		this.context = context;
		mValues = (Vector)objects;		
		mResourceId = resourceId;		
		mBackUpValues = new Vector<Item>();
		mBackUpValues.addAll(objects);		        
		updateCurrentTrackPosition();
	}
	
    public void updateCurrentTrackPosition() {
    	App.Store.getStoredTracksQueryType();    	    	    	    		
    	if (PlayerService.getInstance() != null){
    		mCurrentTrack = PlayerService.getInstance().getCurrentTrack();    		    	
    		if (mCurrentTrack != null) {
		    	for (int i=0; i<mValues.size(); i++) {				    		
		    		FolderItem folderItem = (FolderItem)mValues.get(i);   		
		    		if (folderItem.getIsFolder()) {
		    			// Substring test: for a track at /music/rock/a.mp3, folders /music and
		    			// /music/rock both match, and the later one in the list wins.
		    			if (mCurrentTrack.getPath().contains(folderItem.getPath())) {
		    				CurrentPosition = i;
		    			}
		    		}
		    		else { 
		    			if (mCurrentTrack != null && mCurrentTrack.getId() == folderItem.getId()) {
		    		    	CurrentPosition = i;
		    		    }				    			
		    		}		    		    	    		
		    	}
    		}
    	}
    }	    		
		
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {				
		FolderItem fi = (FolderItem)mValues.get(position);    					
		boolean setEnabled;		
		View rowView = super.getView(position, convertView, parent);
		UniversalViewHolder holder = (UniversalViewHolder)rowView.getTag(); 										

		if (fi.getIsFolder() == true) {				
			// The icon is chosen again on every bind, since a recycled row may switch between
			// folder and file entries; setItemIcon does nothing here, so this is the only place
			// the icon is set.
			holder.ItemIcon = (XplayImageView)rowView.findViewById(App.getResourceId(R.id.itemIconFolders));
			
			holder.ItemText.setText(fi.getName());
			holder.AdditionalInfoText.setText(context.getResources().getString(R.string.tracksString) + " " + fi.getTracksCount());
			
			String path = fi.getPath();
			holder.TextViewDuration.setVisibility(View.GONE);						
			
			if (IsDisplayCurrentPlayedItem && mCurrentTrack != null) {
			   	setEnabled = (mCurrentTrack.getPath().contains(path));
			   	setEnabledItemOrDisabled(setEnabled, holder, rowView);	
			}					
		}
		else {
			holder.ItemIcon = (XplayImageView)rowView.findViewById(App.getResourceId(R.id.itemIcon));
			
			holder.ItemText.setText(fi.getTitle());
			holder.AdditionalInfoText.setText(fi.getArtist() + " / " + fi.getAlbum());
			
			holder.TextViewDuration.setVisibility(View.VISIBLE);			
			holder.TextViewDuration.setText(PlayerUtils.makeTimeString(fi.getDuration()));				
			// The folder entry is passed as a track item, so its own rating drives the rating
			// view.
			showRating(holder, fi);
			
			if (IsDisplayCurrentPlayedItem && mCurrentTrack != null) {
			   	setEnabled = (mCurrentTrack.getId() == fi.getId());
			   	setEnabledItemOrDisabled(setEnabled, holder, rowView);	
			}					
		}				  					
		
		return rowView;
	}
	
	protected void setItemIcon(UniversalViewHolder holder, int position, View rowView, ViewGroup parent) {		
	}
	
	/**
	 * Shows exactly one of the two icons, the folder icon for folders and the file icon for files,
	 * and leaves the other INVISIBLE.
	 */
	protected void setVisibleItemIcon(UniversalViewHolder holder, int position, View rowView, ViewGroup parent) {
		FolderItem fi = (FolderItem)mValues.get(position);
		boolean visibleFolderIcon = (fi.getIsFolder());
		boolean visibleFileIcon = (!fi.getIsFolder()); 				
        rowView.findViewById(App.getResourceId(R.id.itemIconFolders)).setVisibility((visibleFolderIcon == true ? View.VISIBLE : View.INVISIBLE));        	
        rowView.findViewById(App.getResourceId(R.id.itemIcon)).setVisibility((visibleFileIcon == true ? View.VISIBLE : View.INVISIBLE));					        	
	}
	
	@Override
	protected void setInVisibleItemIcon(UniversalViewHolder holder, int position, View rowView, ViewGroup parent) {
        // In checkbox mode both icons are hidden, whatever the entry type.
        rowView.findViewById(App.getResourceId(R.id.itemIconFolders)).setVisibility(View.INVISIBLE);        	
        rowView.findViewById(App.getResourceId(R.id.itemIcon)).setVisibility(View.INVISIBLE);						
	}
	
	protected void setVisibleStub(View rowView, int position) {
		rowView.findViewById(App.getResourceId(R.id.itemIconFolder)).setVisibility(View.VISIBLE);
		rowView.findViewById(App.getResourceId(R.id.itemIconFile)).setVisibility(View.VISIBLE);
	}	
	
	@Override
	protected void hideOrShowItemIcon(UniversalViewHolder holder) {
		// Hides the checkbox's container rather than the icon, and only outside checkbox mode.
		if (App.Store.getIsHideArtistTrackFileIcons() == true && 
			BaseListActivity.IsCheckedMode == false)
			((View)holder.ItemCheckBox.getParent()).setVisibility(View.GONE);    	
	}		
}
