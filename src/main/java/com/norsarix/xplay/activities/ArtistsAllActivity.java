/*
 * Lists every artist from the repository and lets the user open an artist's albums, play an
 * artist, add artists to a play list or delete them. onCreate restores a scroll position from the
 * intent extras, InitControls wires the row click, and updateList rebuilds the adapter and then
 * applies the selections and the header count. Deletions gather the artist's tracks, check whether
 * the playing track is among them before deleting, remember the first visible row, repair the
 * player's list and rebuild. The scroll position is sent as an extra when an artist's albums are
 * opened, under the same key onCreate reads.
 */
package com.norsarix.xplay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.norsarix.xplay.R;
import com.norsarix.xplay.activities.adapters.AdapterArtists;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.dto.ArtistItem;
import com.norsarix.xplay.core.dto.Item;
import com.norsarix.xplay.core.dto.TrackItem;

import java.util.List;
import java.util.Vector;

public class ArtistsAllActivity extends BaseArtistsActivity {
	
	/**
	 * First visible row to scroll to after the list is rebuilt. A value of 0 means no scrolling,
	 * because setSelectionOnItemInNavigation only acts on values above 0.
	 */
	public int mArtistsAllActivityVisiblePosition = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.artists);
		
		Intent intent = getIntent();
		if(intent.getExtras() != null){			
			// A missing key yields 0, which leaves the list at the top.
			mArtistsAllActivityVisiblePosition = intent.getExtras().getInt("ArtistsAllActivityVisiblePosition");
		}
		
		InitControls();
		updateList();
	}
	
	public void updateList(){
		super.updateList();
		// A new adapter is built on every call, so a sort change or a deletion shows up after any
		// rebuild.
		mAdapterArtists = new AdapterArtists(getApplicationContext(), R.layout.artists_item_row, Repository.getAllArtists());
		mList.setAdapter(mAdapterArtists);
		
		// Both selections run after setAdapter because they select rows of the new adapter.
		setSelectionOnPlayingItem();
		setSelectionOnItemInNavigation();
		
		updateHeaderAdditionalInfo();
	}	
	
    public void setSelectionOnPlayingItem() {
    	// The artist row is highlighted only when the stored query type is artist-based
    	// ("TracksForArtistAlbum" or "TracksForArtist").
    	if(App.Store.getStoredTracksQueryType().equals("TracksForArtistAlbum") || App.Store.getStoredTracksQueryType().equals("TracksForArtist"))
		{
			applySelectionOnPlayingItem(mAdapterArtists);
		}
	}
	
	@Override
	public void setSelectionOnItemInNavigation() {
		
		if(mArtistsAllActivityVisiblePosition > 0){			
			mList.setSelection(mArtistsAllActivityVisiblePosition);
		}
		super.setSelectionOnItemInNavigation();
	}

	@Override
	public void InitControls() {
		super.InitControls();
		mTitle.setText(getString(R.string.txt_artist));
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startAlbumsForArtistActivity(position);
			}
		});
	}
	
	@Override
	public void ExecuteAddToPlayList(Item item, int playListId) {		
		super.ExecuteAddToPlayList(item, playListId);
		
		ArtistItem artist = (ArtistItem)item;
		Vector<TrackItem> tracks = Repository.getTracksForArtist(artist.getArtistValue());
		Repository.InsertTracksToPlayList(tracks, playListId);
	}
	
	@Override
	public void ExecutePlayItem(Item item) {	
		super.ExecutePlayItem(item);

		ArtistItem artist = (ArtistItem)item;
		Vector<TrackItem> tracks = Repository.getTracksForArtist(artist.getArtistValue());
		// Playback starts at the first track returned for the artist, so the artist needs at least
		// one track.
		startPlayListItemInActivity(tracks, tracks.firstElement());
	}
	
	@Override
	protected void updateHeaderAdditionalInfo() {
		// For example, with 12 rows the text is the artist label, a space and 12.
		mAdditionalInfo.setText(new StringBuilder(getString(R.string.txt_artist)).append(" ").append(mList.getCount()).toString());
	}	
	
	/**
	 *  Add to play list range 
	 */
	@Override
	public void ExecuteAddToPlayListRange(List<Item> items, int playListId) {		
		super.ExecuteAddToPlayListRange(items, playListId);
	
		Vector<TrackItem> tracks = Repository.getTracksForArtistRange(items);
		Repository.InsertTracksToPlayList(tracks, playListId);
	}
	
	/**
	 *  Delete range
	 */
	@Override
	public void ExecuteDeleteRange(List<Item> items) {	
		Vector<TrackItem> tracks = Repository.getTracksForArtistRange(items);
		// The check runs before deleteTracksList. The flag then decides in
		// restorePlaybackListAfterDeletion whether playback resets to all tracks or the play list
		// is only reloaded.
		boolean containsCurrentPlayingTrack = CheckIsListContainsCurrentPlayingTrack(tracks);
		Repository.deleteTracksList(tracks);
		// Saved before updateList so the rebuilt list scrolls back to where the user was.
		mArtistsAllActivityVisiblePosition = mList.getFirstVisiblePosition();
		restorePlaybackListAfterDeletion(containsCurrentPlayingTrack);
		updateList();
	}

	/**
	 *  Delete item
	 */
	@Override
	public void ExecuteDelete(Item item) {		
		ArtistItem artist = (ArtistItem)item;
		Vector<TrackItem> tracks = Repository.getTracksForArtist(artist.getArtistValue());
		boolean containsCurrentPlayingTrack = CheckIsListContainsCurrentPlayingTrack(tracks);
		Repository.deleteTracksList(tracks);
		mArtistsAllActivityVisiblePosition = mList.getFirstVisiblePosition();
		restorePlaybackListAfterDeletion(containsCurrentPlayingTrack);
		updateList();
	}

	final void startAlbumsForArtistActivity(int position) {	
		// The click position indexes the adapter's item list directly, and that list backs the
		// rows.
		String artistValue = ((ArtistItem)mAdapterArtists.getItems().get(position)).getArtistValue();	    
	    
	    Intent intent = new Intent(getApplicationContext(), AlbumsForArtistActivity.class);
	    
	    // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing AlbumsForArtistActivity
	    // instead of stacking another copy.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    
        // Carries the current first visible row under the same key that onCreate reads.
        intent.putExtra("ArtistsAllActivityVisiblePosition", mList.getFirstVisiblePosition());
	    intent.putExtra("Artist", artistValue);
        startActivity(intent);   
        
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
