/*
 * Keeps an equalizer preset as a Vector of Float band values and converts it to and from a
 * semicolon-separated string.
 */
package com.norsarix.xplay.core.dto;

import java.util.Vector;

public class EqPresetItem extends Item{
	Vector mBands=new Vector();
	/**
	 * Starts with ten bands, all at 0.
	 */
	public EqPresetItem(int id, String name) {
		super(id, name);
		for (int i=0;i<10;i++){
			mBands.add(0f);
		}
	}
	
	public EqPresetItem(int id, String name, String bandsString) {
		super(id, name);
		this.mBands = stringToBands(bandsString);
	}
	
	public EqPresetItem(int id, String name, Vector bands) {
		super(id, name);
		this.mBands = bands;
	}
	
	public Vector getBands() {
		return mBands;
	}
	
	public String getBandsString(){
		return bandsToString(mBands);
	}

	public void setBands(Vector bands) {
		this.mBands = bands;
	}
	
	/**
	 * Unboxes the element as a Float; an index outside the vector throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public float getBandValue(int index){
		return (Float)mBands.elementAt(index);
	}
	
	public void setBandValue(int index, float value){
		mBands.setElementAt(value, index);
	}
	
	/**
	 * Relies on the Vector.toString format: [1.0, -2.5] becomes "1.0, -2.5" once the brackets are
	 * stripped, then "1.0;-2.5".
	 */
	private String bandsToString(Vector bands) {
		String result = bands.toString();
		result = result.substring(1, result.length()-1);
		result = result.replace(", ", ";");
		
		return result;
		
	}

	/**
	 * Each part is trimmed and then parsed, so "1.0; -2.5" gives 1.0 and -2.5; a non-numeric part
	 * throws NumberFormatException.
	 */
	private Vector stringToBands(String bandsString) {
		Vector bandsValues = new Vector();
	    String[] parts = bandsString.split(";");
	    for (String part:parts){
	    	bandsValues.add(Float.parseFloat(part.trim()));
	    }
	    
		return bandsValues;
	}

}
