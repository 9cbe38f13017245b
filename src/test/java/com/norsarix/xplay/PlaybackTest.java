/*
 * Tests playback through the player screen and the player service on Robolectric's main looper,
 * and holds static helpers that other test classes import. library fills the repository with
 * tagged WAVs, Host.launch opens the app on them, and click presses a control and settles the app
 * before the assertions. What was played is judged two ways: the bytes collected by
 * TestMedia.capturePcm are compared with each file's sample data from data, and the player's state
 * is read through player(). Time that delayed messages such as a track's end need is advanced with
 * after.
 */
package com.norsarix.xplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsarix.xplay.activities.PlaybackActivity;
import com.norsarix.xplay.activities.TracksAllActivity;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.IPlayerService;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.Scanner;
import com.norsarix.xplay.core.controls.XplayImageView;
import com.norsarix.xplay.core.controls.XplaySeekBar;
import com.norsarix.xplay.core.dto.TrackItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

public class PlaybackTest extends AppTest {

    /**
     * Tagged WAVs "Song 1".."Song n" (album "One" for the first, "Two" for the others), in the
     * library as the scan of an earlier start left them; the first-start routing is over.
     */
    static Vector<TrackItem> library(int n, double seconds) throws Exception {
        Vector<TrackItem> scanned = new Vector<>();
        // Files are numbered from 1, so file i is titled "Song i" and only file 1 is on album
        // "One".
        for (int i = 1; i <= n; i++) {
            File f = TestMedia.wav(TestMedia.inStorage("Music/t" + i + ".wav"), seconds, 220 * i);
            TestMedia.tag(f, "title", "Song " + i, "artist", "Artist " + i, "album", i == 1 ? "One" : "Two");
            // Each file goes through Scanner.getTrackItem, as a scan reads it, and the whole set
            // is then inserted in one call.
            scanned.add(Scanner.getTrackItem(f.getPath()));
        }
        App.getRepository().InsertTracks(scanned);
        App.Store.setIsFirstActivityStartAfterInstallation(false);
        App.Store.setIsFirstScanAfterInstallation(false);
        // The result is re-read from the repository rather than taken from the scanned vector, so
        // items carry what was stored, ids included. Callers index it as Song 1 at 0, Song 2 at 1
        // and so on.
        return App.getRepository().getAllTracks();
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the view is not a TextView, and NullPointerException if the
        // id is not under root.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static byte[] data(TrackItem track) throws Exception {
        // Reads the WAV's sample data, the bytes that the captured output is compared with.
        return TestMedia.wavData(new File(track.getPath()));
    }

    static IPlayerService player() {
        return PlayerService.getInstance();
    }

    /** Clicks a control of the player screen and waits for its work. */
    static void click(Activity screen, int id) throws Exception {
        screen.findViewById(id).performClick();
        Host.settle();
    }

