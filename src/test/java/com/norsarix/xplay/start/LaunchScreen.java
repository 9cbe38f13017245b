/*
 * Launches the app under Robolectric as a single test, prints the visible view tree of the first
 * screen and draws the window's decor view into a PNG. Before launch it can copy a folder of audio
 * files onto emulated external storage, so the app finds them. print walks the tree recursively,
 * and copyTree mirrors the directory tree file by file.
 */
package com.norsarix.xplay.start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norsarix.xplay.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/** Run by {@link StartApp}, not by surefire: launches the app and prints and saves its screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchScreen {
    @Test
    public void launch() throws Exception {
        String music = System.getProperty("start.music");
        // An unset or empty start.music skips the copy.
        if (music != null && !music.isEmpty()) {
            copyTree(Paths.get(music), Environment.getExternalStorageDirectory().toPath());
        }
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity screen = Host.launch();
        System.out.println("screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        print(screen.findViewById(android.R.id.content), "  ");

        // A view that has not been laid out has zero size, and createBitmap rejects zero
        // dimensions, so 320x480 is used instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 320;
        int h = root.getHeight() > 0 ? root.getHeight() : 480;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("start.screenshot", "target/start/screen.png"));
        // The absolute form is used because a bare file name has no parent; mkdirs creates the
        // folder on the first run.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getPath());
    }

    private static void print(View v, String indent) {
        // A hidden or gone view is left out together with all of its children.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        // Views with no id (-1) or with id 0 are printed by class name only.
        if (v.getId() > 0) {
            try {
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                // an id made at run time has no name
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void copyTree(Path from, Path to) throws Exception {
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk lists each directory before its contents, so every directory exists
            // before its files are copied, and files already in place are overwritten.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
