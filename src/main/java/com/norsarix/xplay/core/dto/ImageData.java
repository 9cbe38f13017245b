/*
 * Pairs cover image bytes with an int image type; the array is stored and returned as given, so
 * changes to it show through.
 */
package com.norsarix.xplay.core.dto;

public class ImageData {
	byte[] _Cover;
	int _ImageType;
	
	public ImageData(byte[] pic, int pictureType){
		_Cover=pic;
		_ImageType=pictureType;
	}
	
	public byte[] getCover(){
		return _Cover;
	}
	
	public void setCover(byte[] cov){
		_Cover=cov;
	}
	
	public int getImageType(){
		return _ImageType;
	}
	
	public void setImageType(int type){
		_ImageType=type;
	}
}
