/*
 * Drives playback through system events sent as broadcasts: media button keys, wired and Bluetooth
 * headset changes, and phone call states. Switches are set in App.Store first. Each test launches
 * on the two tagged tracks of TestUi.launchWithTracks and reads PlayerService state after wait
 * advances the main looper. The looper's fake clock lets the test tell single, double and long
 * presses apart.
 */
package com.norsarix.xplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.PlayerService;

import org.junit.Test;

import java.time.Duration;

public class SystemEventsTest extends AppTest {
    @Test
    public void mediaButtonsActOnSingleDoubleAndLongPress() throws Exception {
        // A third track, Gamma, joins Alpha and Beta, which launch writes next.
        TestMedia.tag(TestMedia.wav(TestMedia.inStorage("Music/c.wav"), 3, 660), "title", "Gamma");
        PlayerService player = launch();
        App.Store.setHeadsetLongClick(App.HEADSET_ACTION_SKIP_TWO_TRACKS);
        // Keys are left alone while headset control is off.
        App.Store.setIsEnableWiredHeadsetControl(false);
        // After each single tap the looper runs 600 ms before the check, while the double tap
        // below is checked at once.
        tap(KeyEvent.KEYCODE_MEDIA_NEXT);
        wait(600);
        assertEquals("Alpha", title(player));

        App.Store.setIsEnableWiredHeadsetControl(true);
        tap(KeyEvent.KEYCODE_MEDIA_NEXT);
        wait(600);
        assertEquals("Beta", title(player));
        tap(KeyEvent.KEYCODE_MEDIA_NEXT);
        // Two taps in a row count as a double press, which ends on Alpha with no wait.
        tap(KeyEvent.KEYCODE_MEDIA_NEXT);
        wait(0);
        assertEquals("Alpha", title(player));
        // DOWN events with repeat counts 0, 1 and 2, then one UP, form a long press that runs the
        // skip-two action set above and ends on Beta.
        for (int repeat = 0; repeat < 3; repeat++) {
            key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS, repeat);
        }
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
        wait(600);
        assertEquals("Beta", title(player));
        tap(KeyEvent.KEYCODE_HEADSETHOOK);
        wait(600);
        assertTrue(player.IsPlayback());
    }

    @Test
    public void wiredHeadsetPlugStartsWhenSetAndUnplugPauses() throws Exception {
        PlayerService player = launch();
        Context app = App.getInstance();
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        App.Store.setIsEnableHeadsetAutoPlay(false);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // Two seconds pass on the looper clock before the check, so a delayed start would already
        // have happened.
        wait(2000);
        assertFalse(player.IsPlayback());

        App.Store.setIsEnableHeadsetAutoPlay(true);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        wait(2000);
        assertTrue(player.IsPlayback());
        // Becoming noisy pauses at once, with no delay needed.
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        wait(0);
        assertFalse(player.IsPlayback());
    }

    @Test
    public void bluetoothHeadsetConnectPlaysAndDisconnectPauses() throws Exception {
        PlayerService player = launch();
        Context app = App.getInstance();
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        bluetooth.enable();
        BluetoothDevice headset = bluetooth.getRemoteDevice("00:11:22:33:44:55");
        // Still connecting: nothing starts yet.
        app.sendBroadcast(headsetState(headset, 1));
        wait(0);
        assertFalse(player.IsPlayback());
        // State 2, connected, starts playback.
        app.sendBroadcast(headsetState(headset, 2));
        wait(0);
        assertTrue(player.IsPlayback());
        // An ACL disconnect for the same device pauses.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        wait(0);
        assertFalse(player.IsPlayback());
    }

    @Test
    public void ringingCallPausesAndItsEndResumes() throws Exception {
        PlayerService player = launch();
        TelephonyManager phone = (TelephonyManager) App.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        // Toggles playback on, so the ringing call has something to pause.
        PlayerService.processPlayPauseChange();
        call(phone, TelephonyManager.CALL_STATE_RINGING);
        assertFalse(player.IsPlayback());
        call(phone, TelephonyManager.CALL_STATE_IDLE);
        assertTrue(player.IsPlayback());
        // Paused by the user before the call: it stays paused after it.
        PlayerService.processPlayPauseChange();
        call(phone, TelephonyManager.CALL_STATE_RINGING);
        call(phone, TelephonyManager.CALL_STATE_IDLE);
        assertFalse(player.IsPlayback());
    }

    private static Intent headsetState(BluetoothDevice device, int state) {
        // The intent is built from the action and extra names as strings; states 1 and 2 are used
        // above for connecting and connected.
        return new Intent("android.bluetooth.headset.action.STATE_CHANGED")
                .putExtra("android.bluetooth.headset.extra.STATE", state)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device);
    }

    private static void call(TelephonyManager phone, int state) {
        // Sets the shadow's call state, then runs what is due so the app has handled it before the
        // caller checks.
        shadowOf(phone).setCallState(state);
        wait(0);
    }

    private static PlayerService launch() throws Exception {
        TestUi.launchWithTracks();
        return Host.service(PlayerService.class);
    }

    private static String title(PlayerService player) {
        return player.getCurrentTrack().getTitle();
    }

    private static void tap(int code) {
        key(KeyEvent.ACTION_DOWN, code, 0);
        key(KeyEvent.ACTION_UP, code, 0);
    }

    private static void key(int action, int code, int repeat) {
        // Down time and event time are both now; only the repeat count marks a held key.
        long now = SystemClock.uptimeMillis();
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now, action, code, repeat));
        // Sent ordered, as media button broadcasts are, and the looper is idled so receivers run
        // before returning.
        App.getInstance().sendOrderedBroadcast(button, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void wait(int millis) {
        // Advances the paused main looper's clock by millis and runs all tasks due by then; 0 runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
