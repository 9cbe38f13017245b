package com.norsarix.xplay.core.exceptions;

import com.norsarix.xplay.core.dto.TrackItem;

/**
 * @description Subclass of {@link XplayException} that inform us that some track can't be find
 */
public class XplayFileNotFoundException extends XplayException 
{
	private static final long serialVersionUID = 1L;
	/**
	 * Stays null when the no-argument constructor is used.
	 */
	private TrackItem mCurentTrackItem;
	
	public XplayFileNotFoundException() {}
	
	/**
	 * Keeps the track so handlers can report or skip the exact item that failed.
	 */
	public XplayFileNotFoundException( String detailMessage, TrackItem trackItem ) 
	{
		super(detailMessage);
		mCurentTrackItem = trackItem;
	}
	
	/**
	 * Returns the track that can't be find
	 */
	public TrackItem getTrackItem()
	{
		return mCurentTrackItem;
	}
}
