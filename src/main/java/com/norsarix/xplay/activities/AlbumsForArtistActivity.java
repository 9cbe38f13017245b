/*
 * Lists one artist's albums, led by a synthetic all-tracks row, and routes each action either to
 * the artist's tracks on one album or to all of the artist's tracks. The artist and the scroll
 * positions of this screen and of the artists list arrive as intent extras and are forwarded to
 * the screens started from here. updateList rebuilds the adapter, then reapplies the playing-item
 * highlight, the saved scroll position and the header. The single-item click, play, add and delete
 * handlers tell the all-tracks row apart by ALL_TRACKS_ALBUM_ID.
 */
package com.norsarix.xplay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.norsarix.xplay.R;
import com.norsarix.xplay.activities.adapters.AdapterAlbums;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.dto.AlbumItem;
import com.norsarix.xplay.core.dto.Item;
import com.norsarix.xplay.core.dto.TrackItem;

import java.util.List;
import java.util.Vector;

public class AlbumsForArtistActivity  extends BaseAlbumsActivity	 {
	
	/**
	 * Id given to the synthetic all-tracks row built in updateList.
	 */
	private static final int ALL_TRACKS_ALBUM_ID = -1;

	public String mArtist;
	
    /**
     * Scroll position of the artists list; only carried along and handed on to the screens started
     * from here.
     */
    public int mArtistsAllActivityVisiblePosition;
    /**
     * This list's first visible row, restored only when greater than 0.
     */
    public int mAlbumsForArtistActivityVisiblePosition;


	@Override
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        Intent intent = getIntent();
        // Unlike AlbumsAllActivity, extras are required here; getInt returns 0 for a missing
        // position.
        mArtist = intent.getExtras().getString("Artist");
        mArtistsAllActivityVisiblePosition = intent.getExtras().getInt("ArtistsAllActivityVisiblePosition");
        mAlbumsForArtistActivityVisiblePosition = intent.getExtras().getInt("AlbumsForArtistActivityVisiblePosition");
        
