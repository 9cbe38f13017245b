/*
 * Walks the settings screens as a user would. The first test goes from the playback screen to the
 * hub and checks that its rows open the SCREENS classes in order. It then checks that the last
 * screen, About, shows the bundled licence text. The second test opens the six other screens and
 * checks every checkbox and choice row: the shown value must match App.Store, and a change must be
 * written back there. stored reads a value by reflection through the getter named after the row's
 * setting method name.
 */
package com.norsarix.xplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.norsarix.xplay.activities.SettingsAboutActivity;
import com.norsarix.xplay.activities.SettingsAllActivity;
import com.norsarix.xplay.activities.SettingsCovers;
import com.norsarix.xplay.activities.SettingsGeneralActivity;
import com.norsarix.xplay.activities.SettingsHeadset;
import com.norsarix.xplay.activities.SettingsInterfaceActivity;
import com.norsarix.xplay.activities.SettingsLockScreen;
import com.norsarix.xplay.activities.SettingsOther;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.dto.SettingsItemSetup;

import org.junit.Test;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

public class SettingsTest extends AppTest {
    /**
     * The order matches the hub's rows, with the six editable screens first and About last.
     */
    private static final List<Class<?>> SCREENS = List.of(SettingsGeneralActivity.class,
            SettingsInterfaceActivity.class, SettingsLockScreen.class, SettingsHeadset.class,
            SettingsCovers.class, SettingsOther.class, SettingsAboutActivity.class);

    @Test
    public void hubOpensEachScreenAndAboutShowsLicence() throws Exception {
        TestUi.click(TestUi.launchWithTracks(), R.id.playback_button_settings);
        Activity hub = Host.settle();
        assertTrue(String.valueOf(hub), hub instanceof SettingsAllActivity);
        ListView rows = hub.findViewById(R.id.ListView);
        assertEquals(SCREENS.size(), rows.getAdapter().getCount());

        Activity screen = null;
        for (int i = 0; i < SCREENS.size(); i++) {
            rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
            screen = Host.settle();
            assertEquals(SCREENS.get(i), screen.getClass());
        }
        // screen is the last screen opened, the About screen.
        try (InputStream licence = screen.getAssets().open("License.txt")) {
            String text = new String(licence.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(text.length() > 0);
            assertEquals(text, ((TextView) screen.findViewById(R.id.AboutText)).getText().toString());
        }
    }

    @Test
    public void everyRowShowsItsStoredValueAndStoresTheNewOne() throws Exception {
        TestUi.launchWithTracks();
        int checked = 0;
        int chosen = 0;
        // About is left out because it holds no setting rows.
        for (Class<?> cls : SCREENS.subList(0, 6)) {
            Activity screen = TestUi.open(cls.asSubclass(Activity.class));
            ListView list = screen.findViewById(R.id.ListView);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                SettingsItemSetup item = (SettingsItemSetup) list.getAdapter().getItem(i);
                String name = item.getSettingMethodName();
                // Type 1 rows are checkboxes, and a click must flip both the stored boolean and
                // the box.
                if (item.getSettingType() == 1) {
                    boolean before = (Boolean) stored(name);
                    assertEquals(name, before, box(list, i).isChecked());
                    list.performItemClick(row(list, i), i, i);
                    assertEquals(name, !before, stored(name));
                    assertEquals(name, !before, box(list, i).isChecked());
                    checked++;
                } else if (item.getSettingType() == 2) {
                    Map<?, ?> values = item.getAvaliableValues();
                    Object before = stored(name);
                    assertEquals(name, values.get(before), value(list, i));
                    // Closing the list without a choice keeps the value.
                    list.performItemClick(row(list, i), i, i);
                    TestUi.dialog().cancel();
                    TestUi.idle();
                    assertEquals(name, before, stored(name));
                    // Takes the first key other than the stored one; a row with a single value
                    // would make get() throw.
                    Object other = values.keySet().stream().filter(k -> !k.equals(before)).findFirst().get();
                    list.performItemClick(row(list, i), i, i);
                    TestUi.pick((String) values.get(other));
                    assertEquals(name, other, stored(name));
                    assertEquals(name, values.get(other), value(list, i));
                    chosen++;
                }
            }
        }
        // Exact counts of each row kind over the six screens, so adding or removing such a row
        // changes them.
        assertEquals(25, checked);
        assertEquals(6, chosen);
    }

    /**
     * A new view is built on each call, so checks after a click read the adapter's current state.
     */
    private static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    private static CheckBox box(ListView list, int i) {
        return row(list, i).findViewById(R.id.ItemCheckBox);
    }

    private static String value(ListView list, int i) {
        return ((TextView) row(list, i).findViewById(R.id.valueTextView)).getText().toString();
    }

    /**
     * Calls the static App.Store getter "get" + name, so a name Foo reads getFoo(); a missing
     * getter throws NoSuchMethodException.
     */
    private static Object stored(String name) throws Exception {
        return App.Store.class.getMethod("get" + name).invoke(null);
    }
}
