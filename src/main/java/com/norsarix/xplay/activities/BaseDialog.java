/*
 * Dialog base that inflates layouts through App and binds an optional title and icon. It forwards
 * volume key presses, long presses and releases to the activity that opened it, so volume handling
 * keeps working while a dialog is shown. The context given to any constructor must be an Activity,
 * and the title may be set before or after InitControls binds the views.
 */
package com.norsarix.xplay.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;

public class BaseDialog extends Dialog {

	/**
	 * Kept separately so that a title set before the views are bound is shown once InitControls
	 * runs.
	 */
	protected CharSequence mTitleText = "";
	
	/**
	 * Title text view
	 */
	protected TextView mTitleTextView;
	/**
	 * Dialog icon
	 */
	protected ImageView mDialogIcon;
	
	protected Activity parentActivity;
	
	public BaseDialog(Context context) {
		super(context);
		
		storeParentActivity(context);
	}
	
	public BaseDialog(Context context, int theme) {
		super(context, theme);
		
		storeParentActivity(context);
	}
	
	protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		
		storeParentActivity(context);
	}

	private void storeParentActivity(Context context) {
		// A context that is not an Activity fails this cast with a ClassCastException.
		parentActivity = (Activity) context;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Set before super.onCreate; a touch outside the dialog then cancels it.
    	setCanceledOnTouchOutside(true);    
    	
        super.onCreate(savedInstanceState);
    }
    
	protected void InitControls() {
		// Either view may be missing from a layout, which is why setIcon, setIconDrawable and
		// UpdateTitleText check for null.
		mTitleTextView = (TextView)findViewById(App.getResourceId(R.id.title_text));		
		mDialogIcon = (ImageView)findViewById(App.getResourceId(R.id.dialog_icon));
		
		UpdateTitleText();
	}
	
    @Override
	public void setTitle(CharSequence title) {
    	mTitleText = title;
    	
    	UpdateTitleText();
	}

    protected void setIcon(int iconId){
    	if(mDialogIcon != null)
    		mDialogIcon.setImageResource(iconId);
    }
	
	protected void setIconDrawable(Drawable drawable){
		if(mDialogIcon != null)
    		mDialogIcon.setImageDrawable(drawable);
	}
	
	protected void UpdateTitleText() {
		if(mTitleTextView != null)
			mTitleTextView.setText(mTitleText);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(App.inflate(layoutResID, null));
	}
	
    @Override
	public boolean onSearchRequested() {
		// Returning false keeps the search UI from opening over the dialog.
		return false;
	}
    
    // Volume keys are forwarded to the owning activity
    @Override
   	public boolean onKeyDown(int keyCode, KeyEvent event) {
           boolean handled = true;
           
           if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
   			// Forwarded so that BaseActivity's volume handling, including its long-press flag,
   			// runs as if the activity had focus.
   			handled = parentActivity.onKeyDown(keyCode, event);      			
   		} else {
   		   handled = super.onKeyDown(keyCode, event);
   		}
           
           return handled;
   	}
    
    @Override
   	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
          boolean handled = true;
          
          if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
  			handled = parentActivity.onKeyLongPress(keyCode, event);      			
  		} else {
  		   handled = super.onKeyLongPress(keyCode, event);
  		}
          
          return handled;
  	}
   
   	@Override
   	public boolean onKeyUp(int keyCode, KeyEvent event) {
   		boolean handled = true;
        
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {			        		
	        	// The key up goes to the same activity as the key down, so the long-press flag set
	        	// there is cleared.
	        	handled = parentActivity.onKeyUp(keyCode, event);
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		
		return handled;
	}
}
