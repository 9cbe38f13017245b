package com.norsarix.xplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.norsarix.xplay.activities.PlaybackActivity;
import com.norsarix.xplay.core.dto.Item;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The user's part for the tests of effects, sleep timer, settings and system events. */
final class TestUi {
    private TestUi() {}

    /** Two tagged 3 s tracks on the storage, the app launched on them; returns the playback screen. */
    static PlaybackActivity launchWithTracks() throws Exception {
        TestMedia.tag(TestMedia.wav(TestMedia.inStorage("Music/a.wav"), 3, 440),
                "title", "Alpha", "artist", "Ann", "album", "First");
        TestMedia.tag(TestMedia.wav(TestMedia.inStorage("Music/b.wav"), 3, 880),
                "title", "Beta", "artist", "Bob", "album", "Second");
        Activity front = Host.launch();
        // The scan may open the playback screen after a quiet spell.
        for (int i = 0; i < 20 && !(front instanceof PlaybackActivity); i++) {
            front = Host.settle();
        }
        return (PlaybackActivity) front;
    }

    /** Opens a screen with the intent the app itself uses for it. */
    static <T extends Activity> T open(Class<T> screen) throws Exception {
        return screen.cast(Host.start(new Intent(RuntimeEnvironment.getApplication(), screen)));
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /** A finger put down at (x0, y0), moved to (x1, y1) and lifted. */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event is recycled right after dispatch, so views must not keep it.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The dialog shown last. */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the row of the list dialog shown last that reads this name. */
    static void pick(String name) {
        AbsListView list = dialog().findViewById(R.id.menu_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((Item) list.getAdapter().getItem(i)).getName().equals(name)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // Runs the work the click posted before the caller checks the result.
                idle();
                return;
            }
        }
        // Fails loudly when no row has that name, instead of clicking nothing.
        throw new AssertionError("no row " + name);
    }

    /** Types a name into the edit dialog shown last and accepts it. */
    static void enter(String name) {
        ((EditText) dialog().findViewById(R.id.editTextItemText)).setText(name);
        press(R.id.ok_button);
    }

    /** Presses a button of the dialog shown last; its dismiss listener runs next on the looper. */
    static void press(int button) {
        dialog().findViewById(button).performClick();
        // Runs the dismiss listener before the caller checks its effect.
        idle();
    }

    /** Runs what the main looper has due now. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
