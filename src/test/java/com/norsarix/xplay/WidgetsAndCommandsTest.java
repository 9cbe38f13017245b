/*
 * Robolectric tests of the four home-screen widget sizes and of the intent actions the player
 * service accepts. The widget test places all four widgets and starts the app with two tracks. It
 * uses update to flush pending refresh work, so each widget's track, artist, album and position
 * can be read, then presses widget buttons and checks the player and the stored settings. The
 * command test sends named actions straight to the service and checks playback, track number,
 * repeat mode and shuffle after each one.
 */
package com.norsarix.xplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norsarix.xplay.activities.XplayActivity;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.widgets.BaseWidgetProvider;
import com.norsarix.xplay.widgets.WidgetProvider1x4;
import com.norsarix.xplay.widgets.WidgetProvider2x2;
import com.norsarix.xplay.widgets.WidgetProvider2x4;
import com.norsarix.xplay.widgets.WidgetProvider4x4;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;

public class WidgetsAndCommandsTest extends AppTest {
    @Test
    public void widgetsShowTrackAndTheirButtonsCommandService() throws Exception {
        ShadowAppWidgetManager widgets = Host.widgets();
        // Placed before the player runs: the widget keeps its layout's text.
        int[] ids = {
            widgets.createWidget(WidgetProvider1x4.class, R.layout.widgetlayout1x4),
            widgets.createWidget(WidgetProvider2x2.class, R.layout.widgetlayout2x2),
            widgets.createWidget(WidgetProvider2x4.class, R.layout.widgetlayout2x4),
            widgets.createWidget(WidgetProvider4x4.class, R.layout.widgetlayout4x4)};
        // Before any track is known, the name field still holds its layout text.
        assertEquals("Xplay", text(widgets, ids[0], R.id.widget_trackName));

        TestUi.launchWithTracks();
        PlayerService player = Host.service(PlayerService.class);
        update();
        for (int id : ids) {
            assertEquals("Alpha", text(widgets, id, R.id.widget_trackName));
            assertEquals("Ann", text(widgets, id, R.id.widget_artistName));
            assertEquals("First", text(widgets, id, R.id.widget_albumName));
            // Position reads as current track over list size: the first of two tracks is 1/2.
            assertEquals("1/2", text(widgets, id, R.id.widget_playing_time));
        }

        // On the 2x2 widget the prev button pressed has a _3cols id; afterwards the player is
        // playing, and the next refresh makes prev_button visible on that widget.
        widgets.getViewFor(ids[1]).findViewById(R.id.prev_button_3cols).performClick();
        Host.settle();
        assertTrue(player.IsPlayback());
        update();
        assertEquals(View.VISIBLE, widgets.getViewFor(ids[1]).findViewById(R.id.prev_button).getVisibility());

        widgets.getViewFor(ids[2]).findViewById(R.id.next_button).performClick();
        Host.settle();
        update();
        // The next pressed on the 2x4 widget shows on the 4x4 and 1x4 widgets too.
        assertEquals("Beta", text(widgets, ids[3], R.id.widget_trackName));
        assertEquals("2/2", text(widgets, ids[0], R.id.widget_playing_time));

        View widget = widgets.getViewFor(ids[0]);
        widget.findViewById(R.id.play_button).performClick();
        widget.findViewById(R.id.repeat_off_3cols).performClick();
        widget.findViewById(R.id.shuffle_off_3cols).performClick();
        Host.settle();
        assertEquals("Alpha", player.getCurrentTrack().getTitle());
        // One press of the repeat button from off gives List, and one press of shuffle turns it
        // on.
        assertEquals("List", App.Store.getRepeatMode());
        assertTrue(App.Store.getShuffleEnabled());
        widget.findViewById(R.id.widget_player_launcher).performClick();
        // The launcher button starts an activity rather than the service, so the result is read
        // from the started-activity queue.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(XplayActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void serviceCommandIntentsPlayStepAndChangeModes() throws Exception {
        TestUi.launchWithTracks();
        PlayerService player = Host.service(PlayerService.class);
        command("playpauseaction");
        assertTrue(player.IsPlayback());
        command("playnextaction");
        assertEquals(2, player.getCurrentTrackNumber());
        command("playprevaction");
        assertEquals(1, player.getCurrentTrackNumber());
        assertTrue(player.IsPlayback());
        command("playpauseaction");
        assertFalse(player.IsPlayback());
        command("repeatchange");
        // Two changes from the starting mode give Track.
        command("repeatchange");
        assertEquals("Track", App.Store.getRepeatMode());
        command("shufflechange");
        assertTrue(App.Store.getShuffleEnabled());
        // An action the service does not know changes nothing.
        command("stopaction");
        assertFalse(player.IsPlayback());
        // The state left by the earlier commands stays as it was: paused, track 1, Track repeat
        // and shuffle on.
        assertEquals(1, player.getCurrentTrackNumber());
        assertEquals("Track", App.Store.getRepeatMode());
        assertTrue(App.Store.getShuffleEnabled());
    }

    private static void command(String action) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The action is com.norsarix.core. plus the command name, and the explicit component sends
        // it to PlayerService; settle lets the service handle it before the test reads any state.
        app.startService(new Intent("com.norsarix.core." + action).setComponent(new ComponentName(app, PlayerService.class)));
        Host.settle();
    }

    private static void update() throws Exception {
        // Runs main-looper work due in the next 100 ms, blocks until an empty task on the
        // providers' executor has run, then idles the looper again for anything posted meanwhile.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        BaseWidgetProvider.mExecutorService.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(ShadowAppWidgetManager widgets, int id, int view) {
        return ((TextView) widgets.getViewFor(id).findViewById(view)).getText().toString();
    }
}
