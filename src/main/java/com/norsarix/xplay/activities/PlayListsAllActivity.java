/*
 * Shows every playlist in a list, with an extra row of id 0 at the top that opens the
 * create-playlist dialog instead of a playlist. onCreate reads a scroll position passed in the
 * intent, attaches the click handlers, then updateList rebuilds the adapter from Repository,
 * restores the selection and updates the header count. Tapping a real playlist opens
 * TracksForPlayListActivity with its id, name and the current first visible position. Deleting,
 * adding to a playlist and playing all skip the id-0 row, and deletes and dialog closes rebuild
 * the list.
 */
package com.norsarix.xplay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.norsarix.xplay.R;
import com.norsarix.xplay.activities.adapters.AdapterPlayLists;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.App.Store;
import com.norsarix.xplay.core.dto.Item;
import com.norsarix.xplay.core.dto.PlayListItem;
import com.norsarix.xplay.core.dto.TrackItem;

import java.util.List;
import java.util.Vector;

public class PlayListsAllActivity extends BaseLibraryActivity {

	public AdapterPlayLists mAdapterPlayLists;

	/**
	 * First visible row to scroll back to; only values above 0 are applied, so 0 leaves the list
	 * at the top.
	 */
	public int mPlayListsAllActivityVisiblePosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browselistactivity);
		Intent intent = getIntent();
		if (intent.getExtras() != null) {
			// The key matches the extra that startTracksForPlayListActivity puts, so the scroll
			// position survives the round trip to the tracks screen.
			mPlayListsAllActivityVisiblePosition = intent.getExtras().getInt(
					"PlayListsAllActivityVisiblePosition");
		}
		// The listeners read mAdapterPlayLists only when a row is tapped, so they can be attached
		// before updateList creates the adapter.
		InitControls();
		updateList();
	}

	@Override
	public void InitControls() {
		super.InitControls();
		mSortItems = App.getSortPlayListsItems();
		mCurrentOrderName = Store.getPlayListsOrder();
		// Any stored direction other than "DESC" counts as ascending, matching the two values
		// SaveOrder writes.
		mIsAsc = !Store.getPlayListsOrderDirection().equals("DESC");
		mTitle.setText(getString(R.string.title_activity_play_lists_all));
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position,
					long id) {
				// Row id 0 is the create row added in updateList, so it opens the dialog instead
				// of a playlist.
				if (((PlayListItem) mAdapterPlayLists.getItem(position)).getId() != 0) {
					startTracksForPlayListActivity(position);
				} else {
					showCreatePlaylistDialog(null, false);
				}
			}
		});
		mList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView parent, View v,
					int position, long id) {
				// The create row gets no properties menu; returning true consumes the long press
				// either way, so no normal click follows.
				if (((PlayListItem) mAdapterPlayLists.getItem(position)).getId() != 0) {
					ShowPropertiesMenu((Item) parent.getItemAtPosition(position));
				}
				return true;
			}
		});
	}

	@Override
	public void updateList() {
		super.updateList();
		Vector playLists = Repository.getAllPlayLists();
		// Entry with id 0 at the top acts as the "create new playlist" item
		playLists.insertElementAt(
				new PlayListItem(0, getString(R.string.new_play_list_binded)),
				0);
		mAdapterPlayLists = new AdapterPlayLists(getApplicationContext(),
				R.layout.browselistactivityitem, playLists);
		mList.setAdapter(mAdapterPlayLists);
		setSelectionOnPlayingItem();
		setSelectionOnItemInNavigation();
		updateHeaderAdditionalInfo();
	}

	@Override
	public void setSelectionOnPlayingItem() {
		// The playing item is marked only when the stored tracks query type is
		// "TracksForPlayList", meaning playback came from a playlist.
		if (Store.getStoredTracksQueryType().equals("TracksForPlayList")) {
			applySelectionOnPlayingItem(mAdapterPlayLists);
		}

	}

	@Override
	public void setSelectionOnItemInNavigation() {
		if (mPlayListsAllActivityVisiblePosition > 0) {
			mList.setSelection(mPlayListsAllActivityVisiblePosition);
		}
		super.setSelectionOnItemInNavigation();
	}

	@Override
	public void ExecuteAddToPlayList(Item item, int playListId) {
		// Copies every track of the long-pressed playlist into the chosen target playlist.
		Repository.InsertTracksToPlayList(
				Repository.getPlayListTracksForPlayList(item.getId()),
				playListId);
	}

	@Override
	public void ExecutePlayItem(Item item) {
		super.ExecutePlayItem(item);
		// The create row plays nothing, and an empty playlist starts nothing; otherwise playback
		// begins at the first track in index order.
		if (item.getId() != 0) {
			Vector playListTracks = Repository
					.getPlayListTracksForPlayListByIndexOrder(item.getId(), true);
			if (playListTracks.size() > 0) {
				startPlayListItemInActivity(playListTracks,
						(TrackItem) playListTracks.firstElement());
			}
		}

	}

	@Override
	public void ExecuteAddToPlayListRange(List items, int playListId) {
		Repository.InsertTracksToPlayList(
				Repository.getUniqueTracksForPlayListRange(getListItemsWithoutCreateNewPlaylistItem((Vector)items)),
				playListId);
	}

	@Override
	public void ExecuteDeleteRange(List items) {
		Vector playLists=(Vector)items;
		// The playing-track check runs before the delete, while the playlists' entries can still
		// be read; the scroll position is kept so the rebuilt list returns to the same spot.
		CheckIsPlaylistListContainsCurrentPlayingTrack(Repository.getPlItemsForPlayListRange(getListItemsWithoutCreateNewPlaylistItem(playLists)));
		Repository.deletePlayLists(playLists);
		mPlayListsAllActivityVisiblePosition = mList.getFirstVisiblePosition();
		updateList();
	}

	@Override
	public void ExecuteDelete(Item item) {
		Vector playLists = new Vector();
		playLists.add(item);
		CheckIsPlaylistListContainsCurrentPlayingTrack(Repository.getPlItemsForPlayListRange(getListItemsWithoutCreateNewPlaylistItem(playLists)));
		Repository.deletePlayLists(playLists);
		mPlayListsAllActivityVisiblePosition = mList.getFirstVisiblePosition();
		updateList();
	}

	@Override
	protected void updateHeaderAdditionalInfo() {
		// One is subtracted for the create row: 5 playlists give 6 rows and a header count of 5.
		mAdditionalInfo.setText(getString(R.string.title_activity_play_lists_all)+" " + (mList.getCount()-1));
	}

	@Override
	protected void SaveOrder() {
		Store.setPlayListsOrder(mCurrentOrderName);
		Store.setPlayListsOrderDirection(mIsAsc ? "ASC" : "DESC");
	}

	/**
	 * position indexes the adapter items, which include the create row at 0; callers open this
	 * only for rows with a non-zero id.
	 */
	final void startTracksForPlayListActivity(int position) {
		Intent tracksActivityIntent = new Intent(getApplicationContext(),
				TracksForPlayListActivity.class);
		tracksActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		tracksActivityIntent.putExtra(
				"PlayListsAllActivityVisiblePosition",
				mList.getFirstVisiblePosition());
		tracksActivityIntent.putExtra("PlayListId",
				((PlayListItem) mAdapterPlayLists.getItems().get(position))
						.getId());
		tracksActivityIntent.putExtra("PlayListName",
				((PlayListItem) mAdapterPlayLists.getItems().get(position))
						.getName());
		startActivity(tracksActivityIntent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Every element is cast to PlayListItem; the returned copy drops the id-0 row so the
	 * repository queries see only real playlists.
	 */
	private Vector getListItemsWithoutCreateNewPlaylistItem(Vector orgItems) {
		Vector result = new Vector<PlayListItem>();
		for (PlayListItem item : (Vector<PlayListItem>) orgItems) {
			if (item.getId() != 0) {
				result.add(item);
			}
		}
		return result;
	}
	@Override
	protected void onAddPlayListDialogClose(Item item,String PlayListName, boolean isSuccessClose) {
		super.onAddPlayListDialogClose(item, PlayListName, isSuccessClose);
		// Rebuilding the list shows a playlist just created through the dialog.
		updateList();
	}
}
