/*
 * Start-up screen: it prepares the skin, optionally starts a file scan, and shows a loading
 * control on first start. It then forwards to either the playback or the library screen, deferring
 * this until the player service exists. Static helpers do the forwarding and the optional
 * auto-play, and onResume keeps the player service started.
 */
package com.norsarix.xplay.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.Scanner;
import com.norsarix.xplay.core.exceptions.XplayException;

public class XplayActivity extends BaseActivity 
{	
	public static XplayActivity mXplayActivity = null; 	
		
    @Override
    public void onCreate(Bundle savedInstanceState) 
    { 
    	// Skin loading failures are printed and ignored, so start-up continues.
    	try {
			if(App.getSkinContext() == null)
			{
				App.getInstance().LoadSkinContext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

    	mXplayActivity = this; 
        super.onCreate(savedInstanceState);
        saveCurrentOrientation();        
       
        Log.i(null, "XplayActivity_onCreate");
        
        if(App.Store.getIsScanOnStartEnabled())
			Scanner.ExecuteScanFiles();        	
		       
        setContentView(R.layout.activity_xplay);               
        
        if(App.Store.getIsFirstStart())
        	findViewById(R.id.LoadingControl).setVisibility(View.VISIBLE);
        else
        	findViewById(R.id.LoadingControl).setVisibility(View.GONE);
                       
        // Forwarding is skipped on the first start after installation; the flag is cleared only
        // below, after this check.
        if(!App.Store.getIsFirstActivityStartAfterInstallation())
        {
        	if(PlayerService.getInstance() == null)
	        {        		
	        	//the service is not running yet: request the activity to be run later
	        	App.IsRequestRunPlaybackActivity = true;
	        }
	        else
	        {
	        	XplayActivity.RunPlaybackActivityOrLibraryActivity();
	        } 
        }
        
        // Both flags are cleared only after they have been read above, so later starts take the
        // normal path.
        App.Store.setIsFirstActivityStartAfterInstallation(false);
        App.Store.setIsFirstStart(false);
    }
    
    public static void RunPlaybackActivityOrLibraryActivity()
    {
        XplayActivity.runActivity(App.Store.getIsDisplayPlaybackScreen()? PlaybackActivity.class : MainLibraryActivity.class);
    }
	
    public static void runActivity(Class activityClass)
    {
    	Intent intent = new Intent(App.getInstance(), activityClass);
        // NEW_TASK is needed because the start is made from the application context rather than
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.getInstance().startActivity(intent);
        
        playAfterStart();
    }
    
    public static void playAfterStart()
    {
    	// Playback starts only if the setting is on and the service is not already playing; an
    	// XplayException from the service is ignored.
    	if(App.Store.getIsPlayAfterStart())
        {
    		try {
    			if(!PlayerService.getInstance().IsPlayback())
    	        	PlayerService.getInstance().Start();
    		}
        	catch(XplayException e) { }
        }
    }

	@Override
    protected void onResume() 
    {	        
        super.onResume();	        
        App.startPlayerService();
    }	
    
    @Override
    public boolean onSearchRequested() {
    	//search is disabled on this screen
        return false;
    }	
}
