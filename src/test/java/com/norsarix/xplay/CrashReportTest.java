/*
 * Checks the app's crash handler, which the launch installs as the default handler for uncaught
 * exceptions. On each crash the handler writes a report file to test storage and then passes the
 * exception to the handler that was the default before it. The test sets up a recording handler in
 * that earlier place and restores the real one afterwards. It also makes the storage folder
 * unreachable to show that a failed write still lets the crash reach the earlier handler.
 */
package com.norsarix.xplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.norsarix.xplay.core.CustomExceptionHandler;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class CrashReportTest extends AppTest {
    @Test
    public void uncaughtExceptionWritesReportThenGoesToThePreviousHandler() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        // Saved so the finally block can put the JVM-wide default back for later tests.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Stands for the platform's handler, which would end the process.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        try {
            TestUi.launchWithTracks();
            // The launch replaced the recording handler; the installed one keeps the recorder as
            // its previous handler.
            Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
            assertTrue(String.valueOf(installed), installed instanceof CustomExceptionHandler);
            IllegalStateException first = new IllegalStateException("first crash");
            // Called directly rather than by throwing, so the test thread keeps running.
            installed.uncaughtException(Thread.currentThread(), first);

            File[] reports = reports();
            assertEquals(1, reports.length);
            String report = new String(Files.readAllBytes(reports[0].toPath()), "UTF-8");
            assertTrue(report, report.startsWith("Error Report collected on : "));
            assertTrue(report, report.contains("Package: com.norsarix.xplay\n"));
            assertTrue(report, report.contains("java.lang.IllegalStateException: first crash"));
            assertTrue(report, report.endsWith("****  End of current Report ***"));

            // With the report folder gone, nothing is written, and the crash still goes on.
            File storage = TestMedia.storage();
            File away = new File(storage.getPath() + ".away");
            // Renaming the folder away makes the report write fail.
            assertTrue(storage.renameTo(away));
            IllegalStateException second = new IllegalStateException("second crash");
            installed.uncaughtException(Thread.currentThread(), second);
            assertTrue(away.renameTo(storage));
            // Still the single report from the first crash; nothing was written for the second.
            assertEquals(1, reports().length);
            // Both crashes reached the earlier handler, in order and as the same objects.
            assertEquals(List.of(first, second), handedOn);
        } finally {
            // Runs even when an assertion fails, because the default handler is shared by the
            // whole JVM.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    private static File[] reports() {
        return TestMedia.storage().listFiles((dir, name) -> name.endsWith(".stacktrace"));
    }
}
