/*
 * Lists the tracks of one genre, named by the "Genre" intent extra, with a header showing the
 * genre and its track count. The genre list's scroll position arrives as a second extra. When the
 * back button is pressed, that position goes back to GenresAllActivity together with the genre
 * name.
 */
package com.norsarix.xplay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.norsarix.xplay.R;
import com.norsarix.xplay.activities.adapters.AdapterTracks;
import com.norsarix.xplay.core.App;

public class TracksForGenreActivity extends BaseTracksActivity
{
    /**
     * Must be non-null, since updateHeaderAdditionalInfo calls length() on it; an empty string
     * stands for an unknown genre.
     */
    protected String mGenre;                            // holds
                                                        // required
                                                        // data.
    protected int    mGenresAllActivityVisiblePosition; // hold current cursor position

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState); // load all the UI staff
        setContentView(R.layout.tracks_main);

        // get intent for retrieving all required information :-)
        Intent TracksForGenreIntent = getIntent();
        // The extras must be present; a missing GenresAllActivityVisiblePosition extra reads as 0
        // through Bundle.getInt.
        mGenre = TracksForGenreIntent.getExtras().getString("Genre"); // get
                                                                     // genre
                                                                     // name
        mGenresAllActivityVisiblePosition = TracksForGenreIntent.getExtras().getInt("GenresAllActivityVisiblePosition"); // store
                                                                                                                        // genre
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
        // Rebuilds the adapter from a fresh genre query on every call.
        mTracksAdapter = new AdapterTracks(getApplicationContext(), R.layout.main_library_list_item, Repository.getTracksForGenre(mGenre));
        mList.setAdapter(mTracksAdapter);

        setSelectionOnPlayingItem();
        setSelectionOnItemInNavigation();

        // Runs after the adapter swap so that the count is current.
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
        // Highlighting applies only when App.Store holds the "TracksForGenre" query type.
        if (App.Store.getStoredTracksQueryType().equals("TracksForGenre"))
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
        mTitle.setText(getString(R.string.tracks_menu_genre));
        // The listener is attached only when mBackButton is set; otherwise this screen installs no
        // back-button handler.
        if (mBackButton != null)
        {
            mBackButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    startGenresAllActivity();
                }
            });
        }
    }

    /**
     * Start {@link com.norsarix.xplay.activities.GenresAllActivity}
     */
    public void startGenresAllActivity()
    {
        Intent GenresIntent = new Intent(getApplicationContext(), GenresAllActivity.class);
        // CLEAR_TOP closes the activities above a GenresAllActivity that is already running in the
        // task, instead of opening another copy.
        GenresIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // The genre name is sent under the "Artist" key, alongside the position this screen was
        // given.
        GenresIntent.putExtra("Artist", mGenre);
        GenresIntent.putExtra("GenresAllActivityVisiblePosition", mGenresAllActivityVisiblePosition);

        startActivity(GenresIntent);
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
        // get local genre message string
        final String LocalGenreName = (mGenre.length() == 0) ? getString(R.string.unknown_genre) : mGenre;
        // An empty genre shows the unknown-genre label. For example, "" with 5 rows reads as that
        // label, then the all-tracks label, then 5.
        mAdditionalInfo.setText(LocalGenreName + " " + getString(R.string.tracks_menu_all_tracks) + " " + mList.getCount()); // display
                                                                                                                             // total
                                                                                                                             // items
                                                                                                                             // in
                                                                                                                             // list
    }
}
