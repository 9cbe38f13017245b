package com.norsarix.xplay.core.controls;

import com.norsarix.xplay.core.IChangeListener;

/**
 * Contract for a control with an integer progress and maximum that reports changes to a listener
 * set through setChangeListener.
 */
public interface IProgressControl {
	public int getMax();
	public void setMax(int value);
	public int getProgress();
	public void setProgress(int value);
	public void setChangeListener(IChangeListener listener); 
}
