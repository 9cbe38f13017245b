/*
 * Drives the cover features end to end against a local HTTP search served from a temporary image
 * folder. Each test writes tagged tracks and PNGs whose names the search matches, opens the player
 * and then checks three things: the bitmap the player or the search pager shows, the file the
 * cover path points to, and the size of each image. The before/after pair points the app's
 * `cover.search.url` property at that server for one test only. Helpers poll the UI by idling the
 * main looper, so posted work runs while each test waits.
 */
package com.norsarix.xplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norsarix.xplay.activities.PlaybackActivity;
import com.norsarix.xplay.activities.SearchCoverActivity;
import com.norsarix.xplay.activities.adapters.AdapterPagerCovers;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.GoogleCoverDownloader;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.controls.IParameterModificator;
import com.norsarix.xplay.core.controls.XplayImageView;
import com.norsarix.xplay.core.dto.Item;
import com.norsarix.xplay.core.dto.TrackItem;
import com.norsarix.xplay.core.utils.CoverUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Covers: the automatic download and the cover search screen, through the stand-in of stubs/. */
public class CoversTest extends AppTest {
    /**
     * Fresh per test; it holds the served images and the generated PNGs.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Started in `startSearch` and stopped in `stopSearch`; the search URL points at its port
     * between them.
     */
    private HttpServer search;
    /**
     * Folder the search serves from, so a file deleted here no longer shows up in results.
     */
    private File images;
    /**
     * Playback screen that `openPlayer` starts; `control` looks up player views in it.
     */
    private Activity player;
    /**
     * Read when the test object is built, before `startSearch` overwrites the property, so it
     * keeps the value the build set.
     */
    private final String searchUrl = System.getProperty("cover.search.url");

    @Before
    public void startSearch() throws Exception {
        images = tmp.newFolder("images");
        // Loaded by name and called reflectively; port 0 lets the system choose a free port, which
        // the URL then reads back from the server address.
        search = (HttpServer) Class.forName("CoverSearchStub").getMethod("start", int.class, File.class).invoke(null, 0, images);
        // The app's search appends its query to this URL, so it must end with `q=`.
        System.setProperty("cover.search.url", "http://127.0.0.1:" + search.getAddress().getPort() + "/search?q=");
    }

    @After
    public void stopSearch() {
        // Delay 0 stops the server at once, without waiting for open exchanges.
        search.stop(0);
        // Back to the closed port the build gives, so no later test reaches the real search.
        if (searchUrl == null) System.clearProperty("cover.search.url");
        else System.setProperty("cover.search.url", searchUrl);
    }

    @Test
    public void newCurrentTrackGetsItsAlbumCoverDownloadedAndShown() throws Exception {
        // Two tracks, so next always has another track to go to.
        track("Music/a.wav", "One", "Coltrane", "Blue Train");
        track("Music/b.wav", "Two", "Davis", "Kind of Blue");
        png("Blue Train Coltrane.png", 40, 40);
        png("kind of blue davis.png", 30, 30);
        // Same album as the Davis track but a different artist; the 30x30 check below shows the
        // Davis file wins.
        png("kind of blue evans.png", 50, 50);
        // Starting the player makes the first track current, which starts its cover download.
        openPlayer();

        assertEquals("40x40", downloadedAndShown());
        // The cover path stored on the track, read from the service's current track.
        File saved = new File(CoverUtils.getCoverPath(current()));
        // Downloaded covers go to an `XplayCovers` folder under the test storage.
        assertEquals(new File(TestMedia.storage(), "XplayCovers"), saved.getParentFile());
        assertEquals("40x40", size(saved.getPath()));

        // Changing track must start a new download for the new album.
        next();
        assertEquals("Two", current().getTitle());
        assertEquals("30x30", downloadedAndShown());
        assertEquals("30x30", size(CoverUtils.getCoverPath(current())));
    }

