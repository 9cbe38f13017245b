/*
 * Holds one artist entry with album and track counts; getArtist substitutes a resource placeholder
 * for empty text, while getArtistValue returns the stored text.
 */
package com.norsarix.xplay.core.dto;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;

public class ArtistItem extends Item {
	private String mArtist;
	private int mAlbumsCount;
	private int mTracksCount;

	public int getTracksCount() {
		return mTracksCount;
	}

	public void setTracksCount(int tracksCount) {
		this.mTracksCount = tracksCount;
	}

	public int getAlbumsCount() {
		return mAlbumsCount;
	}

	public void setAlbumsCount(int albumsCount) {
		this.mAlbumsCount = albumsCount;
	}
	
	/**
	 * Calls length() on the stored artist, so it must be non-null; an empty value returns the
	 * unknown_artist resource string.
	 */
	public String getArtist() {
		return mArtist.length()==0?App.getInstance().getString(R.string.unknown_artist):mArtist;
	}
	
	public String getArtistValue() {
		return mArtist;
	}

	public void setArtist(String artist) {
		this.mArtist = artist;
	}

	public ArtistItem(int id, String name, String artist, int albumsCount,
			int tracksCount) {
		super(id, name);
		this.mAlbumsCount = albumsCount;
		this.mTracksCount = tracksCount;
		this.mArtist = artist;
	}

	/**
	 * Only the raw artist text is searched, not the name or the counts.
	 */
	@Override
	public String getSearchText() {
		return mArtist;
	}

}
