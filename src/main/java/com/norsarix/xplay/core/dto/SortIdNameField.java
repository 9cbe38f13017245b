package com.norsarix.xplay.core.dto;

/**
 * Pairs a sort field name with the resource id of its label.
 */
public class SortIdNameField {	
	public String Name;
	public int ResourceId;
	
	public SortIdNameField(String name, int resource){
		Name=name;
		ResourceId=resource;
	}
}
