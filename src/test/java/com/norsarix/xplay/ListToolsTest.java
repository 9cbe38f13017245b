/*
 * Tests the tools that list screens share: ratings, sorting, search filtering, multi-select,
 * deleting, and setting a ringtone. They work the screens through the options menu, the properties
 * menu and the dialogs, using LibraryTestBase's helpers. Each of these helpers settles the Host
 * before it returns. Sort orders are checked by reading each item's field through a getter found
 * by reflection. MediaStandIn is registered under the media store's authority and records the rows
 * the app inserts, so the ringtone test can read what was written.
 */
package com.norsarix.xplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.norsarix.xplay.activities.BaseInterfaceActivity;
import com.norsarix.xplay.activities.PlayListsAllActivity;
import com.norsarix.xplay.activities.SettingsOther;
import com.norsarix.xplay.activities.TracksAllActivity;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.dto.SortItem;
import com.norsarix.xplay.core.dto.TrackItem;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ListToolsTest extends LibraryTestBase {
    @Test
    public void aRatingGivenOnThePlayerShowsInTheListsUntilRatingsAreCleared() throws Exception {
        // launch returns the player screen, whose rating bar rates the playing track.
        View bar = launch().findViewById(R.id.playback_progress_rating);
        // A press and release at the bar's right end, at half its height, gives the highest
        // rating.
        PlaylistTest.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth(), bar.getHeight() / 2f);
        PlaylistTest.touch(bar, MotionEvent.ACTION_UP, bar.getWidth(), bar.getHeight() / 2f);
        Activity tracks = start(TracksAllActivity.class);
        // Row 0, Alpha, is the rated track, and row 1 is not rated.
        View rated = row(tracks, 0).findViewById(R.id.TrackRatingbar);
        View unrated = row(tracks, 1).findViewById(R.id.TrackRatingbar);
        assertEquals(View.VISIBLE, rated.getVisibility());
        assertEquals(View.GONE, unrated.getVisibility());
        // The highest rating fills the whole bar.
        assertEquals(unrated.getLayoutParams().width, rated.getLayoutParams().width);

        // Row 4 of the other settings is the entry that clears ratings, as the next line checks.
        tap(start(SettingsOther.class), 4);
        assertEquals(View.GONE, row(start(TracksAllActivity.class), 0).findViewById(R.id.TrackRatingbar).getVisibility());
    }

    @Test
    public void everyListSortsByEachOfItsFieldsBothWays() throws Exception {
        Activity library = mainLibrary();
        // Distinct ratings and playlists of different sizes give each sort field values that
        // differ.
        rate("Alpha", 20);
        rate("Bravo", 80);
        rate("Charlie", 50);
        playlist("Road", "Alpha", "Bravo", "Charlie", "Delta");
        playlist("Calm", "Bravo");
        playlist("Zed", "Delta", "Alpha");
        Activity playlists = tap(library, 6);
        // List.of evaluates every tap before any sorting, so row 2 of the playlists is still Road,
        // with its four tracks.
        for (Activity screen : List.of(tap(library, 2), tap(library, 3), tap(library, 4), tap(library, 5),
                tap(playlists, 2), playlists)) {
            // Each screen carries its own sort fields, so the number of passes differs from screen
            // to screen.
            List<?> fields = ((BaseInterfaceActivity) screen).mSortItems;
            for (int f = 0; f < fields.size(); f++) {
                for (boolean ascending : new boolean[] {true, false}) {
                    // Options entry 5 opens the sort dialog that sortBy works.
                    option(screen, 5);
                    sortBy(f, ascending);
                    assertSorted(screen, ((SortItem) fields.get(f)).getId(), ascending);
                }
            }
        }
    }

    @Test
    public void searchFiltersAListAndClearingRestoresIt() throws Exception {
        Activity tracks = open(2);
        // Options entry 7 shows the search field.
        option(tracks, 7);
        EditText text = tracks.findViewById(R.id.search_text);
        text.setText("ann");
        Host.settle();
        // ann matches no title, but Ann is the artist of Alpha and Bravo, so matching covers the
        // artist and ignores case.
        assertEquals(List.of("Alpha", "Bravo"), rows(tracks));
        text.setText("zzz");
        Host.settle();
        assertEquals(List.of(), rows(tracks));
        tracks.findViewById(R.id.search_clear).performClick();
        // Clearing the search restores the full list with no settle needed.
        assertEquals(List.of("Alpha", "Bravo", "Charlie", "Delta"), rows(tracks));
    }

    @Test
    public void aFilterThatHidesThePlayingArtistMarksNoOtherRow() throws Exception {
        Activity library = mainLibrary();
        // Playing artist Ann makes Ann the playing item, at row 0.
        property(tap(library, 3), 0, 0);
        Activity artists = tap(library, 3);
        assertTrue(marked(row(artists, 0)));
        option(artists, 7);
        ((EditText) artists.findViewById(R.id.search_text)).setText("bob");
        Host.settle();
        assertEquals(List.of("Bob"), rows(artists));
        // After filtering, Bob moves to row 0 and must not take Ann's mark, so the mark follows
        // the item, not the position.
        assertFalse(marked(row(artists, 0)));
    }

    /** The row is drawn as the one of the playing item. */
    static boolean marked(View row) {
        // Uses the app's own state_enabled attribute, not the platform's.
        return Arrays.stream(row.getDrawableState()).anyMatch(s -> s == R.attr.state_enabled);
    }

    @Test
    public void multiSelectActsOnTheCheckedRowsUntilListMode() throws Exception {
        Activity tracks = open(2);
        // Options entry 6 enters multi-select mode; ticking all and then row 1 again leaves every
        // row checked except Bravo.
        option(tracks, 6);
        tracks.findViewById(R.id.CheckBoxAll).performClick();
        Host.settle();
        check(tracks, 1);
        option(tracks, 3);
        answer(true, null);
        // Only the unchecked Bravo survives, and the screen stays in multi-select mode.
        assertEquals(List.of("Bravo"), rows(tracks));
        assertEquals(View.VISIBLE, row(tracks, 0).findViewById(R.id.ItemCheckBox).getVisibility());
        // Options entry 12 goes back to list mode, which hides the row check boxes and the
        // select-all box.
        option(tracks, 12);
        assertEquals(View.INVISIBLE, row(tracks, 0).findViewById(R.id.ItemCheckBox).getVisibility());
        assertEquals(View.GONE, tracks.findViewById(R.id.CheckBoxAll).getVisibility());
    }

    @Test
    public void deletingATrackOrAnItemDeletesTheFilesOnceConfirmed() throws Exception {
        Activity library = mainLibrary();
        Activity tracks = tap(library, 2);
        // Properties entry 3 deletes a row; cancelling leaves b.wav on storage.
        property(tracks, 1, 3);
        answer(false, null);
        assertTrue(TestMedia.inStorage("Music/Rock/b.wav").exists());
        property(tracks, 1, 3);
        answer(true, null);
        assertFalse(TestMedia.inStorage("Music/Rock/b.wav").exists());
        assertEquals(List.of("Alpha", "Charlie", "Delta"), rows(tracks));

        Activity albums = tap(library, 4);
        property(albums, rows(albums).indexOf("Red"), 3);
        answer(true, null);
        // Deleting Red removes Alpha and Charlie; Blue went with Bravo earlier, so only Green is
        // left.
        assertEquals(List.of("Green"), rows(albums));
        assertEquals(List.of("Delta"), titles(App.getRepository().getAllTracks()));
        assertFalse(TestMedia.inStorage("Music/Rock/Live/c.wav").exists());
    }

    @Test
    public void aConfirmedRingtoneIsTheChosenTrack() throws Exception {
        Activity tracks = open(2);
        // The provider is registered under the media store's authority, so the app's inserts reach
        // it.
        MediaStandIn media = Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
        property(tracks, 1, 4);
        answer(false, null);
        // Cancelling the ringtone entry sets no default ringtone.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(tracks, RingtoneManager.TYPE_RINGTONE));
        property(tracks, 1, 4);
        answer(true, null);
        // The first row inserted must carry b.wav's path and the ringtone flag.
        ContentValues row = media.rows.get(0);
        assertEquals(TestMedia.inStorage("Music/Rock/b.wav").getPath(), row.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(row.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        // The default ringtone must be the very uri that the provider returned.
        assertEquals(media.inserted, RingtoneManager.getActualDefaultRingtoneUri(tracks, RingtoneManager.TYPE_RINGTONE));
        assertEquals("Successfully set as ringtone", toast());
    }

    /** The system's media store as the app's Android versions kept it: rows found by their selection. */
    public static class MediaStandIn extends ContentProvider {
        /**
         * Rows in the order they were inserted; inserted holds the uri of the latest one.
         */
        final List<ContentValues> rows = new ArrayList<>();
        Uri inserted;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The id appended is the new row count, so the first insert gets id 1.
            return inserted = ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            int before = rows.size();
            // Rows are matched by their DATA path against the first argument; the selection text
            // is not read.
            rows.removeIf(row -> args[0].equals(row.getAsString(MediaStore.MediaColumns.DATA)));
            return before - rows.size();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static void rate(String title, int rating) {
        TrackItem track = track(title);
        track.setRating(rating);
        // Stores the change through the repository, so screens opened afterwards show the rating.
        App.getRepository().UpdateTracks(List.of(track));
    }

    /** The list's items are in the order of this sort field's values. */
    static void assertSorted(Activity screen, String field, boolean ascending) throws Exception {
        ListAdapter items = list(screen).getAdapter();
        // The playlists screen's first row is the one that creates a playlist.
        for (int i = screen instanceof PlayListsAllActivity ? 2 : 1; i < items.getCount(); i++) {
            int c = value(items.getItem(i - 1), field).compareTo(value(items.getItem(i), field));
            // Ties pass either way, since equal values compare as 0.
            assertTrue(screen + " by " + field, ascending ? c <= 0 : c >= 0);
        }
    }

    /** An item's value of a sort field, read by the item's getter of that name. */
    @SuppressWarnings("unchecked")
    static Comparable<Object> value(Object item, String field) throws Exception {
        // Example: field rating gives getRating, and the item's getRatingValue is tried first if
        // it has one.
        String getter = "get" + Character.toUpperCase(field.charAt(0)) + field.substring(1);
        try {
            return (Comparable<Object>) item.getClass().getMethod(getter + "Value").invoke(item);
        } catch (NoSuchMethodException e) {
            // Falls back to the plain getter; what it returns must be Comparable, or the cast
            // fails when compareTo is called.
            return (Comparable<Object>) item.getClass().getMethod(getter).invoke(item);
        }
    }
}
