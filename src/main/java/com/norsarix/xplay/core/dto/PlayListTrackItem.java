/*
 * A track as it sits in a playlist, which adds a double position index and the id of the
 * underlying track.
 */
package com.norsarix.xplay.core.dto;

public class PlayListTrackItem extends TrackItem {
	private double Index;
	private int OriginalTrackId;

	public double getIndex() {
		return Index;
	}

	public void setIndex(double index) {
		this.Index = index;
	}

	public int getOriginalTrackId() {
		return OriginalTrackId;
	}

	public void setOriginalTrackId(int originalTrackId) {
		OriginalTrackId = originalTrackId;
	}

	public PlayListTrackItem(int id, String name, String path, String title,
			String artist, String album, String genre, int duration, int rating) {
		super(id, name, path, title, artist, album, genre, duration, rating);
	}

	/**
	 * Uses the title as the item name and casts the long duration to int, so values beyond the int
	 * range wrap.
	 */
	public PlayListTrackItem(int id, int originalTrackId, String path, String title,
			String artist, String album, String genre, long duration, int rating) {
		this(id, title, path, title, artist, album, genre, (int) duration, rating);
		OriginalTrackId = originalTrackId;
	}

}
