/*
 * Robolectric tests of the volume controls on the playback screen. Hardware volume keys, sent as
 * down/up pairs, and the on-screen volume bar change the music stream volume and show a progress
 * toast. When the volume-buttons setting is on, long presses change tracks instead. Each test
 * first sets the stream to 5, so expected volumes can be counted from there.
 */
package com.norsarix.xplay;

import static com.norsarix.xplay.PlaybackTest.after;
import static com.norsarix.xplay.PlaybackTest.library;
import static com.norsarix.xplay.PlaybackTest.text;
import static com.norsarix.xplay.PlaybackTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.controls.ProgressToast;
import com.norsarix.xplay.core.controls.XplaySeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class VolumeTest extends AppTest {
    private static void press(Activity screen, int key, boolean longPress) {
        // A long press is faked with a repeat count of 1 and FLAG_LONG_PRESS on the down event,
        // and a short press has neither; the up event that follows completes the press.
        screen.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, key, longPress ? 1 : 0, 0, 0, 0,
                longPress ? KeyEvent.FLAG_LONG_PRESS : 0));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    @Test
    public void volumeKeysAndBarSetVolumeWithToast() throws Exception {
        library(2, 0.5);
        Activity screen = Host.launch();
        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        press(screen, KeyEvent.KEYCODE_VOLUME_UP, false);

        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        Toast toast = ShadowToast.getLatestToast();
        assertTrue(String.valueOf(toast), toast instanceof ProgressToast);
        View bar = toast.getView().findViewById(R.id.seekBar);
        View thumb = bar.findViewWithTag("seekbar_thumb");
        // The thumb's left margin places it within the bar's free width in proportion to volume
        // over max; with max 15 and 200 px free, volume 6 gives (int)(0.4 * 200) = 80.
        int free = bar.getLayoutParams().width - thumb.getLayoutParams().width;
        assertEquals((int) (6f / max * free), ((ViewGroup.MarginLayoutParams) thumb.getLayoutParams()).leftMargin);
        XplaySeekBar volumeBar = screen.findViewById(R.id.playback_progress_volume);
        assertEquals(6, volumeBar.getProgress());

        // Touching the last pixel of the bar moves it to its end, which must map to the stream's
        // maximum.
        touch(volumeBar, MotionEvent.ACTION_DOWN, volumeBar.getWidth() - 1);
        touch(volumeBar, MotionEvent.ACTION_UP, volumeBar.getWidth() - 1);
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void volumeKeysSwitchTracksWhenThatSettingIsOn() throws Exception {
        library(2, 0.5);
        App.Store.setIsEnableVolumeButtonsControl(true);
        Activity screen = Host.launch();
        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);

        press(screen, KeyEvent.KEYCODE_VOLUME_UP, true);
        // Time is allowed for the track change to reach the title before the title is read.
        after(200);
        assertEquals("Song 2", text(screen, R.id.playback_title));
        press(screen, KeyEvent.KEYCODE_VOLUME_DOWN, true);
        after(200);
        assertEquals("Song 1", text(screen, R.id.playback_title));
        // The long presses changed tracks but left the volume where it was set.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A short press changes the volume instead.
        press(screen, KeyEvent.KEYCODE_VOLUME_DOWN, false);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The track is checked on the player itself, so a track change that had not yet been drawn
        // would still be caught.
        assertEquals("Song 1", PlaybackTest.player().getCurrentTrack().getTitle());
    }
}
