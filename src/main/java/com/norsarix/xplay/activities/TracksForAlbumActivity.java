/*
 * Lists the tracks of one album, named by the "Album" intent extra, with a header showing the
 * album name and track count. The album list's scroll position arrives as a second extra. This
 * screen keeps that position only to send it back when the back button returns to
 * AlbumsAllActivity, so that screen receives the same value it passed in.
 */
package com.norsarix.xplay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norsarix.xplay.R;
import com.norsarix.xplay.activities.adapters.AdapterTracks;
import com.norsarix.xplay.core.App;

/**
 * <br/>
 * Responsible for load all tracks for some album and show them <br/>
 * 
 */
public class TracksForAlbumActivity extends BaseTracksActivity
{
    protected String mAlbum;                                    // holds all the album information.
    /**
     * Used only for the return trip in startAllAlbumsActivity; a missing extra reads as 0 through
     * Bundle.getInt.
     */
    protected int    mAlbumsAllActivityVisiblePosition;         // holds current position inside of menu before
                                                                // restarting the activity

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState); // load all the base UI staff
        setContentView(R.layout.tracks_main);

        // get intent for retrieving all required information :-)
        Intent TracksForAlbumIntent = getIntent();
        // The extras must be present and hold "Album"; a null album would make
        // updateHeaderAdditionalInfo throw on length().
        mAlbum = TracksForAlbumIntent.getExtras().getString("Album"); // get
                                                                      // album
                                                                      // name
        mAlbumsAllActivityVisiblePosition = TracksForAlbumIntent.getExtras().getInt("AlbumsAllActivityVisiblePosition"); // store
                                                                                                                        // album
                                                                                                                        // position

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
        super.updateList();
        // Runs after the base step; the adapter is replaced on every call with a fresh query for
        // mAlbum.
        mTracksAdapter = new AdapterTracks(getApplicationContext(), R.layout.main_library_list_item, Repository.getTracksForAlbum(mAlbum));
        mList.setAdapter(mTracksAdapter);

        setSelectionOnPlayingItem();
        setSelectionOnItemInNavigation();

        // Called last, because the header count reads from the adapter just set.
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
        // Only a stored query type of "TracksForAlbum" lets this screen mark the playing track.
        if (App.Store.getStoredTracksQueryType().equals("TracksForAlbum"))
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
        mTitle.setText(getString(R.string.tracks_menu_album));
        // The listener is attached only when mBackButton is set; otherwise this screen adds no
        // back-button handler.
        if (mBackButton != null)
        {
            mBackButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startAllAlbumsActivity();
                }
            });
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsarix.xplay.activities.BaseTracksActivity# updateHeaderAdditionalInfo()
     */
    @Override
    protected void updateHeaderAdditionalInfo()
    {
        // get local album message string
        final String LocalAlbumName = (mAlbum.length() == 0) ? getString(R.string.albums_menu_undefined) : mAlbum;
        // An empty album name shows the undefined-album label instead. For example, album "" with
        // 12 rows gives that label, then the all-tracks label, then 12.
        mAdditionalInfo.setText(LocalAlbumName + " " + getString(R.string.tracks_menu_all_tracks) + " " + mList.getCount()); // display
                                                                                                                             // total
                                                                                                                             // items
                                                                                                                             // in
                                                                                                                             // list
    }

    /**
     * Starts {@link com.norsarix.xplay.activities.AlbumsAllActivity}
     */
    final void startAllAlbumsActivity()
    {
        Intent AlbumsIntent = new Intent(getApplicationContext(), AlbumsAllActivity.class);
        // CLEAR_TOP closes the activities above an AlbumsAllActivity that is already running in
        // the task, instead of stacking a second copy.
        AlbumsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The album name goes out under the "Artist" key, next to the position this screen was
        // given.
        AlbumsIntent.putExtra("Artist", mAlbum);
        AlbumsIntent.putExtra("AlbumsAllActivityVisiblePosition", mAlbumsAllActivityVisiblePosition);

        startActivity(AlbumsIntent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
    }
}
