/*
 * Bundles four resource ids for one menu entry: its own id, a string id, and a normal and an
 * inflated drawable id. Unlike MenuItem, it keeps a string resource id instead of a name.
 */
package com.norsarix.xplay.core.dto;

public class MenuResourceItem {

	private int Id;
	private int StringId;
	private int DrawableId;
	private int InflatedDrawableId;

	public int getId() {
		return Id;
	}

	public void setId(int id) {
		this.Id = id;
	}

	public int getStringId() {
		return StringId;
	}

	public void setStringId(int stringId) {
		this.StringId = stringId;
	}
	
	public int getDrawableId() {
		return DrawableId;
	}

	public void setDrawableId(int resourceId) {
		this.DrawableId = resourceId;
	}

	public int getInflatedDrawableId() {
		return InflatedDrawableId;
	}

	public void setInflatedDrawableId(int inflatedResourceId) {
		InflatedDrawableId = inflatedResourceId;
	}

	/**
	 * The icon argument goes to DrawableId and the inflated icon argument goes to
	 * InflatedDrawableId.
	 */
	public MenuResourceItem(int id, int stringId, int iconResourceId,
			int infraltedIconResourceId) {
		super();
		this.Id = id;
		this.StringId = stringId;
		this.DrawableId = iconResourceId;
		this.InflatedDrawableId = infraltedIconResourceId;
	}

}
