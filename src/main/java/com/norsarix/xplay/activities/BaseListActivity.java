/*
 * Common list screen behind the library activities. It finds the ListView and helper views by id,
 * opens a properties menu on long press, and runs a checked (multi-select) mode in which the back
 * button gives way to a select-all checkbox. A search panel is inflated from a ViewStub the first
 * time it opens and is only shown and hidden after that. Typing filters the adapter, and closing
 * the panel clears the text, hides the keyboard and reloads the list. The latest created instance
 * is kept in a static field. Views may be absent from a layout, so several methods check for null
 * first.
 */
package com.norsarix.xplay.activities;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norsarix.xplay.R;
import com.norsarix.xplay.activities.adapters.AdapterBase;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.dto.Item;
import com.norsarix.xplay.core.dto.TrackInfoItem;

import java.util.List;

public class BaseListActivity extends BaseInterfaceActivity {	

	/**
	 * Static, so one value is shared by all instances; onCreate resets it to false.
	 */
	public static boolean IsCheckedMode = false;

	public ListView mList;
	protected View mBackButton;
	protected CheckBox mCheckBoxAll;
	protected TextView mAdditionalInfo;

	protected ViewStub searchViewStub;
	protected View searchPanel, mClearButton;
	protected EditText searchEditText;
	protected View headerList;
	
	/**
	 * Set in onCreate, so it points to the most recently created list activity; nothing here
	 * clears it.
	 */
	private static BaseListActivity mBaseListActivity;
	 
//	---------------------------------------------------------------------------
	
	public static BaseListActivity getListActivity(){
		return mBaseListActivity;
	}
	
	public void notifyList(){
		// Assumes any adapter set on the list is an AdapterBase; the cast throws otherwise.
		if (mList != null && mList.getAdapter() != null) {
			((AdapterBase) mList.getAdapter()).notifyDataSetChanged();			
		}
	}

//	---------------------------------------------------------------------------

	@Override
	public void InitControls() {
		super.InitControls();
				
		mBackButton = findViewById(R.id.LibraryButton);
		mAdditionalInfo = (TextView) findViewById(R.id.TextAdditionalInfo);
		
		mList = (ListView) findViewById(R.id.ListView);
		if (mList != null) {
			mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);	
			mList.setFastScrollEnabled(true);
			mList.setScrollingCacheEnabled(false);

			// Shows the properties menu for the row's item and returns true, which consumes the
			// long press so no normal click follows.
			mList.setOnItemLongClickListener(new OnItemLongClickListener() {
				public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
					Item currentItem = (Item) parent.getItemAtPosition(position);
					ShowPropertiesMenu(currentItem);
					
					return true;
				}
			});
			
			// The select-all box is only looked up and wired when the layout has a ListView.
			mCheckBoxAll = (CheckBox) findViewById(R.id.CheckBoxAll);
			if (mCheckBoxAll != null) {
				mCheckBoxAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {					
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						checkedAll(buttonView, isChecked);						
					}
				});
			}
		}
		
	}
	
