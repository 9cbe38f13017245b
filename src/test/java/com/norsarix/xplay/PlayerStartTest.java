/*
 * Launches the app over a prepared library and checks where it lands. It opens the player screen
 * on the first track with the service created, opens the main library when the player-screen
 * setting is off, and otherwise restores the stored queue and track.
 */
package com.norsarix.xplay;

import static com.norsarix.xplay.PlaybackTest.library;
import static com.norsarix.xplay.PlaybackTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.norsarix.xplay.activities.MainLibraryActivity;
import com.norsarix.xplay.activities.PlaybackActivity;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.dto.TrackItem;

import org.junit.Test;

import java.util.Vector;

public class PlayerStartTest extends AppTest {
    @Test
    public void startCreatesServiceAndOpensPlayerScreenOnFirstTrack() throws Exception {
        library(2, 0.5);

        Activity screen = Host.launch();

        assertTrue(String.valueOf(screen), screen instanceof PlaybackActivity);
        assertNotNull(Host.service(PlayerService.class));
        assertEquals("Song 1", text(screen, R.id.playback_title));
        // Position and queue size are shown together as "1/2".
        assertEquals("1/2", text(screen, R.id.playback_track_number));
    }

    @Test
    public void startOpensLibraryWhenPlayerScreenSettingIsOff() throws Exception {
        library(2, 0.5);
        App.Store.setIsDisplayPlaybackScreen(false);

        Activity screen = Host.launch();

        assertTrue(String.valueOf(screen), screen instanceof MainLibraryActivity);
    }

    @Test
    public void startRestoresLastQueueAndTrack() throws Exception {
        Vector<TrackItem> tracks = library(3, 0.5);
        // The stored state says the last queue was album "Two", which holds Song 2 and Song 3,
        // with Song 3 as the current track.
        App.Store.setStoredTracksQueryType("TracksForAlbum");
        App.Store.setStoredAlbum("Two");
        App.Store.setStoredId(tracks.get(2).getId());

        Activity screen = Host.launch();

        assertEquals(2, PlayerService.getInstance().getPlaybackList().size());
        assertEquals("Song 3", text(screen, R.id.playback_title));
        // Song 3 is the second of the album's two tracks, so the number reads "2/2" although the
        // library holds three tracks.
        assertEquals("2/2", text(screen, R.id.playback_track_number));
    }
}
