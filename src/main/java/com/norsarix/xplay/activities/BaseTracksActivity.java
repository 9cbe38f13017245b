package com.norsarix.xplay.activities;

import android.view.View;
import android.widget.AdapterView;

import com.norsarix.xplay.activities.adapters.AdapterTracks;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.dto.Item;
import com.norsarix.xplay.core.dto.TrackItem;

import java.util.List;
import java.util.Vector;

/**
 * Base for the track lists: tracks sort order, tap to play, and the track versions of play, add
 * to playlist and delete. Subclasses set their extras before InitControls, which loads the list.
 */
public class BaseTracksActivity extends BaseLibraryActivity {

	/**
	 * Tracks adapter
	 */
	protected AdapterTracks mTracksAdapter;

	/**
	 * First visible row, stored before the list is rebuilt so it can be shown again
	 */
	public int mBaseTracksActivityVisiblePosition;

	@Override
	public void InitControls() {
		super.InitControls();

		// Swaps in the property menu for tracks in place of the base one.
		mPropertiesMenuItems = App.getMenuPropertiesLibraryTracks();

		// Any stored direction other than "DESC" counts as ascending.
		mCurrentOrderName = App.Store.getTracksOrder();
		mIsAsc = !App.Store.getTracksOrderDirection().equals("DESC");

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped track plays within the whole list of this screen.
				startPlayListItemInActivity(mTracksAdapter.getItems(), (TrackItem) parent.getItemAtPosition(position));
				refreshList();
			}
		});

		// Runs after the order name and direction are read, so the first load already uses the
		// stored order.
		updateList();
	}

	@Override
	protected void SaveOrder() {
		App.Store.setTracksOrder(mCurrentOrderName);
		// Saved as "ASC" or "DESC", the same strings InitControls reads back.
		App.Store.setTracksOrderDirection(mIsAsc ? "ASC" : "DESC");
	}

	@Override
	public void setSelectionOnItemInNavigation() {
		// Position 0 is skipped because a new list already starts there.
		if (mBaseTracksActivityVisiblePosition != 0)
			mList.setSelection(mBaseTracksActivityVisiblePosition);

		super.setSelectionOnItemInNavigation();
	}

	@Override
	public void ExecutePlayItem(Item selectedItem) {
		super.ExecutePlayItem(selectedItem);

		startPlayListItemInActivity(mTracksAdapter.getItems(), (TrackItem) selectedItem);
	}

	@Override
	public void ExecuteAddToPlayList(Item selectedItem, int playListId) {
		super.ExecuteAddToPlayList(selectedItem, playListId);

		Vector<TrackItem> tracks = new Vector<TrackItem>();
		tracks.add((TrackItem) selectedItem);
		// The repository takes a list, so a single track is wrapped in one.
		Repository.InsertTracksToPlayList(tracks, playListId);
	}

	@Override
	public void ExecuteAddToPlayListRange(List<Item> selectedItems, int playListId) {
		super.ExecuteAddToPlayListRange(selectedItems, playListId);

		Repository.InsertTracksToPlayList(selectedItems, playListId);
	}

	@Override
	public void ExecuteDelete(Item selectedItem) {
		Vector<Item> tracks = new Vector<Item>();
		tracks.add(selectedItem);
		// A single delete goes through the range path, so the playing-track check and the scroll
		// restore apply to it as well.
		ExecuteDeleteRange(tracks);
	}

	@Override
	public void ExecuteDeleteRange(List<Item> selectedItems) {
		// This is checked before deleting, while the tracks still exist.
		boolean containsCurrentPlayingTrack = CheckIsListContainsCurrentPlayingTrack(selectedItems);

		// Deletion comes between the check above and the restore below. The check needs the tracks
		// before deletion, and the restore needs the result.
		Repository.deleteTracksList(selectedItems);

		// The scroll position is saved before updateList rebuilds the adapter, so
		// setSelectionOnItemInNavigation can restore it.
		mBaseTracksActivityVisiblePosition = mList.getFirstVisiblePosition();
		// Gets the flag computed before deletion, because the deleted tracks can no longer be
		// looked up.
		restorePlaybackListAfterDeletion(containsCurrentPlayingTrack);

		updateList();
	}
}
