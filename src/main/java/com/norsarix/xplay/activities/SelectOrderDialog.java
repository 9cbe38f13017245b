/*
 * A sort-order dialog built on SelectDialog. It replaces the item list with radio buttons built
 * from mSortItems, plus a "descending" checkbox. The caller sets the sort items, SelectedSortName
 * and the checked state before showing it, then reads SelectedSortName and isChecked back
 * afterwards. setDefaultSelected, initListView and UpdateList are emptied, so no list view is
 * looked up and no adapter is built.
 */
package com.norsarix.xplay.activities;

import android.content.Context;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.dto.SortItem;

import java.util.Vector;

public class SelectOrderDialog extends SelectDialog {
	protected Vector mSortItems;
	public String SelectedSortName;
	protected RadioGroup mRadioGroup;
	protected CheckBox mCheckBox;
	protected boolean isChecked;

	public Vector getSortItems() {
		return mSortItems;
	}

	public void setSortItems(Vector mSortItems) {
		this.mSortItems = mSortItems;
	}
	
	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public SelectOrderDialog(Context context, int theme) {
		super(context, theme);
	}

	public SelectOrderDialog(Context context) {
		super(context);
	}

	/**
	 * Empty, so the selection state the caller set is not reset to nothing when the dialog is
	 * created.
	 */
	@Override
	protected void setDefaultSelected() {
		// keeps the current selection
	}

	@Override
	protected void InitControls() {
		super.InitControls();

		mCheckBox = (CheckBox) findViewById(App.getResourceId(R.id.sort_descending));
		mRadioGroup = (RadioGroup) findViewById(App.getResourceId(R.id.sort_radio_group));

		// The checkbox is optional in the layout; when it is missing, isChecked keeps its preset
		// value.
		if (mCheckBox != null) {
			mCheckBox.setChecked(isChecked);
			mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Qualified with the outer class, because the parameter of the same name hides
					// the field.
					SelectOrderDialog.this.isChecked = isChecked;
				}
			});
		}
		
		buildRadioGroup();
	}

	/**
	 * Left empty because this dialog has no list view; the base listener would otherwise be
	 * attached to it.
	 */
	@Override
	protected void initListView() {

	}

	@Override
	protected void UpdateList() {
	}

	/**
	 * mSortItems must be set before the dialog is created, because this loop reads it inside
	 * InitControls.
	 */
	protected void buildRadioGroup() {
		for (int i = 0; i < mSortItems.size(); i++) {
			final SortItem item = (SortItem) mSortItems.get(i);			
			RadioButton button = (RadioButton) App.inflate(R.layout.select_order_item, mRadioGroup);
			
			button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// The tag holds the button's index in mSortItems, so the listener finds
						// the right item without capturing the loop variable.
						int index = (Integer) buttonView.getTag();
						SortItem itemInner = (SortItem) mSortItems.get(index);

						SelectedSortName = itemInner.getId();
					}
				}
			});
			
			// Set before the button can be checked below, so the listener can read the index when
			// preselection fires it.
			button.setTag(i);
			button.setText(item.getName());
			mRadioGroup.addView(button);
			
			Log.i(null, "order_id_id=" + item.getId());
			Log.i(null, "current_order=" + item.getName());
			Log.i(null, "SelectedSortName=" + SelectedSortName);			
			// Checks the button matching the preset name; this fires the listener, which writes
			// back that same name.
			if (item.getId().equals(SelectedSortName)) {
				((RadioButton) mRadioGroup.getChildAt(i)).setChecked(true);
			}			
		}
	}
}
