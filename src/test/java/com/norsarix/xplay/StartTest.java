/*
 * Checks what the first launch shows and sets up: XplayActivity with its loading control visible,
 * and the equalizer presets App inserts. It then checks the main library screen's rows, read from
 * each row's ItemText in adapter order.
 */
package com.norsarix.xplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norsarix.xplay.activities.MainLibraryActivity;
import com.norsarix.xplay.activities.XplayActivity;
import com.norsarix.xplay.core.App;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends AppTest {
    @Test
    public void firstLaunchShowsLoadingScreenAfterAppInitialised() throws Exception {
        Activity screen = Host.launch();

        assertTrue(String.valueOf(screen), screen instanceof XplayActivity);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.LoadingControl).getVisibility());
        // App.onCreate inserted the equalizer presets of a first install.
        assertEquals(17, App.getRepository().getAllPresets().size());
    }

    @Test
    public void mainLibraryListsItsSevenRows() throws Exception {
        Host.launch();
        // The library screen is opened directly by intent once the app has launched.
        Activity library = Host.start(new Intent(RuntimeEnvironment.getApplication(), MainLibraryActivity.class));

        ListView list = library.findViewById(R.id.ListView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.ItemText)).getText().toString());
        }
        // Both the labels and their order must match.
        assertEquals(List.of("Current", "Folders", "Tracks", "Artists", "Albums", "Genres", "Playlists"), rows);
        assertNotNull(library.findViewById(R.id.Title));
    }
}
