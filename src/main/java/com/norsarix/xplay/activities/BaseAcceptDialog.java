/*
 * Dialog with OK and Cancel buttons. Both buttons dismiss it, but only OK sets IsAccept, which a
 * caller can read after the dialog closes. The controls are bound in onCreate, after BaseDialog's
 * setup.
 */
package com.norsarix.xplay.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;

public class BaseAcceptDialog extends BaseDialog {

	/**
	 * Stays false for Cancel, a touch outside, or any dismissal other than OK.
	 */
	public boolean IsAccept = false;
	
	protected Button mOkButton;
	protected Button mCancelButton;
	
	public BaseAcceptDialog(Context context) {
		super(context);
	}

	public BaseAcceptDialog(Context context, int theme) {
		super(context, theme);
	}

	protected BaseAcceptDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		InitControls();
	}

    @Override
	protected void InitControls() {
		super.InitControls();
		
		// The id is mapped through App.getResourceId before the lookup, the same way BaseDialog
		// finds its own views.
		mOkButton = (Button)findViewById(App.getResourceId(R.id.ok_button));
		mOkButton.setText(getContext().getString(R.string.txt_ok));
		
		mCancelButton = (Button)findViewById(App.getResourceId(R.id.cancel_button));
		mCancelButton.setText(getContext().getString(R.string.txt_cancel));
				
		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Accept();
			}
		});
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Reject();
			}
		});
	}
    
	protected void Accept(){
		// Set before dismiss so that any dismiss listener already sees true.
		IsAccept = true;
		dismiss();
	}
	
	protected void Reject(){
		dismiss();
	}

}
