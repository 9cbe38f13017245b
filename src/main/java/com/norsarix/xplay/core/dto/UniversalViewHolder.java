/*
 * Plain holder of public fields for one row's views (rating display, text, checkbox, duration,
 * icon) and its id, position and flags. It has no behaviour, so callers fill and read the fields
 * directly.
 */
package com.norsarix.xplay.core.dto;

import android.widget.CheckBox;
import android.widget.TextView;

import com.norsarix.xplay.core.controls.XplayImageView;
import com.norsarix.xplay.core.controls.XplayProgressDisplay;

public class UniversalViewHolder {
	public XplayProgressDisplay ItemRating;
	public TextView ItemText;
	public CheckBox ItemCheckBox;
	public int Id;
	public int Position;
	public boolean IsNewPlaylistItem;
	public TextView AdditionalInfoText;
	public TextView TextViewDuration;
	public XplayImageView ItemIcon;
	public int DialogIconId;
}
