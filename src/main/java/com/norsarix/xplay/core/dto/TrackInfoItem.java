package com.norsarix.xplay.core.dto;

/**
 * One labeled value in a track details list.
 */
public class TrackInfoItem extends Item {
	private String displayedValue;
	private String value;

	/**
	 * Returns the displayed value, not the item name.
	 */
	public String getDisplayedName() {
		return displayedValue;
	}

	public void setDisplayedValue(String displayedValue) {
		this.displayedValue = displayedValue;
	}
	
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public TrackInfoItem(int id, String name, String displayedValue, String value) {
		super(id, name);
		this.displayedValue = displayedValue;
		this.value = value;
	}


}