    /** Lets time pass on the main looper (delayed messages such as a track's completion), then settles. */
    static void after(long ms) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Host.settle();
    }

    static void touch(View v, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Sends one single-pointer event at x and at half the view's height, with the same down
        // and event time; the event is not recycled.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, v.getHeight() / 2f, 0));
    }

    @Test
    public void tappingTrackPlaysItsFileAndShowsIt() throws Exception {
        Vector<TrackItem> tracks = library(2, 0.5);
        Host.launch();
        // The setting is turned on after launch but before the track list starts, so that tapping
        // a row opens the player screen.
        App.Store.setIsDisplayPlaybackScreenAfterSelectTrack(true);
        Activity list = Host.start(new Intent(RuntimeEnvironment.getApplication(), TracksAllActivity.class));
        // Capture starts after launch, so only output caused by the tap is counted.
        ByteArrayOutputStream pcm = TestMedia.capturePcm();

        ListView rows = list.findViewById(R.id.ListView);
        // Row 1 is the second track, and the tap goes through the list's item-click path with no
        // row view.
        rows.performItemClick(null, 1, rows.getItemIdAtPosition(1));
        Activity screen = Host.settle();

        assertTrue(String.valueOf(screen), screen instanceof PlaybackActivity);
        assertArrayEquals(data(tracks.get(1)), pcm.toByteArray());
        assertEquals("Song 2", text(screen, R.id.playback_title));
        assertEquals("Artist 2", text(screen, R.id.playback_artist));
        assertEquals("Two", text(screen, R.id.playback_album));
        // 44100 frames of 4 bytes a second is 1,411,200 bit/s, and the expected text carries only
        // the whole kilobits, 1411.0.
        assertEquals("1411.0 kb/s", text(screen, R.id.playback_bitrate));
        assertEquals("44100.0 hz", text(screen, R.id.playback_samplerate));
    }

    @Test
    public void tappingFileThatCannotBeOpenedShowsErrorAndPlaysNothing() throws Exception {
        Vector<TrackItem> tracks = library(2, 0.5);
        // The second file's content is replaced by a few text bytes, so its path still exists but
        // it can't be read as audio.
        Files.write(new File(tracks.get(1).getPath()).toPath(), "not audio".getBytes());
        Host.launch();
        Activity list = Host.start(new Intent(RuntimeEnvironment.getApplication(), TracksAllActivity.class));
        ByteArrayOutputStream pcm = TestMedia.capturePcm();

        ListView rows = list.findViewById(R.id.ListView);
        rows.performItemClick(null, 1, rows.getItemIdAtPosition(1));
        Host.settle();

        // The error comes as a toast with a custom view and is read through its textViewMessage.
        assertEquals("cannot open file", text(ShadowToast.getLatestToast().getView(), R.id.textViewMessage));
        assertEquals(0, pcm.size());
        assertFalse(player().IsPlayback());
    }

    @Test
    public void playPauseStopAndRestart() throws Exception {
        Vector<TrackItem> tracks = library(2, 0.5);
        Activity screen = Host.launch();
        ByteArrayOutputStream pcm = TestMedia.capturePcm();

        click(screen, R.id.playback_button_playpause);
        // The whole half-second track is written out during the click's settle, so the capture
        // equals its sample data exactly.
        assertArrayEquals(data(tracks.get(0)), pcm.toByteArray());
        assertEquals("Pause", text(screen, R.id.playback_button_playpause));

        // Stop while playing restarts the track.
        click(screen, R.id.playback_button_stop);
        // Stop while playing puts the track out once more, which doubles the captured bytes.
        assertEquals(2 * data(tracks.get(0)).length, pcm.size());
        assertTrue(player().IsPlayback());

        click(screen, R.id.playback_button_playpause);
        assertFalse(player().IsPlayback());
        assertEquals("Play", text(screen, R.id.playback_button_playpause));
        // Paused after the 0.5 s track has played through, the position is its full 500 ms.
        assertEquals(500, player().getPosition());

        click(screen, R.id.playback_button_stop);
        // Stop while paused goes back to 0 and does not start playback.
        assertEquals(0, player().getPosition());
        assertFalse(player().IsPlayback());
    }

    @Test
    public void wakeLockIsHeldOnlyWhilePlaying() throws Exception {
        // The 4 s tracks keep playback going while the lock is checked.
        library(2, 4);
        Activity screen = Host.launch();
        // The latest wake lock after launch is taken as the player's lock, and it is not held yet.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertFalse(lock.isHeld());

        click(screen, R.id.playback_button_playpause);
        assertTrue(lock.isHeld());
        click(screen, R.id.playback_button_playpause);
        assertFalse(lock.isHeld());
    }

    @Test
    public void seekPastSeventyTwoMinutesOfALongTrack() throws Exception {
        Vector<TrackItem> tracks = library(1, 0.1);
        // The WAV is made 80 minutes long; the added data stays a hole in the file.
        int size = 80 * 60 * TestMedia.RATE * 4;
        try (RandomAccessFile f = new RandomAccessFile(tracks.get(0).getPath(), "rw")) {
            // RIFF sizes are little-endian but RandomAccessFile writes big-endian, so each int is
            // byte-reversed. Offset 4 holds the RIFF size (36 plus the data) and offset 40 holds
            // the data size.
            f.seek(4);
            f.writeInt(Integer.reverseBytes(36 + size));
            f.seek(40);
            f.writeInt(Integer.reverseBytes(size));
            // Extends the file to the 44-byte header plus the new data length.
            f.setLength(44 + size);
        }
        Host.launch();

        // 75 minutes is 4,500,000 ms, past the seventy-two minutes named in the test.
        player().setPosition(75 * 60 * 1000);
        assertEquals(75 * 60 * 1000, player().getPosition());
    }

    @Test
    public void serviceEndWithinTheCompletionDelay() throws Exception {
        library(2, 0.5);
        Activity screen = Host.launch();
        click(screen, R.id.playback_button_playpause);
        assertTrue(player().IsPlayback());
        // The track's end is still to be reported when the service goes.
        Host.reset();
        // Passes as long as running 1500 ms of pending messages after Host.reset throws nothing;
        // there is no assertion.
        after(1500);
    }

    @Test
    public void pauseRightAfterPlayHoldsTheTrack() throws Exception {
        library(2, 0.5);
        Activity screen = Host.launch();

        click(screen, R.id.playback_button_playpause);
        // Pause follows at once, and 1500 ms later the 0.5 s track has still not moved the player
        // on.
        click(screen, R.id.playback_button_playpause);
        after(1500);
        assertEquals("Song 1", player().getCurrentTrack().getTitle());
        assertFalse(player().IsPlayback());
    }

    @Test
    public void nextPreviousAndPreviousRestartsTrack() throws Exception {
        Vector<TrackItem> tracks = library(2, 4);
        Activity screen = Host.launch();

        click(screen, R.id.playback_button_next);
        assertEquals("Song 2", text(screen, R.id.playback_title));
        click(screen, R.id.playback_button_prev);
        assertEquals("Song 1", text(screen, R.id.playback_title));
        // Previous from the first of two tracks wraps round to Song 2.
        click(screen, R.id.playback_button_prev);
        assertEquals("Song 2", text(screen, R.id.playback_title));

        // Past 3 s, previous restarts the track when the setting says so.
        App.Store.setPreviousButtonAction(App.PREVIOUS_ACTION_START_FROM_BEGINNING);
        ByteArrayOutputStream pcm = TestMedia.capturePcm();
        click(screen, R.id.playback_button_playpause);
        click(screen, R.id.playback_button_prev);
        assertEquals("Song 2", text(screen, R.id.playback_title));
        // Song 2 put out twice shows that previous replayed the same track instead of moving on.
        assertEquals(2 * data(tracks.get(1)).length, pcm.size());
    }

    @Test
    public void seekByDraggingTrackBarAndHoldingNextOrPrevious() throws Exception {
        library(2, 4);
        Activity screen = Host.launch();
        after(1000);

        XplaySeekBar bar = screen.findViewById(R.id.playback_progress_track);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 3 / 4f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 3 / 4f);
        // Progress is a percentage of the 4000 ms track, multiplied before dividing so no
        // precision is lost: a touch landing at progress 75 gives 3000.
        int target = bar.getProgress() * 4000 / 100;
        Host.settle();
        assertTrue(String.valueOf(target), target > 2000);
        assertEquals(target, player().getPosition());

        // One repeat of a held button seeks by its seek type's step of the 4000 ms track.
        App.Store.setTypeOfSeek(App.SEEK_TYPE_LINEAR_20);
        screen.findViewById(R.id.playback_button_next).performLongClick();
        Host.settle();
        // LINEAR_20 steps by 20% of 4000 ms, which is 800, so 3000 becomes 3800.
        assertEquals(target + 800, player().getPosition());

        App.Store.setTypeOfSeek(App.SEEK_TYPE_PROGRESSIVE);
        screen.findViewById(R.id.playback_button_prev).performLongClick();
        Host.settle();
        // The progressive step moves back 200 here, so 3800 becomes 3600, and the track does not
        // change.
        assertEquals(target + 600, player().getPosition());
        assertEquals("Song 1", player().getCurrentTrack().getTitle());
    }

    @Test
    public void seekBarBuiltInCodeTakesATouchAndKeepsItsThumbWhenMovedBeforeLayout() throws Exception {
        XplaySeekBar bar = new XplaySeekBar(RuntimeEnvironment.getApplication());
        View thumb = new XplayImageView(RuntimeEnvironment.getApplication());
        // A 20×20 thumb is added as a child before initControls.
        bar.addView(thumb, new RelativeLayout.LayoutParams(20, 20));
        bar.initControls();
        // The thumb is touched before the bar has ever been measured or laid out.
        touch(thumb, MotionEvent.ACTION_DOWN, 5);

        // Progress is set before layout, and after a 220×20 layout the thumb has to keep its 20 px
        // width.
        bar.setAnimatedProgress(50);
        bar.measure(View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 220, 20);
        assertEquals(20, thumb.getWidth());
    }

    @Test
    public void repeatCyclesItsModesAndTrackModeReplaysTheTrack() throws Exception {
        Vector<TrackItem> tracks = library(2, 0.5);
        Activity screen = Host.launch();
        assertEquals("Repeat off", text(screen, R.id.playback_button_repeat));

        screen.findViewById(R.id.playback_button_repeat).performClick();
        // Each click steps the mode: off, then list, then track, then back to off.
        assertEquals("Repeat list", text(screen, R.id.playback_button_repeat));
        screen.findViewById(R.id.playback_button_repeat).performClick();
        assertEquals("Repeat track", text(screen, R.id.playback_button_repeat));
        assertEquals("Track", App.Store.getRepeatMode());

        ByteArrayOutputStream pcm = TestMedia.capturePcm();
        click(screen, R.id.playback_button_playpause);
        // Within 1000 ms the 0.5 s track is replayed once instead of being followed by Song 2, so
        // its bytes appear twice.
        after(1000);
        assertEquals("Song 1", player().getCurrentTrack().getTitle());
        assertEquals(2 * data(tracks.get(0)).length, pcm.size());

        screen.findViewById(R.id.playback_button_repeat).performClick();
        assertEquals("Repeat off", text(screen, R.id.playback_button_repeat));
    }

    @Test
    public void completionWithRepeatOffStopsAfterLastTrackAndWithListWraps() throws Exception {
        library(2, 0.5);
        Activity screen = Host.launch();

        click(screen, R.id.playback_button_playpause);
        // With repeat off, the end of the first track moves playback to Song 2, which keeps
        // playing.
        after(1000);
        assertEquals("Song 2", player().getCurrentTrack().getTitle());
        assertTrue(player().IsPlayback());
        // At the end of the last track, playback stops and stays on it.
        after(1000);
        assertEquals("Song 2", player().getCurrentTrack().getTitle());
        assertFalse(player().IsPlayback());

        // One click sets "Repeat list", so the end of Song 2 wraps to Song 1.
        screen.findViewById(R.id.playback_button_repeat).performClick();
        click(screen, R.id.playback_button_playpause);
        after(1000);
        assertEquals("Song 1", player().getCurrentTrack().getTitle());
        assertTrue(player().IsPlayback());
    }

    @Test
    public void shuffleTogglesAndReloadsTheQueue() throws Exception {
        Vector<TrackItem> tracks = library(3, 0.5);
        Activity screen = Host.launch();
        // Kept so the test can check by identity that shuffling builds a new queue.
        Vector<?> before = player().getPlaybackList();

        screen.findViewById(R.id.playback_button_shuffle).performClick();
        assertEquals("Shuffle on", text(screen, R.id.playback_button_shuffle));
        assertTrue(App.Store.getShuffleEnabled());
        Vector<?> queue = player().getPlaybackList();
        assertTrue(queue != before);
        assertEquals(3, queue.size());
        // Titles are compared as sets because the order is shuffled.
        assertEquals(new HashSet<>(titles(tracks)), new HashSet<>(titles(queue)));
        // Shuffling keeps the current track.
        assertEquals("Song 1", player().getCurrentTrack().getTitle());

        screen.findViewById(R.id.playback_button_shuffle).performClick();
        assertEquals("Shuffle off", text(screen, R.id.playback_button_shuffle));
        assertFalse(App.Store.getShuffleEnabled());
    }

    private static List<String> titles(Vector<?> list) {
        List<String> t = new ArrayList<>();
        for (Object o : list) {
            // Each element is cast to TrackItem; any other type throws ClassCastException.
            t.add(((TrackItem) o).getTitle());
        }
        return t;
    }
}
