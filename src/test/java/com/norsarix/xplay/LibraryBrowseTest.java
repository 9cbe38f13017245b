/*
 * Tests that the main library's list screens show the right rows, open the right screens and make
 * the player queue and play the right tracks, over the four-track library that LibraryTestBase
 * builds. Each test first launches the app through the shared helpers, so the Host is reset before
 * it starts. It then taps rows, long-presses them for the properties menu, and reads rows back as
 * the adapter draws them. The static helpers read the info screen, the player's queue, and whether
 * sound reaches the captured audio output.
 */
package com.norsarix.xplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsarix.xplay.activities.AlbumsAllActivity;
import com.norsarix.xplay.activities.ArtistsAllActivity;
import com.norsarix.xplay.activities.GenresAllActivity;
import com.norsarix.xplay.activities.LibraryInfoActivity;
import com.norsarix.xplay.activities.PlayListsAllActivity;
import com.norsarix.xplay.activities.PlaybackActivity;
import com.norsarix.xplay.activities.TracksAllActivity;
import com.norsarix.xplay.activities.TracksFoldersActivity;
import com.norsarix.xplay.activities.TracksForAlbumActivity;
import com.norsarix.xplay.activities.TracksForArtistActivity;
import com.norsarix.xplay.core.PlayerService;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LibraryBrowseTest extends LibraryTestBase {
    @Test
    public void mainLibraryRowsOpenTheirScreensAndCurrentReturnsToThePlayer() throws Exception {
        Activity library = mainLibrary();
        // Row i of the main library opens screens.get(i); row 0 is the current entry, which leads
        // back to the player.
        List<Class<?>> screens = List.of(PlaybackActivity.class, TracksFoldersActivity.class, TracksAllActivity.class,
                ArtistsAllActivity.class, AlbumsAllActivity.class, GenresAllActivity.class, PlayListsAllActivity.class);
        for (int row = 0; row < screens.size(); row++) {
            // The library screen is not finished by a tap, so each pass can tap it again and gets
            // back the new screen in front.
            assertEquals(screens.get(row), tap(library, row).getClass());
        }
    }

    @Test
    public void foldersOpenTheirSubfoldersAndGoBackAndAFileTapPlaysItsFolder() throws Exception {
        Activity root = open(1);
        // All four tracks lie under Music, so the folder root has that single row.
        assertEquals(List.of("Music"), rows(root));
        Activity music = tap(root, 0);
        // Sorted, because the test checks only which subfolders are listed, not their order.
        assertEquals(List.of("Pop", "Rock"), sorted(rows(music)));
        Activity rock = tap(music, rows(music).indexOf("Rock"));
        // Subfolders come before files: Live, then Alpha and Bravo, the two files directly in
        // Rock.
        assertEquals(List.of("Live", "Alpha", "Bravo"), rows(rock));
        rock.findViewById(R.id.activity_main_library_back).performClick();
        // Back leaves the Rock screen, and settle returns the Music screen, which is in front
        // again.
        assertEquals(List.of("Pop", "Rock"), sorted(rows(Host.settle())));

        // Capture starts before the tap, so the bytes checked afterwards come from this play.
        ByteArrayOutputStream pcm = TestMedia.capturePcm();
        // Row 2 is Bravo; the queue holds only Rock's own files, so Charlie in Live is left out.
        tap(rock, 2);
        assertPlays(pcm, "Bravo", "Alpha", "Bravo");
    }

    @Test
    public void allTracksListsEveryTrackAndATapPlaysItWithinTheList() throws Exception {
        Activity tracks = open(2);
        assertEquals(List.of("Alpha", "Bravo", "Charlie", "Delta"), rows(tracks));
        ByteArrayOutputStream pcm = TestMedia.capturePcm();
        tap(tracks, 2);
        // A tap queues the whole list in its shown order and starts at the tapped row, here
        // Charlie, the third of four.
        assertPlays(pcm, "Charlie", "Alpha", "Bravo", "Charlie", "Delta");
    }

    @Test
    public void artistsOpenTheirAlbumsAndTheAlbumsTheirTracks() throws Exception {
        Activity artists = open(3);
        assertEquals(List.of("Ann", "Bob", "Cid"), rows(artists));
        Activity albums = tap(artists, 0);
        // Ann's albums are headed by an All tracks row, so Blue is row 1 and Red is row 2.
        assertEquals(List.of("All tracks", "Blue", "Red"), rows(albums));
        assertEquals(List.of("Bravo"), rows(tap(albums, 1)));
        // Red holds only Alpha for Ann, although Bob's Charlie is on Red as well.
        assertEquals(List.of("Alpha"), rows(tap(albums, 2)));
        Activity all = tap(albums, 0);
        assertEquals(TracksForArtistActivity.class, all.getClass());
        assertEquals(List.of("Alpha", "Bravo"), rows(all));
    }

    @Test
    public void albumsAndGenresOpenTheirTracks() throws Exception {
        Activity albums = open(4);
        assertEquals(List.of("Blue", "Green", "Red"), rows(albums));
        // Row 2 is Red; across all artists it holds Alpha and Charlie.
        assertEquals(List.of("Alpha", "Charlie"), rows(tap(albums, 2)));
        Activity genres = start(GenresAllActivity.class);
        assertEquals(List.of("Jazz", "Pop", "Rock"), rows(genres));
        assertEquals(List.of("Alpha", "Charlie"), rows(tap(genres, 2)));
    }

    @Test
    public void playlistsOpenTheirTracksInTheirOrder() throws Exception {
        // Launching first gives the repository the library that the playlists are built from.
        launch();
        playlist("Road", "Delta", "Alpha");
        playlist("Calm", "Bravo");
        Activity playlists = start(PlayListsAllActivity.class);
        // The create row comes first and the playlists follow by name, so Calm comes before Road
        // even though Road was made first.
        assertEquals(List.of("New playlist", "Calm", "Road"), rows(playlists));
        // Road's tracks appear in the order they were added, not by title.
        assertEquals(List.of("Delta", "Alpha"), rows(tap(playlists, 2)));
        assertEquals(List.of("Bravo"), rows(tap(playlists, 1)));
    }

    @Test
    public void theCurrentListButtonOpensTheListTheQueueCameFrom() throws Exception {
        // Albums, then Red, then its row 1 (Charlie) plays with Red's tracks as the queue.
        tap(tap(open(4), 2), 1);
        start(PlaybackActivity.class).findViewById(R.id.playback_button_list).performClick();
        Activity list = Host.settle();
        assertEquals(TracksForAlbumActivity.class, list.getClass());
        assertEquals(List.of("Alpha", "Charlie"), rows(list));
    }

    @Test
    public void playOnAnItemPlaysItsTracks() throws Exception {
        Activity library = mainLibrary();
        playlist("Road", "Delta", "Alpha");
        ByteArrayOutputStream pcm = TestMedia.capturePcm();
        // Property entry 0 plays an item: artist Ann queues Alpha and Bravo.
        property(tap(library, 3), 0, 0);
        assertEquals(List.of("Alpha", "Bravo"), titles(queue()));
        property(tap(library, 4), 2, 0);
        assertEquals(List.of("Alpha", "Charlie"), titles(queue()));
        property(tap(library, 5), 0, 0);
        assertEquals(List.of("Bravo"), titles(queue()));
        Activity music = tap(tap(library, 1), 0);
        // Playing the Rock folder queues only its own files, not those in Live.
        property(music, rows(music).indexOf("Rock"), 0);
        assertEquals(List.of("Alpha", "Bravo"), titles(queue()));
        // Row 1 of the playlists is Road, since row 0 creates a playlist; Road starts with Delta.
        property(tap(library, 6), 1, 0);
        assertPlays(pcm, "Delta", "Delta", "Alpha");
    }

    @Test
    public void infoOnAnItemShowsWhatItHolds() throws Exception {
        Activity library = mainLibrary();
        playlist("Road", "Delta", "Alpha");
        assertEquals(List.of("Artist", "Ann", "2", "2"), info(property(tap(library, 3), 0, 2)));
        assertEquals(List.of("Album", "Red", "2"), info(property(tap(library, 4), 2, 2), 0, 1, 3));
        assertEquals(List.of("Genre", "Rock", "2"), info(property(tap(library, 5), 2, 2)));
        assertEquals(List.of("Playlist", "Road", "2"), info(property(tap(library, 6), 1, 2)));
        // The folder count is 4, although Music holds its tracks only in subfolders.
        assertEquals(List.of("Folder", "Music", TestMedia.inStorage("Music/").getPath() + "/", "4"),
                info(property(tap(library, 1), 0, 2)));
    }

    @Test
    public void aTapPlaysWhenThePlayerHasNoCurrentTrack() throws Exception {
        launch();
        // With the queue emptied, the tap below must start playback on its own.
        queue().clear();
        ByteArrayOutputStream pcm = TestMedia.capturePcm();
        tap(start(TracksAllActivity.class), 2);
        assertPlays(pcm, "Charlie", "Alpha", "Bravo", "Charlie", "Delta");
    }

    @Test
    public void listsOpenBeforeThePlayerServiceRuns() throws Exception {
        PlaybackTest.library(2, 1);
        for (Class<? extends Activity> screen : List.of(ArtistsAllActivity.class, AlbumsAllActivity.class, GenresAllActivity.class)) {
            // No player service: the host starts it only after the screen is made.
            Host.reset();
            // The expected counts follow from the library that PlaybackTest.library(2, 1) builds.
            assertEquals(screen == GenresAllActivity.class ? 1 : 2, rows(start(screen)).size());
        }
    }

    /** The values shown by the info screen, or those at the given rows. */
    static List<String> info(Activity screen, int... only) {
        // Fails at once if the properties entry did not open the info screen.
        assertEquals(LibraryInfoActivity.class, screen.getClass());
        LinearLayout rows = screen.findViewById(R.id.linearLayout2);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            values.add(((TextView) rows.getChildAt(i).findViewById(R.id.valueTextView)).getText().toString());
        }
        List<String> picked = new ArrayList<>();
        for (int i : only) {
            picked.add(values.get(i));
        }
        // Example: with only {0, 1, 3} and four values, it returns the first, second and fourth;
        // an index past the end throws.
        return only.length == 0 ? values : picked;
    }

    static List<?> queue() {
        // Reads the player service's instance, so the host must already have started that service.
        return PlayerService.getInstance().getPlaybackList();
    }

    static List<String> sorted(List<String> list) {
        // Copies first, so the caller's list keeps its order.
        List<String> sorted = new ArrayList<>(list);
        Collections.sort(sorted);
        return sorted;
    }

    /** The current track and the queue are these, and its sound reaches the audio output. */
    static void assertPlays(ByteArrayOutputStream pcm, String current, String... queue) throws Exception {
        // Compares the queue's titles in order, then the title of the current track.
        assertEquals(List.of(queue), titles(queue()));
        assertEquals(current, PlayerService.getInstance().getCurrentTrack().getTitle());
        // Polls up to 100 times at 20 ms intervals, about 2 seconds, for the first bytes of
        // output.
        for (int i = 0; i < 100 && pcm.size() == 0; i++) {
            Thread.sleep(20);
        }
        assertTrue(pcm.size() > 0);
    }
}
