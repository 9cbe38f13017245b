/*
 * Checks how the music library is built from files in the emulated external storage. The cases are
 * the scan on first launch, the Scan and Rescan rows of the general settings, media mount and
 * eject broadcasts, and the cover cache. Each test writes WAV or MP3 files, drives the app through
 * Host, and compares the tracks table from App.getRepository with those files. titles and ids turn
 * that table into sorted path maps, so a whole library compares in one assertEquals. mp3WithCover
 * embeds a picture whose saved copy is later compared byte for byte.
 */
package com.norsarix.xplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.norsarix.xplay.activities.PlaybackActivity;
import com.norsarix.xplay.activities.ScanActivity;
import com.norsarix.xplay.activities.SettingsCovers;
import com.norsarix.xplay.activities.SettingsGeneralActivity;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.dto.SettingsItemSetup;
import com.norsarix.xplay.core.dto.TrackItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

/** Building the library: the scan at start, Scan and Rescan in the settings, media broadcasts, covers. */
public class ScanTest extends AppTest {
    /**
     * Picture bytes embedded as cover art; the tests only need the saved cover file to hold these
     * exact bytes.
     */
    static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 1, 2, 3, 4};

    /** A silent mp3 whose ID3v2.3 tag holds an APIC front cover (image/png). */
    static File mp3WithCover(File file, byte[] picture) throws Exception {
        // The silent MP3 is written to this same file and read back first, so its audio frames can
        // follow the tag that overwrites the file below.
        byte[] frames = Files.readAllBytes(TestMedia.mp3(file, 40).toPath());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // APIC body in ID3v2.3 layout: text encoding 0, the MIME type and its terminator, picture
        // type 3 (front cover), an empty description terminator, then the picture.
        body.write(0);
        body.write("image/png".getBytes("ISO-8859-1"));
        body.write(new byte[] {0, 3, 0});
        body.write(picture);
        // With the 12-byte PNG the body is 1 + 9 + 3 + 12 = 25 bytes.
        int size = body.size();
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        tag.write(new byte[] {'I', 'D', '3', 3, 0, 0});
        // The tag size counts the 10-byte frame header plus the body, so 35 for the example above;
        // the 10-byte tag header is not included.
        int tagSize = 10 + size;
        // Synchsafe tag size with 7 bits per byte and the top bit clear, so 35 is written as 0, 0,
        // 0, 35.
        tag.write(new byte[] {(byte) (tagSize >> 21 & 127), (byte) (tagSize >> 14 & 127), (byte) (tagSize >> 7 & 127), (byte) (tagSize & 127)});
        tag.write("APIC".getBytes("ISO-8859-1"));
        // An ID3v2.3 frame size is a plain big-endian 32-bit number (25 here), followed by two
        // zero flag bytes.
        tag.write(new byte[] {(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0});
        body.writeTo(tag);
        tag.write(frames);
        Files.write(file.toPath(), tag.toByteArray());
        return file;
    }

    /** path -> title of every row of the tracks table. */
    static Map<String, String> titles() {
        // Keys are sorted by path, so two maps compare equal whatever order the repository returns
        // rows in; a repeated path keeps only the last title.
        Map<String, String> titles = new TreeMap<>();
        for (Object t : App.getRepository().getAllTracks()) {
            titles.put(((TrackItem) t).getPath(), ((TrackItem) t).getTitle());
        }
        return titles;
    }

    /**
     * A kept row keeps its id, while a deleted and reinserted row gets a new one; the Scan and
     * Rescan checks use this to tell the two apart.
     */
    static Map<String, Integer> ids() {
        Map<String, Integer> ids = new TreeMap<>();
        for (Object t : App.getRepository().getAllTracks()) {
            ids.put(((TrackItem) t).getPath(), ((TrackItem) t).getId());
        }
        return ids;
    }

    /** Clicks the settings row with this title. */
    static void clickSetting(Activity settings, String title) {
        ListView list = settings.findViewById(R.id.ListView);
        // Each row view is built fresh for the click; if no row name matches, the test fails with
        // the title rather than doing nothing.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SettingsItemSetup) list.getAdapter().getItem(i)).getName().equals(title)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void scanAtStartReadsTagsSavesCoversAndRoutesOn() throws Exception {
        // Tagged tracks in two folders, plus a text file the scan must skip; b has an empty title
        // and an upper-case extension.
        File a = TestMedia.tag(TestMedia.wav(TestMedia.inStorage("Music/a.wav"), 1, 440), "title", "Alpha", "artist", "Band");
        File b = TestMedia.tag(TestMedia.wav(TestMedia.inStorage("Music/Sub/b.WAV"), 1, 660), "title", "", "artist", "Band");
        File c = TestMedia.tag(mp3WithCover(TestMedia.inStorage("Music/c.mp3"), PNG), "title", "Gamma", "album", "Disc");
        Files.write(TestMedia.inStorage("Music/notes.txt").toPath(), "not music".getBytes());

        Activity screen = Host.launch();

        assertTrue(String.valueOf(screen), screen instanceof PlaybackActivity);
        Map<String, String> expected = new TreeMap<>();
        expected.put(a.getPath(), "Alpha");
        // An empty title tag falls back to the file name, with its extension and case kept.
        expected.put(b.getPath(), "b.WAV");
        expected.put(c.getPath(), "Gamma");
        assertEquals(expected, titles());
        // Covers are saved under XplayCovers, named by the album's String.hashCode followed by
        // "default.png".
        File cover = new File(TestMedia.storage(), "XplayCovers/" + "Disc".hashCode() + "default.png");
        assertArrayEquals(PNG, Files.readAllBytes(cover.toPath()));
    }

    @Test
    public void anUnreadableFirstFileStillEndsTheScanAndRoutesOn() throws Exception {
        File a = TestMedia.inStorage("Music/a.mp3");
        Files.write(a.toPath(), "not an mp3".getBytes());
        File b = TestMedia.tag(TestMedia.wav(TestMedia.inStorage("Music/b.wav"), 1, 440), "title", "beta");

        Activity screen = Host.launch();

        assertTrue(String.valueOf(screen), screen instanceof PlaybackActivity);
        // The unreadable file still gets a row titled by its file name, and the later file is read
        // normally.
        assertEquals(Map.of(a.getPath(), "a.mp3", b.getPath(), "beta"), titles());
    }

    @Test
    public void settingsScanAddsOnlyNewFilesAndRescanEmptiesTheTableFirst() throws Exception {
        File a = TestMedia.wav(TestMedia.inStorage("Music/a.wav"), 1, 440);
        // The start-up scan lists a before b exists.
        Host.launch();
        Map<String, Integer> before = ids();
        File b = TestMedia.tag(TestMedia.mp3(TestMedia.inStorage("Music/b.mp3"), 40), "title", "Beta");
        Activity settings = Host.start(new Intent(RuntimeEnvironment.getApplication(), SettingsGeneralActivity.class));

        // Scan must keep a's row and id while adding b.
        clickSetting(settings, settings.getString(R.string.SettingTitleExecuteScan));
        Host.settle();

        Map<String, Integer> scanned = ids();
        assertEquals(2, scanned.size());
        assertEquals(before.get(a.getPath()), scanned.get(a.getPath()));
        assertEquals("Beta", titles().get(b.getPath()));

        clickSetting(settings, settings.getString(R.string.SettingTitleExecuteRebuildScan));
        Host.settle();

        Map<String, Integer> rescanned = ids();
        // After Rescan the paths are unchanged, but no new id equals any earlier one, so every row
        // was inserted again.
        assertEquals(scanned.keySet(), rescanned.keySet());
        for (String path : scanned.keySet()) {
            assertFalse(path, scanned.containsValue(rescanned.get(path)));
        }
    }

    @Test
    public void mediaMountAndEjectBroadcastsRescan() throws Exception {
        TestMedia.wav(TestMedia.inStorage("Music/a.wav"), 1, 440);
        File b = TestMedia.wav(TestMedia.inStorage("Music/b.wav"), 1, 440);
        Host.launch();
        Uri storage = Uri.fromFile(TestMedia.storage());

        File c = TestMedia.tag(TestMedia.wav(TestMedia.inStorage("Music/c.wav"), 1, 440), "title", "Gamma");
        // The mount broadcast for the storage root picks up c, written after the start-up scan.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, storage));
        Host.settle();
        assertEquals(3, titles().size());
        assertEquals("Gamma", titles().get(c.getPath()));

        // b is deleted before the eject broadcast, and the rescan it triggers drops b's row.
        assertTrue(b.delete());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, storage));
        Host.settle();
        assertEquals(2, titles().size());
        assertFalse(titles().containsKey(b.getPath()));
    }

    @Test
    public void ejectWhilePlayingFromCardThenMountRescansAndPlays() throws Exception {
        File a = TestMedia.wav(TestMedia.inStorage("Music/a.wav"), 1, 440);
        // a's bytes are kept so the same file can be restored before the mount.
        byte[] saved = Files.readAllBytes(a.toPath());
        Activity screen = Host.launch();
        Uri storage = Uri.fromFile(TestMedia.storage());
        PlaybackTest.click(screen, R.id.playback_button_playpause);
        assertTrue(PlaybackTest.player().IsPlayback());

        assertTrue(a.delete());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_EJECT, storage));
        Host.settle();
        Files.write(a.toPath(), saved);
        TestMedia.wav(TestMedia.inStorage("Music/b.wav"), 1, 440);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, storage));
        // Host.settle returns the front activity, here the rescan's ScanActivity already
        // finishing.
        Activity front = Host.settle();
        assertEquals(2, titles().size());
        assertTrue(front instanceof ScanActivity && front.isFinishing());

        // Capture starts before play is pressed, so only the PCM written after resuming is
        // compared with the current track's data.
        ByteArrayOutputStream pcm = TestMedia.capturePcm();
        PlaybackTest.click(screen, R.id.playback_button_playpause);
        assertArrayEquals(PlaybackTest.data(PlaybackTest.player().getCurrentTrack()), pcm.toByteArray());
    }

    @Test
    public void clearCoversRemovesTheCoverCache() throws Exception {
        TestMedia.wav(TestMedia.inStorage("Music/a.wav"), 1, 440);
        TestMedia.tag(mp3WithCover(TestMedia.inStorage("Music/b.mp3"), PNG), "album", "Disc");
        TestMedia.tag(mp3WithCover(TestMedia.inStorage("Music/c.mp3"), PNG), "album", "Other");
        Host.launch();
        File covers = new File(TestMedia.storage(), "XplayCovers");
        // Only the two MP3s hold pictures, and their different albums give two cover files.
        assertEquals(2, covers.list().length);
        Activity settings = Host.start(new Intent(RuntimeEnvironment.getApplication(), SettingsCovers.class));

        clickSetting(settings, settings.getString(R.string.SettingTitleClearDownloadedCovers));
        Host.settle();

        // Passes whether the folder was removed or only emptied.
        assertFalse(covers.exists() && covers.list().length > 0);
    }
}
