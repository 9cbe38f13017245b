/*
 * Shared layer for library list screens, built on the list base. It sends the back button to the
 * main library screen and scrolls the list so the playing row sits a little below the top.
 * Add-to-playlist and delete confirmations go either to one item or to the adapter's checked
 * items. Playback starts through StartPlayListItem, which hands the list and track to the player
 * service and then copies Store's "last" query fields into its "stored" fields. The two check
 * methods stop playback and give the player an empty playlist when a given list holds the playing
 * track.
 */
package com.norsarix.xplay.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norsarix.xplay.R;
import com.norsarix.xplay.activities.adapters.AdapterBase;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.App.Store;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.dto.Item;
import com.norsarix.xplay.core.dto.TrackItem;
import com.norsarix.xplay.core.exceptions.XplayException;
import com.norsarix.xplay.core.exceptions.XplayOpenFileException;

import java.util.List;
import java.util.Vector;

public class BaseLibraryActivity extends BaseListActivity {
	
	/**
	 * Rows left above the playing item when scrolling to it: CurrentPosition 7 selects row 5, and
	 * positions 0 or 1 clamp to row 0.
	 */
	public static final int TOP_POSITION_LIST_OFFSET = 2;
	
	public TextView mTitle;
	protected TextView mAdditionalInfoText;
		
//	---------------------------------------------------------------------------
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		setBackPressedTransition();
		startMainPlaybackActivity();
	}
	
//	---------------------------------------------------------------------------
	
	public void InitControls() {
		super.InitControls();
		
		mSortItems = App.getSortTracksItems();
		
		mTitle = (TextView) findViewById(R.id.Title);
		mAdditionalInfoText = (TextView) findViewById(R.id.TextAdditionalInfo);
		
		// Layouts without a LibraryButton get no back handling here; tap and long press both open
		// the main library with a fade.
		if (mBackButton != null) {
			mBackButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(BaseLibraryActivity.this.getApplicationContext(), MainLibraryActivity.class));
					overridePendingTransition(R.anim.fadein, R.anim.fadeout);
				}
			});
			mBackButton.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					// Clears the pressed state before leaving so the button is not left drawn as
					// pressed after the long press.
					mBackButton.setPressed(false);
					startActivity(new Intent(getApplicationContext(), MainLibraryActivity.class));
					overridePendingTransition(R.anim.fadein, R.anim.fadeout);
					return true;
				}
			});
		}
	}
	
//	---------------------------------------------------------------------------
//	---------------------------------------------------------------------------
	
	public void applySelectionOnPlayingItem(AdapterBase adapter) {
		// Flags the adapter to mark its current item, then selects a row TOP_POSITION_LIST_OFFSET
		// above it so the playing row is not pinned to the top edge.
		adapter.IsDisplayCurrentPlayedItem = true;
		
		int pos = adapter.CurrentPosition - TOP_POSITION_LIST_OFFSET;
		pos = pos < 0 ? 0 : pos;

		mList.setSelection(pos);
	}
	
	public void onCloseSelectPlaylistDialog(DialogInterface dialog, Item selectedPlaylist) {
		// A CurrentSelectedItemId of -1 means the dialog gave no target, so nothing is added.
		if (mSelectDialog.CurrentSelectedItemId == -1) {
			return;
		}
		
		// A non-null item adds just that one; null falls back to every checked item in the
		// adapter. Either way the playback list is refreshed afterwards.
		if (selectedPlaylist != null) {
			ExecuteAddToPlayList(selectedPlaylist, mSelectDialog.CurrentSelectedItemId);
			refreshPlayBackList();
		} else {		
			// Try to add checked tracks

			AdapterBase adapter = ((AdapterBase) mList.getAdapter());
			if (adapter != null) {
				ExecuteAddToPlayListRange(adapter.getCheckedItems(), mSelectDialog.CurrentSelectedItemId);
				refreshPlayBackList();
			}
		}
	}
	
