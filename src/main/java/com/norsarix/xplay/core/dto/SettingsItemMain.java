/*
 * Settings list entry that adds an icon resource and an additional info text to the id and name.
 */
package com.norsarix.xplay.core.dto;

public class SettingsItemMain extends Item {
	private int mIconResource;
	private String mAdditionalInfo;

	public int getIconResource() {
		return mIconResource;
	}

	public void setIconResource(int iconResource) {
		this.mIconResource = iconResource;
	}
	
	public String getAdditionalInfo() {
		return mAdditionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.mAdditionalInfo = additionalInfo;
	}
	
	/**
	 * Stores the info text and the icon id as given.
	 */
	public SettingsItemMain(int id, String name, String additionalInfo, int iconResource){
		super(id, name);
		this.mAdditionalInfo=additionalInfo;
		this.mIconResource=iconResource;
	}
}
