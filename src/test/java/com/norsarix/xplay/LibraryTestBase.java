package com.norsarix.xplay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norsarix.xplay.activities.MainLibraryActivity;
import com.norsarix.xplay.activities.PlaybackActivity;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.dto.Item;
import com.norsarix.xplay.core.dto.PlayListItem;
import com.norsarix.xplay.core.dto.TrackItem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** The library the list tests share, and the hand that works the list screens. */
abstract class LibraryTestBase extends AppTest {
    /** Four tagged tracks: Music/Rock/{a,b}.wav, Music/Rock/Live/c.wav and Music/Pop/d.wav. */
    static void library() throws Exception {
        // Lengths 2, 4, 1 and 3 seconds, all a 440 Hz tone. Album Red spans two artists, Ann has
        // two albums, and genre Rock holds two tracks.
        track("Music/Rock/a.wav", 2, "Alpha", "Ann", "Red", "Rock");
        track("Music/Rock/b.wav", 4, "Bravo", "Ann", "Blue", "Jazz");
        track("Music/Rock/Live/c.wav", 1, "Charlie", "Bob", "Red", "Rock");
        track("Music/Pop/d.wav", 3, "Delta", "Cid", "Green", "Pop");
    }

    static void track(String path, double seconds, String title, String artist, String album, String genre) throws Exception {
        TestMedia.tag(TestMedia.wav(TestMedia.inStorage(path), seconds, 440),
                "title", title, "artist", artist, "album", album, "genre", genre);
    }

    /** Launches the app on the library; its first scan leads to the player. */
    static Activity launch() throws Exception {
        // The files are written before launch so the first scan finds them.
        library();
        return Host.launch();
    }

    static Activity mainLibrary() throws Exception {
        launch();
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), MainLibraryActivity.class));
    }

    /** Opens a screen of the main library by its row (1 folders ... 6 playlists). */
    static Activity open(int row) throws Exception {
        return tap(mainLibrary(), row);
    }

    static Activity start(Class<? extends Activity> screen) throws Exception {
        return Host.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static ListView list(Activity screen) {
        return screen.findViewById(R.id.ListView);
    }

    /** Taps a row of the screen's list; returns the screen in front after. */
    static Activity tap(Activity screen, int row) throws Exception {
        ListView list = list(screen);
        // getChildAt takes a visible-child index, so this matches the adapter row only while the
        // list shows its rows from the top.
        list.performItemClick(list.getChildAt(row), row, row);
        return Host.settle();
    }

    /** A row of the list as the adapter draws it now. */
    static View row(Activity screen, int row) {
        ListView list = list(screen);
        // Draws a fresh view from the adapter, so it shows current data even before the list lays
        // itself out again, and reaches rows off screen.
        return list.getAdapter().getView(row, null, list);
    }

    static List<String> rows(Activity screen) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list(screen).getAdapter().getCount(); i++) {
            texts.add(((TextView) row(screen, i).findViewById(R.id.ItemText)).getText().toString());
        }
        return texts;
    }

    /** Long-presses a row and picks properties entry {@code id}: 0 play, 1 add, 2 info, 3 delete, 4 ringtone. */
    static Activity property(Activity screen, int row, int id) throws Exception {
        ListView list = list(screen);
        // Calls the long-press listener directly, with the same visible-child rule as tap.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        return pick(id);
    }

    /** Opens the options menu with the menu key and picks entry {@code id}. */
    static Activity option(Activity screen, int id) throws Exception {
        screen.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        return pick(id);
    }

    /** Taps the entry with this id in the menu dialog in front. */
    static Activity pick(int id) throws Exception {
        // Finds the entry by its id, not its position, since the entries shown differ between
        // screens.
        AdapterView<?> menu = ShadowDialog.getLatestDialog().findViewById(R.id.menu_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((Item) menu.getAdapter().getItem(i)).getId() == id) {
                menu.performItemClick(null, i, id);
                return Host.settle();
            }
        }
        throw new AssertionError("no menu entry " + id);
    }

    /** Presses OK or Cancel in the dialog in front, after typing {@code text} into an edit dialog. */
    static Activity answer(boolean ok, String text) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With null text, nothing is typed.
        if (text != null) {
            ((TextView) dialog.findViewById(R.id.editTextItemText)).setText(text);
        }
        dialog.findViewById(ok ? R.id.ok_button : R.id.cancel_button).performClick();
        return Host.settle();
    }

    /** Ticks the check box of a row in multi-select mode. */
    static void check(Activity screen, int row) {
        list(screen).getChildAt(row).findViewById(R.id.ItemCheckBox).performClick();
    }

    /** In the sort dialog in front, picks the field and the direction, then closes it with Back. */
    static Activity sortBy(int field, boolean ascending) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioGroup) dialog.findViewById(R.id.sort_radio_group)).getChildAt(field).performClick();
        CheckBox asc = dialog.findViewById(R.id.sort_descending);
        if (asc.isChecked() != ascending) {
            asc.performClick();
        }
        dialog.onBackPressed();
        return Host.settle();
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.textViewMessage)).getText().toString();
    }

    /** Makes a playlist of these tracks, as the repository stores one. */
    static int playlist(String name, String... titles) {
        App.getRepository().InsertPlayList(new PlayListItem(0, name));
        Vector<TrackItem> tracks = new Vector<>();
        for (String title : titles) {
            tracks.add(track(title));
        }
        // The playlist is looked up by name, so the first playlist of that name receives the
        // tracks.
        App.getRepository().InsertTracksToPlayList(tracks, id(name));
        return id(name);
    }

    static TrackItem track(String title) {
        // Returns the first track with that title; AssertionError when none has it.
        for (Object t : App.getRepository().getAllTracks()) {
            if (((TrackItem) t).getTitle().equals(title)) {
                return (TrackItem) t;
            }
        }
        throw new AssertionError(title);
    }

    static int id(String playlist) {
        return ((PlayListItem) App.getRepository().getPlaylistByName(playlist).get(0)).getId();
    }

    /** The titles of a playlist in its stored order. */
    static List<String> titles(int playlist) {
        return titles(App.getRepository().getPlayListTracksForPlayListByIndexOrder(playlist, true));
    }

    static List<String> titles(List<?> tracks) {
        List<String> titles = new ArrayList<>();
        for (Object t : tracks) {
            titles.add(((TrackItem) t).getTitle());
        }
        return titles;
    }
}
