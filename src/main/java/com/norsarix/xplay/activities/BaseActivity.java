/*
 * Base for the app's screens. It supplies the repository, installs a process-wide crash handler,
 * routes layout inflation and view lookup through App's resource mapping, and handles hardware
 * keys. When volume-button control is enabled, a volume key is split into a long press and a
 * single press, with the single press resolved on key up; the stored long-click setting maps each
 * to a volume change or a track skip. The class also applies the status-bar and keep-screen-on
 * preferences on every resume and repairs the player's list after tracks are deleted.
 */
package com.norsarix.xplay.activities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.CustomExceptionHandler;
import com.norsarix.xplay.core.IRepository;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.controls.ProgressToast;
import com.norsarix.xplay.core.dto.TrackItem;
import com.norsarix.xplay.core.exceptions.XplayException;

import java.util.Vector;

public abstract class BaseActivity extends Activity {

	/**
	 * Current Activity tag
	 */
	protected String TAG = getClass().getSimpleName();

	/**
	 * Repository instance
	 */
    public IRepository Repository;
    
    /**
     * Root layout
     */
	protected View mRootLayout;
	
	/**
	 * Audio manager
	 */
	protected AudioManager mAudioManager;

	/**
	 * Volume toast
	 */
	protected ProgressToast mVolumeToast;
	
	/**
	 * Set when a volume key long press was handled, so the following key up is ignored
	 */
	private boolean mLongPressPerformed = false;
	
