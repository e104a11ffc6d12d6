/*
 * Puts the app's process back to a fresh start for each Robolectric test and then stands in for
 * the Android system around it. reset() starts the stub server, clears the app's static
 * singletons, databases, download queues and thread pool, and remakes the cache folders.
 * runStartedServices() and startNext() turn the intents the app has queued into live services and
 * activities. A static map keeps one service per class name for the current application, so a
 * service started twice is created once and started twice. waitFor() and idle() run the main
 * looper while background threads work, and the remaining helpers read toasts and visible text or
 * draw a window to a PNG.
 */
package com.lorribex.gdxq.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.image.VolleyImageCache;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.DataBaseHelper;
import com.lorribex.mr.data.DireInInfo;
import com.lorribex.mr.data.DireDBHelper;
import com.lorribex.mr.data.DownListDBHelper;
import com.lorribex.mr.data.MyPreference;
import com.lorribex.mr.data.User;
import com.lorribex.pointsdk.PointSDKManager;
import com.lorribex.services.DownLoadServer;
import com.lorribex.services.UpdateService;
import com.teltetra.util.SDCardUtil;
import com.teltetra.util.ThreadPoolUtil;

import net.ralvebex.data.PointClass;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The host's part that Robolectric leaves to the caller: it runs the services the app starts, opens the
 * activities the app starts, lets the main looper run, and takes screenshots.
 */
public class Host {
    /**
     * Service instances keyed by class name. reset() empties it, and runStartedServices() rebuilds
     * an entry whose service belongs to an earlier test's application.
     */
    private static final Map<String, Service> services = new HashMap<String, Service>();

    /**
     * Puts the app's process state back to a fresh start (Robolectric keeps static fields from one test
     * to the next), with the stub server running and empty, and the cache folders made as the welcome
     * screen makes them.
     */
    public static void reset() throws Exception {
        // StubServer.start() also points the proxy setting back at the server, per
        // serverOutOfReach's comment, so an earlier test that cut the network does not leak into
        // this one.
        StubServer.start();
        StubServer.reset();
        services.clear();
        // Each helper is closed before its static is nulled, so its database connection is
        // released rather than just dropped.
        for (Class<?> cls : new Class<?>[] {DataBaseHelper.class, DireDBHelper.class, DownListDBHelper.class}) {
            // getDeclaredField finds only fields declared on the class itself. A class without a
            // static named "helper" makes reset() throw NoSuchFieldException.
            SQLiteOpenHelper helper = (SQLiteOpenHelper) getStatic(cls, "helper");
            if (helper != null) {
                helper.close();
            }
            setStatic(cls, "helper", null);
        }
        // Nulling these statics means this test sees none of the instances an earlier test left
        // behind.
        setStatic(MyPreference.class, "preference", null);
        setStatic(PointSDKManager.class, "sdk", null);
        setStatic(PointClass.class, "sSingleton", null);
        setStatic(VolleyImageCache.class, "imageCache", null);
        setStatic(DownLoadServer.class, "handler", null);
        setStatic(UpdateService.class, "handler", null);
        // Each test's service starts its own download thread while the earlier ones wait on the
        // queue: a new queue leaves those waiting on the old one, so one thread downloads, as on Android.
        setStatic(DownLoadServer.class, "downs", new ArrayBlockingQueue<DireInInfo>(1000));
        // These are cleared in place, not replaced, so any reference already held to them stays
        // valid.
        DownLoadServer.down_item.clear();
        DownLoadServer.down_sum.clear();
        // the download thread of an earlier test's service blocks a pool thread for good
        ThreadPoolUtil.workQueue = new ArrayBlockingQueue<Runnable>(10);
        // The queue is assigned first because the executor is built on it. The pool keeps
        // ThreadPoolUtil's own sizes and factory; when all threads are busy and the 10 queue slots
        // are full, ThreadPoolExecutor's default policy rejects the task with an exception.
        ThreadPoolUtil.threadPool = new ThreadPoolExecutor(ThreadPoolUtil.corePoolSize, ThreadPoolUtil.maximumPoolSize,
                ThreadPoolUtil.keepAliveTime, TimeUnit.SECONDS, ThreadPoolUtil.workQueue, ThreadPoolUtil.threadFactory);
        // The logged-in user state goes back to its startup values: an empty User, no name and
        // zero points.
        MyApp.user = new User();
        MyApp.username = null;
        MyApp.points = 0;
        MyApp.appModel = null;
        MyApp.binds.clear();
        MyApp.allDownTasks.clear();
        MyApp.urls.clear();
        // The folders are rebuilt under this test's application cache path. For example, "/c"
        // gives "/c/web_image_cache/" and "/c/book/". ReadingTest builds its cached page URLs from
        // CACHE_BOOK.
        String main = MyApp.getCachePath(RuntimeEnvironment.getApplication()).getPath();
        MyApp.CACHE_PICTURE = SDCardUtil.createFolder(main + "/web_image_cache/");
        MyApp.CACHE_BOOK = SDCardUtil.createFolder(main + "/book/");
        // Drains any service starts already queued and idles the looper, so a test begins with
        // nothing pending.
        runStartedServices();
    }