//	---------------------------------------------------------------------------
	
	@Override
	protected void enableCheckedMode() {
		// Hides the back button in favour of the select-all box, then redraws the rows so they can
		// show their check state.
		IsCheckedMode = true;

		if (mCheckBoxAll != null) {
			mCheckBoxAll.setVisibility(View.VISIBLE);
		}
		if (mBackButton != null) {
			mBackButton.setVisibility(View.GONE);
		}
		
		AdapterBase adapter = (AdapterBase) mList.getAdapter();		
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	 
//	---------------------------------------------------------------------------
	
	@Override
	protected void disableCheckedMode() {
		IsCheckedMode = false;

		if (mCheckBoxAll != null) {
			mCheckBoxAll.setVisibility(View.GONE);
		}
		if (mBackButton != null) {
			mBackButton.setVisibility(View.VISIBLE);
		}

		if (mList != null) {
			AdapterBase adapter = (AdapterBase) mList.getAdapter();		
			if (adapter != null) {
				adapter.notifyDataSetChanged();		
			}
		}
	}

//	---------------------------------------------------------------------------

	@Override
	public void refreshList() {
		super.refreshList();
		
		// Requires mList to exist and have an adapter, as neither is null-checked here.
		AdapterBase adapter = (AdapterBase) mList.getAdapter();
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, when no views have been found yet. The null checks in
		// disableCheckedMode skip every view, so here it only resets IsCheckedMode.
		mBaseListActivity = this;
		
		disableCheckedMode();
		super.onCreate(savedInstanceState);
	}

//	---------------------------------------------------------------------------
	
	protected void checkedAll(CompoundButton buttonView, boolean isChecked) {
		if (mList == null) {
			return;
		}
		
		AdapterBase adapter = (AdapterBase) mList.getAdapter();
		if (adapter != null) {
			// Sets every adapter item's checked flag to match the select-all box, then redraws
			// once after the loop rather than once per item.
			for (int i = 0; i < adapter.getCount(); i++) {
				Item item = (Item) adapter.getItem(i);
				item.setChecked(isChecked);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
//	---------------------------------------------------------------------------
	
	public void enableDisableSearchPanel() {
	    // Views are looked up fresh on each call. Before the stub is inflated, R.id.search finds
	    // nothing, so a null panel counts as hidden and the panel is opened.
	    headerList = findViewById(R.id.header_list);
    	searchPanel = findViewById(R.id.search);
        searchViewStub = (ViewStub) findViewById(R.id.stub_search);

    	if (searchPanel == null || searchPanel.getVisibility() == View.GONE) {
	 	    enableSearchPanel();
        } else {
        	disableSearchPanel();
        }
    }
 
     protected void enableSearchPanel() {
     	// Inflate ViewStub before get view
 
     	if (searchViewStub != null) {
     		// Making the stub visible inflates it and replaces it in the hierarchy. After that,
     		// findViewById(R.id.stub_search) returns null, so later calls take the else branch and
     		// only show the existing panel.
     		searchViewStub.setVisibility(View.VISIBLE);
 
     		searchPanel = findViewById(R.id.search);
     		searchEditText = (EditText) searchPanel.findViewById(App.getResourceId(R.id.search_text));
     		mClearButton = findViewById(R.id.search_clear);
     		
     		searchEditText.addTextChangedListener(new TextWatcher() {
     			public void onTextChanged(CharSequence s, int start, int before, int count) {
     			}
     			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
     			}
     			
     			public void afterTextChanged(Editable s) {

                	// Jumps to the first row on each change. An empty text applies no filter; the
                	// list is restored through the clear button's updateList instead.
                	mList.setSelection(0);
                	if (s.length() > 0) {
                		((AdapterBase) mList.getAdapter()).getFilter().filter(s);
                	}
                	
     			}
     		});
     		
     		mClearButton.setOnClickListener(new View.OnClickListener() {
     			public void onClick(View v) {
				searchEditText.setText("");
     		
     				updateList();
     			}
     		});	
     	} else {
     		if (searchPanel != null) {
     			searchPanel.setVisibility(View.VISIBLE);
     		}
    	} 
     	
    	// Both branches end here. The else branch relies on searchEditText still being set from
    	// the earlier inflation.
    	headerList.setVisibility(View.GONE);
    	showKeyBoard();
    	
    	// Focus plus a click put the cursor in the field, so typing goes straight into the search.
    	searchEditText.requestFocus();
    	searchEditText.performClick();
    }
  
    protected void disableSearchPanel() {
    	if (searchPanel != null) {
    		// Setting an empty text fires the watcher with length 0, which only scrolls to row 0.
    		// The updateList call below then reloads the full list.
    		searchEditText.setText("");
	   		searchEditText = (EditText) searchPanel.findViewById(App.getResourceId(R.id.search_text));
    		searchEditText.clearFocus();

    		hideKeyBoard(searchEditText);
        	
        	searchPanel.setVisibility(View.GONE);
        	headerList.setVisibility(View.VISIBLE);
        	
        	updateList();
    	}
    }

//  ---------------------------------------------------------------------------
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open search panel and returns false without passing the key on. The
		// parent handles back only when the panel is gone or was never created.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
        	if (searchPanel != null && searchPanel.getVisibility() != View.GONE) {
        		disableSearchPanel();
        		return false;
        	}
        }
		
        return super.onKeyDown(keyCode, event);
    }
	 
//	---------------------------------------------------------------------------
	
    public void showKeyBoard() {
    	InputMethodManager mgr  = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	if (mgr != null) {
    		// Shows the keyboard, or hides it if it is up and was shown implicitly.
    		mgr.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    	}
    }

    public void hideKeyBoard() {
    	hideKeyBoard(null);
    }
    
    public void hideKeyBoard(EditText editText) {
    	InputMethodManager mgr  = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	if (mgr != null && mgr.isActive()) {
    		if (editText == null) {
    			// With no field, the toggle hides the keyboard unless it was shown with the forced flag;
    			// with a field, it hides by that field's window token.
    			mgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);	
    		} else {
    			mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    		}
    		
    	}
    }

//	---------------------------------------------------------------------------

    protected void updateHeaderAdditionalInfo() {
    	
    }

	/**
	 * Fills linearLayout2 with one label/value row per TrackInfoItem. Old rows are removed first
	 * so repeated calls do not pile up, and an empty list leaves the layout empty.
	 */
	protected void setListView(List<TrackInfoItem> items) {
		LinearLayout propertiesLayout = (LinearLayout) findViewById(R.id.linearLayout2);
		propertiesLayout.removeAllViews();
		View row;
		for (int i = 0; i < items.size(); i++) {
			// Inflated without attaching, so the row keeps propertiesLayout's layout params and is
			// attached only by the addView call below.
			row = App.inflate(R.layout.properties_item, propertiesLayout, false);
			TrackInfoItem item = items.get(i);
			TextView labelTextView = (TextView) row.findViewById(App.getResourceId(R.id.labelTextView));
			labelTextView.setText(item.getDisplayedName());
			TextView valueTextView = (TextView) row.findViewById(App.getResourceId(R.id.valueTextView));
			valueTextView.setText(item.getValue());
			propertiesLayout.addView(row);
		}
	}
}
