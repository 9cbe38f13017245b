/*
 * Builds album rows for a library list, each with the album title, its artist, its track count and
 * a cover image, and highlights the album holding the track the player service is playing. Covers
 * come from a shared memory cache. On a cache miss the cover file is decoded on the spot, unless
 * the list is scrolling, in which case the row shows the default image. The adapter also listens
 * to scroll state: touching or flinging marks it busy, and when scrolling stops it queues a cover
 * reload for each visible row on a background executor.
 */
package com.norsarix.xplay.activities.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.norsarix.xplay.R;
import com.norsarix.xplay.activities.ViewUpdater;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.dto.AlbumItem;
import com.norsarix.xplay.core.dto.IAlbumHolder;
import com.norsarix.xplay.core.dto.TrackItem;
import com.norsarix.xplay.core.dto.UniversalViewHolder;
import com.norsarix.xplay.core.utils.BitmapUtils;
import com.norsarix.xplay.core.utils.CoverUtils;
import com.norsarix.xplay.core.utils.PlayerUtils;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdapterAlbums extends AdapterBaseLibrary implements OnScrollListener {
	
	/**
	 * Static, so every album adapter shares one worker thread, and queued cover loads run one at a
	 * time in the order they were submitted.
	 */
	private static ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
	
	/**
	 * Empty means albums of all artists; a non-empty name also requires the playing track's artist
	 * to equal it before an album counts as current.
	 */
	private String mCurrentArtist = "";
	/**
	 * True while the list is being touched or flung; getView then skips decoding cover files.
	 */
	private boolean mBusy = false;
	public AdapterAlbums(Activity context, int resourceId, List objects) {
		super(context, resourceId, objects); 
		updateCurrentTrackPosition();
	}

	public AdapterAlbums(Activity context, int resourceId, List objects, String currentArtist) {
		super(context, resourceId, objects);
		mCurrentArtist = currentArtist;
		// Runs after mCurrentArtist is set, so the first search already applies the artist filter.
		updateCurrentTrackPosition();
	}
	
	@Override
	public Vector getItems() {
		return mValues;
	}
	
    /**
     * If several albums match, the last matching index wins; CurrentPosition is -1 when nothing
     * matches, no track is playing or the player service is not running yet.
     */
    public void updateCurrentTrackPosition() {
    	CurrentPosition = -1;
    	TrackItem currentTrackItem = PlayerService.getInstance() == null ? null : PlayerService.getInstance().getCurrentTrack();
    	for (int i=0; i<mValues.size(); i++) {				    		
    		AlbumItem albumItem = (AlbumItem)mValues.get(i);
    		if (currentTrackItem != null) {
	    		if (mCurrentArtist.length() == 0) {
	    			if (currentTrackItem.getAlbumValue().equals(albumItem.getAlbumValue())) {
	    				CurrentPosition = i;
	    			}			    	
	    		} 
	    		else {
	    			if (currentTrackItem.getAlbumValue().equals(albumItem.getAlbumValue()) && 
	    				currentTrackItem.getArtistValue().equals(mCurrentArtist)) {
	    				CurrentPosition = i;
	    			}
	    		}    
    		}
    	}    
    }
	
	protected void setVisibleStub(View rowView, int position) {
		rowView.findViewById(App.getResourceId(R.id.itemIconStubAlbums)).setVisibility(View.VISIBLE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {							
		AlbumItem ai = (AlbumItem)mValues.get(position);    					
		View rowView = super.getView(position, convertView, parent);
		UniversalViewHolder holder = (UniversalViewHolder)rowView.getTag();
		holder.ItemIcon.setEnableRecycling(false);
		
		holder.ItemText.setText(ai.getAlbum());
		holder.AdditionalInfoText.setText(ai.getArtist() + " / " + context.getResources().getString(R.string.tracksString) + " " +
										  ai.getTracksCount());

		// An empty path means the album has no cover, and the row gets the default image.
		String thumfullPath = CoverUtils.getCoverPath(ai);
		if (thumfullPath.length() > 0) {
			Bitmap bitmap = App.getBitmapFromMemCache(thumfullPath);
			
			// While scrolling, uncached covers are loaded later by UpdateImageViews
			if (!mBusy && bitmap == null) {
	    		LayoutParams layoutParams = holder.ItemIcon.getLayoutParams();
	    		int height = layoutParams.height;
	    		int width = layoutParams.width;
	    		
	    		// Decodes at a size derived from the icon's layout width and height, then stores
	    		// the result under the cover path so later binds of this album hit the cache.
	    		bitmap = BitmapUtils.decodeSampledBitmapFromFile(thumfullPath, 
	    				    											PlayerUtils.getMeasuredWidth(width), 
	    				    											PlayerUtils.getMeasuredHeight(height));
	    		App.addBitmapToMemoryCache(thumfullPath, bitmap);
			}

			// A missing or blank bitmap falls back to the default image.
			if (bitmap != null && !BitmapUtils.isBlankImage(bitmap))
				holder.ItemIcon.setImageBitmap(bitmap);
			else
				holder.ItemIcon.setDefaultImage();
		}
		else {    		
    		holder.ItemIcon.setDefaultImage();
    	}
		
		// A row is highlighted only when it is the one updateCurrentTrackPosition found and
		// showing the current item is turned on; every other row is set disabled.
		setEnabledItemOrDisabled((CurrentPosition == position) && 
					             (IsDisplayCurrentPlayedItem) , holder, rowView);				
					
		return rowView;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
		        case OnScrollListener.SCROLL_STATE_IDLE:
		            mBusy = false;
		            UpdateImageViews(view);
		            break;
		        case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		            mBusy = true;
		            break;
		        case OnScrollListener.SCROLL_STATE_FLING:
		            mBusy = true;
		            break;		  	            
		    }
	}	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount)
	{
		
	}	
	

	/**
	 * Child index i maps to adapter position start + i. For example, with first visible position
	 * 10 and three children, rows 10, 11 and 12 are queued. The loop stops once a position runs
	 * past the end of the shown values.
	 */
	private void UpdateImageViews(AbsListView view) {
		int start = view.getFirstVisiblePosition();
		for(int i=0; i < view.getChildCount(); i++) {

			if (i+start >= mValues.size() || i+start < 0) {
				break;
			}
			
			IAlbumHolder item = (IAlbumHolder)mValues.get(i+start);			
			String thumfullPath = CoverUtils.getCoverPath(item);
			if (view != null && view.getChildAt(i) != null && thumfullPath.length() > 0) {
				UniversalViewHolder holder = (UniversalViewHolder)(view.getChildAt(i)).getTag();
				// Each reload runs on the shared single worker thread, off the UI thread.
				mExecutorService.execute(new ViewUpdater(holder.ItemIcon, thumfullPath, (Activity)context));				
			}
		}
	}
	
	@Override
	protected void hideOrShowItemIcon(UniversalViewHolder holder) {
		// Checks the album cover setting instead of the library icon setting the parent adapter
		// uses, and hides the whole icon container, not just the image.
		if (App.Store.getIsHideAlbumCoverIcon() == true)
			((View)holder.ItemIcon.getParent()).setVisibility(View.GONE);
	}
}
