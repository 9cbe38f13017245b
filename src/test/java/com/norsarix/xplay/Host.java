package com.norsarix.xplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;

import com.norsarix.xplay.activities.BaseListActivity;
import com.norsarix.xplay.activities.ScanActivity;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.Scanner;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part, for the tests and the start command: it does what Android would do for the
 * app, and nothing of the app's own work. It opens the launcher activity from the manifest, then
 * creates and starts each service the app asks for and opens each activity it starts, running the
 * main looper in between.
 */
public final class Host {
    private static final Map<Class<?>, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private static Activity current;

    private Host() {}

    /** Ends what an earlier run left, as the end of the app's process would. */
    public static void reset() {
        for (ServiceController<? extends Service> c : SERVICES.values()) {
            c.destroy();
        }
        SERVICES.clear();
        current = null;
        // The app keeps these for the life of its process; the next test is a new process.
        set(App.class, "mSharedPreferences", null);
        set(App.class, "mPreferencesEditor", null);
        set(App.class, "mUnmountReceiver", null);
        set(App.class, "mAppResources", null);
        set(App.class, "IsRequestRunPlaybackActivity", false);
        set(ScanActivity.class, "XplayCoversDir", "");
        set(BaseListActivity.class, "IsCheckedMode", false);
    }

    private static void set(Class<?> cls, String name, Object value) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the launcher activity and whatever it leads to; returns the screen in front. */
    public static Activity launch() throws Exception {
        reset();
        set(Scanner.class, "ROOT_DIR", Environment.getExternalStorageDirectory().getPath());
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app, found.get(0).activityInfo.name);
        open(main);
        return settle();
    }

    /** Opens an activity as the system would for this intent, then settles. */
    public static Activity start(Intent intent) throws Exception {
        open(intent);
        return settle();
    }

    /**
     * Runs the main looper and serves the app's start requests until nothing new comes for a
     * while (background work such as a scan may post late); returns the screen in front.
     */
    public static Activity settle() throws Exception {
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 600) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadow.getNextStartedService();
            Intent activity = service == null ? shadow.getNextStartedActivity() : null;
            if (service != null) {
                startService(service);
            } else if (activity != null) {
                open(activity);
            } else {
                Thread.sleep(20);
                continue;
            }
            quietSince = System.currentTimeMillis();
        }
        return current;
    }

    /** The service instance the host created for this class, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = SERVICES.get(cls);
        return c == null ? null : (T) c.get();
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) throws Exception {
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        ServiceController<? extends Service> c = SERVICES.get(cls);
        if (c == null) {
            c = Robolectric.buildService(cls, intent).create();
            SERVICES.put(cls, c);
        }
        c.withIntent(intent).startCommand(0, 1);
    }

    @SuppressWarnings("unchecked")
    private static void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        // The window manager gives the window in front the input focus.
        c.windowFocusChanged(true);
        current = c.get();
    }
}
