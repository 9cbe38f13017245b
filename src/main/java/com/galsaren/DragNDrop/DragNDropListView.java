/*
 * Lets the user reorder ListView rows by grabbing a row's left quarter and dragging it. On
 * touch-down a bitmap of the row is added as a floating overlay window that follows the finger,
 * while the row under it is hidden. Each time the finger reaches another row, onDrop reports a
 * one-step move and the tracked positions follow the item. Release or cancel sends a final onDrop
 * and onDropComplete, removes the overlay and shows the row again. The fields carry this state
 * between events, so events must arrive as a down, then moves, then an up or cancel.
 */
package com.galsaren.DragNDrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.norsarix.xplay.activities.BaseListActivity;

public class DragNDropListView extends ListView {
	/**
	 * Overlay window showing the grabbed row's bitmap; null whenever no drag image is on screen.
	 */
	ImageView dragImageView;
	DropListener dropListener;
	DragListener dragListener;
	RemoveListener removeListener;
	DragScrollListener scrollListener;
	int dragPosition; // which item is being dragged
	int dropPosition; // where the item is being dropped
	/**
	 * Adapter position the dragged item occupies now; it moves along with each onDrop during a
	 * drag.
	 */
	int srcPosition;
	int dragPointOffset; // at what offset inside the item did the user grab it
	/**
	 * Set by a touch-down in the left quarter and cleared on up or cancel; while set, every touch
	 * event is handled here and not by ListView.
	 */
	boolean isDragging = false;

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setDropListener(DropListener l) {
		dropListener = l;
	}

