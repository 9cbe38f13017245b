package com.norsarix.xplay.activities;

import android.content.Context;
import android.widget.EditText;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;

/**
 * Dialog with one text field. ItemName is set before showing to prefill the field; after the
 * dialog is dismissed it holds the accepted text, or "" when the input was cancelled.
 */
public class EditDialog extends BaseAcceptDialog {

	public String ItemName = "";

	/**
	 * Edit text view
	 */
	protected EditText mItemNameEditText;

	public EditDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void InitControls() {
		super.InitControls();

		mItemNameEditText = (EditText) findViewById(App.getResourceId(R.id.editTextItemText));
		// The field is filled only here, so ItemName must be set before the dialog is shown.
		mItemNameEditText.setText(ItemName);
	}

	@Override
	protected void Accept() {
		// Read before super.Accept, so ItemName already holds the typed text when the base class
		// handles the accept.
		ItemName = mItemNameEditText.getText().toString();

		super.Accept();
	}

	@Override
	protected void Reject() {
		// Callers treat an empty name as "do nothing".
		ItemName = "";

		super.Reject();
	}
}
