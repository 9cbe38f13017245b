/*
 * Describes one album in a listing: its album and artist text plus a track count. The display
 * getters swap an empty value for a localized placeholder, while the ...Value getters return the
 * stored text unchanged.
 */
package com.norsarix.xplay.core.dto;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;

public class AlbumItem extends Item implements IAlbumHolder {
	private String mAlbum;
	private String mArtist;
	private int mTracksCount;

	/**
	 * Empty album text is replaced by the unknown_album string from the app resources. The field
	 * must be non-null, because length() is called on it.
	 */
	public String getAlbum() {
		return mAlbum.length() == 0 ? App.getInstance().getString(
				R.string.unknown_album) : mAlbum;
	}
	
	public String getAlbumValue() {
		return mAlbum;
	}

	public void setAlbum(String album) {
		this.mAlbum = album;
	}

	public String getArtist() {
		return mArtist.length() == 0 ? App.getInstance().getString(
				R.string.unknown_artist) : mArtist;
	}
	
	public String getArtistValue() {
		return mArtist;
	}

	public void setArtist(String artist) {
		this.mArtist = artist;
	}

	public int getTracksCount() {
		return mTracksCount;
	}

	public void setTracksCount(int tracks) {
		this.mTracksCount = tracks;
	}

	public AlbumItem(int id, String name, String album, String artist,
			int tracksCount) {
		super(id, name);
		this.mAlbum = album;
		this.mArtist = artist;
		this.mTracksCount = tracksCount;
	}

	/**
	 * Search text joins the raw album and artist with one space, so placeholders are never
	 * searched; album "X" with an empty artist gives "X ".
	 */
	@Override
	public String getSearchText() {
		return mAlbum + " " + mArtist;
	}
}
