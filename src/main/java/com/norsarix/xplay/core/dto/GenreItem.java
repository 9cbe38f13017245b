/*
 * Holds one genre with its track count; getGenre swaps empty text for a resource placeholder,
 * while getGenreValue returns the raw text.
 */
package com.norsarix.xplay.core.dto;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;

public class GenreItem extends Item{
	private String mGenre;
	private int mTracksCount;

	/**
	 * The stored genre must be non-null, because length() is called on it.
	 */
	public String getGenre() {
		return mGenre.length() == 0 ? App.getInstance().getString(
				R.string.unknown_genre)
				: mGenre;
	}

	public String getGenreValue() {
		return mGenre;
	}

	public void setGenre(String genre) {
		this.mGenre = genre;
	}

	public int getTracksCount() {
		return mTracksCount;
	}

	public void setTracksCount(int tracksCount) {
		this.mTracksCount = tracksCount;
	}

	public GenreItem(int id, String name, String genre, int tracksCount) {
		super(id, name);
		this.mGenre = genre;
		this.mTracksCount = tracksCount;
	}
	
	/**
	 * Searches the raw genre only.
	 */
	@Override
	public String getSearchText() {
		return mGenre;
	}
}
