package com.norsarix.xplay;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Base of the app's tests: each test runs in a fresh app, and its services end with it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @After
    public void endProcess() {
        // Runs after every test, so the next test starts without this test's app or its services.
        Host.reset();
    }
}