	public final void setDragListener(DragListener l) {
		dragListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		
	    final int action = ev.getAction();
	        
	    final int x = (int) ev.getX();
	    final int y = (int) ev.getY();
	
	    // dragging starts only when the row is touched in its left quarter
	    if (action == MotionEvent.ACTION_DOWN && x < this.getWidth()/4)
	  	{  	
			isDragging = true;
	  	}
	    
	    if (!isDragging)
	    {
	        return super.onTouchEvent(ev);
	    }
	 
	    switch (action) {
	    case MotionEvent.ACTION_DOWN: 
	    	
	    	dragPosition = this.pointToPosition(x, y);
	    	if (dragPosition != AdapterView.INVALID_POSITION)
	    	{
		    	this.srcPosition = dragPosition;
		    	// getChildAt takes an index among the visible children, hence the subtraction of
		    	// the first visible position.
		    	View selectedView = this.getChildAt(this.srcPosition - this.getFirstVisiblePosition());
		    	dragPointOffset = y - selectedView.getTop();
		    	// Subtracting the list's screen offset (rawY - y) makes the offset map to screen
		    	// coordinates: with row top 100, touch y 130 and the list at screen y 200, the
		    	// offset is 30 - 200 = -170, so the overlay's y is 130 + 170 = 300, the row's top
		    	// on screen.
		    	dragPointOffset -= (int)(ev.getRawY()) - y;
		
				int position = srcPosition - this.getFirstVisiblePosition();
				// Removes any overlay left from an earlier drag before a new one is added.
				removeDragImage(position);
		    
  		    	View dragView = getChildAt(position);
		    	
		    	if (dragView != null)
		    	{
			        dragView.setDrawingCacheEnabled(true);	
			
					Bitmap dragBitmap = Bitmap.createBitmap(dragView.getDrawingCache());
					WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
					mWindowParams.gravity = Gravity.TOP;
					mWindowParams.x = 0;
					mWindowParams.y = y - dragPointOffset;
						
					mWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
					mWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
					// FLAG_NOT_TOUCHABLE lets touches pass through the overlay to this list, which
					// keeps receiving the moves that drive the drag.
					mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
										  | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
										  | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
										  | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
										  | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
					mWindowParams.format = PixelFormat.TRANSLUCENT;
					mWindowParams.windowAnimations = 0;
		
					Context context = getContext();
					ImageView v = new ImageView(context);	        
					v.setImageBitmap(dragBitmap);
									
					WindowManager mWindowManager = (WindowManager)BaseListActivity.getListActivity().getSystemService(Context.WINDOW_SERVICE);
					mWindowManager.addView(v, mWindowParams);
					dragImageView = v;
		    	}
		    	
				updateDragImagePosition(y);
	    	}
	    		    	
			break;
	        
	    case MotionEvent.ACTION_MOVE:
				
			updateDragImagePosition(y);
	        
			int curr = this.pointToPosition(x, y);

	        if (curr >= 0) {
	    	    // scroll the list when the drag reaches the first or last visible item
	    	    if (curr == this.getFirstVisiblePosition()) {
	    	        try {
	    	            this.smoothScrollToPosition(curr - 3);
	    	        } catch (Exception e) {}
	    	    }
	    	    if (curr == this.getLastVisiblePosition() && curr < this.getCount()) {
	    	        try {
	    	        	this.smoothScrollToPosition(curr + 3);
	    	        }
	    	        catch (Exception e) {}
	    	    }
	    	    
	            // Both are adapter positions; the row's child index is taken from them only where a
	            // view is needed.
	            if (curr != srcPosition)
	            {	        	
	           		// dropListener must already be set here. Reporting each one-row step and
	           		// making curr the new source keeps the item under the finger, e.g. a slow drag
	           		// from row 2 to row 4 reports onDrop(2,3) then onDrop(3,4).
	           		dropListener.onDrop(dragPosition, curr);
	                srcPosition = curr;
	                dragPosition = srcPosition;
	            }
	            else
	            {
	        		int position = srcPosition - this.getFirstVisiblePosition();
				    View dragView = getChildAt(position);
		        	
		        	if (dragView != null)
		        	{
		        		// Hides the row at the item's current position so only the floating image
		        		// shows it while dragging.
		        		dragView.setVisibility(View.INVISIBLE);
		        	}
	            }
	      	        
	        }
	        break;
	        
	    // A cancelled touch (a parent or the system took the gesture) ends the drag as a release
	    // does, so the moves made so far are saved and the floating image and hidden row restored.
	    case MotionEvent.ACTION_CANCEL:
	    case MotionEvent.ACTION_UP:
	        isDragging = false;
	        
	        if (dragImageView != null)
	        	dragImageView.postInvalidate();
	        
	    	dropPosition = this.pointToPosition(x, y);
			removeDragImage(dragPosition - this.getFirstVisiblePosition());
	    	
	        if (dropListener != null && dragPosition != AdapterView.INVALID_POSITION && dropPosition != AdapterView.INVALID_POSITION)	            
	        	dropListener.onDrop(dragPosition, dropPosition);

	        // dropListener must be set here too; this call is made whether or not the
	        // valid-position onDrop above was sent.
	        dropListener.onDropComplete(dragPosition, srcPosition);
	        
    		View dragView = getChildAt(srcPosition - this.getFirstVisiblePosition());

    		if (dragView != null)
    			dragView.setVisibility(View.VISIBLE);
	        
	        break;

	    default:
	        break;
	    }
	    
    	// Consuming every event during a drag keeps ListView from scrolling or clicking under the
    	// finger.
    	return true;
	}
	  
	/**
	 * Places the overlay at y - dragPointOffset, the same mapping used when it was added, so it
	 * tracks the finger at the grab offset; does nothing without an overlay.
	 */
	private void updateDragImagePosition(final int y)
	{

		if (dragImageView != null)
		{
			WindowManager.LayoutParams mWindowParams = (WindowManager.LayoutParams) dragImageView.getLayoutParams();
			mWindowParams.x = 0;
			mWindowParams.y = y - dragPointOffset;
						
			WindowManager mWindowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
	
			mWindowManager.updateViewLayout(dragImageView, mWindowParams);
		}
	}
	
	/**
	 * Detaches the overlay window and drops the bitmap reference; nulling the field makes repeated
	 * calls no-ops.
	 */
	private void removeDragImage(int position)
	{
		if (dragImageView != null)
		{
			dragImageView.setVisibility(View.GONE);
	
			WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(dragImageView);          
			dragImageView.setImageDrawable(null);
	
			dragImageView = null;
		}
	}

	public final void setRemoveListener(RemoveListener l) {
		removeListener = l;
	}

	public final void setDragScrollListener(DragScrollListener l) {
		scrollListener = l;
	}
}
