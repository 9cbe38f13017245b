/*
 * Shows the top-level library menu from App.getMainLibraryItems() and routes each tapped entry, by
 * its id, to the matching screen. The header shows the total track count that Repository reports
 * when InitControls runs. The playlist and delete actions ignore the item they receive. They act
 * on the track that PlayerService reports as current, as a single track.
 */
package com.norsarix.xplay.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.norsarix.xplay.R;
import com.norsarix.xplay.activities.adapters.AdapterLibraryItems;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.Scanner;
import com.norsarix.xplay.core.dto.Item;
import com.norsarix.xplay.core.dto.TrackItem;

import java.util.Arrays;
import java.util.Vector;

public class MainLibraryActivity extends BaseLibraryActivity
{
	AdapterLibraryItems mAdapterLibraryItems;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_library);
		InitControls();
		updateList();
	}
	
	@Override
	public void updateList()
	{
		mAdapterLibraryItems = new AdapterLibraryItems(getApplicationContext(), R.layout.library_item, App.getMainLibraryItems());
		mList.setAdapter(mAdapterLibraryItems);
	}
	
	@Override
	public void InitControls()
	{		
		super.InitControls();
		mOptionsMenuItems=App.getMenuOptionsMainLibrary();
		mTitle.setText(getString(R.string.library_short_title));
		// Computed once here; updateList does not refresh it.
		mAdditionalInfoText.setText(getString(R.string.library_item_tracks) + " " + Repository.getTracksCount());
		mBackButton.setVisibility(View.GONE);	
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(final AdapterView parent, final View view, final int position, final long id)
			{
				Item item=App.getMainLibraryItems().get(position);
				
				// Item ids: 1 playing screen, 2 folders, 3 tracks, 4 artists, 5 albums, 6 genres, 7 playlists
				Intent intent=null;		
				// Id 1 starts the playback screen directly and leaves intent null, so the shared
				// start block below is skipped; an id outside 1 to 7 also does nothing.
				if(item.getId()==1)
				{
					startMainPlaybackActivity();
					overridePendingTransition(R.anim.appear, R.anim.disappear2);
				}
				else if(item.getId()==2)
				{	
					
					intent = new Intent(getApplicationContext(), TracksFoldersActivity.class);
					// Folder browsing starts at the scanner's root directory.
					intent.putExtra("FolderPath", Scanner.ROOT_DIR);					
				}
				else if(item.getId()==3)
				{
					intent = new Intent(getApplicationContext(), TracksAllActivity.class);
				}
				else if(item.getId()==4)
				{
					intent = new Intent(getApplicationContext(), ArtistsAllActivity.class);	
				}
				else if(item.getId()==5)
				{
					intent = new Intent(getApplicationContext(), AlbumsAllActivity.class);
				}
				else if(item.getId()==6)
				{
					intent = new Intent(getApplicationContext(), GenresAllActivity.class);
				}				
				else if(item.getId()==7)
				{
					intent = new Intent(getApplicationContext(), PlayListsAllActivity.class);
				}		
				
				if(intent!=null)
				{
					// Every entry except id 1 gets the same flags and transition.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);          
		            startActivity(intent);  
		            overridePendingTransition(R.anim.appear, R.anim.disappear2);
				}
			}
		});	
		
		// Runs after super.InitControls, so it replaces any long-click listener set there.
		mList.setOnItemLongClickListener(null);		
	}
	
	@Override	
	public void enableDisableSearchPanel()
	{
		// The main library has no search panel
	}
	
	@Override
	public void ShowSelectPlayListDialog(Item item)
	{
		// The passed item is ignored, and the dialog is opened for the current track.
		super.ShowSelectPlayListDialog(PlayerService.getInstance().getCurrentTrack());
	}
	
	@Override
	public void onCloseSelectPlaylistDialog(DialogInterface dialog, Item item)
	{
		
		// -1 means no playlist was chosen; a null item also skips the insert.
		if(mSelectDialog.CurrentSelectedItemId!=-1 && item!=null)
		{
				ExecuteAddToPlayList(item, mSelectDialog.CurrentSelectedItemId);	
				refreshPlayBackList();
		}		
	}	
	
	@Override
	public void ExecuteAddToPlayList(Item item,int playlistId)
	{
		// The item must be a TrackItem, and it is inserted as a one-element list.
		Repository.InsertTracksToPlayList(Arrays.asList((TrackItem)item), playlistId);
	}	
	
	@Override
	protected void onDeleteAccept(Item item)
	{
		// Deletes the current track whatever item is passed in.
		ExecuteDelete(PlayerService.getInstance().getCurrentTrack());
	}
		
	@Override
	public void ExecuteDelete(Item item)
	{
		TrackItem trackItem=(TrackItem) item;
		Vector<TrackItem> list=new Vector<TrackItem>();
		list.add(trackItem);
		Repository.deleteTracksList(list);
		// true is passed without a check, which matches the onDeleteAccept path, where the deleted
		// track is the current one.
		restorePlaybackListAfterDeletion(true);			
	}	
}
