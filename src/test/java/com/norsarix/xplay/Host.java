package com.norsarix.xplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.RemoteViews;

import com.norsarix.xplay.activities.BaseListActivity;
import com.norsarix.xplay.activities.BasePlaybackActivity;
import com.norsarix.xplay.activities.LockScreenActivity;
import com.norsarix.xplay.activities.ScanActivity;
import com.norsarix.xplay.activities.XplayActivity;
import com.norsarix.xplay.core.App;
import com.norsarix.xplay.core.CustomExceptionHandler;
import com.norsarix.xplay.core.PlayerService;
import com.norsarix.xplay.core.Scanner;
import com.norsarix.xplay.core.receivers.MediaButtonsReceiver;
import com.norsarix.xplay.widgets.BaseWidgetProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

/**
 * The host's part, for the tests and the start command: it does what Android would do for the
 * app, and nothing of the app's own work. It opens the launcher activity from the manifest, then
 * creates and starts each service the app asks for and opens each activity it starts, running the
 * main looper in between.
 */
public final class Host {
    /**
     * One controller per service class, as Android runs at most one instance of a service; a
     * second start of the same class reaches the instance already made.
     */
    private static final Map<Class<?>, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    /**
     * Every screen opened since the last reset, in opening order; reset stops those not yet
     * destroyed.
     */
    private static final List<ActivityController<? extends Activity>> ACTIVITIES = new ArrayList<>();
    /**
     * The screen opened last, which the host counts as the one in front.
     */
    private static Activity current;
    /** The threads of the test run itself, there before the app first ran. */
    private static final Set<Thread> HOST_THREADS = new HashSet<>(Thread.getAllStackTraces().keySet());

    private Host() {}

