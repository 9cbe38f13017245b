/*
 * Each test starts playback, then turns the screen off the way the system reports it: the power
 * manager is made non-interactive and ACTION_SCREEN_OFF is broadcast, after which the activity in
 * front is checked. The first test shows that the lock screen appears only when its setting is on
 * and that its unlock button finishes it. The second shows that the slider unlocks only after a
 * full drag.
 */
package com.norsarix.xplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;

import com.norsarix.xplay.activities.LockScreenActivity;
import com.norsarix.xplay.activities.PlaybackActivity;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.controls.XplaySeekBar;

import org.junit.Test;

import java.time.Duration;

public class LockScreenTest extends AppTest {
    @Test
    public void screenOffWhilePlayingOpensLockScreenAndButtonUnlocks() throws Exception {
        play();
        App.Store.setIsEnableLockScreen(false);
        // With the setting off, turning the screen off leaves the player screen in front.
        assertTrue(screenOff() instanceof PlaybackActivity);

        App.Store.setIsEnableLockScreen(true);
        Activity lock = screenOff();
        assertTrue(String.valueOf(lock), lock instanceof LockScreenActivity);
        // FLAG_SHOW_WHEN_LOCKED has to be set so the lock screen shows above the keyguard.
        assertTrue((lock.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED) != 0);
        lock.findViewById(R.id.buttonUnlock).performClick();
        // Running 50 ms of the main looper lets delayed work posted by the click finish before the
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(lock.isFinishing());
        assertTrue((lock.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD) != 0);
    }

    @Test
    public void sliderUnlocksOnlyWhenDraggedToTheEnd() throws Exception {
        play();
        Activity lock = screenOff();
        XplaySeekBar slider = lock.findViewById(R.id.seekBarUnlock);
        View knob = slider.findViewWithTag("seekbar_thumb");
        // Let go half way: the knob springs back.
        TestUi.drag(knob, 10, 10, 10 - slider.getWidth() / 2f, 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The half drag is released short of the end, so progress is back at 100 and the activity
        // stays open.
        assertEquals(100, slider.getProgress());
        assertFalse(lock.isFinishing());

        // Dragging leftward by the slider's full width reaches the end: for a 200 px slider the
        // knob goes from x 10 to x −190.
        TestUi.drag(knob, 10, 10, 10 - slider.getWidth(), 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(lock.isFinishing());
    }

    private static void play() throws Exception {
        TestUi.click(TestUi.launchWithTracks(), R.id.playback_button_playpause);
        Host.settle();
    }

    /** The screen goes off, as the system tells the app; returns the screen in front. */
    private static Activity screenOff() throws Exception {
        Context app = App.getInstance();
        // The power manager is marked non-interactive before the broadcast, so any isInteractive
        // check made while handling it agrees that the screen is off.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        return Host.settle();
    }
}
