/*
 * Holds the skin package name as a single shared constant.
 */
package com.norsarix.xplay.core.utils;

public class SkinUtils {
	public static final String SKINS_PACKAGE = "com.norsarix.xplay.skins.xplaytestskin";
}
