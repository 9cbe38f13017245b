package com.norsarix.xplay.activities;

import android.content.Context;
import android.widget.TextView;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;

/**
 * Yes/no question dialog; callers read IsAccept after it is dismissed.
 */
public class ConfirmDialog extends BaseAcceptDialog {

	protected String mMessageText = "";

	/**
	 * Message text view
	 */
	protected TextView mMessageTextView;

	public ConfirmDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void InitControls() {
		super.InitControls();

		mMessageTextView = (TextView) findViewById(App.getResourceId(R.id.textViewMessage));

		// Applies a message that was set before the dialog was created.
		UpdateMessageText();
	}

	/**
	 * Like the title, the message may be set before or after the dialog is shown.
	 */
	public void setMessageText(String message) {
		mMessageText = message;

		UpdateMessageText();
	}

	protected void UpdateMessageText() {
		// The view exists only after InitControls. Text set earlier is kept in mMessageText and
		// applied there.
		if (mMessageTextView != null)
			mMessageTextView.setText(mMessageText);
	}
}
