/*
 * Carries the tag data read for one file as raw byte arrays, leaving decoding to callers, plus
 * cover bytes with an image type and a duration. Each constructor fills a different subset of
 * fields, and any field it does not receive stays null or 0.
 */
package com.norsarix.xplay.core.dto;

import java.util.Date;

public class ScanItem {
	/**
	 * Image type codes available for the cover image type.
	 */
	public static final int IMAGE_TYPE_PNG=1;
	public static final int IMAGE_TYPE_JPG=2;
	
	public String FileName;
	Date _CreationDate;

	byte[] _Title;
	byte[] _Artist;
	byte[] _Album;
	byte[] _Genre;
	byte[] _Year;
	byte[] _Cover;
	int _ImageType;
	int _Duration;
	byte[] _Comment;
	byte[] _Track;
	byte[] _Lyrics;
	/**
	 * The getters return the stored arrays themselves, so changes to them show through.
	 */
	public byte[] getTitle() {
		return _Title;
	}

	public void setTitle(byte[] title) {
		_Title = title;
	}

	public byte[] getArtist() {
		return _Artist;
	}

	public void setArtist(byte[] artist) {
		_Artist = artist;
	}

	public byte[] getAlbum() {
		return _Album;
	}

	public void setAlbum(byte[] album) {
		_Album = album;
	}

	public byte[] getGenre() {
		return _Genre;
	}

	public void setGenre(byte[] genre) {
		_Genre = genre;
	}

	public byte[] getYear() {
		return _Year;
	}

	public void setYear(byte[] year) {
		_Year = year;
	}

	public byte[] getComment() {
		return _Comment;
	}

	public void setComment(byte[] comment) {
		_Comment = comment;
	}

	public byte[] getTrack() {
		return _Track;
	}

	public void setTrack(byte[] track) {
		_Track = track;
	}
	
	public byte[] getCover(){
		return _Cover;
	}
	
	public void setCover(byte[] cov){
		_Cover=cov;
	}
	
	/**
	 * Image type and duration have no setters; only the constructors set them.
	 */
	public int getImageType(){
		return _ImageType;
	}
	
	public int getDuration() {
		return _Duration;
	}
	
	/**
	 * Only the twelve-argument constructor sets the lyrics.
	 */
	public byte[] getLyrics() {
		return _Lyrics;
	}

	public Date getCreationDate(){
		return _CreationDate;
	}
	
	public ScanItem(){
		
	}
	
	/**
	 * Leaves cover, lyrics, image type and duration unset.
	 */
	public ScanItem(byte[] title, byte[] artist, byte[] album,
			byte[] genre, byte[] year, byte[] comment,
			byte[] track) {
		_Title = title;
		_Artist = artist;
		_Album = album;
		_Genre = genre;
		_Year = year;
		_Comment = comment;
		_Track = track;
	}
	
	public ScanItem(byte[] title, byte[] artist, byte[] album,
			byte[] genre, byte[] year, byte[] comment, byte[] cover,
			byte[] track, byte[] lyrics, int coverType, int duration, String fileName) {
		_Title = title;
		_Artist = artist;
		_Album = album;
		_Genre = genre;
		_Year = year;
		_Comment = comment;
		_Cover=cover;
		_Track = track;
		_Lyrics = lyrics;
		_ImageType = coverType;
		_Duration = duration;
	}
	
	/**
	 * Sets no comment, track or lyrics.
	 */
	public ScanItem(byte[] title, byte[] artist, byte[] album, 
			byte[] genre, byte[] year, byte[] cover,
			int coverType, int duration) {
		_Title = title;
		_Artist = artist;
		_Album = album;
		_Genre = genre;
		_Year = year;
		_Cover=cover;
		_ImageType = coverType;
		_Duration = duration;
	}
	
	public ScanItem(byte[] title) {
		_Title = title;
	}
}
