package com.norsarix.xplay.start;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (`mvn -q test-compile exec:java`): JUnitCore drives Robolectric over
 * {@link LaunchScreen}, which opens the app as Android would and shows its screen.
 * Options: -Dstart.music=DIR copies a folder of audio files onto the emulated external storage
 * first; -Dstart.screenshot=FILE names the screenshot (default target/start/screen.png).
 */
public final class StartApp {
    public static void main(String[] args) {
        // JUnitCore gives the Robolectric runner its environment. Failures are printed below, not
        // thrown.
        Result r = new JUnitCore().run(LaunchScreen.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getTrace());
        }
        // Output is flushed before System.exit ends the process.
        System.out.flush();
        // Robolectric leaves non-daemon threads behind.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    private StartApp() {}
}
