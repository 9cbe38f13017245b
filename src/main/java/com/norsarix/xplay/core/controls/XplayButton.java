/*
 * A Button with custom drawable states for enabled, repeat-one and repeat-all, plus an action
 * string read from XML. Each setter stores its flag and calls refreshDrawableState, which rebuilds
 * the state through onCreateDrawableState. That merges the matching state attributes and calls
 * setTextParameters to relabel the button when its text is not hidden. The repeat setters keep the
 * two repeat flags mutually exclusive.
 */
package com.norsarix.xplay.core.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;

public class XplayButton extends Button implements IParameterModificator {
	/**
	 * Separate from View's own enabled state; it drives STATE_ENABLED and the on/off labels.
	 */
	private boolean mIsEnabled = false;
	private boolean mIsHideText = true;
	private boolean mIsRepeatTrackEnabled = false;
	private boolean mIsRepeatListEnabledEnabled = false;

	private static final int[] STATE_ENABLED = { R.attr.state_enabled };
	private static final int[] STATE_REPEAT_TRACK_ENABLED = { R.attr.state_repeat_track_enabled };
	private static final int[] STATE_REPEAT_LIST_ENABLED = { R.attr.state_repeat_list_enabled };

	private String mAction;

	/**
	 * This constructor and the one-argument one leave mAction null, so setTextParameters never
	 * changes the text of buttons built through them.
	 */
	public XplayButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public XplayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		processAdditionalAttributes(context, attrs);
	}

	public XplayButton(Context context) {
		super(context);
	}	

	public String getAction() {
		return mAction;
	}

	public boolean isIsEnabled() {
		return mIsEnabled;
	}
	public void setIsEnabled(boolean value) {
		mIsEnabled = value;
		refreshDrawableState();

		setTextParameters();
	}

	public boolean isRepeatTrackEnabled() {
		return mIsRepeatTrackEnabled;
	}

	public boolean getIsHideText() {
		return mIsHideText;
	}
	public void setIsHideText(boolean value) {
		mIsHideText = value;
	}

	/**
	 * Setting repeat-one, on or off, clears repeat-all, so at most one repeat state is ever
	 * merged.
	 */
	public void setIsRepeatTrackEnabled(boolean value) {
		mIsRepeatListEnabledEnabled = false;
		mIsRepeatTrackEnabled = value;
		refreshDrawableState();

		setTextParameters();
	}

	public boolean isRepeatListEnabledEnabled() {
		return mIsRepeatListEnabledEnabled;
	}

	/**
	 * Clears repeat-one; the label is updated through onCreateDrawableState, which
	 * refreshDrawableState triggers.
	 */
	public void setIsRepeatListEnabledEnabled(boolean value) {
		mIsRepeatTrackEnabled = false;
		mIsRepeatListEnabledEnabled = value;

		refreshDrawableState();
	}


	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// Three extra slots are reserved because up to three custom states can be merged;
		// mergeDrawableStates writes them into the free tail of the array from super.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 3);
		if (mIsEnabled) {
			mergeDrawableStates(drawableState, STATE_ENABLED);
		}
		if (mIsRepeatTrackEnabled) {
			mergeDrawableStates(drawableState, STATE_REPEAT_TRACK_ENABLED);
		}
		if (mIsRepeatListEnabledEnabled) {
			mergeDrawableStates(drawableState, STATE_REPEAT_LIST_ENABLED);
		}

		// Relabelling here covers every drawable-state rebuild, including
		// setIsRepeatListEnabledEnabled, which does not call setTextParameters itself.
		setTextParameters();

		return drawableState;
	}


	/**
	 * Only the two-argument constructor reads these attributes. Hide-text defaults to true.
	 */
	protected void processAdditionalAttributes(Context context,
			AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XplayButton);		

		mIsHideText = a.getBoolean(R.styleable.XplayButton_IsHideText, true);

		a.recycle();	

		processAction(context, attrs);
	}


	/**
	 * mAction stays null when the Action attribute is absent, which turns off all relabelling.
	 */
	protected void processAction(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.XplayButton);

		mAction = a.getString(R.styleable.XplayButton_Action);

		a.recycle();
	}
	
	/**
	 * Unknown actions or hidden text leave the text untouched. For change_repeat, repeat-one wins
	 * over repeat-all, and with neither set the off label is shown.
	 */
	private void setTextParameters() {
		if(mAction == null) {
			return;
		}
		
		if(mAction.equals("change_enablelasttrack") && !mIsHideText) {
			setText(!mIsEnabled ? App.getInstance().getString(R.string.lasttrack_off) : App.getInstance().getString(R.string.lasttrack_on));
		} else if(mAction.equals("process_button_playpause") && !mIsHideText) {
			// The play label shows while mIsEnabled is false, pause while it is true.
			setText(!mIsEnabled ? App.getInstance().getString(R.string.play) : App.getInstance().getString(R.string.pause));
		} else if(mAction.equals("process_button_stop") && !mIsHideText) {
			setText(App.getInstance().getString(R.string.stop));
		} else if(mAction.equals("process_button_menu") && !mIsHideText) {
			setText(App.getInstance().getString(R.string.menu));
		} else if(mAction.equals("change_shuffle") && !mIsHideText) {
			setText(mIsEnabled ? App.getInstance().getString(R.string.shuffle_on) : App.getInstance().getString(R.string.shuffle_off));
		} else if(!mIsHideText && mAction.equals("change_repeat")) {
			if(mIsRepeatTrackEnabled) {
				setText(App.getInstance().getString(R.string.repeat_one));
			} else if(mIsRepeatListEnabledEnabled) {
				setText(App.getInstance().getString(R.string.repeat_all));
			} else {
				setText(App.getInstance().getString(R.string.repeat_off));
			}
		}
	}
}
