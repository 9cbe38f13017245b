package com.norsarix.xplay.core.dto;

/**
 * Base list entry: an id, a display name and the checked flag used by the multi-selection mode.
 */
public class Item {
	private int mId;
	private String mName;
	/**
	 * Every item starts unchecked. The flag lives on the object, so it stays with the item when
	 * the list is rebuilt from the same objects.
	 */
	private boolean mIsChecked = false;

	public Item(int id, String name) {
		this.mId = id;
		this.mName = name;
	}

	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public boolean IsChecked() {
		return mIsChecked;
	}

	public void setChecked(boolean isChecked) {
		this.mIsChecked = isChecked;
	}

	/**
	 * Text the list filter matches against; subclasses add their own fields.
	 */
	public String getSearchText() {
		// Returns the name unchanged, so a null name reaches the filter as null.
		return getName();
	}
}
