package com.norsarix.xplay.activities;

import android.os.Bundle;

import com.norsarix.xplay.R;
import com.norsarix.xplay.activities.adapters.AdapterTracks;
import com.norsarix.xplay.core.App;

/**
 * <br/>
 * Responsible for load all tracks and show them to user <br/>
 * 
 */
public class TracksAllActivity extends BaseTracksActivity
{
    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The base onCreate must run before setContentView and InitControls, which then look up
        // the views in this layout.
        super.onCreate(savedInstanceState); // load all the base tracks UI part
        setContentView(R.layout.tracks_main);
        InitControls();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsarix.xplay.activities.BaseTracksActivity#updateList()
     */
    @Override
    public void updateList()
    {
        // A fresh adapter is built on every refresh, so the list always reflects the repository's
        // current contents.
        mTracksAdapter = new AdapterTracks(getApplicationContext(), R.layout.main_library_list_item,
                Repository.getAllTracks());
        mList.setAdapter(mTracksAdapter);

        setSelectionOnPlayingItem();
        setSelectionOnItemInNavigation();
        updateHeaderAdditionalInfo();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsarix.xplay.activities.BaseTracksActivity# setSelectionOnPlayingItem()
     */
    @Override
    public void setSelectionOnPlayingItem()
    {
        // Only highlights the playing track when the stored query type says playback was started
        // from this all-tracks view.
        if (App.Store.getStoredTracksQueryType().equals("TracksAll"))
        {
            applySelectionOnPlayingItem(mTracksAdapter);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsarix.xplay.activities.BaseTracksActivity#InitControls()
     */
    @Override
    public void InitControls()
    {
        super.InitControls();
        mTitle.setText(getString(R.string.tracks_menu_all_tracks)); // set tracks all title
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsarix.xplay.activities.BaseTracksActivity#updateHeaderAdditionalInfo( )
     */
    @Override
    protected void updateHeaderAdditionalInfo()
    {
        // The count is read from the list after the adapter is set, so updateList must call this
        // last.
        mAdditionalInfo.setText(getString(R.string.tracks_menu_all_tracks) + " " + mList.getCount()); // display total items in list
    }
}
