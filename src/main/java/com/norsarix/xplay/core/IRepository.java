/*
 * Storage contract for the player's library: playlists and their items, equalizer presets, and
 * tracks. It offers queries by album, artist, genre and folder, counts, and bulk insert, update
 * and delete calls that take Lists. Many queries return raw Vectors, so callers cast each element
 * themselves.
 */
package com.norsarix.xplay.core;

import android.net.Uri;

import com.norsarix.xplay.core.dto.EqPresetItem;
import com.norsarix.xplay.core.dto.PlayListItem;
import com.norsarix.xplay.core.dto.TrackItem;

import java.util.List;
import java.util.Vector;

public interface IRepository {
	Vector getAllPlayLists();
	
	Vector getAllPresets();
	
	Vector getPlayListTracksForPlayList(int playListId);
	
	Vector getPlaylistByName(String name);
	
	Vector<EqPresetItem> getPresetsByName(String name);
	
	EqPresetItem getPresetById(int id);
	
	public void InsertPlayList(PlayListItem playListItem);
	
	public void InsertPresets(List presets);

	public void UpdatePresets(List presets);

	public void deletePresetById(int presetId);

	public void InsertTracksToPlayList(List tracks, int playListId);

	/**
	 * The index is a double, so the stored order key is not limited to whole numbers.
	 */
	public void setPlaylistTrackIndex(int playListItemId, double index);

	/**
	 * sortAsc true orders by stored index, ascending; false uses the stored playlist sort.
	 */
	public Vector getPlayListTracksForPlayListByIndexOrder(int playListId, boolean sortAsc);

	public void deletePlayListItems(List list);
	
	public void deletePlayLists(List list);
	
	public void InsertTracks(List tracks);
	
	public Vector getTracksForAlbum(String album);
	
	public Vector getTracksForArtist(String artist);
	
	public Vector getTracksForGenre(String genre);
	
	public Vector getTracksForAlbumArtist(String album, String artist);
	
	/**
	 * The Range variants take a List where their single-value counterparts take one String;
	 * getTracksForAlbumArtistRange still takes a single artist.
	 */
	public Vector getTracksForGenreRange(List ranges);
	public Vector getTracksForAlbumRange(List ranges);
	public Vector getTracksForArtistRange(List ranges);
	public Vector getTracksForAlbumArtistRange(List ranges, String artist);
	
	public Vector getAllTracks();
	
	public int getTracksCount();
	
	public int getTracksCountForArtist(String artist);

	public Vector getAllGenres();
	public Vector getAllArtists();
	public Vector getAllAlbums();
	public Vector getAlbumsForArtist(String artist);

	public Vector getFilesInFolder(String folder);
	
	/**
	 * Overloaded to take either one path or a List of folders.
	 */
	public Vector getFilesInFolderRecursively(String path);
	
	public Vector getFilesInFolderRecursively(List folders);
	
	public void deleteTracksList(List tracks);
	
	public void deleteAllTracks();
	
	public void clearRating();
	
	public void deleteTracksByPath(List paths);

	public TrackItem getTrackForPlayListItem(int item);
	public Vector getTrackForPlayListItemRange(List ranges);

	public Vector getPlItemsForPlayListRange(List ranges);

	public Vector getUniqueTracksForPlayListRange(List ranges);

	public void UpdatePositionsInPlayList(List tracks, int playListID);

    /**
     * Two overloads; one lets the caller name the column the path is read from.
     */
    public String getRealPathFromURI(Uri contentUri, String columnName);
    public String getRealPathFromURI(Uri contentUri);

    boolean isFileExistsInMediaStore(String path);

    void UpdateTracks(List tracks);

    void deletePlayListItemsByTracksList(List tracks);

    Vector getLastPlayerTracks();

    Vector getTracksForPlayListUnique(int playlistid);
}
