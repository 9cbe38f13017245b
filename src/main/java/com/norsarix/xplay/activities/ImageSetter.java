/*
 * Applies a bitmap loaded by ViewUpdater to its image view on the UI thread. If the bitmap is null
 * or blank, the view's default image is shown instead.
 */
package com.norsarix.xplay.activities;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.utils.BitmapUtils;

/**
 * Used to display bitmap in the UI thread
 *
 */
class ImageSetter implements Runnable 
{        
    private final Bitmap runnableBitmap;
    
    final ViewUpdater updater;

    public ImageSetter(ViewUpdater viewUpdater, Bitmap bitmap) 
    {
        updater = viewUpdater;         
        runnableBitmap = bitmap ;
    }

    public void run() 
    {     
        // The view is held weakly, so it may be gone by the time this runs, and then nothing is
        // done.
        if(updater.ItemImageView.get() != null)
        {
        	if(runnableBitmap != null && BitmapUtils.isBlankImage(runnableBitmap) == false)
            {
            	 ((ImageView) updater.ItemImageView.get()).setImageBitmap(runnableBitmap);
            	 App.addBitmapToMemoryCache(updater.ImagePath, runnableBitmap);            	
            }
        	else
        	{
        		updater.setDefaultImage();     		
        	}       	
        }
    }
}