    /**
     * setAccessible lets private static fields be read and written from outside their class.
     */
    private static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /**
     * The receiver is null because the field is static; for an instance field, Field.set throws
     * NullPointerException.
     */
    public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    public static Object getStatic(Class<?> cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    /** Points the app's proxy setting at a closed port, as with no network; StubServer.start() points it back. */
    public static void serverOutOfReach() throws Exception {
        // Port 0 lets the system pick a free port. Closing the socket at once leaves a port that
        // nothing listens on, so connections through that proxy are refused.
        ServerSocket socket = new ServerSocket(0);
        System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        socket.close();
    }

    public static void idle() {
        // Runs the main looper's tasks that are due now; it does not advance the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates (once, like Android) and starts each service the app has asked for. */
    public static void runStartedServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // Each call pops one intent, so the loop drains the queue. A service that starts another
        // from onStartCommand is handled in the same loop.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = services.get(name);
            // Robolectric makes a new Application per test, so a cached service from an earlier
            // test's application is rebuilt rather than reused.
            if (service == null || !sameApp(service)) {
                service = (Service) Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
                services.put(name, service);
            }
            // onStartCommand runs for every intent, even on an existing service, as repeated
            // startService calls do on Android. The flags are always 0 and the startId always 1.
            service.onStartCommand(intent, 0, 1);
        }
        // Idling afterwards delivers whatever the services posted to the main looper.
        idle();
    }

    private static boolean sameApp(Service service) {
        return service.getApplication() == RuntimeEnvironment.getApplication();
    }

    /** Opens the activity that {@code from} started last, as Android would. */
    public static Activity startNext(Activity from) throws Exception {
        // The intent is popped, so a second call for the same start returns null. Null means the
        // activity started nothing.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the activity through create, start, resume and visible. Services it started
        // on the way are then run.
        Activity activity = Robolectric.buildActivity(cls, next).setup().get();
        runStartedServices();
        return activity;
    }

    /** Runs the main looper until the condition holds, up to the timeout. */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        // Polls every 50 ms and idles the looper each round, so results that background threads
        // post are delivered. After the deadline there is one more idle and check, so a condition
        // that came true during the last sleep still counts. On timeout it returns false rather
        // than throwing, and callers assert on it.
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        idle();
        return condition.call();
    }

    /** The text of the latest toast: a plain one's, or that of the app's own MyToast view. */
    public static String toastText() {
        Toast t = ShadowToast.getLatestToast();
        String s = ShadowToast.getTextOfLatestToast();
        // ShadowToast gives null text for a toast with a custom view; in that case the text of
        // toast_tv inside the view is read. With no toast at all, s is null and is returned as is.
        return s != null || t == null ? s : ((TextView) t.getView().findViewById(R.id.toast_tv)).getText().toString();
    }

    /**
     * Collects depth-first in child order. TextViews with empty text are skipped.
     */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // Returning here for an invisible or gone view also skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into a PNG. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A decor view that was never laid out has size 0; 480 by 800 is drawn then. For example,
        // width 0 and height 1024 give a 480 by 1024 bitmap.
        int w = root.getWidth() > 0 ? root.getWidth() : 480;
        int h = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
