package com.norsarix.xplay.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.norsarix.xplay.R;
import com.norsarix.xplay.activities.adapters.AdapterBase;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.dto.MenuItem;
import com.norsarix.xplay.core.dto.SettingsItemSetup;

import java.util.List;
import java.util.Vector;

/**
 * Base for the settings screens. Subclasses fill mSettingsItemSetups and hand it to
 * setListOfSetupItems, which shows one row per item by its setting type.
 */
public class BaseSettingsActivity extends BaseLibraryActivity {

	/**
	 * These values must match what the items' getSettingType returns. getView draws any other type
	 * as a button row, but a tap acts only on 1, 2 and 4.
	 */
	private static final int SETTING_TYPE_GROUP_TITLE = 0;
	protected static final int SETTING_TYPE_CHECK = 1;
	protected static final int SETTING_TYPE_SELECT = 2;
	private static final int SETTING_TYPE_BUTTON = 4;

	/**
	 * Initialised here, so subclasses can fill it right after super.onCreate
	 */
	protected Vector mSettingsItemSetups = new Vector();

	private AdapterSetupItems mSetupItemsAdapter;

	/**
	 * Shows the items in the list; a tap toggles a check setting, picks a value for a select
	 * setting or runs the item's own click listener.
	 */
	protected void setListOfSetupItems(List items) {
		mSetupItemsAdapter = new AdapterSetupItems(this, items);
		mList.setAdapter(mSetupItemsAdapter);
		// Any long-click listener set earlier on the shared list is removed, so a long press does
		// nothing on a settings row.
		mList.setOnItemLongClickListener(null);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SettingsItemSetup item = (SettingsItemSetup) parent.getItemAtPosition(position);

				if (item.getSettingType() == SETTING_TYPE_CHECK) {
					// The getter of a check item must return a Boolean. The toggled value is a
					// Boolean, so setSettingValue looks for the setter that takes boolean.
					setSettingValue(item, !(Boolean) getSettingValue(item));
					// Rows read their values in getView, so they must be redrawn to show the new
					// value.
					mSetupItemsAdapter.notifyDataSetChanged();
				} else if (item.getSettingType() == SETTING_TYPE_SELECT) {
					showSelectValueDialog(item);
				} else if (item.getSettingType() == SETTING_TYPE_BUTTON) {
					item.getOnClickListener().onClick(view);
				}
			}
		});
	}

	/**
	 * Can be called from any thread; the toast is always posted to the UI thread.
	 */
	protected void displayMessage(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				BaseToast.makeAppToast(BaseSettingsActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Lists the labels of the item's values; the chosen entry's key is stored.
	 */
	private void showSelectValueDialog(final SettingsItemSetup item) {
		// The keys are fixed here in the map's iteration order. Menu item id i is an index into
		// this array, and onDismiss uses that index.
		final Object[] keys = item.getAvaliableValues().keySet().toArray();
		Vector menuItems = new Vector();
		for (int i = 0; i < keys.length; i++) {
			menuItems.add(new MenuItem(i, (String) item.getAvaliableValues().get(keys[i])));
		}

		showSelectDialog(item.getName(), menuItems, new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// If the dialog is closed without a choice, the stored value stays as it was.
				if (mSelectDialog.CurrentSelectedItemId != SelectDialog.NOTHING_SELECTED) {
					setSettingValue(item, keys[mSelectDialog.CurrentSelectedItemId]);
					mSetupItemsAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * The method name names a getter/setter pair of App.Store, e.g. "IsPlayAfterStart" reads
	 * getIsPlayAfterStart() and writes setIsPlayAfterStart(boolean).
	 */
	private Object getSettingValue(SettingsItemSetup item) {
		try {
			// The getters are static, hence invoke(null). A missing method or a failing call is
			// rethrown unchecked and is not handled here.
			return App.Store.class.getMethod("get" + item.getSettingMethodName()).invoke(null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void setSettingValue(SettingsItemSetup item, Object value) {
		try {
			// The parameter type follows the value: a Boolean looks for a boolean setter, anything
			// else a String setter. So select keys must be Strings for the invoke to succeed.
			App.Store.class.getMethod("set" + item.getSettingMethodName(),
					value instanceof Boolean ? boolean.class : String.class).invoke(null, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Rows are inflated anew for every call, one layout per setting type.
	 */
	private class AdapterSetupItems extends AdapterBase {

		public AdapterSetupItems(Context context, List objects) {
			// This layout only goes to the base adapter. getView inflates its own layout for each
			// type.
			super(context, R.layout.view_settingitem_button, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SettingsItemSetup item = (SettingsItemSetup) getItem(position);
			View rowView;

			if (item.getSettingType() == SETTING_TYPE_GROUP_TITLE) {
				rowView = App.inflate(R.layout.view_settings_group_title, parent, false);
			} else if (item.getSettingType() == SETTING_TYPE_CHECK) {
				rowView = App.inflate(R.layout.view_settingitem_check, parent, false);
				((CheckBox) rowView.findViewById(App.getResourceId(R.id.ItemCheckBox)))
						.setChecked((Boolean) getSettingValue(item));
			} else if (item.getSettingType() == SETTING_TYPE_SELECT) {
				rowView = App.inflate(R.layout.view_settingitem_select, parent, false);
				((TextView) rowView.findViewById(App.getResourceId(R.id.valueTextView)))
						.setText((String) item.getAvaliableValues().get(getSettingValue(item)));
			} else {
				rowView = App.inflate(R.layout.view_settingitem_button, parent, false);
			}

			((TextView) rowView.findViewById(TextViewItemTextId)).setText(item.getName());
			TextView additionalInfoText = (TextView) rowView.findViewById(TextViewAdditionalInfoId);
			// Only some row layouts have the additional info view. getAdditionalInfo must not
			// return null, since its length is read.
			if (additionalInfoText != null) {
				additionalInfoText.setText(item.getAdditionalInfo());
				additionalInfoText.setVisibility(item.getAdditionalInfo().length() > 0 ? View.VISIBLE : View.GONE);
			}

			return rowView;
		}

		@Override
		public boolean isEnabled(int position) {
			// Group titles are not tappable.
			return ((SettingsItemSetup) getItem(position)).getSettingType() != SETTING_TYPE_GROUP_TITLE;
		}
	}
}
