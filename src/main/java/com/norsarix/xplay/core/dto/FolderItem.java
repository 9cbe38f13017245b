/*
 * Extends a track entry with a folder flag and a track count, so folders and files can share one
 * list type.
 */
package com.norsarix.xplay.core.dto;

public class FolderItem extends TrackItem {
	/**
	 * These public fields are also reached through the getters and setters below, so both paths
	 * see the same state.
	 */
	public boolean mIsFolder;
	public int mTracksCount;

	public int getTracksCount() {
		return mTracksCount;
	}

	public void setTracksCount(int tracksCount) {
		this.mTracksCount = tracksCount;
	}
	
	public boolean getIsFolder() {
		return mIsFolder;
	}

	public void setIsFolder(boolean isFolder) {
		this.mIsFolder = isFolder;
	}

	/**
	 * Leaves the track count at its default of 0.
	 */
	public FolderItem(int id, String name, String path, String title,
			String artist, String album, String genre, int duration, int rating, boolean isFolder) {
		super(id, name, path, title, artist, album, genre, duration, rating);
		this.mIsFolder = isFolder;
	}
	
	public FolderItem(int id, String name, String path, String title,
			String artist, String album, String genre, int duration, int rating, boolean isFolder, int tracksCount) {
		super(id, name, path, title, artist, album, genre, duration, rating);
		this.mIsFolder = isFolder;
		this.mTracksCount = tracksCount;
	}

}
