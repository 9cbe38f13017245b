/*
 * Tab that shows a track's lyrics and lets them be edited, moving between a view mode (setView)
 * and an edit mode (setEdit) by changing which controls are visible. setView re-reads the lyrics
 * from the file each time, so cancel discards typed text and accept shows what was actually
 * written. Editing is offered only for paths ending in "mp3"; for other paths a no-lyrics notice
 * replaces the text and the edit button.
 */
package com.norsarix.xplay.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norsarix.xplay.R;
import com.norsarix.xplay.core.Scanner;

import java.io.UnsupportedEncodingException;

public class TrackInfoLyricsActivity extends BaseInfoActivity {

    private TextView mAdditionalInfo;

    private Button mAcceptButton;
    private Button mEditButton;
    private Button mCancelButton;

    private TextView mLyricsTextView;
    EditText mLyricsEditText;
    private TextView mTextViewNoAvaliable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infolyrics);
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

        mLyricsTextView = (TextView) findViewById(R.id.lyricsTextView);
        mLyricsEditText = (EditText) findViewById(R.id.lyricsEditText);
        mTextViewNoAvaliable = (TextView) findViewById(R.id.infoNoAvaliableTextView);
        mTextViewNoAvaliable.setText(getString(R.string.no_lyrics_avaliable));

        mAcceptButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    // The typed text is encoded as UTF-8 bytes before writing; if encoding fails
                    // nothing is written, but the view still reloads.
                    Scanner.writeLyrics(TrackInfoActivity.CurrentInfoTrackItem.getPath(),
                            mLyricsEditText.getText().toString().getBytes("UTF-8")
                    );
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Reloads from the file instead of keeping the typed text, so the page shows the
                // stored lyrics.
                setView();
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                setView();
            }
        });

        mEditButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                setEdit();
            }
        });

        // setView shows the edit button, so the format check has to run after it to hide that
        // button again for non-mp3 files.
        setView();

        disableOrEnableAbilityEditing();
    }

    final void setView() {
        // Both controls get the same text, so entering edit mode starts from the stored lyrics.
        String lyrics = Scanner.getLyrics(TrackInfoActivity.CurrentInfoTrackItem.getPath());
        mLyricsEditText.setText(lyrics);
        mLyricsTextView.setText(lyrics);
        mLyricsTextView.setVisibility(View.VISIBLE);
        mLyricsEditText.setVisibility(View.GONE);
        mAcceptButton.setVisibility(View.GONE);
        mEditButton.setVisibility(View.VISIBLE);
        mCancelButton.setVisibility(View.GONE);

    }

    final void setEdit() {
        mLyricsTextView.setVisibility(View.GONE);
        mLyricsEditText.setVisibility(View.VISIBLE);
        mAcceptButton.setVisibility(View.VISIBLE);
        mEditButton.setVisibility(View.GONE);
        mCancelButton.setVisibility(View.VISIBLE);
    }

    private void disableOrEnableAbilityEditing() {
        // Case-insensitive suffix check: "Song.MP3" counts as mp3.
        boolean isMp3 = TrackInfoActivity.CurrentInfoTrackItem.getPath().toLowerCase().endsWith("mp3");
        if (!isMp3) {
            mLyricsTextView.setVisibility(View.GONE);
            mEditButton.setVisibility(View.GONE);
            mTextViewNoAvaliable.setVisibility(View.VISIBLE);
            mLyricsEditText.setVisibility(View.GONE);
        }
    }
}
