/*
 * Menu entry with a name plus two icon resource ids, a normal one and an inflated one.
 */
package com.norsarix.xplay.core.dto;

public class MenuItem extends Item {
	
	private int mIconResourceId;
	

	public int getInflatedIconResourceId() {
		return mInflatedIconResourceId;
	}

	public void setInflatedIconResourceId(int inflatedIconResoursceId) {
		this.mInflatedIconResourceId = inflatedIconResoursceId;
	}

	/**
	 * Stays 0 unless the four-argument constructor or the setter assigns it.
	 */
	private int mInflatedIconResourceId;

	public int getIconResourceId() {
		return mIconResourceId;
	}

	public void setIconResourceId(int iconResourceId) {
		this.mIconResourceId = iconResourceId;
	}
	
	public MenuItem(int id, String name, int iconResourceId){
		super(id, name);
		this.mIconResourceId=iconResourceId;
	}

	public MenuItem(int id, String name, int iconResourceId, int inflatedIconResourceId){
		super(id, name);
		this.mIconResourceId=iconResourceId;
		this.mInflatedIconResourceId = inflatedIconResourceId;
	}
	
	/**
	 * Sets no icon, so both resource ids stay 0.
	 */
	public MenuItem(int id, String name){
		super(id, name);
		this.mIconResourceId=0;
	}
}
