package com.norsarix.xplay.core.controls;

/**
 * Gives the action string a control carries; XplayButton returns the value of its Action
 * attribute.
 */
public interface IParameterModificator {
	public String getAction();	
}
