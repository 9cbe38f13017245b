/*
 * Tests the sleep timer dialog opened from the playback menu while a track plays. The timer's
 * length and running flag live in App.Store, so each test sets the sleep value before pressing
 * Start. timeUp then polls the enabled flag to learn when the timer has fired. One test checks
 * that running out stops playback, or with the last-song option lets the current track end. The
 * other checks that pausing, resetting or replacing a timer keeps it from stopping playback. Waits
 * use real time as well as the main looper.
 */
package com.norsarix.xplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.PlayerService;

import org.junit.Test;

import java.time.Duration;

public class SleepTimerTest extends AppTest {
    /** A time left over from a paused timer, short enough to run out during the test. */
    private static final int SHORT = 1000;

    @Test
    public void timeUpStopsPlaybackOrLetsTheLastTrackEnd() throws Exception {
        PlayerService player = playing();
        Dialog timer = openTimer();
        App.Store.setSleepValue(SHORT);
        timer.findViewById(R.id.startPauseTimer).performClick();
        assertEquals("Pause", text(timer, R.id.startPauseTimer));
        timeUp();
        assertFalse(player.IsPlayback());
        // When the timer fires it resets the stored time to zero.
        assertEquals(0, App.Store.getSleepValue());

        // Resumes playback for the second run, then the last-song option is ticked.
        PlayerService.processPlayPauseChange();
        timer.findViewById(R.id.sleepEnableLastSong).performClick();
        App.Store.setSleepValue(SHORT);
        timer.findViewById(R.id.startPauseTimer).performClick();
        timeUp();
        assertTrue(player.IsPlayback());
        // The track's end is reported a second after its last sound; no next track follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(player.IsPlayback());
        // The track number stays at 1 once playback ends.
        assertEquals(1, player.getCurrentTrackNumber());
    }

    @Test
    public void onlyTheTimerShownStops() throws Exception {
        PlayerService player = playing();
        Dialog timer = openTimer();
        View startPause = timer.findViewById(R.id.startPauseTimer);
        App.Store.setSleepValue(SHORT);
        startPause.performClick();
        // The second click pauses the timer, and the label turns back to Start.
        startPause.performClick();
        assertEquals("Start", text(timer, R.id.startPauseTimer));
        // A real sleep past the timer's length plus a margin, during which a paused timer must not
        // fire.
        Thread.sleep(SHORT + 700);
        assertTrue("paused timer stopped playback", player.IsPlayback());

        startPause.performClick();
        // Starting the timer again and then resetting must also cancel it.
        timer.findViewById(R.id.resetTimer).performClick();
        Thread.sleep(SHORT + 700);
        assertTrue("reset timer stopped playback", player.IsPlayback());

        App.Store.setSleepValue(SHORT);
        startPause.performClick();
        // Choosing an hour on the bar replaces the running timer.
        View bar = timer.findViewById(R.id.timerSeekBar);
        // Halfway between 16-pixel insets at each end of the bar, which the test expects to mean
        // 60 minutes; a width of 232 gives 16 + 200 × 60 / 120 = 116.
        float x = 16 + (bar.getWidth() - 32) * 60 / 120f;
        TestUi.drag(bar, x, 10, x, 10);
        Thread.sleep(SHORT + 700);
        assertTrue("replaced timer stopped playback", player.IsPlayback());
        assertEquals(60 * 60 * 1000, App.Store.getSleepValue());
        assertTrue(App.Store.getIsTimerEnabled());
        assertEquals("Pause", text(timer, R.id.startPauseTimer));
    }

    /** Waits for the timer to fire; it clears its state when done. */
    private static void timeUp() throws Exception {
        // Gives up after 10 s of real time, idling the main looper every 20 ms so posted work
        // runs; the assert fails if the flag never cleared.
        long end = System.currentTimeMillis() + 10000;
        while (App.Store.getIsTimerEnabled() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertFalse(App.Store.getIsTimerEnabled());
    }

    private static PlayerService playing() throws Exception {
        TestUi.click(TestUi.launchWithTracks(), R.id.playback_button_playpause);
        Host.settle();
        PlayerService player = Host.service(PlayerService.class);
        assertTrue(player.IsPlayback());
        return player;
    }

    /** The sleep timer from the playback screen's menu. */
    private static Dialog openTimer() throws Exception {
        // settle returns the front activity, which is the playback screen here.
        TestUi.click(Host.settle(), R.id.playback_button_menu);
        TestUi.pick("Sleep timer");
        return TestUi.dialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
