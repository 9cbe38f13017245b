package com.norsarix.xplay.core.exceptions;

/**
 * @description General class for all exceptions that related to the app's core
 */
public class XplayException extends Exception
{
	/**
	 * Serialization version; change it only when the serialized form changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * No-message form: getMessage() returns null, so callers only see the type.
	 */
	public XplayException()
	{
	}

	public XplayException( String detailMessage )
	{
		super(detailMessage);
	}
}
