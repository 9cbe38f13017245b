/*
 * Track entry with a path, tag text, duration and rating. The display getters replace an empty
 * genre, artist or album with a resource placeholder, while the ...Value getters return the stored
 * text.
 */
package com.norsarix.xplay.core.dto;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;

import java.io.File;

public class TrackItem extends Item implements IAlbumHolder{
	String Path;
	String Title;
	String Album;
	String Artist;
	int Duration;
	int Rating;
	String Genre;

	/**
	 * The genre must be non-null, because length() is called on it.
	 */
	public String getGenre() {
		return Genre.length() == 0 ? App.getInstance().getString(
				R.string.unknown_genre)
				: Genre;
	}

	public String getGenreValue() {
		return Genre;
	}

	public void setGenre(String genre) {
		Genre = genre;
	}

	public String getPath() {
		return Path;
	}

	public void setPath(String path) {
		Path = path;
	}

	public String getTitle() {
		return this.Title;
	}

	/**
	 * Returns an empty string when the title equals the last path segment; for example, path
	 * /music/a.mp3 with title a.mp3 gives "". Otherwise it returns the stored title. A non-empty
	 * title needs a non-null path, since it is passed to new File.
	 */
	public String getTitleValue() {
		return (this.Title != null && this.Title.length() > 0 && new File(
				getPath()).getName().equals(this.Title)) ? "" : this.Title;
	}

	public void setTitle(String title) {
		this.Title = title;
	}

	public String getArtist() {
		return Artist.length() == 0 ? App.getInstance().getString(
				R.string.unknown_artist) : Artist;
	}

	public String getArtistValue() {
		return Artist;
	}

	public void setArtist(String artist) {
		this.Artist = artist;
	}

	public String getAlbum() {
		return Album.length() == 0 ? App.getInstance().getString(
				R.string.unknown_album) : Album;
	}

	public String getAlbumValue() {
		return Album;
	}

	public void setAlbum(String album) {
		this.Album = album;
	}

	public int getDuration() {
		return Duration;
	}

	public void setDuration(int duration) {
		this.Duration = duration;
	}

	public int getRating() {
		return Rating;
	}

	public void setRating(int rating) {
		this.Rating = rating;
	}

	public TrackItem(int id, String name, String path, String title,
			String artist, String album, String genre, int duration, int rating) {
		super(id, name);

		this.Path = path;
		this.Title = title;
		this.Album = album;
		this.Artist = artist;
		this.Duration = duration;
		this.Rating = rating;
		this.Genre = genre;
	}

	/**
	 * Joins the raw title, artist, album and genre with spaces; a null field appears as the text
	 * "null".
	 */
	@Override
	public String getSearchText() {
		return this.Title + " " + this.Artist + " " + this.Album + " "
				+ this.Genre;
	}

}