        InitControls();
        updateList();
    }
 
    @Override
    public void updateList(){
    	super.updateList();

		Vector<AlbumItem> albums = Repository.getAlbumsForArtist(mArtist);
		
		String allTracks = getResources().getString(R.string.all_tracks);	
		// The row's count is the artist's total track count, and the all-tracks label fills both
		// of its name fields.
		AlbumItem allTracksItem = new AlbumItem(ALL_TRACKS_ALBUM_ID, allTracks, allTracks, mArtist, Repository.getTracksCountForArtist(mArtist));
		
		// Index 0 keeps the all-tracks row first, which setSelectionOnPlayingItem relies on when
		// it sets CurrentPosition to 0.
		albums.add(0, allTracksItem);
		
		mAlbumsAdapter = new AdapterAlbums(this, 
				R.layout.item_annotated, 
				albums,
				mArtist); 
    	
        mList.setAdapter(mAlbumsAdapter); 
        mList.setOnScrollListener(mAlbumsAdapter);
   	    setSelectionOnPlayingItem();   
	    setSelectionOnItemInNavigation();
	    
	    updateHeaderAdditionalInfo();
    }
    
    @Override
    public void setSelectionOnPlayingItem() {
    	
	    boolean needToSelect = false;
	    String tracksQueryType = App.Store.getStoredTracksQueryType();
	    
	    if (tracksQueryType.equals("TracksForArtistAlbum"))
	    	needToSelect = true;
	    else if (tracksQueryType.equals("TracksForArtist")){
	    	String storedArtist = App.Store.getStoredArtist();
	    	if (storedArtist.equals(mArtist)){
		    	// When playback came from all of this artist's tracks, the highlight goes to row
		    	// 0, the all-tracks row; for another artist nothing is selected.
		    	mAlbumsAdapter.CurrentPosition=0;
		    	needToSelect = true;
	    	}
	    }
	    	
	    if (needToSelect)
	    	applySelectionOnPlayingItem(mAlbumsAdapter);
    }

	@Override	
	public void setSelectionOnItemInNavigation(){
		// Base handling runs first, then a saved position above 0 is applied last.
		super.setSelectionOnItemInNavigation();
	    if (mAlbumsForArtistActivityVisiblePosition>0)
	    	mList.setSelection(mAlbumsForArtistActivityVisiblePosition);
	}
	
    @Override
	public void InitControls()
	{
		super.InitControls();

        mTitle.setText(getString(R.string.artist)); 
        
		mBackButton = (Button) findViewById(R.id.button_back);
		// The layout may lack a back button, so the listener is attached only when one is found.
		if (mBackButton!=null){
			mBackButton.setOnClickListener(new View.OnClickListener() {			
				public void onClick(View view){
					startArtistsAllActivity();
				}
			});
		}
			
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		  	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	    	
	          // The clicked row is looked up in the adapter's item list; the all-tracks row opens
	          // the artist's full track list in place of one album.
	          if (((AlbumItem) mAlbumsAdapter.getItems().get(position)).getId()==ALL_TRACKS_ALBUM_ID){
	 
	        	  startTracksForArtistActivity();				
	          }
	          else
	        	  
	        	  startTracksForArtistAlbumActivity(position);
			}
        });
	}
    
   @Override
    public void ExecuteAddToPlayList(Item selectedItem, int playListId){
    	super.ExecuteAddToPlayList(selectedItem, playListId);
    	
    	AlbumItem item = (AlbumItem)selectedItem;     	   	
    	
    	if (item.getId()==ALL_TRACKS_ALBUM_ID)
    		Repository.InsertTracksToPlayList(Repository.getTracksForArtist(mArtist), playListId);	  
    	else
    		Repository.InsertTracksToPlayList(Repository.getTracksForAlbumArtist(item.getAlbumValue(), mArtist), playListId);
    }
    
    @Override	
    public void ExecutePlayItem(Item selectedItem){
		super.ExecutePlayItem(selectedItem);

    	AlbumItem item = (AlbumItem)selectedItem;   
    	Vector<TrackItem> tracks = new Vector<TrackItem>();
    	
    	if (item.getId()==ALL_TRACKS_ALBUM_ID)
    		tracks = Repository.getTracksForArtist(mArtist);	  
    	else
    		tracks = Repository.getTracksForAlbumArtist(item.getAlbumValue(), mArtist);
    	
    	// An empty track vector would make firstElement throw NoSuchElementException.
    	startPlayListItemInActivity(tracks, tracks.firstElement());	  
    }
	
    @Override
    public void ExecuteAddToPlayListRange(List<Item> selectedItems, int playListId)
    {
    	super.ExecuteAddToPlayListRange(selectedItems, playListId);
    	
    	Vector<TrackItem> tracks = Repository.getTracksForAlbumArtistRange(selectedItems, mArtist);
    	Repository.InsertTracksToPlayList(tracks, playListId);
    }

    @Override
    public void ExecuteDelete(Item selectedItem)
    {
    	AlbumItem item = (AlbumItem)selectedItem;
    	Vector<TrackItem> tracks;
    	
    	if (item.getId()==ALL_TRACKS_ALBUM_ID)
    		tracks = Repository.getTracksForArtist(mArtist);	  
    	else
    		tracks = Repository.getTracksForAlbumArtist(item.getAlbumValue(), mArtist);
    	
    	// Computed before deleting so restorePlaybackListAfterDeletion knows whether the playing
    	// track was among those removed.
    	boolean containsCurrentPlayingTrack = CheckIsListContainsCurrentPlayingTrack(tracks);
    	
    	Repository.deleteTracksList(tracks);   	
    	
     	// Saved so the navigation step in updateList returns to the same rows after the rebuild.
     	mAlbumsForArtistActivityVisiblePosition = mList.getFirstVisiblePosition();	            	
    	restorePlaybackListAfterDeletion(containsCurrentPlayingTrack);      	
    	
    	updateList();
    }
    
    @Override
    public void ExecuteDeleteRange(List<Item> selectedItems)
    {
    	Vector<TrackItem> tracks = Repository.getTracksForAlbumArtistRange(selectedItems, mArtist);
    	
    	boolean containsCurrentPlayingTrack = CheckIsListContainsCurrentPlayingTrack(tracks);
    	
    	Repository.deleteTracksList(tracks); 
    	
       	mAlbumsForArtistActivityVisiblePosition = mList.getFirstVisiblePosition();	            	
    	restorePlaybackListAfterDeletion(containsCurrentPlayingTrack);      	
    	
    	updateList();
    }
    
    @Override
    protected void updateHeaderAdditionalInfo(){
    	// An empty mArtist shows the artist_unknown text in place of a name, followed by the
    	// albums label and the row count.
    	String artistName = mArtist.length() == 0 ? this.getText(R.string.artist_unknown).toString() : mArtist;
        mAdditionalInfo.setText(
        		new StringBuilder().append(artistName)
					.append(" ").append(this.getString(R.string.albums))
					.append(" ").append(mList.getCount()).toString());
    }
    
    //Start sub-activities
    
    final void startTracksForArtistActivity()
    {
        Intent i = new Intent(getApplicationContext(), TracksForArtistActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // This list's current first row is sent, while the artists-list position is forwarded
        // unchanged.
        i.putExtra("AlbumsForArtistActivityVisiblePosition", mList.getFirstVisiblePosition());
        i.putExtra("ArtistsAllActivityVisiblePosition", mArtistsAllActivityVisiblePosition);
        i.putExtra("Artist", mArtist);
        startActivity(i);
        overridePendingTransition (R.anim.slide_in_right, R.anim.slide_out_left);
    }

    final void startTracksForArtistAlbumActivity(int position)
    {
        Intent i = new Intent(getApplicationContext(), TracksForArtistAlbumActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("Artist", mArtist);
        i.putExtra("Album", ((AlbumItem) mAlbumsAdapter.getItems().get(position)).getAlbumValue());
        i.putExtra("ArtistsAllActivityVisiblePosition", mArtistsAllActivityVisiblePosition);
        i.putExtra("AlbumsForArtistActivityVisiblePosition", mList.getFirstVisiblePosition());
        startActivity(i);
        overridePendingTransition (R.anim.slide_in_right, R.anim.slide_out_left);
    }
    
    /**
     * Going back uses the reversed slide animations and hands back the artist and the artists-list
     * position received on entry.
     */
    final void startArtistsAllActivity()
    {
        Intent i = new Intent(getApplicationContext(), ArtistsAllActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("Artist", mArtist);
        i.putExtra("ArtistsAllActivityVisiblePosition", mArtistsAllActivityVisiblePosition); 
        startActivity(i);
        overridePendingTransition (R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
