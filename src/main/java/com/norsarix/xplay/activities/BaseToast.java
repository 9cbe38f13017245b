package com.norsarix.xplay.activities;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;

/**
 * Toast drawn with the application's own layout instead of the system one.
 */
public class BaseToast extends Toast {

	public BaseToast(Context context) {
		super(context);
	}

	/**
	 * The app-styled counterpart of Toast.makeText: the text goes into the message view of the
	 * common toast layout.
	 */
	public static Toast makeAppToast(Context context, CharSequence text, int duration) {
		BaseToast toast = new BaseToast(context);

		// Inflated without a parent, since the toast itself holds the view.
		View view = App.inflate(R.layout.toast_common_info, null);
		TextView messageText = (TextView) view.findViewById(App.getResourceId(R.id.textViewMessage));
		messageText.setText(text);

		// A Toast made with its constructor has no view, and show() fails unless setView was
		// called.
		toast.setView(view);
		toast.setDuration(duration);

		return toast;
	}
}
