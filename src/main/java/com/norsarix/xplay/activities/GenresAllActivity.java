/*
 * Lists every genre in the library and runs actions on whole genres. onCreate reads a saved scroll
 * position from the launching intent. InitControls and updateList then build the adapter from
 * Repository.getAllGenres() and restore the selection and the header count. Play, add-to-playlist
 * and delete each expand one or more genres into their tracks through Repository before acting.
 * Tapping a row opens TracksForGenreActivity with the genre value and the current scroll position.
 * Deletes save that position in mGenresAllActivityVisiblePosition before rebuilding the list, so
 * the rebuilt list can return to it.
 */
package com.norsarix.xplay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.norsarix.xplay.R;
import com.norsarix.xplay.activities.adapters.AdapterGenres;
import com.norsarix.xplay.core.App.Store;
import com.norsarix.xplay.core.dto.GenreItem;
import com.norsarix.xplay.core.dto.Item;
import com.norsarix.xplay.core.dto.TrackItem;

import java.util.List;
import java.util.Vector;

public class GenresAllActivity extends BaseGenresActivity{
	/**
	 * First visible row to scroll back to; it stays 0 when no position was passed, and
	 * setSelectionOnItemInNavigation treats 0 as nothing to restore.
	 */
	public int mGenresAllActivityVisiblePosition;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_with_header_and_footer);
	    Intent intent = getIntent();
	    if(intent.getExtras()!=null)
	    {
	    	// Bundle.getInt returns 0 when the key is missing, so an intent with other extras but
	    	// no position leaves the list at the top.
	    	mGenresAllActivityVisiblePosition=intent.getExtras().getInt("GenresAllActivityVisiblePosition");
	    }	    
		InitControls();
		updateList();			
	}	
	
	@Override
	public void updateList()
	{
		super.updateList();
		// Each call builds a new adapter, so callers that must keep the scroll position store it
		// before calling.
		mGenresAdapter= new AdapterGenres(getApplicationContext(), R.layout.library_item, Repository.getAllGenres());
		mList.setAdapter(mGenresAdapter);
		// The playing-item selection runs first and the saved navigation position second, so a
		// saved position is the later setSelection made here.
		setSelectionOnPlayingItem();
		setSelectionOnItemInNavigation();
		updateHeaderAdditionalInfo();
	}
	
	public void setSelectionOnPlayingItem()
	{
		// The playing genre is highlighted only when the stored playback query was for a genre's
		// tracks.
		if(Store.getStoredTracksQueryType().equals("TracksForGenre"))
		{	
			applySelectionOnPlayingItem(mGenresAdapter);
		}
	}
	
	public void setSelectionOnItemInNavigation()
	{
		if(mGenresAllActivityVisiblePosition>0)
		{
			mList.setSelection(mGenresAllActivityVisiblePosition);							
		}
		super.setSelectionOnItemInNavigation();
	}
	
	@Override
	public void InitControls()
	{		
		super.InitControls();
		mTitle.setText(getString(R.string.genres));
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {         
            	startTracksForGenreActivity(position);
            }
        });
	}
	
	@Override
	protected void updateHeaderAdditionalInfo()
	{
		// Example: with 15 genres in the list, the header reads the genres label, a space, then
		// 15.
		mAdditionalInfo.setText(getString(R.string.genres) + " " + mList.getCount() );
	}
	
	@Override
	public void ExecuteAddToPlayList(Item item, int playListId)
	{
		super.ExecuteAddToPlayList(item, playListId);
		GenreItem genreItem=(GenreItem) item;
		Vector<TrackItem> trackItems=Repository.getTracksForGenre(genreItem.getGenreValue());
		Repository.InsertTracksToPlayList(trackItems, playListId);
	}
	
	@Override
	public void ExecuteAddToPlayListRange(List<Item> items, int playListId)
	{
		super.ExecuteAddToPlayListRange(items, playListId);
		Vector<TrackItem> trackItems=Repository.getTracksForGenreRange(items);
		Repository.InsertTracksToPlayList(trackItems, playListId);
	}
	
	@Override
	public void ExecutePlayItem(Item item)
	{
		super.ExecutePlayItem(item);
		GenreItem genreItem=(GenreItem) item;			
		Vector<TrackItem> trackItems=Repository.getTracksForGenre(genreItem.getGenreValue());
		// Vector.firstElement throws NoSuchElementException on an empty vector, so the genre must
		// yield at least one track.
		startPlayListItemInActivity(trackItems,trackItems.firstElement());	
	}	
	
	@Override
	public void ExecuteDelete(Item item)
	{
		GenreItem genreItem=(GenreItem) item;			
		Vector<TrackItem> trackItems=Repository.getTracksForGenre(genreItem.getGenreValue());
		// Checked before deletion, while the tracks can still be compared against the playing one.
		boolean isDeleteCurrentPlayingTrack=CheckIsListContainsCurrentPlayingTrack(trackItems);
		Repository.deleteTracksList(trackItems);
		// Captured before updateList replaces the adapter; e.g. if row 12 was first visible, the
		// rebuilt list scrolls back to row 12.
		mGenresAllActivityVisiblePosition=mList.getFirstVisiblePosition();
		restorePlaybackListAfterDeletion(isDeleteCurrentPlayingTrack);	
		updateList();
	}
	
	@Override
	public void ExecuteDeleteRange(List<Item> items)
	{
		Vector<TrackItem> trackItems= Repository.getTracksForGenreRange(items);
		boolean isDeleteCurrentPlayingTrack=CheckIsListContainsCurrentPlayingTrack(trackItems);
		Repository.deleteTracksList(trackItems);
		mGenresAllActivityVisiblePosition=mList.getFirstVisiblePosition();
		restorePlaybackListAfterDeletion(isDeleteCurrentPlayingTrack);
		updateList();
	}
	
	final void startTracksForGenreActivity(int index) 
	{
        Intent intent = new Intent(getApplicationContext(), TracksForGenreActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Sent under the same key that onCreate reads, so an intent that carries it back to this
        // activity restores the scroll.
        intent.putExtra("GenresAllActivityVisiblePosition", mList.getFirstVisiblePosition());   
        // index is the clicked adapter position and indexes the adapter's own item list.
        GenreItem genreItem=(GenreItem)mGenresAdapter.getItems().get(index);
        intent.putExtra("Genre",genreItem.getGenreValue());     
        startActivity(intent);  
        overridePendingTransition(R.anim.appear, R.anim.disappear2);
    }
	
	
}
