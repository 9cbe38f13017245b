/*
 * Pager adapter that shows one cover per page and loads the covers in the background. Each
 * instantiated page queues a DownloadViewUpdater on one shared thread; the updater fetches a
 * bitmap through CoverUtils and posts to the UI thread. On the UI thread it stops the loader
 * animation, shows the cover and reports the outcome through checkOnLoadEvent. checkOnLoadEvent
 * records each page's result in its Item's checked flag, counts every page once, and fires
 * onAllLoad when the count of pages without a result reaches zero. setItems resets this count for
 * a new list, carrying over the first page's loaded state when the old list held a single checked
 * item.
 */
package com.norsarix.xplay.activities.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norsarix.xplay.R;
import com.norsarix.xplay.activities.SearchCoverActivity;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.controls.XplayImageView;
import com.norsarix.xplay.core.dto.Item;
import com.norsarix.xplay.core.utils.CoverUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdapterPagerCovers extends PagerAdapter {
	
	public interface OnLoadListener {
	    void onPageLoad(int pageNumber,boolean isSuccess);
	    void onAllLoad();
	}

	/**
	 * One download task per instantiated page. It holds the page position so the result can be
	 * reported for that page.
	 */
	public class DownloadViewUpdater implements Runnable { 
		
		/**
		 * Held weakly, so a queued task does not keep a removed page's view alive.
		 */
		public WeakReference ItemImageView;
		public String ImagePath;
		int mPosition=0;
		Activity  CurrentActivity;
		public DownloadViewUpdater(ImageView imageView,String imagePath,Activity currentActivity,int position) { 
			mPosition=position;
			ItemImageView = new WeakReference(imageView); 
			ImagePath=imagePath; 	
			CurrentActivity=currentActivity;
		} 
		public void run() { 
		   	// When downloads are not allowed, run returns without reporting, so this page never
		   	// counts towards onAllLoad.
		   	if (SearchCoverActivity.IsAllowDownload){
				try {
					Bitmap bitmap=null;			  
					// The page's view is gone when its page was dropped and the view collected.
					ImageView imageView=(ImageView)ItemImageView.get();
					if (imageView==null)
						reportNotLoaded();
					else{ 
					bitmap=CoverUtils.fetchBitmapCoverFromAudioFileIfExistsOrDownload(ImagePath,imageView.getWidth(),imageView.getHeight());
					final Bitmap loadedBitmap = bitmap; 	
					
					CurrentActivity.runOnUiThread(new Runnable() {  
						public void run() {  
							// The result is reported even when the view is gone or the bitmap is
							// null; a null bitmap counts as not loaded.
							if (ItemImageView.get()!=null && loadedBitmap!=null){ 
								// Requires the loader image to be the child at index 1 of the
								// cover view's parent RelativeLayout.
								XplayImageView animationImageView=(XplayImageView) ((RelativeLayout)((ImageView)ItemImageView.get()).getParent()).getChildAt(ANIMATION_IMAGE_VIEW_INDEX);	
								animationImageView.stopAnimation();
								animationImageView.setVisibility(View.INVISIBLE);							                   
								ImageView view=(ImageView)ItemImageView.get();
								view.setImageBitmap(loadedBitmap); 
								view.setAlpha(255);
								view.setVisibility(View.VISIBLE);
								// Only page 0 can skip the fade-in, and only while
								// isSkipFirstItemAnimation is set.
								if (!(mPosition==0 && isSkipFirstItemAnimation())){
									Animation animation=AnimationUtils.loadAnimation(CurrentActivity, R.anim.fade_in);
									animation.setFillAfter(false);
									view.startAnimation(animation);  
								}
							}
							checkOnLoadEvent(mPosition, loadedBitmap!=null);
						} 
					});	
					}
			    } catch (IllegalStateException e) { 
					// A failed fetch still reports the page, so the load count can still reach
					// zero.
					e.printStackTrace(); 
					reportNotLoaded();
			    } catch (IOException e) {
			    	e.printStackTrace();
			    	reportNotLoaded();
				} 
		   }
	    } 

		/**
		 * Counts the page as not loaded, on the UI thread where the listener updates the pages.
		 */
		void reportNotLoaded() {
			CurrentActivity.runOnUiThread(new Runnable() {
				public void run() {
					checkOnLoadEvent(mPosition, false);
				}
			});
		}

	}

	private List mCoverImages;
	private int mItemLayoutId;
	private Activity mActivity;
	private static final int ANIMATION_IMAGE_VIEW_INDEX = 1;
    /**
     * Static, so every adapter instance shares one worker thread, and covers load one at a time in
     * the order their pages were instantiated.
     */
    private static ExecutorService mExecutorService=Executors.newSingleThreadExecutor();
	private OnLoadListener onLoadListener;
	/**
	 * Number of pages that have no result yet; onAllLoad fires when it reaches zero.
	 */
	private int noLoadedCount=0;
	/**
	 * Pages already counted, so a page made again by the pager is not counted twice.
	 */
	private Set<Integer> mReportedPages=new HashSet<Integer>();
	private Object mLocker=new Object();
	boolean isSkipFirstItemAnimation=false;
    
    
	public AdapterPagerCovers (List items,int itemLayoutId,Activity activity,OnLoadListener pageLoadEvent){
		this(items,itemLayoutId,activity,pageLoadEvent,false);
	}
	public  AdapterPagerCovers (List items,int itemLayoutId,Activity activity,OnLoadListener pageLoadEvent,boolean IsSkipFirstItemAnimation){
		mCoverImages=items;
		onLoadListener=pageLoadEvent;
		// Every page starts out unloaded; setItems adjusts this when the first page's result is
		// carried over.
		noLoadedCount=items.size();
		mActivity=activity;
		mItemLayoutId=itemLayoutId;
		this.isSkipFirstItemAnimation=IsSkipFirstItemAnimation;
	}
	
	/**
	 * Example: the old list has one checked item and the new list has 3. The new first item is
	 * marked checked, page 0 is recorded as reported, noLoadedCount becomes 2, and the first-page
	 * fade stays off from then on.
	 */
	public void setItems(List items)
	{
		boolean isChecked=false;
		
		if (mCoverImages!=null && mCoverImages.size()==1 
				&& ((Item)mCoverImages.get(0)).IsChecked()){
			
			isChecked=true;
			this.isSkipFirstItemAnimation=true;
		}
		
		mCoverImages=items;
		mReportedPages.clear();
		
		if (mCoverImages.size()>0){
			((Item)mCoverImages.get(0)).setChecked(isChecked);
		}
		
		if (isChecked){
			noLoadedCount=items.size()-1;
			mReportedPages.add(0);
		}
		else
			noLoadedCount=items.size();
	}

	public OnLoadListener getOnLoadListener() {
		return onLoadListener;
	}

	public void setOnLoadListener(OnLoadListener onLoadListener) {
		this.onLoadListener = onLoadListener;
	}
	
	public boolean isSkipFirstItemAnimation() {
		return isSkipFirstItemAnimation;
	}
	public void setSkipFirstItemAnimation(boolean isSkipFirstItemAnimation) {
		this.isSkipFirstItemAnimation = isSkipFirstItemAnimation;
	}
	@Override
	public int getCount() {
		return mCoverImages.size();
	}
    public void destroyItem (ViewGroup container, int position, Object object)
    {
         ((ViewPager) container).removeView((View) object);
    }
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its root view, as returned by instantiateItem.
		return view.equals(object);
	}
	@Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Every call queues a new download, including for a page the pager has made before. Repeat
        // results for that page do not change the count.
        View rootView = App.inflate(mItemLayoutId, null);
        XplayImageView animationImageView=(XplayImageView) rootView.findViewById(App.getResourceId(R.id.imageViewCenterCoverLoader));
        XplayImageView coverImageView=(XplayImageView) rootView.findViewById(App.getResourceId(R.id.imageViewCover));
        String sourceImageUrl=((Item)mCoverImages.get(position)).getName();
        mExecutorService.execute(new DownloadViewUpdater(coverImageView,sourceImageUrl,mActivity,position));     
        ((ViewPager) container).addView(rootView);
        // The loader spins until the posted result hides it.
        animationImageView.startAnimation();
        return  rootView;
    }
    
    /**
     * Synchronized because results can come from either thread. Each page counts once, however
     * often the pager makes it again, so onAllLoad fires once, when every page has a result.
     */
    final void checkOnLoadEvent(int number,boolean isLoaded){
    	synchronized (mLocker) {    		
    	    	// Set.add returns false for a page already counted, so the count drops only once
    	    	// per page. The listener still gets onPageLoad and the checked flag is still
    	    	// updated on a repeat.
    	    	boolean isFirstResult=mReportedPages.add(number);
    	    	if (isFirstResult)
    	    		noLoadedCount--;
    			((Item)mCoverImages.get(number)).setChecked(isLoaded);
				if (onLoadListener!=null)
	    		{
					onLoadListener.onPageLoad(number, isLoaded);
					// Example with 3 pages: results for pages 0, 1, 1 and 2 take the count from 3
					// to 2, 1, 1 and 0. onAllLoad fires once, on page 2's result.
					if (isFirstResult && noLoadedCount==0)
						onLoadListener.onAllLoad();
	    		}
		}    	 
    }

	public boolean getIsLoaded(int position) {
		// Reads the checked flag that checkOnLoadEvent and setItems set for the page.
		return ((Item)mCoverImages.get(position)).IsChecked(); 
	}

	
}
