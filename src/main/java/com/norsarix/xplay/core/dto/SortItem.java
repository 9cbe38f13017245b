package com.norsarix.xplay.core.dto;

/**
 * Sort option with its key and its display name.
 */
public class SortItem {
	private String Id;
	private String Name;

	public String getId() {
		return Id;
	}

	public SortItem(String id, String name) {
		Id=id;
		Name=name;
	}
	
	public void setId(String id) {
		Id = id;
	}
	
	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}
}
