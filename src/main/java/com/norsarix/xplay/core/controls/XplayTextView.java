/*
 * A TextView that carries an Action string and can take a custom typeface, both read from XML by
 * the two-argument constructor. The ttfFont name is prefixed with fonts/ and loaded through
 * Typefaces.get.
 */
package com.norsarix.xplay.core.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.utils.Typefaces;

public class XplayTextView extends TextView implements IParameterModificator {
    private String mAction;
    private String mTtfFont;
    private static final String FONTS_FOLDER = "fonts/";

    public XplayTextView(Context context) {
        super(context);
    }

    public XplayTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XplayTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.XplayTextView);
        mAction = arr.getString(R.styleable.XplayTextView_Action);
        mTtfFont = arr.getString(R.styleable.XplayTextView_ttfFont);
        // A missing or empty ttfFont keeps the default typeface.
        if (mTtfFont != null && mTtfFont.length() > 0){
            setTypeface(Typefaces.get(context,FONTS_FOLDER+mTtfFont));
        }
        arr.recycle();
    }

    @Override
    public String getAction() {
        return mAction;
    }
}
