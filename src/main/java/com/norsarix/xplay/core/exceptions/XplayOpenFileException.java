package com.norsarix.xplay.core.exceptions;

/**
 * @description Subclass of {@link XplayException} that inform us that some file can't be open
 */
public class XplayOpenFileException extends XplayException
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * No-message form; getMessage() returns null for exceptions built this way.
	 */
	public XplayOpenFileException() {}
	
	public XplayOpenFileException( String detailMessage ) 
	{
		super(detailMessage);
	}
}
