/*
 * Groups custom attribute IDs per view class into int arrays, each with index constants that give
 * an attribute's position in its array. A styled-attribute lookup made with one of these arrays
 * returns values in that array's order. For example, XplayKnobControl_Max=0 reads
 * XplayKnobControl[0], which is 0x7f010000, the Max attribute ID.
 */
package com.norsarix.xplay.activities;

public final class R$styleable {
	/**
	 * Each array lists its IDs in ascending order, as Android's obtainStyledAttributes expects.
	 * Reordering an array means renumbering its index constants too.
	 */
	public static final int[] XplayButton={
		0x7f010001, 0x7f010007,
		0x7f010008
	};
	public static final int[] XplayImageView={
		0x7f010001, 0x7f010006
	};
	/**
	 * With seven entries, this is the largest array. Index 6 holds 0x7f010011, the AngeStart
	 * attribute, matching XplayKnobControl_AngeStart.
	 */
	public static final int[] XplayKnobControl={
		0x7f010000, 0x7f010001,
		0x7f01000d, 0x7f01000e,
		0x7f01000f, 0x7f010010,
		0x7f010011
	};
	public static final int[] XplaySeekBar={
		0x7f010000, 0x7f010001,
		0x7f010009, 0x7f01000a,
		0x7f01000b, 0x7f01000c
	};
	public static final int[] XplayTextView={
		0x7f010001, 0x7f010005
	};
	/** Attribute for Action property.
	  */
	public static final int XplayButton_Action=0;
	public static final int XplayButton_DisabledText=2;
	public static final int XplayButton_IsHideText=1;
	public static final int XplayImageView_Action=0;
	public static final int XplayImageView_ViewAnimation=1;
	/**
	 * Action is at index 1 here but index 0 in XplayButton, because Max's lower ID sorts first.
	 * Indices belong to one array and are not shared between arrays.
	 */
	public static final int XplayKnobControl_Action=1;
	public static final int XplayKnobControl_AngeStart=6;
	public static final int XplayKnobControl_IsBackGroundOverlay=4;
	public static final int XplayKnobControl_IsClippedMode=3;
	public static final int XplayKnobControl_IsTouchable=2;
	/** Attribute for Max property.
	  */
	public static final int XplayKnobControl_Max=0;
	public static final int XplayKnobControl_MaxDegree=5;
	/** Attribute for Action property.
	  */
	public static final int XplaySeekBar_Action=1;
	public static final int XplaySeekBar_IsTrackTouchable=5;
	/**
	 * Index 4 of XplaySeekBar is 0x7f01000b, which matches the IsVertical attribute ID.
	 */
	public static final int XplaySeekBar_IsVertical=4;
	/** Attribute for Max property.
	  */
	public static final int XplaySeekBar_Max=0;
	/** Attribute for PlacementType property.
	  */
	public static final int XplaySeekBar_PlacementType=2;
	public static final int XplaySeekBar_SeekMode=3;
	/** Attribute for Action property.
	  */
	public static final int XplayTextView_Action=0;
	/** Attribute for ttfFont property.
	  */
	public static final int XplayTextView_ttfFont=1;
}
