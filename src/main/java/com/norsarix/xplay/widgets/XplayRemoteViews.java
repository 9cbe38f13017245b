/*
 * RemoteViews subclass that BaseWidgetProvider uses to build widget layouts. Each override passes
 * its arguments straight to RemoteViews unchanged, so behavior is identical to the platform class.
 * The overrides exist as single points where widget view operations pass through.
 */
package com.norsarix.xplay.widgets;

import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.widget.RemoteViews;

public class XplayRemoteViews extends RemoteViews {
	/**
	 * Rebuilds an instance from a parcel written by RemoteViews.
	 */
	public XplayRemoteViews(Parcel parcel) {
		super(parcel);
	}

	public XplayRemoteViews(String packageName, int layoutId) {
		super(packageName, layoutId);
	}
	
	@Override
	public void setImageViewResource(int viewId, int srcId) {
		super.setImageViewResource(viewId, srcId);
	}
	
	@Override
	public void setImageViewBitmap(int viewId, Bitmap bitmap) {
		super.setImageViewBitmap(viewId, bitmap);
	}
	
	@Override
	public void setTextViewText(int viewId, CharSequence text) {
		super.setTextViewText(viewId, text);
	}
	
	@Override
	public void setOnClickPendingIntent(int viewId, PendingIntent pendingIntent) {
		super.setOnClickPendingIntent(viewId, pendingIntent);
	}
	
	@Override
	public void setViewVisibility(int viewId, int visibility) {
		super.setViewVisibility(viewId, visibility);
	}
	
	@Override
	public void setImageViewUri(int viewId, Uri imageUri) {
		super.setImageViewUri(viewId, imageUri);
	}
}
