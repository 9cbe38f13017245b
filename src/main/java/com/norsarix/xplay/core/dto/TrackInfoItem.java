/*
 * Label and value pair for a track detail entry, kept alongside the id and name.
 */
package com.norsarix.xplay.core.dto;

public class TrackInfoItem extends Item {
	private String displayedName;
	private String value;

	/**
	 * Returns the label shown for the item, not the item name.
	 */
	public String getDisplayedName() {
		return displayedName;
	}

	public void setDisplayedName(String displayedName) {
		this.displayedName = displayedName;
	}
	
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Stores both strings as given, without checks.
	 */
	public TrackInfoItem(int id, String name, String displayedName, String value) {
		super(id, name);
		this.displayedName = displayedName;
		this.value = value;
	}


}
