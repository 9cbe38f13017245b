/*
 * Shared by albums and tracks: gives both a display album name and the raw stored value.
 */
package com.norsarix.xplay.core.dto;

public interface IAlbumHolder {  
	String getAlbum();
	String getAlbumValue();
}