    @Test
    public void emptyAlbumIsSearchedOnlyWhenTheSettingAllows() throws Exception {
        track("Music/a.wav", "Naima", "Coltrane", "");
        track("Music/b.wav", "Two", "Davis", "Kind of Blue");
        png("naima coltrane.png", 40, 40);
        png("kind of blue davis.png", 30, 30);
        openPlayer();
        TrackItem naima = current();
        assertEquals("Naima", naima.getTitle());
        // Lets six seconds of main-looper time pass, which is enough for the download wait, so any
        // download for Naima would have been scheduled by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        next();
        // One download runs at a time: this cover shown means the track before had its turn.
        assertEquals("30x30", downloadedAndShown());
        // An empty path means nothing was saved for the empty-album track while the setting was
        // off.
        assertEquals("", CoverUtils.getCoverPath(naima));

        // With this set, the title stands in for the empty album, so the query matches "naima
        // coltrane".
        App.Store.setIsDownloadAlbumCoversWithEmptyAlbum(true);
        // With two tracks, next wraps back to Naima.
        next();
        assertEquals("Naima", current().getTitle());
        assertEquals("40x40", downloadedAndShown());
        assertEquals("40x40", size(CoverUtils.getCoverPath(current())));
    }

    @Test
    public void resultThatIsNotAnImageIsDroppedForTheNextOne() throws Exception {
        track("Music/a.wav", "One", "Coltrane", "Blue Train");
        track("Music/b.wav", "Two", "Davis", "Kind of Blue");
        // Truncated PNG that looks like a 50x50 image but cannot be decoded; it is listed first,
        // so the downloader must skip it.
        notAnImage("blue train coltrane square.png", 50, 50);
        png("blue train coltrane wide.png", 60, 30);
        openPlayer();

        assertEquals("60x30", downloadedAndShown());
        assertEquals("60x30", size(CoverUtils.getCoverPath(current())));
    }

    @Test
    public void longPressOnCoverPagesThroughCoversAndSelectSavesTheShownOne() throws Exception {
        // The MP3 carries its own 20x20 picture, so the search screen shows the embedded cover as
        // page 0, ahead of the web results.
        mp3WithCover("Music/a.mp3", png("embedded.png", 20, 20));
        TestMedia.tag(TestMedia.inStorage("Music/a.mp3"), "title", "One", "artist", "Coltrane", "album", "Blue Train");
        track("Music/b.wav", "Two", "Davis", "Kind of Blue");
        png("blue train coltrane back.png", 60, 30);
        png("blue train coltrane front.png", 40, 40);
        png("kind of blue davis.png", 30, 30);
        openPlayer();

        Activity screen = openSearch();
        ViewPager pager = screen.findViewById(R.id.select_cover_pager);
        // Page order: embedded cover, then search results in file order.
        assertEquals(Arrays.asList("20x20", "60x30", "40x40"), pages(pager));

        // Page 2 is the 40x40 front image.
        pager.setCurrentItem(2);
        // Select saves what the page shows: the search can be gone by now.
        for (File f : images.listFiles()) {
            f.delete();
        }
        screen.findViewById(R.id.select_cover_select_button).performClick();
        // Lets the save and the activity finish run before the checks below.
        Host.settle();

        assertTrue(screen.isFinishing());
        String saved = CoverUtils.getCoverPath(current());
        // A selected cover is saved as a separate JPEG and not as a pointer to the embedded
        // picture.
        assertTrue(saved, saved.endsWith(".jpg") && !CoverUtils.isEmbeddedCover(saved));
        assertEquals("40x40", size(saved));
        // The player reloads its cover asynchronously, so this waits instead of checking at once.
        await(() -> "40x40".equals(size(cover().getInstalledBitmap())));
    }

