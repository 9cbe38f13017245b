/*
 * Creates, fills, reorders and deletes playlists through the app's screens, and checks the stored
 * track order against the rows shown. Screens and rows are reached by index through
 * LibraryTestBase helpers. The drag tests build their gestures from middle, drag and touch, which
 * dispatch raw MotionEvents to a ListView at chosen heights.
 */
package com.norsarix.xplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.norsarix.xplay.activities.PlayListsAllActivity;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.dto.PlayListItem;

import org.junit.Test;

import java.time.Duration;
import java.util.List;

public class PlaylistTest extends LibraryTestBase {
    @Test
    public void createAPlaylistThenAddATrackAnItemAndTheCheckedRows() throws Exception {
        Activity library = mainLibrary();
        Activity playlists = tap(library, 6);
        tap(playlists, 0);
        answer(true, "Road");
        // Row 0 stays as the "New playlist" entry, with the created playlist after it.
        assertEquals(List.of("New playlist", "Road"), rows(playlists));
        int road = id("Road");
        Activity tracks = tap(library, 2);
        property(tracks, 1, 1);
        pick(road);
        property(tap(library, 4), 2, 1);
        pick(road);
        // The second addition brings in two tracks at once and appends them after the first.
        assertEquals(List.of("Bravo", "Alpha", "Charlie"), titles(road));

        option(tracks, 6);
        check(tracks, 0);
        check(tracks, 3);
        option(tracks, 1);
        pick(0);
        // Choosing row 0 of the picker asks for a name, and the answer creates "Calm".
        answer(true, "Calm");
        // The picker comes back a moment later, the new playlist in it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        pick(id("Calm"));
        // Only the checked rows 0 and 3 are added, in row order.
        assertEquals(List.of("Alpha", "Delta"), titles(id("Calm")));
    }

    @Test
    public void theCheckedAllTracksRowWithAnAlbumAddsEachTrackOfTheArtistOnce() throws Exception {
        Activity library = mainLibrary();
        App.getRepository().InsertPlayList(new PlayListItem(0, "Road"));
        Activity albums = tap(tap(library, 3), 0);
        option(albums, 6);
        check(albums, 0);
        check(albums, 2);
        option(albums, 1);
        pick(id("Road"));
        // Rows 0 and 2 cover the same tracks, yet each track is stored once.
        assertEquals(List.of("Alpha", "Bravo"), titles(id("Road")));
    }

    @Test
    public void aTakenOrEmptyNameCreatesNoPlaylist() throws Exception {
        Activity playlists = open(6);
        tap(playlists, 0);
        answer(true, "Road");
        tap(playlists, 0);
        answer(true, "Road");
        // A second "Road" is refused with a toast, and neither the empty name nor the cancelled
        // dialog adds anything.
        assertEquals("A playlist with this name already exists", toast());
        tap(playlists, 0);
        answer(true, "");
        tap(playlists, 0);
        answer(false, "Calm");
        assertEquals(List.of("New playlist", "Road"), rows(playlists));
    }

    @Test
    public void draggingARowReordersThePlaylistAndSortingSavesItsOrder() throws Exception {
        launch();
        int road = playlist("Road", "Alpha", "Bravo", "Charlie", "Delta");
        App.Store.setTracksOrderDirection("DESC");
        Activity playlist = tap(start(PlayListsAllActivity.class), 1);
        ListView list = list(playlist);
        // Only a row held by its left quarter is dragged.
        drag(list, list.getWidth() / 2, middle(list, 0), middle(list, 2));
        assertEquals(List.of("Alpha", "Bravo", "Charlie", "Delta"), rows(playlist));
        drag(list, 5, middle(list, 0), middle(list, 2));
        // Held at x 5, row 0 moves down to row 2: Alpha goes from first to third and the new order
        // is saved.
        assertEquals(List.of("Bravo", "Charlie", "Alpha", "Delta"), titles(road));

        option(playlist, 5);
        sortBy(0, false);
        // Sorting saves the order it shows, here descending by title after the DESC direction set
        // earlier.
        assertEquals(List.of("Delta", "Charlie", "Bravo", "Alpha"), titles(road));
    }

    @Test
    public void aCancelledDragKeepsTheMovedRowAndEndsTheDrag() throws Exception {
        launch();
        int road = playlist("Road", "Alpha", "Bravo", "Charlie");
        Activity playlist = tap(start(PlayListsAllActivity.class), 1);
        ListView list = list(playlist);
        touch(list, MotionEvent.ACTION_DOWN, 5, middle(list, 0));
        touch(list, MotionEvent.ACTION_MOVE, 5, middle(list, 1));
        touch(list, MotionEvent.ACTION_CANCEL, 5, middle(list, 1));
        // The cancel still saves the move made so far, with Alpha and Bravo swapped.
        assertEquals(List.of("Bravo", "Alpha", "Charlie"), titles(road));

        // A later touch away from the left quarter drags nothing.
        drag(list, list.getWidth() / 2, middle(list, 0), middle(list, 2));
        assertEquals(List.of("Bravo", "Alpha", "Charlie"), rows(playlist));
    }

    @Test
    public void removeEntriesFromAPlaylistAndDeletePlaylists() throws Exception {
        launch();
        int road = playlist("Road", "Alpha", "Bravo", "Charlie");
        int calm = playlist("Calm", "Delta");
        Activity playlists = start(PlayListsAllActivity.class);
        // Row 2 opens Road, whose entries are then listed.
        Activity entries = tap(playlists, 2);
        property(entries, 1, 3);
        // The first removal is declined, so only the second, confirmed one removes Bravo.
        answer(false, null);
        property(entries, 1, 3);
        answer(true, null);
        assertEquals(List.of("Alpha", "Charlie"), titles(road));
        assertEquals(List.of("Alpha", "Charlie"), rows(entries));

        property(playlists, 1, 3);
        answer(true, null);
        assertEquals(List.of("New playlist", "Road"), rows(playlists));
        // Deleting Calm, row 1, leaves no entries stored for it.
        assertEquals(List.of(), titles(calm));
    }

    static int middle(ListView list, int row) {
        View v = list.getChildAt(row);
        // Gives the centre height of the visible row at that child index; getChildAt counts
        // on-screen children, not adapter positions.
        return (v.getTop() + v.getBottom()) / 2;
    }

    /** A touch at x that moves down from one height to another, through the rows between. */
    static void drag(ListView list, int x, int from, int to) {
        touch(list, MotionEvent.ACTION_DOWN, x, from);
        // Moves go down in 20 px steps; if to is not below from there are none, and the final move
        // lands exactly on to.
        for (int y = from; y < to; y += 20) {
            touch(list, MotionEvent.ACTION_MOVE, x, y);
        }
        touch(list, MotionEvent.ACTION_MOVE, x, to);
        touch(list, MotionEvent.ACTION_UP, x, to);
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        // Each event is recycled once it has been dispatched.
        event.recycle();
    }
}
