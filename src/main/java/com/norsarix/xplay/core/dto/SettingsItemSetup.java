/*
 * Describes one configurable setting: its type, a method name string, an optional TreeMap of
 * values and an optional click listener. The constructors chain, so each one builds on a shorter
 * form.
 */
package com.norsarix.xplay.core.dto;

import android.view.View;

import java.util.TreeMap;

public class SettingsItemSetup extends SettingsItemMain {
	private int mSettingType;
	private String mSettingMethodName;
	private TreeMap mAvaliableValues;
	private View.OnClickListener mOnClickListener;

	public TreeMap getAvaliableValues() {
		return mAvaliableValues;
	}

	public void setAvaliableValues(TreeMap avaliableValues) {
		this.mAvaliableValues = avaliableValues;
	}

	public int getSettingType() {
		return mSettingType;
	}

	public void setSettingType(int settingType) {
		this.mSettingType = settingType;
	}

	public String getSettingMethodName() {
		return mSettingMethodName;
	}

	public void setSettingMethodName(String settingMethodName) {
		this.mSettingMethodName = settingMethodName;
	}

	public View.OnClickListener getOnClickListener() {
		return mOnClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.mOnClickListener = onClickListener;
	}

	public SettingsItemSetup(String name) {
		this(name, "");
	}

	/**
	 * Every constructor chain ends here: id and icon are 0, the info text is as given, the type is
	 * 0 and the method name is empty.
	 */
	public SettingsItemSetup(String name, String additionalInfo) {
		super(0, name, additionalInfo, 0);
		this.mSettingType = 0;
		this.mSettingMethodName = "";
	}

	/**
	 * Sets the setting type to 4 after the chain, overriding the default of 0.
	 */
	public SettingsItemSetup(String name, View.OnClickListener onClickListener) {
		this(name, "");
		this.mOnClickListener = onClickListener;
		this.mSettingType = 4;
	}

	public SettingsItemSetup(String name, String additionalInfo, int settingType) {
		this(name, additionalInfo);
		this.mSettingType = settingType;
	}

	public SettingsItemSetup(String name, String additionalInfo,
			int settingType, String settingMethodName) {
		this(name, additionalInfo, settingType);
		this.mSettingMethodName = settingMethodName;
	}

	/**
	 * The available values stay null unless this constructor or the setter supplies them.
	 */
	public SettingsItemSetup(String name, String additionalInfo,
			int settingType, String settingMethodName, TreeMap values) {
		this(name, additionalInfo, settingType, settingMethodName);
		this.mAvaliableValues = values;
	}
}
