/*
 * Tab that shows a track's tags and allows editing for a fixed set of file extensions. View mode
 * fills the list through the base setListView; edit mode builds one row per tag, each with an
 * EditText whose id is the tag's index. Accept writes each row back to the file and re-reads the
 * track to build a replacement item, keeping playlist fields for playlist entries. It then saves
 * the item through Repository, stores it as CurrentInfoTrackItem, refreshes the stored album,
 * artist and genre if it is the playing track, and reloads the player's playlist.
 */
package com.norsarix.xplay.activities;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.Scanner;
import com.norsarix.xplay.core.dto.PlayListTrackItem;
import com.norsarix.xplay.core.dto.TrackInfoItem;
import com.norsarix.xplay.core.dto.TrackItem;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;

public class TrackInfoTagsActivity extends BaseInfoActivity {

    private TextView mAdditionalInfo;

    private Button mAcceptButton;
    private Button mEditButton;
    private Button mCancelButton;
    /**
     * Tag list read when edit mode opens; accept indexes it in step with the rows, so its order
     * and size must match the rows built from it.
     */
    List<TrackInfoItem> trackInfoItems;

    private String[] mAvaliableFormats;

    {
        // Path suffixes for which editing is offered.
        mAvaliableFormats = new String[]{"flac", "m4a", "mp4", "tta", "mp3"};
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infofragment);
        InitControls();
    }

    @Override
    public void InitControls() {
        super.InitControls();
        mAdditionalInfo = (TextView) findViewById(R.id.infoAdditionalInfo);
        mAdditionalInfo.setText(TrackInfoActivity.CurrentInfoTrackItem.getPath());
        mAcceptButton = (Button) findViewById(R.id.infoAcceptButton);
        mEditButton = (Button) findViewById(R.id.infoEditButton);
        mCancelButton = (Button) findViewById(R.id.infoCancelButton);

        mEditButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                setListEdit();
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                setListView(Scanner.getFullTagDataList(TrackInfoActivity.CurrentInfoTrackItem.getPath()));
            }
        });


        mAcceptButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                LinearLayout rowsLayout = (LinearLayout) findViewById(R.id.linearLayout2);
                // Row i's field is found by id i, as set in setListEdit, and its tag key is the
                // lower-cased name at the same index of trackInfoItems.
                for (int i = 0; i < rowsLayout.getChildCount(); i++) {
                    String name = trackInfoItems.get(i).getName().toLowerCase();
                    EditText et = (EditText) rowsLayout.getChildAt(i).findViewById(i);
                    try {
                        // Each tag is written separately; if encoding fails only that tag is
                        // skipped.
                        Scanner.writeTag(TrackInfoActivity.CurrentInfoTrackItem.getPath(), name, et.getText().toString().getBytes("UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }
                String path = TrackInfoActivity.CurrentInfoTrackItem.getPath();
                // Re-reading the file makes the replacement item reflect what was actually
                // written, not what was typed.
                TrackItem rereadTrack = Scanner.getTrackItem(path);

                TrackItem trackItem = null;
                // Playlist entries keep their own id, rating and original track id; the re-read
                // title is passed for both the name and the title arguments.
                if (TrackInfoActivity.CurrentInfoTrackItem instanceof PlayListTrackItem) {
                    PlayListTrackItem playListTrackItem = new PlayListTrackItem(
                            TrackInfoActivity.CurrentInfoTrackItem.getId(),
                            rereadTrack.getTitle(),
                            path,
                            rereadTrack.getTitle(),
                            rereadTrack.getArtistValue(),
                            rereadTrack.getAlbumValue(),
                            rereadTrack.getGenreValue(),
                            rereadTrack.getDuration(),
                            TrackInfoActivity.CurrentInfoTrackItem.getRating());

                    playListTrackItem.setOriginalTrackId(((PlayListTrackItem) TrackInfoActivity.CurrentInfoTrackItem)
                            .getOriginalTrackId());
                    trackItem = playListTrackItem;

                } else {
                    trackItem = new TrackItem(
                            TrackInfoActivity.CurrentInfoTrackItem.getId(),
                            rereadTrack.getTitle(),
                            path,
                            rereadTrack.getTitle(),
                            rereadTrack.getArtistValue(),
                            rereadTrack.getAlbumValue(),
                            rereadTrack.getGenreValue(),
                            rereadTrack.getDuration(),
                            TrackInfoActivity.CurrentInfoTrackItem.getRating());

                }

                // Saves the single rebuilt item, then makes it the shared item that later reads on
                // this screen use.
                Repository.UpdateTracks(Arrays.asList(new TrackItem[]{trackItem}));
                TrackInfoActivity.CurrentInfoTrackItem = trackItem;
                // The stored album, artist and genre change only when the edited track is the one
                // playing.
                if (PlayerService.getInstance().getCurrentTrack().getId() ==  trackItem.getId()) {
                	App.Store.setStoredAlbum(trackItem.getAlbumValue());
                	App.Store.setStoredArtist(trackItem.getArtistValue());
                	App.Store.setStoredGenre(trackItem.getGenreValue());
                }
                // Reloads the player's list from the repository so it holds the new tag values.
                refreshCurrentPlaybackListAfterWrite();
                setListView(Scanner.getFullTagDataList(TrackInfoActivity.CurrentInfoTrackItem.getPath()));
            }
        });

        setListView(Scanner.getFullTagDataList(TrackInfoActivity.CurrentInfoTrackItem.getPath()));

        disableOrEnableAbilityEditing();

    }

    /**
     * Every list refresh also returns the buttons to view mode: edit shown, accept and cancel
     * hidden.
     */
    @Override
    protected void setListView(List results) {
        super.setListView(results);
        mAcceptButton.setVisibility(View.GONE);
        mEditButton.setVisibility(View.VISIBLE);
        mCancelButton.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the rows from a fresh tag read each time, so edits left unsaved after a cancel are
     * dropped.
     */
    final void setListEdit() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout2);
        linearLayout.removeAllViews();

        trackInfoItems = Scanner.getFullTagDataList(TrackInfoActivity.CurrentInfoTrackItem.getPath());
        for (int i = 0; i < trackInfoItems.size(); i++) {
            View view = App.inflate(R.layout.propertyitemedit, linearLayout, false);
            TrackInfoItem trackInfoItem = trackInfoItems.get(i);

            TextView tv = (TextView) view.findViewById(App.getResourceId(R.id.propertyName));
            tv.setText(trackInfoItem.getDisplayedName());

            EditText et = (EditText) view.findViewById(App.getResourceId(R.id.propertyValue));
            et.setText(trackInfoItem.getValue());
            et.setId(i);
            // Track and year fields open a numeric keyboard.
            if (trackInfoItem.getName().equals("track") || trackInfoItem.getName().equals("year")) {
                et.setInputType(InputType.TYPE_CLASS_NUMBER);
            }
            linearLayout.addView(view);
        }
        mAcceptButton.setVisibility(View.VISIBLE);
        mEditButton.setVisibility(View.GONE);
        mCancelButton.setVisibility(View.VISIBLE);
    }

    final void refreshCurrentPlaybackListAfterWrite() {
        PlayerService.getInstance().setPlayList(App.getRepository().getLastPlayerTracks());
    }

    private void disableOrEnableAbilityEditing() {
        // Edit is hidden by default and shown only when the lower-cased path ends with one of the
        // listed extensions; the loop stops at the first match.
        mEditButton.setVisibility(View.GONE);

        for (String extension : mAvaliableFormats) {
            if (TrackInfoActivity.CurrentInfoTrackItem.getPath().toLowerCase().endsWith(extension)) {
                mEditButton.setVisibility(View.VISIBLE);
                break;
            }
        }

    }
}
