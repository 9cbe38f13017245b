/*
 * Shows a details screen for one library item, the one held in the static CurrentLibraryItem.
 * InitControls hides the footer text and the back, lyrics and options buttons. It then picks a row
 * builder by the item's runtime type: artist, album, genre, folder or playlist. Each builder
 * returns label and value rows as TrackInfoItem objects, starting with a type row, and setListView
 * displays them. The static field must be set before the activity is created, because it is read
 * only once, from onCreate through InitControls.
 */
package com.norsarix.xplay.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.dto.AlbumItem;
import com.norsarix.xplay.core.dto.ArtistItem;
import com.norsarix.xplay.core.dto.FolderItem;
import com.norsarix.xplay.core.dto.GenreItem;
import com.norsarix.xplay.core.dto.Item;
import com.norsarix.xplay.core.dto.PlayListItem;
import com.norsarix.xplay.core.dto.TrackInfoItem;

import java.util.List;
import java.util.Vector;

public class LibraryInfoActivity extends BaseInfoActivity
{
	/**
	 * Shared by all instances; whichever item was assigned last is the one shown.
	 */
	public static Item CurrentLibraryItem;

	private TextView mAdditionalInfo;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trackinfo);
		InitControls();
	}

	@Override
	public void InitControls()
	{
		super.InitControls();
		mAdditionalInfo = (TextView) findViewById(R.id.tvFooterAdditionalInfo);
		mAdditionalInfo.setVisibility(View.GONE);
		findViewById(R.id.buttonBack).setVisibility(View.GONE);
		findViewById(R.id.buttonLyrics).setVisibility(View.GONE);
		findViewById(R.id.buttonOptions).setVisibility(View.GONE);

		// Starts empty, so any Item subtype not matched below yields an empty screen.
		List<TrackInfoItem> list = new Vector<TrackInfoItem>();
		// instanceof is false for null, so a null item falls through every branch and keeps the
		// empty list.
		if (CurrentLibraryItem instanceof ArtistItem)
		{
			list = getArtistTrackInfoItems((ArtistItem) CurrentLibraryItem);
		}
		else if (CurrentLibraryItem instanceof AlbumItem)
		{
			list = getAlbumTrackInfoItems((AlbumItem) CurrentLibraryItem);
		}
		else if (CurrentLibraryItem instanceof GenreItem)
		{
			list = getGenreTrackInfoItems((GenreItem) CurrentLibraryItem);
		}
		else if (CurrentLibraryItem instanceof FolderItem)
		{
			list = getFolderTrackInfoItems((FolderItem) CurrentLibraryItem);
		}
		else if (CurrentLibraryItem instanceof PlayListItem)
		{
			list = getPlaylistTrackInfoItems((PlayListItem) CurrentLibraryItem);
		}

		setListView(list);

	}

	/**
	 * Every row is built as id 0, a fixed key, a localized label and a value string; the other
	 * builders follow the same pattern.
	 */
	protected List<TrackInfoItem> getArtistTrackInfoItems(ArtistItem item)
	{
		List<TrackInfoItem> list = new Vector<TrackInfoItem>();

		// The first row names the item's kind, reusing the kind's own label as its value.
		list.add(new TrackInfoItem(0, "type", getString(R.string.type_label),
				getString(R.string.library_item_artist)));
		list.add(new TrackInfoItem(0, "artist", getString(R.string.library_item_artist),
				item.getArtist()));
		// Counts become strings by concatenation with an empty string, e.g. 7 becomes "7".
		list.add(new TrackInfoItem(0, "albums", getString(R.string.library_item_albums),
				item.getAlbumsCount() + ""));
		list.add(new TrackInfoItem(0, "tracks", getString(R.string.library_item_tracks),
				item.getTracksCount() + ""));
		return list;
	}

	protected List<TrackInfoItem> getAlbumTrackInfoItems(AlbumItem item)
	{
		List<TrackInfoItem> list = new Vector<TrackInfoItem>();

		list.add(new TrackInfoItem(0, "type", getString(R.string.type_label),
				getString(R.string.library_item_album)));
		list.add(new TrackInfoItem(0, "album", getString(R.string.library_item_album),
				item.getAlbum()));
		list.add(new TrackInfoItem(0, "artist", getString(R.string.library_item_artist),
				item.getArtist()));
		list.add(new TrackInfoItem(0, "tracks", getString(R.string.library_item_tracks),
				item.getTracksCount() + ""));

		return list;
	}

	protected List<TrackInfoItem> getGenreTrackInfoItems(GenreItem item)
	{
		List<TrackInfoItem> list = new Vector<TrackInfoItem>();

		list.add(new TrackInfoItem(0, "type", getString(R.string.type_label),
				getString(R.string.library_item_genre)));
		list.add(new TrackInfoItem(0, "genre", getString(R.string.library_item_genre),
				item.getGenre()));
		list.add(new TrackInfoItem(0, "tracks", getString(R.string.library_item_tracks),
				item.getTracksCount() + ""));

		return list;
	}

	protected List<TrackInfoItem> getPlaylistTrackInfoItems(PlayListItem item)
	{
		List<TrackInfoItem> list = new Vector<TrackInfoItem>();
		list.add(new TrackInfoItem(0, "type", getString(R.string.type_label),
				getString(R.string.library_item_playlist)));
		// Playlists and folders use the shared name label rather than a kind-specific one.
		list.add(new TrackInfoItem(0, "name", getString(R.string.library_item_name), item
				.getName()));
		list.add(new TrackInfoItem(0, "tracks", getString(R.string.library_item_tracks),
				item.getTracksCount() + ""));
		return list;
	}

	protected List<TrackInfoItem> getFolderTrackInfoItems(FolderItem item)
	{
		List<TrackInfoItem> list = new Vector<TrackInfoItem>();
		list.add(new TrackInfoItem(0, "type", getString(R.string.type_label),
				getString(R.string.library_item_folder)));
		list.add(new TrackInfoItem(0, "name", getString(R.string.library_item_name), item
				.getName()));
		// Only folders add a path row, which gives them four rows like artists and albums, against
		// three for genres and playlists.
		list.add(new TrackInfoItem(0, "path", getString(R.string.library_item_path), item
				.getPath()));
		list.add(new TrackInfoItem(0, "tracks", getString(R.string.library_item_tracks),
				item.getTracksCount() + ""));
		return list;
	}

}