    @Test
    public void defaultClearsTheCoverAndFromFileSavesThePickedImage() throws Exception {
        mp3WithCover("Music/a.mp3", png("embedded.png", 20, 20));
        TestMedia.tag(TestMedia.inStorage("Music/a.mp3"), "title", "One", "artist", "Coltrane", "album", "Blue Train");
        track("Music/b.wav", "Two", "Davis", "Kind of Blue");
        openPlayer();

        // Default replaces the embedded cover with a saved file that holds a 1x1 image.
        openSearch().findViewById(R.id.select_cover_default_button).performClick();
        String cleared = CoverUtils.getCoverPath(current());
        assertFalse(CoverUtils.isEmbeddedCover(cleared));
        assertEquals("1x1", size(cleared));

        Activity screen = openSearch();
        screen.findViewById(R.id.select_cover_choose_from_file).performClick();
        // The search screen asks the system for any image through a get-content intent; the shadow
        // records it rather than launching it.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        File picked = png("picked.png", 50, 50);
        // Delivers the picked file as though the picker had returned it.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        assertTrue(screen.isFinishing());
        assertEquals("50x50", size(CoverUtils.getCoverPath(current())));
    }

    @Test
    public void pickedImageWithoutAMediaRowLeavesTheSearchOpen() throws Exception {
        track("Music/a.wav", "One", "Coltrane", "Blue Train");
        openPlayer();
        // Takes over the media authority with a provider whose queries always return an empty
        // cursor.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            // Empty cursor with the requested columns: the URI resolves to no row.
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(p); }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });

        Activity screen = openSearch();
        screen.findViewById(R.id.select_cover_choose_from_file).performClick();
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // With no row to read, the pick is not applied and the screen stays open for another
        // choice.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void cachedCoverCountsItsKilobytes() throws Exception {
        int before = App.getMemoryCache().size();
        // A 256x256 ARGB_8888 bitmap takes 256*256*4 = 262144 bytes, which is 256 KB, so the cache
        // size goes up by 256.
        App.addBitmapToMemoryCache("cover 256", Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888));
        assertEquals(before + 256, App.getMemoryCache().size());
    }

    @Test
    public void failedPageAndEmptySearchSaySo() throws Exception {
        track("Music/a.wav", "One", "Coltrane", "Blue Train");
        track("Music/b.wav", "Two", "Davis", "Kind of Blue");
        notAnImage("blue train coltrane 1.png", 50, 50);
        png("blue train coltrane 2.png", 40, 40);
        openPlayer();

        Activity screen = openSearch();
        ViewPager pager = screen.findViewById(R.id.select_cover_pager);
        // Page 0 failed to decode and shows no bitmap; page 1 loaded.
        assertEquals(Arrays.asList(null, "40x40"), pages(pager));
        View failed = pager.getChildAt(0);
        TextView label = failed.findViewById(R.id.empty_label);
        assertEquals(View.VISIBLE, label.getVisibility());
        assertEquals("Cannot download cover", label.getText().toString());
        // The page's spinner stops.
        assertEquals(View.GONE, failed.findViewById(R.id.imageViewCenterCoverLoader).getVisibility());

        // Closed first, so the next long press opens a new search for the next track.
        screen.finish();
        next();
        screen = openSearch();
        // No image file matches "kind of blue davis" here, so the search returns no results and
        // the pager has no pages.
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.select_cover_pager)).getAdapter().getCount());
        TextView info = screen.findViewById(R.id.select_cover_default_download_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("No covers available", info.getText().toString());
    }

    @Test
    public void searchOnAHostThatNeverAnswersTimesOut() throws Exception {
        // Backlog 1 on loopback: the connection completes in the accept queue, but nothing ever
        // accepts it or answers. Try-with-resources closes the socket, and `stopSearch` restores
        // the URL set here.
        try (ServerSocket stalled = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("cover.search.url", "http://127.0.0.1:" + stalled.getLocalPort() + "/search?q=");
            TrackItem ti = new TrackItem(0, "One", "a.wav", "One", "Coltrane", "Blue Train", "", 1, 0);
            // Run on its own thread so `get` can bound the wait; an exception thrown inside
            // reaches the test wrapped in `ExecutionException`.
            FutureTask<Object> search = new FutureTask<>(() -> GoogleCoverDownloader.processSearchRequest(ti));
            new Thread(search).start();
            // Connected but never answered: the search gives up after its 20 s read timeout.
            ExecutionException e = assertThrows(ExecutionException.class, () -> search.get(30, TimeUnit.SECONDS));
            // The cause is printed on failure to show what was thrown instead.
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof SocketTimeoutException);
        }
    }

    @Test
    public void aPageMadeAgainCountsOnceTowardsAllLoaded() throws Exception {
        track("Music/a.wav", "One", "Coltrane", "Blue Train");
        openPlayer();
        String path = current().getPath();
        List<String> events = new ArrayList<>();
        // Three items with the same track path, so every page loads the same cover and the only
        // difference between pages is their number.
        AdapterPagerCovers adapter = new AdapterPagerCovers(new ArrayList<>(List.of(new Item(0, path), new Item(0, path),
                new Item(0, path))), R.layout.select_cover_item, player, new AdapterPagerCovers.OnLoadListener() {
                    public void onPageLoad(int page, boolean loaded) {
                        events.add("page " + page);
                    }

                    public void onAllLoad() {
                        events.add("all");
                    }
                });
        ViewPager pager = new ViewPager(player);
        // Static flag the adapter checks before it loads; it is reset below so later code starts
        // with downloads off.
        SearchCoverActivity.IsAllowDownload = true;
        // As a swipe does: pages 0 and 1 made, page 0 dropped and made again, then page 2.
        adapter.instantiateItem(pager, 0);
        adapter.instantiateItem(pager, 1);
        adapter.destroyItem(pager, 0, pager.getChildAt(0));
        adapter.instantiateItem(pager, 0);
        adapter.instantiateItem(pager, 2);
        // Four page loads and one "all" make five events; waiting for the count avoids racing the
        // background loads.
        await(() -> events.size() == 5);
        SearchCoverActivity.IsAllowDownload = false;
        // The remade page 0 reports again, but "all" comes once, after the third distinct page.
        assertEquals(List.of("page 0", "page 1", "page 0", "page 2", "all"), events);
    }

    // ---- the player and the search screen

    private void openPlayer() throws Exception {
        // The app is launched before the activity starts, so the player service and the store
        // exist.
        Host.launch();
        player = Host.start(new Intent(RuntimeEnvironment.getApplication(), PlaybackActivity.class));
    }

    /**
     * Searches only the direct children of the root layout, matching each control's action string;
     * fails the test if none matches.
     */
    private View control(String action) {
        ViewGroup root = player.findViewById(R.id.rootViev);
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof IParameterModificator && action.equals(((IParameterModificator) v).getAction())) {
                return v;
            }
        }
        throw new AssertionError("no " + action);
    }

    private XplayImageView cover() {
        return (XplayImageView) control("current_cover");
    }

    /**
     * Static: reads the running service's singleton, which must exist, so it is only valid after
     * `openPlayer`.
     */
    private static TrackItem current() {
        return PlayerService.getInstance().getCurrentTrack();
    }

    /** Presses the player's next button and waits until the player shows the new track. */
    private void next() throws Exception {
        // Precondition: the next track's title must differ from the current one, or the wait below
        // times out.
        TextView title = (TextView) control("display_title");
        String before = title.getText().toString();
        // The player ignores a press that comes within 200 ms of the last one.
        Thread.sleep(250);
        control("process_button_next").performClick();
        await(() -> !title.getText().toString().equals(before));
    }

    /** Lets the download wait pass, then waits for the player to show a downloaded cover; returns its size. */
    private String downloadedAndShown() throws Exception {
        Bitmap before = cover().getInstalledBitmap();
        // Runs six seconds of main-looper time at once, letting the download wait pass without
        // real sleeping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Compares by identity, so any new bitmap counts, even one the same size as before.
        await(() -> cover().getInstalledBitmap() != before && cover().getInstalledBitmap() != null);
        return size(cover().getInstalledBitmap());
    }

    /** Long-presses the player's cover; returns the search screen once the search is done and each page loaded or failed. */
    private Activity openSearch() throws Exception {
        cover().performLongClick();
        // The long press starts the search activity; settle returns it once it is running.
        Activity screen = Host.settle();
        ViewPager pager = screen.findViewById(R.id.select_cover_pager);
        ViewFlipper flipper = screen.findViewById(R.id.download_info_flipper);
        View noCovers = screen.findViewById(R.id.select_cover_default_download_info);
        // The flipper leaves "searching" when the search has answered.
        await(() -> noCovers.getVisibility() == View.VISIBLE || flipper.getDisplayedChild() != 1 && loaded(pager));
        return screen;
    }

    /**
     * True when every made page shows a bitmap or a visible failure label and every adapter page
     * is made as a child.
     */
    private static boolean loaded(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((XplayImageView) page.findViewById(R.id.imageViewCover)).getInstalledBitmap() == null
                    && page.findViewById(R.id.empty_label).getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        // Pages the pager has not made yet mean the search screen is still loading.
        return pager.getChildCount() == pager.getAdapter().getCount();
    }

    /** The size of the cover each page shows, null for a page without one. */
    private static List<String> pages(ViewPager pager) {
        // In the pager's child order, which here is the order the pages were made.
        List<String> sizes = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            XplayImageView v = pager.getChildAt(i).findViewById(R.id.imageViewCover);
            sizes.add(v.getInstalledBitmap() == null ? null : size(v.getInstalledBitmap()));
        }
        return sizes;
    }

    /**
     * Polls for up to 30 s of real time, idling the main looper between checks so posted UI work
     * and callbacks run.
     */
    private static void await(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    // ---- files

    private static void track(String path, String title, String artist, String album) throws Exception {
        // A 0.2 s, 440 Hz WAV in test storage, tagged so the search query is built from these
        // fields.
        TestMedia.tag(TestMedia.wav(TestMedia.inStorage(path), 0.2, 440), "title", title, "artist", artist, "album", album);
    }

    private File png(String name, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The colour depends on the size, so images of different sizes also differ in content.
        b.eraseColor(Color.rgb(w, h, 90));
        File f = new File(images, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** A PNG header that promises w x h, with no image data after it. */
    private void notAnImage(String name, int w, int h) throws Exception {
        File f = png(name, w, h);
        // Keeps 33 bytes: the 8-byte PNG signature plus the 25-byte IHDR chunk with width and
        // height, and nothing after it.
        Files.write(f.toPath(), Arrays.copyOf(Files.readAllBytes(f.toPath()), 33));
    }

    /** An MP3 whose ID3v2.3 tag holds the PNG as its front cover. */
    private static void mp3WithCover(String path, File png) throws Exception {
        File file = TestMedia.mp3(TestMedia.inStorage(path), 40);
        byte[] audio = Files.readAllBytes(file.toPath());
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        // APIC body: text encoding 0, the MIME type ending in a zero byte, picture type 3 (front
        // cover) and an empty description, then the image data.
        frame.write("\0image/png\0\3\0".getBytes("ISO-8859-1"));
        frame.write(Files.readAllBytes(png.toPath()));
        // Tag size counts the 10-byte frame header plus the frame body; the 10-byte tag header is
        // not counted.
        int size = frame.size() + 10;
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("ID3");
            // Version 3.0, no flags, then the size as four 7-bit bytes: a 310-byte tag gives 0, 0,
            // 2, 54 (2*128 + 54).
            out.write(new byte[] {3, 0, 0, (byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f), (byte) (size >> 7 & 0x7f), (byte) (size & 0x7f)});
            out.writeBytes("APIC");
            // Frame size in ID3v2.3 is a plain 32-bit integer, unlike the 7-bit tag size above.
            out.writeInt(frame.size());
            // Two zero flag bytes.
            out.writeShort(0);
            frame.writeTo(out);
            // The tag comes first, with the original MP3 data after it.
            out.write(audio);
        }
    }

    private static String size(Bitmap b) {
        return b == null ? null : b.getWidth() + "x" + b.getHeight();
    }

    private static String size(String path) {
        // `decodeFile` returns null for a missing or undecodable file, so this gives null as well.
        return size(BitmapFactory.decodeFile(path));
    }
}