    /** Ends what an earlier run left, as the end of the app's process would. */
    public static void reset() {
        // Screens still running are stopped, so the threads they run end, and their last posts are
        // served here rather than in the next run (the playback screen's ticker posts within 500 ms).
        while (!ACTIVITIES.isEmpty()) {
            // The list is copied and cleared first: settling may open new screens, which land in
            // the cleared list, and the outer loop goes round again until a pass opens none.
            List<ActivityController<? extends Activity>> running = new ArrayList<>(ACTIVITIES);
            ACTIVITIES.clear();
            for (ActivityController<? extends Activity> c : running) {
                if (!c.get().isDestroyed()) {
                    c.pause().stop();
                }
            }
            try {
                settle();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            // Widget updates still queued finish before the player goes.
            BaseWidgetProvider.mExecutorService.submit(() -> { }).get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // The player library keeps these for the life of the process.
        PlayerService player = service(PlayerService.class);
        if (player != null) {
            player.setBassBoostLevel(0);
            player.setTrebleBoostLevel(0);
        }
        // Destroyed only after the levels above are reset, which needs the live instance.
        for (ServiceController<? extends Service> c : SERVICES.values()) {
            c.destroy();
        }
        SERVICES.clear();
        // Cleared so a later launch cannot return a screen of this run.
        current = null;
        // The app keeps these for the life of its process; the next test is a new process.
        set(App.class, "mSharedPreferences", null);
        set(App.class, "mPreferencesEditor", null);
        set(App.class, "mUnmountReceiver", null);
        set(App.class, "mAppResources", null);
        set(App.class, "IsRequestRunPlaybackActivity", false);
        set(ScanActivity.class, "XplayCoversDir", "");
        set(BaseListActivity.class, "IsCheckedMode", false);
        // The field is not cleared, so the task is cancelled to keep it from firing in the next
        // test.
        TimerTask sleep = (TimerTask) get(App.class, null, "mTimerTask");
        if (sleep != null) {
            sleep.cancel();
        }
        set(LockScreenActivity.class, "mLockScreenActivity", null);
        set(MediaButtonsReceiver.class, "mAudioManager", null);
        set(MediaButtonsReceiver.class, "mIsSkipNextAction", false);
        set(MediaButtonsReceiver.class, "mIsOncePressed", false);
        set(MediaButtonsReceiver.class, "mIsDoublePressed", false);
        // The crash handler an activity installed gives way to the one it found.
        Thread.UncaughtExceptionHandler crash = Thread.getDefaultUncaughtExceptionHandler();
        // Only a handler of the app's own class is unwound; any other default stays in place.
        if (crash instanceof CustomExceptionHandler) {
            Thread.setDefaultUncaughtExceptionHandler(
                    (Thread.UncaughtExceptionHandler) get(CustomExceptionHandler.class, crash, "defaultUEH"));
        }
    }

    /**
     * Reads a field by reflection; owner is null for a static field. Any lookup failure becomes
     * unchecked, so callers need no throws clause.
     */
    private static Object get(Class<?> cls, Object owner, String name) {
        try {
            Field f = cls.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Sets a static field only, since the owner passed is always null.
     */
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
        // Reset comes first so every launch begins as a fresh process would.
        reset();
        set(Scanner.class, "ROOT_DIR", Environment.getExternalStorageDirectory().getPath());
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // Takes the first launcher match; with none in the manifest, get(0) throws.
        main.setClassName(app, found.get(0).activityInfo.name);
        open(main);
        settle();
        // With music to scan, the app routes on only once the scan has run, however long it takes.
        long end = System.currentTimeMillis() + 15000;
        while ((current instanceof ScanActivity
                || current instanceof XplayActivity && Scanner.getFiles(Scanner.ROOT_DIR).length > 0)
                && System.currentTimeMillis() < end) {
            settle();
        }
        return current;
    }

    /** Opens an activity as the system would for this intent, then settles. */
    public static Activity start(Intent intent) throws Exception {
        open(intent);
        return settle();
    }

    /**
     * Runs the main looper and serves the app's start requests until nothing new comes for a
     * while and no other thread runs the app's code (background work such as a scan may post
     * late); returns the screen in front.
     */
    public static Activity settle() throws Exception {
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < 600) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadow.getNextStartedService();
            // One request per pass, and an activity is only taken when no service waits, so
            // pending services always start before the next screen opens.
            Intent activity = service == null ? shadow.getNextStartedActivity() : null;
            if (service != null) {
                startService(service);
            } else if (activity != null) {
                open(activity);
            } else {
                // Quiet time builds up only through this branch: the continue skips the reset of
                // quietSince, while served requests or a busy app thread restart the 600 ms
                // window.
                Thread.sleep(20);
                if (!appThreadRunning()) {
                    continue;
                }
            }
            quietSince = System.currentTimeMillis();
        }
        return current;
    }

    /**
     * Whether a thread of the app is inside the app's code (a scan, say) and not just sleeping in
     * it (as the app's timers do).
     */
    private static boolean appThreadRunning() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            // Threads that were there before the app ran are skipped, since the test thread itself
            // runs this package's code. Sleeping threads are skipped too, or a timer would keep
            // settle from ever ending.
            if (!HOST_THREADS.contains(t.getKey()) && t.getKey().getState() != Thread.State.TIMED_WAITING) {
                for (StackTraceElement frame : t.getValue()) {
                    if (frame.getClassName().startsWith("com.norsarix.xplay.")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The home screen's widgets, with the system's widget service in place: an update the app
     * sends for a provider reaches each widget of that provider.
     */
    public static ShadowAppWidgetManager widgets() throws Exception {
        AppWidgetManager manager = AppWidgetManager.getInstance(RuntimeEnvironment.getApplication());
        // The system's widget service interface is hidden, so it is loaded by name and stood in
        // for with a proxy.
        Class<?> service = Class.forName("com.android.internal.appwidget.IAppWidgetService");
        Object system = Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service},
                (proxy, method, args) -> {
                    if (method.getName().equals("updateAppWidgetProvider")) {
                        // The provider update is spread over every widget id of that provider.
                        manager.updateAppWidget(manager.getAppWidgetIds((ComponentName) args[0]), (RemoteViews) args[1]);
                    }
                    Class<?> type = method.getReturnType();
                    // Every other call does nothing. A proxy returning null for a primitive result
                    // throws, so booleans answer false and other primitives zero.
                    return type == boolean.class ? false : type.isPrimitive() && type != void.class ? 0 : null;
                });
        Field field = AppWidgetManager.class.getDeclaredField("mService");
        field.setAccessible(true);
        field.set(manager, system);
        return shadowOf(manager);
    }

    /** The service instance the host created for this class, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = SERVICES.get(cls);
        // Null when the class was not started since the last reset.
        return c == null ? null : (T) c.get();
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) throws Exception {
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        ServiceController<? extends Service> c = SERVICES.get(cls);
        // Only the first start creates the instance; later starts deliver the intent to it, as
        // onCreate runs once per instance.
        if (c == null) {
            c = Robolectric.buildService(cls, intent).create();
            SERVICES.put(cls, c);
        }
        c.withIntent(intent).startCommand(0, 1);
    }

    @SuppressWarnings("unchecked")
    private static void open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the screen through create, start, resume and becoming visible.
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        // The window manager gives the window in front the input focus.
        c.windowFocusChanged(true);
        ACTIVITIES.add(c);
        current = c.get();
    }
}
