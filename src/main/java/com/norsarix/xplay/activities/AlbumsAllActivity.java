/*
 * Shows every album in the library as a list and maps actions on an album to that album's tracks.
 * onCreate reads a scroll position from the intent, sets up the controls, then builds the list;
 * updateList rebuilds the adapter and reapplies the playing-item highlight, the scroll position
 * and the header count. Play, add-to-playlist and delete each expand the chosen albums into tracks
 * through Repository, and deletions save the scroll position before rebuilding so the view stays
 * on the same rows.
 */
package com.norsarix.xplay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.norsarix.xplay.R;
import com.norsarix.xplay.activities.adapters.AdapterAlbums;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.dto.AlbumItem;
import com.norsarix.xplay.core.dto.Item;
import com.norsarix.xplay.core.dto.TrackItem;

import java.util.List;
import java.util.Vector;

public class AlbumsAllActivity extends BaseAlbumsActivity {
    /**
     * First visible row to restore after a rebuild; 0 skips the setSelection call in
     * setSelectionOnItemInNavigation.
     */
    public int mAlbumsAllActivityVisiblePosition;

	@Override
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        
        Intent intent = getIntent();
        // The extra is optional on this screen, unlike the per-artist one; without extras the
        // field stays 0.
        if (intent.getExtras()!=null)
        {
        	mAlbumsAllActivityVisiblePosition = intent.getExtras().getInt("AlbumsAllActivityVisiblePosition");
        }
        
        InitControls();
        updateList();
    }
 
    @Override
    public void updateList(){
    	super.updateList();
    	
		mAlbumsAdapter = new AdapterAlbums(this, 
				R.layout.item_annotated, 
				Repository.getAllAlbums()); 
    	
        mList.setAdapter(mAlbumsAdapter); 
        mList.setOnScrollListener(mAlbumsAdapter);
  	
	    setSelectionOnPlayingItem();   

	    setSelectionOnItemInNavigation();
	    
	    updateHeaderAdditionalInfo();
    }
    
    
    @Override
    public void setSelectionOnPlayingItem() {
    	
	    boolean needToSelect = false;
	    // The playing album is highlighted only when the stored tracks query type is
	    // TracksForAlbum.
	    String tracksQueryType = App.Store.getStoredTracksQueryType();
	    
	    if (tracksQueryType.equals("TracksForAlbum"))
	    	needToSelect = true;
	    
	    if (needToSelect)
	    	applySelectionOnPlayingItem(mAlbumsAdapter);
    }


    @Override
    public void setSelectionOnItemInNavigation() {
    	
    	
        if (mAlbumsAllActivityVisiblePosition != 0)
        	mList.setSelection(mAlbumsAllActivityVisiblePosition);
 
        super.setSelectionOnItemInNavigation();
    }

    @Override
    public void InitControls()
    {
    	super.InitControls();

        mTitle.setText(getString(R.string.albums));
        
    	mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
    			startTracksForAlbumActivity(position);
			}
    	});

    }
    
    @Override
    public void ExecuteAddToPlayList(Item selectedItem, int playListId)
    {
    	super.ExecuteAddToPlayList(selectedItem, playListId);
  	
    	AlbumItem item = (AlbumItem)selectedItem;
    	Repository.InsertTracksToPlayList(Repository.getTracksForAlbum(item.getAlbumValue()), playListId);
    }

    @Override
    public void ExecuteAddToPlayListRange(List<Item> selectedItems, int playListId)
    {
    	super.ExecuteAddToPlayListRange(selectedItems, playListId);
    	
    	Vector<TrackItem> tracks = Repository.getTracksForAlbumRange(selectedItems);
    	Repository.InsertTracksToPlayList(tracks, playListId);
    }
    
    @Override	
    public void ExecutePlayItem(Item selectedItem)
    {
		super.ExecutePlayItem(selectedItem);

    	AlbumItem item = (AlbumItem)selectedItem;    	
    	Vector<TrackItem> tracks = Repository.getTracksForAlbum(item.getAlbumValue());
    	// Playback starts at the album's first track; an empty track vector would make
    	// firstElement throw NoSuchElementException.
    	startPlayListItemInActivity(tracks, tracks.firstElement());
    }
    
    @Override
    protected void updateHeaderAdditionalInfo(){
        mAdditionalInfo.setText(
        		new StringBuilder().append(this.getString(R.string.albums))
					.append(" ").append(mList.getCount()).toString());    	
    }
    
    @Override
    public void ExecuteDeleteRange(List<Item> selectedItems)
    {
    	Vector<TrackItem> tracks = Repository.getTracksForAlbumRange(selectedItems);
    	
    	// Computed before deleting so restorePlaybackListAfterDeletion knows whether the playing
    	// track was among those removed.
    	boolean containsCurrentPlayingTrack = CheckIsListContainsCurrentPlayingTrack(tracks);
    	
    	Repository.deleteTracksList(tracks);    		
    	
    	// Saving the scroll position before updateList lets setSelectionOnItemInNavigation bring
    	// the list back to the same rows.
    	mAlbumsAllActivityVisiblePosition = mList.getFirstVisiblePosition();	            	
    	restorePlaybackListAfterDeletion(containsCurrentPlayingTrack);      	
    	
    	updateList();
    }

    @Override
    public void ExecuteDelete(Item selectedItem)
    {
    	AlbumItem item = (AlbumItem)selectedItem;
    	Vector<TrackItem> tracks = Repository.getTracksForAlbum(item.getAlbumValue());
    	
       	boolean containsCurrentPlayingTrack = CheckIsListContainsCurrentPlayingTrack(tracks);   	
    	
    	Repository.deleteTracksList(tracks);    		
    	
    	mAlbumsAllActivityVisiblePosition = mList.getFirstVisiblePosition();	            	
    	restorePlaybackListAfterDeletion(containsCurrentPlayingTrack);      	
    	
    	updateList();
    }    
    
    //Start sub-activities
    
    final void startTracksForAlbumActivity(int position)
    {
        Intent i = new Intent(getApplicationContext(), TracksForAlbumActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // onCreate reads this same extra, so a screen that passes it back restores this list's
        // scroll position.
        i.putExtra("AlbumsAllActivityVisiblePosition", mList.getFirstVisiblePosition());
    	i.putExtra("Album", ((AlbumItem) mAlbumsAdapter.getItems().get(position)).getAlbumValue());
    	startActivity(i);
    	overridePendingTransition (R.anim.slide_in_right, R.anim.slide_out_left);
    }
    
    @Override
    protected void onDestroy() {
    	App.cleanUpMemory();    
    	super.onDestroy();  
    }


}
