/*
 * Mutable RGBA colour with float components, stored without any range checks or clamping.
 */
package com.norsarix.xplay.core.dto;

public class Color {
	private float mRed;
	private float mGreen;
	private float mBlue;
	private float mAlpha;

	/**
	 * Defaults to opaque white, with all four components at 1.0.
	 */
	public Color() {
		mRed = 1.0f;
		mGreen = 1.0f;
		mBlue = 1.0f;
		mAlpha = 1.0f;
	}

	public float getRed() {
		return mRed;
	}

	public void setRed(float red) {
		this.mRed = red;
	}

	public float getGreen() {
		return mGreen;
	}

	public void setGreen(float green) {
		this.mGreen = green;
	}

	public float getBlue() {
		return mBlue;
	}

	public void setBlue(float blue) {
		this.mBlue = blue;
	}

	public float getAlpha() {
		return mAlpha;
	}

	public void setAlpha(float alpha) {
		this.mAlpha = alpha;
	}

	/**
	 * Calls the default constructor first, then overwrites every component with the arguments.
	 */
	public Color(float red, float green, float blue, float alpha) {
		this();
		mRed = red;
		mGreen = green;
		mBlue = blue;
		mAlpha = alpha;
	}

	/**
	 * Each factory returns a fresh instance, so a caller can mutate the result without affecting
	 * other callers.
	 */
	public static final Color Black() {
		return new Color(0.0f, 0.0f, 0.0f, 1.0f);
	}

	public static final Color White() {
		return new Color(1.0f, 1.0f, 1.0f, 1.0f);
	}

	public static final Color Red() {
		return new Color(1.0f, 0.0f, 0.0f, 1.0f);
	}
}