//	---------------------------------------------------------------------------
//	---------------------------------------------------------------------------
	
	public boolean CheckIsListContainsCurrentPlayingTrack(List items) {
		boolean result = false;
		// The player's current track must not be null here, since its path is read before the
		// loop. Tracks match by file path.
		String path = PlayerService.getInstance().getCurrentTrack().getPath();
		for (TrackItem item : (List<TrackItem>) items) {
			if (item.getPath().equals(path)) {
				result = true;
				break;
			}
		}
		
		// On a match playback stops and the player gets an empty playlist, so nothing from the
		// list stays queued.
		if (result) {
			// Close media
			
			PlayerService.getInstance().Stop();
			PlayerService.getInstance().setPlayList(new Vector<TrackItem>());
		}
		
		return result;
	}
	
//	---------------------------------------------------------------------------
	
	protected boolean CheckIsPlaylistListContainsCurrentPlayingTrack(List items) {
		boolean result = false;
		// Same steps as the path check above, but matches Item ids against the current track's id.
		int id = PlayerService.getInstance().getCurrentTrack().getId();
		for (Item item : (List<Item>) items) {
			if (item.getId() == id) {
				result = true;
				break;
			}
		}
		
		if (result) {
			// Close media
			
			PlayerService.getInstance().Stop();
			PlayerService.getInstance().setPlayList(new Vector<TrackItem>());
		}
		
		return result;
	}
	
//	---------------------------------------------------------------------------
	
	@Override
	protected void onDeleteAccept(Item selectedItem) {
		// A null item means delete the adapter's checked items; with no adapter nothing is
		// deleted.
		if (selectedItem != null) {
			ExecuteDelete(selectedItem);			
		} else {
			AdapterBase adapter = ((AdapterBase) mList.getAdapter());
			if (adapter != null) {
				ExecuteDeleteRange(adapter.getCheckedItems());
			}
		}
	}
	
//	---------------------------------------------------------------------------
	
	protected void startPlayListItemInActivity(Vector<TrackItem> items, TrackItem selectedItem) {

		// An open failure goes to processException and the flow continues: the playback screen can
		// still open and the back transition is still set.
		try {
			StartPlayListItem(items, selectedItem);
		} catch (XplayException e) {
			processException(e);
		}
		
		if (Store.getIsDisplayPlaybackScreenAfterSelectTrack()) {
			XplayActivity.RunPlaybackActivityOrLibraryActivity();
		}
		
		setBackPressedTransition();
	}
	
	/**
	 * selectedItem must not be null, as its id is read in the first check. The playlist is set
	 * before the current track, then Start runs. If any of these three player calls throws,
	 * saveLastQueryStates is skipped.
	 */
	public static void StartPlayListItem(Vector<TrackItem> items, TrackItem selectedItem) throws XplayOpenFileException {
		// Does nothing when the chosen track is already current and the setting to restart a
		// selected track is off.
		if (PlayerService.getInstance().getCurrentTrack() != null &&
			(PlayerService.getInstance().getCurrentTrack().getId() == selectedItem.getId() &&
			!Store.getIsStartSelectedTrack())) {
			return;
		}
		// Start Media	

		PlayerService.getInstance().setPlayList(items);
		PlayerService.getInstance().setCurrentTrack(selectedItem);
		PlayerService.getInstance().Start();
		
		saveLastQueryStates();
	}
	
	public static void saveLastQueryStates(){
		// Copies each "last" field (query, query type, album, artist, folder, genre, playlist id)
		// into its "stored" counterpart, capturing them at the moment playback starts.
		Store.setPlayerQuery(Store.getLastQuery());
		
		Store.setStoredTracksQueryType(Store.getLastTracksQueryType());
		Store.setStoredAlbum(Store.getLastAlbum());
		Store.setStoredArtist(Store.getLastArtist());
		Store.setStoredFolder(Store.getLastFolder());
		Store.setStoredGenre(Store.getLastGenre());
		Store.setStoredPlayListId(Store.getLastPlayListId());
	}
	
//	---------------------------------------------------------------------------
	
	@Override
	public boolean onSearchRequested() {
		// Toggles the inline search panel before the default search handling runs.
		enableDisableSearchPanel();
		
		return super.onSearchRequested();
	}

	@Override
	protected void restorePlaybackListAfterDeletion(boolean isSkipToNext) {
		super.restorePlaybackListAfterDeletion(isSkipToNext);
	}
}
