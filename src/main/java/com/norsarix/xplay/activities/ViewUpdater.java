/*
 * Loads the image for one list item. run() looks the path up in the app's memory cache, or
 * otherwise decodes the file scaled to the view's current size. It then posts an ImageSetter to
 * the activity's UI thread to show the result.
 */
package com.norsarix.xplay.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.controls.XplayImageView;
import com.norsarix.xplay.core.utils.BitmapUtils;

import java.lang.ref.WeakReference;

public class ViewUpdater implements Runnable 
{
	/**
	 * Held weakly, so a pending load does not stop the view from being collected.
	 */
	public WeakReference ItemImageView;
	public String ImagePath;
	private Activity CurrentActivity;
    
	public ViewUpdater(ImageView imageView, String imagePath, Activity currentActivity)
	{	
		ItemImageView = new WeakReference(imageView); 
    	ImagePath = imagePath;
    	CurrentActivity = currentActivity;
    }

	public void run() 
	{
		Bitmap bitmap = App.getBitmapFromMemCache(ImagePath);
		
		if(bitmap == null && ItemImageView.get() != null)
		{			
			bitmap = BitmapUtils.decodeSampledBitmapFromFile(ImagePath, ((ImageView)ItemImageView.get()).getWidth(), ((ImageView)ItemImageView.get()).getHeight());
		}
		
		CurrentActivity.runOnUiThread(new ImageSetter(this, bitmap));			
	}
	
	final void setDefaultImage()
	{
		((XplayImageView)ItemImageView.get()).setDefaultImage();
	}
}
