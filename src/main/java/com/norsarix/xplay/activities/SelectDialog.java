/*
 * A dialog that lists Item objects in a list or grid. Tapping one stores its id in
 * CurrentSelectedItemId and dismisses the dialog. Callers must call setItems and
 * setItemContentView before the dialog is first shown, because onCreate builds the adapter from
 * them. Subclasses change behaviour by overriding setDefaultSelected, initListView or UpdateList.
 */
package com.norsarix.xplay.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norsarix.xplay.R;
import com.norsarix.xplay.activities.adapters.AdapterMenuItems;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.dto.Item;

import java.util.List;

public class SelectDialog extends BaseDialog {
	/**
	 * Stays as the result when the dialog is dismissed without a tap.
	 */
	public static final int NOTHING_SELECTED = -1;

	public int CurrentSelectedItemId = NOTHING_SELECTED;
	protected int mItemContentViewId;
	protected AbsListView mListView;
	protected List mListItems;
	protected AdapterMenuItems mAdapterItems;

	public SelectDialog(Context context) {
		super(context);
	}

	public SelectDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs first, so each creation starts with no selection unless a subclass overrides it;
		// the list view must exist before UpdateList builds its adapter.
		setDefaultSelected();
		InitControls();
		UpdateList();
	}

	protected void setDefaultSelected() {
		CurrentSelectedItemId = NOTHING_SELECTED;
	}

	protected void setItems(List items) {
		mListItems = items;
	}

	protected void setItemContentView(int contentView) {
		mItemContentViewId = contentView;
	}

	@Override
	protected void InitControls() {
		super.InitControls();

		initListView();
	}

	protected void initListView() {
		mListView = (AbsListView) findViewById(App.getResourceId(R.id.menu_list));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				Item item = (Item) parent.getItemAtPosition(position);
				CurrentSelectedItemId = item.getId();

				dismiss();
			}
		});
	}

	protected void UpdateList() {
		// The adapter is told whether the view is a GridView, so items can be laid out for a grid.
		mAdapterItems = new AdapterMenuItems(getContext(), mItemContentViewId, mListItems, mListView instanceof GridView);
		mListView.setAdapter(mAdapterItems);
	}
}
