/*
 * Lists the tracks of one artist, named by the "Artist" intent extra, and shows the artist name
 * with a track count in the header. Two scroll positions arrive with the intent: one for the
 * albums-of-artist list and one for the artist list. This screen does not use them itself. When
 * the back button is pressed, it hands both to AlbumsForArtistActivity along with the artist name.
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
 * All tracks for some single artist <br/>
 * The loading of a tracks for some artist happen when user select artist <br/>
 * 
 */
public class TracksForArtistActivity extends BaseTracksActivity
{
    protected String mArtist;    // all the artist information
    /**
     * Returned unchanged to AlbumsForArtistActivity; a missing extra reads as 0 through
     * Bundle.getInt.
     */
    protected int    mAlbumsForArtistActivityVisiblePosition;
    /**
     * Passed back through the albums list so the artist list can restore its scroll position.
     */
    protected int    mArtistsAllActivityVisiblePosition;

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState); // load base UI
        setContentView(R.layout.tracks_main);

        // get intent for retrieving all required information :-)
        Intent TracksForArtistIntent = getIntent();
        // The extras must be present; a null artist would make updateHeaderAdditionalInfo throw on
        // length().
        mArtist = TracksForArtistIntent.getExtras().getString("Artist"); // get
                                                                         // author
                                                                         // name
        mAlbumsForArtistActivityVisiblePosition = TracksForArtistIntent.getExtras().getInt("AlbumsForArtistActivityVisiblePosition");
        mArtistsAllActivityVisiblePosition = TracksForArtistIntent.getExtras().getInt("ArtistsAllActivityVisiblePosition");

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
        // A new adapter is built from Repository on every call, so the list reflects the
        // repository at that moment.
        mTracksAdapter = new AdapterTracks(getApplicationContext(), R.layout.main_library_list_item, Repository.getTracksForArtist(mArtist));
        mList.setAdapter(mTracksAdapter);

        setSelectionOnPlayingItem();
        setSelectionOnItemInNavigation();

        // Runs after the adapter swap, since the count is taken from mList.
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
        // Highlighting applies only when App.Store holds the "TracksForArtist" query type.
        if (App.Store.getStoredTracksQueryType().equals("TracksForArtist"))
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
        mTitle.setText(getString(R.string.tracks_menu_author));

        // The handler is attached only when mBackButton is set; otherwise this screen installs no
        // back-button handler.
        if (mBackButton != null)
        {
            mBackButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startAlbumsForArtistActivity();
                }
            });
        }
    }

    /**
     * Starts {@link com.norsarix.xplay.activities.AlbumsForArtistActivity}
     */
    final void startAlbumsForArtistActivity()
    {
        Intent ArtistIntent = new Intent(getApplicationContext(), AlbumsForArtistActivity.class);
        // CLEAR_TOP closes the activities above an AlbumsForArtistActivity that is already running
        // in the task, rather than stacking a second copy.
        ArtistIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        ArtistIntent.putExtra("Artist", mArtist);
        ArtistIntent.putExtra("AlbumsForArtistActivityVisiblePosition", mAlbumsForArtistActivityVisiblePosition);
        // Both positions go back exactly as they arrived, so the earlier screens get their own
        // values again.
        ArtistIntent.putExtra("ArtistsAllActivityVisiblePosition", mArtistsAllActivityVisiblePosition);

        startActivity(ArtistIntent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsarix.xplay.activities.BaseTracksActivity# updateHeaderAdditionalInfo()
     */
    @Override
    protected void updateHeaderAdditionalInfo()
    {
        // get local Artist message string
        final String LocalArtistName = (mArtist.length() == 0) ? getString(R.string.unknown_artist) : mArtist;
        // An empty artist name shows the unknown-artist label. For example, "" with 7 rows reads
        // as that label, then the all-tracks label, then 7.
        mAdditionalInfo.setText(LocalArtistName + " " + getString(R.string.tracks_menu_all_tracks) + " " + mList.getCount()); // display
                                                                                                                               // total
                                                                                                                               // items
                                                                                                                               // in
                                                                                                                               // list
    }
}
