/*
 * Lists the tracks that match both an album and an artist, both taken from intent extras, and
 * fills the header with artist, album and track count. Two scroll positions arrive from the
 * earlier screens and are used only for the return trip. On back, they are sent with the artist
 * name to AlbumsForArtistActivity, while the album name is not sent.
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
 * Responsible for load all tracks for some artist album <br/>
 * 
 */
public class TracksForArtistAlbumActivity extends BaseTracksActivity
{
    /**
     * Must be non-null, like mArtist, since updateHeaderAdditionalInfo calls length() on both; an
     * empty string stands for an undefined album.
     */
    protected String mAlbum;                                                      // holds
                                                                                  // all
                                                                                  // the
                                                                                  // required
                                                                                  // data.
    protected String mArtist;
    protected int    mArtistsAllActivityVisiblePosition;                          // hold
                                                                                  // current
                                                                                  // cursor
                                                                                  // position
    protected int    mAlbumsForArtistActivityVisiblePosition;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tracks_main);

        // get intent for retrieving all required information :-)
        Intent TracksForArtistAlbumIntent = getIntent();
        // Both names must be present in the extras; a null value would make
        // updateHeaderAdditionalInfo throw on length().
        mAlbum = TracksForArtistAlbumIntent.getExtras().getString("Album");
        mArtist = TracksForArtistAlbumIntent.getExtras().getString("Artist");
        // Both positions are used only for the return trip; a missing extra becomes 0 through
        // Bundle.getInt.
        mArtistsAllActivityVisiblePosition = TracksForArtistAlbumIntent.getExtras().getInt("ArtistsAllActivityVisiblePosition");
        mAlbumsForArtistActivityVisiblePosition = TracksForArtistAlbumIntent.getExtras().getInt("AlbumsForArtistActivityVisiblePosition");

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
        // Repository filters on album and artist together, taking them in that order.
        mTracksAdapter = new AdapterTracks(getApplicationContext(), R.layout.main_library_list_item, Repository.getTracksForAlbumArtist(
                mAlbum, mArtist));
        mList.setAdapter(mTracksAdapter);

        setSelectionOnPlayingItem();
        setSelectionOnItemInNavigation();

        // Runs after the adapter is set, since it reports mList.getCount().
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
        // Only the "TracksForArtistAlbum" query type in App.Store enables highlighting on this
        // screen.
        if (App.Store.getStoredTracksQueryType().equals("TracksForArtistAlbum"))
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
        mTitle.setText(getString(R.string.tracks_menu_author_album));

        if (mBackButton != null)
        {
            mBackButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Back skips any album list and returns to the artist's album listing.
                    startAlbumsForArtistActivity();
                }
            });
        }
    }

    /**
     * Start {@link com.norsarix.xplay.activities.AlbumsForArtistActivity}
     */
    final void startAlbumsForArtistActivity()
    {
        Intent ArtistIntent = new Intent(getApplicationContext(), AlbumsForArtistActivity.class);
        // CLEAR_TOP closes the activities above an AlbumsForArtistActivity that is already running
        // in the task, instead of opening another copy.
        ArtistIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        ArtistIntent.putExtra("ArtistsAllActivityVisiblePosition", mArtistsAllActivityVisiblePosition);
        ArtistIntent.putExtra("AlbumsForArtistActivityVisiblePosition", mAlbumsForArtistActivityVisiblePosition);
        // Only the artist name goes back; mAlbum is not included.
        ArtistIntent.putExtra("Artist", mArtist);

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
        // Each empty name falls back to its own label. For example, artist "", album "Blue" and 9
        // rows shows the unknown-artist label, Blue, the all-tracks label and 9.
        final String LocalAlbumName = (mAlbum.length() == 0) ? getString(R.string.albums_menu_undefined) : mAlbum;
        mAdditionalInfo.setText(LocalArtistName + " " + LocalAlbumName + " " + getString(R.string.tracks_menu_all_tracks) + " " + mList.getCount()); // display
                                                                                                                                                   // total
                                                                                                                                                   // items
                                                                                                                                                   // in
                                                                                                                                                   // list
    }
}
