/*
 * Robolectric tests of the track info screen. Each test writes small audio files into emulated
 * storage, opens the playback screen, picks an entry from its options menu to reach the info
 * activity, then starts one tab activity directly and reads or edits what it shows. rows turns the
 * tab's label/value rows into an ordered map so a whole screen can be compared as one string.
 * click fails a test when a button is hidden before pressing it. Edits are checked on screen, in
 * the file's tags or lyrics, and in the library.
 */
package com.norsarix.xplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.norsarix.xplay.activities.TrackInfoActivity;
import com.norsarix.xplay.activities.TrackInfoFileActivity;
import com.norsarix.xplay.activities.TrackInfoLyricsActivity;
import com.norsarix.xplay.activities.TrackInfoTagsActivity;
import com.norsarix.xplay.core.Scanner;
import com.norsarix.xplay.core.dto.Item;
import com.norsarix.xplay.core.utils.EncodingUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/** Track info of the current track, opened with Info in the playback screen's options menu. */
public class TrackInfoTest extends AppTest {

    /** Launches the app, presses Menu > Info, then opens the tab's activity as the TabHost would. */
    static Activity openTab(Class<? extends Activity> tab) throws Exception {
        // The first launch must land on the playback screen, since its menu button is what the
        // steps below press.
        Activity playback = Host.launch();
        assertTrue(String.valueOf(playback), playback instanceof com.norsarix.xplay.activities.PlaybackActivity);
        playback.findViewById(R.id.playback_button_menu).performClick();
        Host.settle();
        // The menu opens as a dialog, so its list is looked up in the latest dialog rather than in
        // the activity.
        AbsListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.menu_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Items are matched by id, not by position, so a reordered menu still clicks the same
            // entry; there is no break, so every item with this id is clicked.
            if (((Item) menu.getAdapter().getItem(i)).getId() == 2) {
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
            }
        }
        // settle returns the activity now in front, which must be the info host before a tab is
        // started from it.
        Activity info = Host.settle();
        assertTrue(String.valueOf(info), info instanceof TrackInfoActivity);
        return Host.start(new Intent(info, tab));
    }

    /** label -> value of the rows on screen; an edit row gives its EditText's text. */
    static Map<String, String> rows(Activity tab) {
        // Every child of this layout is taken to be a row whose first child is the label TextView
        // and whose second is a TextView or EditText; any other shape throws ClassCastException.
        ViewGroup list = tab.findViewById(R.id.linearLayout2);
        // Insertion order keeps screen order, which the toString comparisons in the tag test rely
        // on; a repeated label would overwrite the earlier row.
        Map<String, String> rows = new LinkedHashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            // EditText extends TextView, so one cast reads both kinds, and the edit: prefix shows
            // the row's mode; for example, Title in edit mode reads edit:Alpha.
            rows.put(((TextView) row.getChildAt(0)).getText().toString(),
                    (row.getChildAt(1) instanceof EditText ? "edit:" : "") + ((TextView) row.getChildAt(1)).getText());
        }
        return rows;
    }

    static void click(Activity screen, int id) {
        View button = screen.findViewById(id);
        // performClick fires whatever the visibility is, so this check is what makes a hidden
        // button fail the test.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
    }

    @Test
    public void fileTabShowsPathSizeAndAudioProperties() throws Exception {
        // A second track is added here and in the other tests; the rows shown belong to a, so a is
        // the track the info screen describes.
        File a = TestMedia.mp3(TestMedia.inStorage("Music/a.mp3"), 40);
        TestMedia.wav(TestMedia.inStorage("Music/b.wav"), 1, 440);

        Map<String, String> rows = rows(openTab(TrackInfoFileActivity.class));

        assertEquals(a.getPath(), rows.get("File name"));
        // The test file is small enough that its size shows as 0Mb.
        assertEquals("0Mb", rows.get("File size"));
        assertEquals("128", rows.get("Bitrate"));
        assertEquals("44100", rows.get("Sample rate"));
        assertEquals("2", rows.get("Channels"));
        assertEquals("1", rows.get("Version"));
        assertEquals("JointStereo", rows.get("Channel mode"));
    }

    @Test
    public void fileTabOfAnUnreadableFileShowsOnlyPathAndSize() throws Exception {
        File a = TestMedia.inStorage("Music/a.wav");
        // Text bytes behind a .wav name make a file that cannot be parsed as audio; the tab still
        // lists it, with only the two rows that need no parsing.
        Files.write(a.toPath(), "not a wave".getBytes());
        TestMedia.wav(TestMedia.inStorage("Music/b.wav"), 1, 440);

        Map<String, String> rows = rows(openTab(TrackInfoFileActivity.class));

        // Map equality ignores order, so this checks only that exactly these two rows appear.
        assertEquals(Map.of("File name", a.getPath(), "File size", "0Mb"), rows);
    }

    @Test
    public void tagsTabEditAndAcceptWriteTheFileAndTheLibrary() throws Exception {
        File a = TestMedia.tag(TestMedia.mp3(TestMedia.inStorage("Music/a.mp3"), 40), "title", "Alpha", "artist", "Band",
                "album", "Disc", "genre", "Rock", "track", "3", "year", "2001", "comment", "Live");
        TestMedia.wav(TestMedia.inStorage("Music/b.wav"), 1, 440);
        Activity tags = openTab(TrackInfoTagsActivity.class);
        // Library ids are captured before the edit so the test can show afterwards that saving
        // tags leaves every track's id unchanged.
        Map<String, Integer> ids = ScanTest.ids();
        assertEquals("{Title=Alpha, Artist=Band, Album=Disc, Genre=Rock, Track=3, Year=2001, Comment=Live}", rows(tags).toString());

        // The edit fields take their row index as view id: 0 is Title and 5 is Year, the sixth
        // row, as the assertions after accept confirm.
        click(tags, R.id.infoEditButton);
        assertEquals("edit:Alpha", rows(tags).get("Title"));
        ((EditText) tags.findViewById(0)).setText("Omega");
        ((EditText) tags.findViewById(5)).setText("");
        click(tags, R.id.infoAcceptButton);

        assertEquals("{Title=Omega, Artist=Band, Album=Disc, Genre=Rock, Track=3, Year=, Comment=Live}", rows(tags).toString());
        // The tag is read back from the file itself, through the same decoding the app uses for
        // raw tag bytes; the emptied Year field reads back as an empty string.
        assertEquals("Omega", EncodingUtils.GetCorrectedString(Scanner.getFullTagData(a.getPath()).getTitle()));
        assertEquals("", EncodingUtils.GetCorrectedString(Scanner.getFullTagData(a.getPath()).getYear()));
        assertEquals("Omega", ScanTest.titles().get(a.getPath()));
        assertEquals(ids, ScanTest.ids());
    }

    @Test
    public void bytesThatAreNotUtf8AreRedecodedInTheLocaleEncoding() throws Exception {
        // In ISO-8859-1 the é is the single byte 0xE9, which is not valid UTF-8 on its own, so
        // isUTF8 rejects the array and GetCorrectedString must decode it another way to get the
        // text back; real UTF-8 bytes of the same text come back unchanged.
        byte[] latin = "Café Noir".getBytes(StandardCharsets.ISO_8859_1);
        assertFalse(EncodingUtils.isUTF8(latin));
        assertEquals("Café Noir", EncodingUtils.GetCorrectedString(latin));
        assertEquals("Café Noir", EncodingUtils.GetCorrectedString("Café Noir".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void editingIsOfferedOnlyForTheFormatsTheCodeAllows() throws Exception {
        // With a tagged WAV as the current track, its tags are shown, but neither tab offers the
        // edit button, and the lyrics tab shows its not-available message instead.
        TestMedia.tag(TestMedia.wav(TestMedia.inStorage("Music/a.wav"), 1, 440), "title", "Alpha");
        TestMedia.mp3(TestMedia.inStorage("Music/b.mp3"), 40);

        Activity tags = openTab(TrackInfoTagsActivity.class);
        Activity lyrics = Host.start(new Intent(tags, TrackInfoLyricsActivity.class));

        assertEquals("Alpha", rows(tags).get("Title"));
        assertEquals(View.GONE, tags.findViewById(R.id.infoEditButton).getVisibility());
        assertEquals(View.GONE, lyrics.findViewById(R.id.infoEditButton).getVisibility());
        TextView notAvailable = lyrics.findViewById(R.id.infoNoAvaliableTextView);
        assertEquals(View.VISIBLE, notAvailable.getVisibility());
        assertEquals(lyrics.getString(R.string.no_lyrics_avaliable), notAvailable.getText().toString());
    }

    @Test
    public void lyricsTabShowsAndWritesTheLyricsOfAnMp3() throws Exception {
        File a = TestMedia.mp3(TestMedia.inStorage("Music/a.mp3"), 40);
        // Lyrics are written into the file before the screen opens, so the tab shows what the file
        // holds, newline included.
        Scanner.writeLyrics(a.getPath(), "First line\nSecond line".getBytes(StandardCharsets.UTF_8));
        TestMedia.wav(TestMedia.inStorage("Music/b.wav"), 1, 440);
        Activity lyrics = openTab(TrackInfoLyricsActivity.class);
        TextView shown = lyrics.findViewById(R.id.lyricsTextView);
        assertEquals("First line\nSecond line", shown.getText().toString());

        click(lyrics, R.id.infoEditButton);
        ((EditText) lyrics.findViewById(R.id.lyricsEditText)).setText("New words");
        // Accept writes the new text to the file and puts the read-only view back on screen,
        // showing the new text.
        click(lyrics, R.id.infoAcceptButton);

        assertEquals("New words", Scanner.getLyrics(a.getPath()));
        assertEquals("New words", shown.getText().toString());
        assertEquals(View.VISIBLE, shown.getVisibility());
    }
}