    public BaseActivity() {
    	// The repository is taken from App at construction, before onCreate, so it is available in
    	// every lifecycle method.
    	Repository = App.getRepository();
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The instanceof check installs the handler only once per process, so opening more screens
		// does not wrap it again.
		if(!(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler))
	        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this, Environment.getExternalStorageDirectory().getPath()));  
		
        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);		
		// Volume keys that are not consumed here adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu and volume keys are reported as handled. Every other key goes to the default
        // handling.
        boolean handled = true;
        
        if (keyCode == KeyEvent.KEYCODE_MENU) {
        	ShowOptionsDialog();
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
        	// With button control off, each press changes the volume at once. With it on, key down
        	// acts only on a long press and the single press is resolved in onKeyUp.
        	if(!App.Store.getIsEnableVolumeButtonsControl()) {
        		processVolumeChange(keyCode);
        		showVolumeToast();
        	} else if (event.isLongPress()) {
        		// This flag makes the matching key up skip the single-press action.
        		mLongPressPerformed = true;
        		
        		volumeLongPress(keyCode, event);
        	}	        	
		} else {
		   handled = super.onKeyDown(keyCode, event);
		}
        
        return handled;
	}
	
	private void volumeLongPress(int keyCode, KeyEvent event) {		
		Log.i(null, "volumeLongPress");
		
		
		processChangeTrackOrVolume(keyCode, App.Store.getVolumetLongClick().equals("volume_buttons_action_increase_decrease_volume"));
    }
	
	private void volumeSinglePress(int keyCode, KeyEvent event) {		
		Log.i(null, "volumeSinglePress");
		
		// A single press does the opposite of the long press: if a long press changes the volume,
		// a single press skips tracks, and the reverse.
		processChangeTrackOrVolume(keyCode, App.Store.getVolumetLongClick().equals("volume_buttons_action_increase_decrease_volume") ? false : true);
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
        	if(!App.Store.getIsEnableVolumeButtonsControl()) {
        		handled = super.onKeyUp(keyCode, event);
        	} else {
        	   
        		// The flag is reset after every volume key up, so the next press starts unflagged.
        		if(!mLongPressPerformed)
        			volumeSinglePress(keyCode, event);
        		
        		mLongPressPerformed = false;
        	}	        	
		} else {
			handled = super.onKeyUp(keyCode, event);
		}
		
		return handled;
	}
	
    /**
     * Changes the volume or switches the track, depending on isChangeVolume
     * @param keyCode
     */   
    private void processChangeTrackOrVolume(int keyCode, boolean isChangeVolume) {
    	if(isChangeVolume) {
    		processVolumeChange(keyCode);
            showVolumeToast();
    	} else {
    		try {
	    		// Volume up goes to the next track and volume down to the previous one. An
	    		// XplayException from the player is ignored, and playback stays as it was.
	    		if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
	    			PlayerService.getInstance().Next();
	    		else
	    			PlayerService.getInstance().Prev();
    		} catch (XplayException e) { }
    	}
    }
    
    /**
     * Raises the music volume on volume up, lowers it otherwise
     * @param keyCode
     */
    private void processVolumeChange(int keyCode) {
    	if(keyCode == KeyEvent.KEYCODE_VOLUME_UP){
    		Log.i(null, "ADJUST_RAISE");
		    // A flags value of 0 shows no system volume panel; showVolumeToast gives the feedback
		    // instead.
		    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
		} else {
			Log.i(null, "ADJUST_LOWER");
		    mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
		}
    }
    
    
    protected void ShowOptionsDialog(){}
    
	protected void InitControls() {
		mRootLayout = findViewById(R.id.root_layout);		
	}
	
	/**
	 * Releases drawable callbacks and removes child views recursively
	 * @param view
	 */
    protected void unbindDrawables(View view) {
        if (view != null) {
	        if (view.getBackground() != null) {
	            // Clearing the callback and removing the children drops the references that
	            // drawables and views hold back to this activity.
	            view.getBackground().setCallback(null);
	        }
	        if (view instanceof ViewGroup) {
	            for (int i=0; i<((ViewGroup) view).getChildCount(); i++) {
	            	unbindDrawables(((ViewGroup) view).getChildAt(i));
	            }
	            ((ViewGroup) view).removeAllViews();
	        }
        }
    }
    
    /**
     * Resets playback to all tracks if the playing track was deleted, otherwise reloads the play list
     * @param isCurrentTrackDeleted
     */
    protected void restorePlaybackListAfterDeletion(boolean isCurrentTrackDeleted){
		
    	try {
			if(isCurrentTrackDeleted) { 	
				Vector<TrackItem> tracks = App.getRepository().getAllTracks();			
				// With no tracks left, the player is left untouched.
				if(tracks.size() != 0) {
					
					// The query type and the play list are switched together so that both describe
					// all tracks. Playback is stopped on the first track rather than continuing.
					App.Store.setStoredTracksQueryType("TracksAll");		
					PlayerService.getInstance().setPlayList(tracks);
					PlayerService.getInstance().setCurrentTrack(tracks.firstElement());
					
					PlayerService.getInstance().Stop();			
				}
			} else {			
				refreshPlayBackList();
			}
    	} catch (XplayException e) {
    		processException(e);
    	}
	}
    
	protected void refreshPlayBackList(){		
		// Reloads the list the player last used, so the play list matches the repository after the
		// deletion.
		Vector<TrackItem> tracks = App.getRepository().getLastPlayerTracks();				
		PlayerService.getInstance().setPlayList(tracks);
	}
    
	/**
	 * Shows the exception message in a toast on the UI thread
	 * @param e
	 */
    protected void processException(final XplayException e){
    	e.printStackTrace();
    	
		// Posted to the UI thread so that this can be called from background work.
		runOnUiThread(new Runnable()
        {
            public void run() {
            	BaseToast.makeAppToast(App.getInstance(), e.getMessage(), Toast.LENGTH_LONG).show();            	
            }
        });	
    }
    
    @Override
    protected void onResume(){	
    	// Applied before super.onResume and on every resume, so settings changed on another screen
    	// take effect on return.
    	showOrHideStatusBar();
    	keepScreenOnOrNot();
    	super.onResume();
    }

	protected void keepScreenOnOrNot(){	
    	
    	if (App.Store.getIsKeepScreenOn())
    		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	else
    		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
    protected void showOrHideStatusBar(){
    	// hideStatusBar sets FLAG_FULLSCREEN, so a false setting ends up in fullscreen.
    	if (!App.Store.getIsShowStatusBar())
    		 hideStatusBar();
    	else
    		showStatusBar();
	}
    
    protected int getCurrentVolumeLevel(){
    	return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
    
    protected int getMaxVolumeLevel(){
    	return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }
 
	protected void showVolumeToast(){		
		// Created once and reused, so repeated presses update a single toast.
		if(mVolumeToast == null)
			mVolumeToast = new ProgressToast(this);
		
		mVolumeToast.setMax(getMaxVolumeLevel());
		mVolumeToast.setProgress(getCurrentVolumeLevel());
		mVolumeToast.show();
	}
	    
    protected void saveCurrentOrientation(){    	
    	// Locks the current orientation. Anything other than landscape, such as square, becomes
    	// portrait.
    	setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
    			? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
	
    protected void showStatusBar(){
    	// Each method sets one fullscreen flag and clears the opposite one, so a leftover flag
    	// from the other state does not override it.
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);  
    	getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	protected void hideStatusBar(){
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}
	   
	@Override
	public void setContentView(int layoutResID) {
		// Inflates through App.inflate so layouts are resolved with App's resource mapping.
		super.setContentView(App.inflate(layoutResID, null));
	}
    
	@Override
	public View findViewById(int id) {
		// Every id passed in is mapped through App.getResourceId, including ids from R.
		// findOriginalViewById skips this mapping.
		return super.findViewById(App.getResourceId(id));
	}
	
	/**
	 * Looks up a view without mapping the id through App.getResourceId
	 * @param id
	 * @return
	 */
	public View findOriginalViewById(int id){
		return super.findViewById(id);
	}
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The root is looked up again through the mapped id, so this works even if InitControls
		// never ran.
		unbindDrawables(findViewById(R.id.root_layout));
		
		System.gc();		
	}
}
