/*
 * Lists int IDs for the custom view attributes, all in the 0x7f01 range. R$styleable repeats these
 * values as literal numbers rather than referring to these fields, so changing an ID here means
 * changing it there too.
 */
package com.norsarix.xplay.activities;

public final class R$attr {
	public static final int Action=0x7f010001;
	/**
	 * Max has the lowest ID, 0x7f010000, one below Action, so declaration order does not follow
	 * numeric order. The repeat-track and repeat-list pair is swapped the same way, at 0x7f010003
	 * and 0x7f010004.
	 */
	public static final int Max=0x7f010000;
	public static final int state_enabled=0x7f010002;
	public static final int state_repeat_list_enabled=0x7f010004;
	public static final int state_repeat_track_enabled=0x7f010003;
	public static final int ttfFont=0x7f010005;
	public static final int ViewAnimation=0x7f010006;
	public static final int IsHideText=0x7f010007;
	public static final int DisabledText=0x7f010008;
	public static final int PlacementType=0x7f010009;
	public static final int SeekMode=0x7f01000a;
	public static final int IsVertical=0x7f01000b;
	public static final int IsTrackTouchable=0x7f01000c;
	public static final int IsTouchable=0x7f01000d;
	public static final int IsClippedMode=0x7f01000e;
	public static final int IsBackGroundOverlay=0x7f01000f;
	public static final int MaxDegree=0x7f010010;
	public static final int AngeStart=0x7f010011;
}
