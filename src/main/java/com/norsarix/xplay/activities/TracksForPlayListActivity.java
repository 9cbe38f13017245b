/*
 * Shows the tracks of one playlist in a drag-and-drop list ordered by stored index. InitControls
 * wires the back, drop, scroll and remove handlers to this activity. A completed drop gives the
 * moved track a new index between its neighbours and saves it, while adds and deletes go through
 * the repository and deletions rebuild the list. The playlist id and the all-playlists scroll
 * position arrive as intent extras, and the position is handed back when returning.
 */
package com.norsarix.xplay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.galsaren.DragNDrop.DragNDropListView;
import com.norsarix.xplay.R;
import com.norsarix.xplay.activities.adapters.AdapterDragNDrop;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.dto.Item;
import com.norsarix.xplay.core.dto.PlayListTrackItem;
import com.norsarix.xplay.core.dto.TrackItem;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TracksForPlayListActivity extends BaseTracksActivity 
{     
 
	private int mPlayListId;	
	/**
	 * First visible row of the all-playlists screen when this one was opened, kept to hand back on
	 * return.
	 */
	protected int mPlayListsAllActivityVisiblePosition;
	
	protected ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
	Handler mDragHandler = new Handler();  
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {        	
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.activity_list_tracks_for_playlist);     
        
        Intent intent = getIntent();
		mPlayListId = intent.getExtras().getInt("PlayListId");
		mPlayListsAllActivityVisiblePosition = intent.getExtras().getInt("PlayListsAllActivityVisiblePosition");
		        
        InitControls();     
    }
 
    @Override
    public void InitControls()
	{
    	super.InitControls();
    	mCurrentOrderName = App.Store.getPlalylistTracksOrder();
    	// Any stored direction other than "DESC" counts as ascending.
    	mIsAsc = !App.Store.getPlalylistTracksOrderDirection().equals("DESC");
    	
    	mTitle.setText(getString(R.string.tracks_of_playlist));
		mBackButton.setOnClickListener(new BackClickListener(this));
		
		((DragNDropListView)mList).setDropListener(new DropHandler(this));
		((DragNDropListView)mList).setDragScrollListener(new ScrollHandler(this));
		((DragNDropListView)mList).setRemoveListener(new RemoveHandler(this));	    	
	}   
    
    // gives the dropped item an index between its new neighbours
    final void processDropComplete(int from, int to)
    {
    	double to_index = 0;
    	
    	// The item now at position to is taken as the moved one, which relies on
    	// DropHandler.onDrop having already reordered the adapter.
    	PlayListTrackItem to_item = (PlayListTrackItem)mList.getItemAtPosition(to);

		if(to == 0)
		{
			if(mList.getCount() > 1) 
			{
				// Dropped at the top: the index is half the next row's index, e.g. a next index of
				// 4 gives 2. In a one-row list the index stays 0.
				to_index = ((PlayListTrackItem)mList.getItemAtPosition(1)).getIndex() / 2;
			}
		}
		else
		{
			if(to == mList.getCount()-1) 
			{
	    		// Dropped at the end: the index is one more than the previous row's, e.g. 7 gives
	    		// 8.
	    		to_index = ((PlayListTrackItem)mList.getItemAtPosition(to - 1)).getIndex() + 1;
	    	}
	    	else
	    	{
	    		if(mList.getCount() >= 2)
	    		{
	    			PlayListTrackItem prev_item = ((PlayListTrackItem)mList.getItemAtPosition(to - 1));
	    			PlayListTrackItem next_item = ((PlayListTrackItem)mList.getItemAtPosition(to + 1));
	    		
	    			// Dropped in the middle: the index is the midpoint of the two neighbours, e.g.
	    			// 2 and 6 give 4, so only this one row is rewritten.
	    			to_index = prev_item.getIndex() + (next_item.getIndex() - prev_item.getIndex()) / 2;
	    		}
	    	}
		}		
		
		// The new index is written both to storage and to the in-memory item, so the two agree
		// without a reload.
		Repository.setPlaylistTrackIndex(to_item.getId(), to_index);	
		to_item.setIndex(to_index);
    	
    	//refresh the service's play list if it is playing this one
    	if(App.Store.getStoredTracksQueryType().equals("TracksForPlayList") && 
    			App.Store.getStoredPlayListId() == mPlayListId)
    	{
			updateServicePlayList();
    	}
    }
      
	@Override
	public void updateList()		
	{
		super.updateList();

		// Each refresh builds a new adapter from the repository, read in index order.
		mTracksAdapter= new AdapterDragNDrop(getApplicationContext(), 
					R.layout.activity_library_item, 
					Repository.getPlayListTracksForPlayListByIndexOrder(mPlayListId, true));

		mList.setAdapter(mTracksAdapter);  
		setSelectionOnPlayingItem(); 
		setSelectionOnItemInNavigation();
    	updateHeaderAdditionalInfo();
	}
	
	@Override
	public void setSelectionOnPlayingItem()
	{
		//get playing item and set selection
		if(App.Store.getStoredTracksQueryType().equals("TracksForPlayList"))
		{
			applySelectionOnPlayingItem(mTracksAdapter);			
		}
		
		super.setSelectionOnPlayingItem();
	}
	
	@Override
	public void setSelectionOnItemInNavigation()
	{
		//restore the position passed in by the caller
		if(mPlayListsAllActivityVisiblePosition != 0)
			mList.setSelection(mPlayListsAllActivityVisiblePosition);	
		
		super.setSelectionOnItemInNavigation();
	}
		
	@Override
	public void ExecuteAddToPlayList(Item item, int PlayListId)
	{
		TrackItem track = Repository.getTrackForPlayListItem(item.getId());
	    
		Vector<TrackItem> tracks = new Vector<TrackItem>();
		tracks.add(track);
		
		Repository.InsertTracksToPlayList(tracks, PlayListId);
	}
	
	@Override
	public void ExecuteAddToPlayListRange(List items, int PlayListId)
	{
		Vector<TrackItem> tracks = Repository.getTrackForPlayListItemRange(items); 
		Repository.InsertTracksToPlayList(tracks, PlayListId);	    	
	}
	
	@Override
	public void ExecuteDelete(Item item)
	{
		List list = new Vector<PlayListTrackItem>();
		list.add(item);
		
		// The check runs before the rows are deleted, while the playlist still contains them.
		CheckIsPlaylistListContainsCurrentPlayingTrack(list);
		Repository.deletePlayListItems(list);		
		// The scroll position is captured before updateList replaces the adapter.
		mBaseTracksActivityVisiblePosition = mList.getFirstVisiblePosition();
		updateList();
	}
	
	@Override
	public void ExecuteDeleteRange(List items)
	{	    	
		CheckIsPlaylistListContainsCurrentPlayingTrack(items);
		Repository.deletePlayListItems(items);		
		mBaseTracksActivityVisiblePosition = mList.getFirstVisiblePosition();
		updateList();			
	}
	
	@Override
	protected void SaveOrder()
    {
		// Saves the chosen sort field and direction, then reloads the tracks and writes their
		// positions in the playlist back to the repository.
		App.Store.setPlalylistTracksOrder(mCurrentOrderName);
		App.Store.setPlalylistTracksOrderDirection(mIsAsc? "ASC" : "DESC");
		
		Vector items = Repository.getPlayListTracksForPlayListByIndexOrder(mPlayListId, false);
		Repository.UpdatePositionsInPlayList(items, mPlayListId);		
    }    
	
	@Override
	protected void updateHeaderAdditionalInfo()
	{			
		// The header reads the tracks label, a space and the row count.
		mAdditionalInfo.setText(new StringBuilder(getString(R.string.tracks)).append(" ").append(mList.getCount()).toString());
	}
	
	final void startPlayListsAllActivity()
    {
    	Intent playListsIntent = new Intent(this.getApplicationContext(), PlayListsAllActivity.class);        		
    	// CLEAR_TOP returns to an existing all-playlists screen rather than stacking another, and
    	// the saved scroll position goes with it.
    	playListsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	playListsIntent.putExtra("PlayListsAllActivityVisiblePosition", mPlayListsAllActivityVisiblePosition);
        startActivity(playListsIntent);
        overridePendingTransition(R.anim.enter, R.anim.leave);  
    }
}
