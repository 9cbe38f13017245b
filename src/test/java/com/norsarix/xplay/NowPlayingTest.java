/*
 * Plays tracks from a two-track library and checks what the player service shows and announces.
 * The first test covers the foreground notification's text while playing and its removal on pause.
 * The second covers the metadata and pause broadcasts sent to other apps. lastBroadcast searches
 * the broadcasts the application has sent so far, as Robolectric records them.
 */
package com.norsarix.xplay;

import static com.norsarix.xplay.PlaybackTest.after;
import static com.norsarix.xplay.PlaybackTest.click;
import static com.norsarix.xplay.PlaybackTest.library;
import static com.norsarix.xplay.PlaybackTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.view.View;

import com.norsarix.xplay.core.PlayerService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowService;

import java.util.List;

public class NowPlayingTest extends AppTest {
    private static Intent lastBroadcast(String action) {
        Intent found = null;
        // Every recorded broadcast is scanned in order and each match overwrites the last one. The
        // most recent intent with the action is returned, or null if none was sent.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                found = i;
            }
        }
        return found;
    }

    @Test
    public void notificationShowsPlayingTrackUntilPause() throws Exception {
        library(2, 0.5);
        Activity screen = Host.launch();
        ShadowService service = shadowOf(Host.service(PlayerService.class));

        click(screen, R.id.playback_button_playpause);
        // Lets 200 ms of delayed main-looper messages run so the service has posted its
        // notification.
        after(200);

        Notification n = service.getLastForegroundNotification();
        assertNotNull(n);
        // The notification's RemoteViews are inflated into a real view with no parent, so its text
        // views can be read.
        View content = n.contentView.apply(RuntimeEnvironment.getApplication(), null);
        assertEquals("Song 1", text(content, R.id.views_trackName));
        // The album line joins artist and album: "Artist 1" and "One".
        assertEquals("Artist 1 / One", text(content, R.id.views_trackAlbum));
        assertFalse(service.isForegroundStopped());

        click(screen, R.id.playback_button_playpause);
        after(200);
        assertTrue(service.isForegroundStopped());
    }

    @Test
    public void playingSendsScrobbleAndMetaChangedBroadcasts() throws Exception {
        library(2, 0.5);
        Activity screen = Host.launch();

        // Pressing next before play makes Song 2, on album "Two", the track whose details are
        // broadcast.
        click(screen, R.id.playback_button_next);
        click(screen, R.id.playback_button_playpause);
        after(200);

        Intent scrobble = lastBroadcast("fm.last.android.metachanged");
        assertNotNull(scrobble);
        assertEquals("Song 2", scrobble.getStringExtra("track"));
        assertEquals("Artist 2", scrobble.getStringExtra("artist"));
        assertEquals("Two", scrobble.getStringExtra("album"));
        Intent meta = lastBroadcast("com.android.music.metachanged");
        assertEquals("Song 2", meta.getStringExtra("track"));
        assertEquals("Artist 2", meta.getStringExtra("artist"));

        click(screen, R.id.playback_button_playpause);
        // This is checked without waiting, so the pause broadcast has to be sent by the time the
        // click has settled.
        assertNotNull(lastBroadcast("fm.last.android.playbackpaused"));
    }
}
