/*
 * An ImageView that remembers the last bitmap set through setImageBitmap and recycles it when
 * another is set or the view leaves its window.
 */
package com.norsarix.xplay.core.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class StorableImageView extends ImageView {
	private Bitmap mStoredBimap;

	public StorableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public StorableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public StorableImageView(Context context) {
		super(context);
	}

	/**
	 * The view takes ownership: the previously stored bitmap is recycled before the new one is
	 * shown.
	 */
	public void setImageBitmap(Bitmap bitmap) {
		destroyBitmap();

		mStoredBimap = bitmap;
		super.setImageBitmap(bitmap);
	} 

	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		destroyBitmap();
	}

	private void destroyBitmap() {
		// The isRecycled check keeps a bitmap from being recycled twice.
		if(mStoredBimap != null && !mStoredBimap.isRecycled()) {
			Log.i(null, "DESTROY_BITMAP");
			mStoredBimap.recycle();
			mStoredBimap = null;			
		}
	}
}
