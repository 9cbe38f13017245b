/*
 * Playlist entry with a total duration and a track count, both 0 until set.
 */
package com.norsarix.xplay.core.dto;

public class PlayListItem extends Item {
	public int mDuration;
	public int mTracksCount;
	
	public int getDuration() {
		return mDuration;
	}

	public void setDuration(int duration) {
		this.mDuration = duration;
	}

	public int getTracksCount() {
		return mTracksCount;
	}

	public void setTracksCount(int tracksCount) {
		this.mTracksCount = tracksCount;
	}

	
	public PlayListItem(int id, String name) {
		super(id, name);
	}
	
	/**
	 * Searches by the name that was passed to the constructor.
	 */
	@Override
	public String getSearchText() {
		return getName();
	}
}
