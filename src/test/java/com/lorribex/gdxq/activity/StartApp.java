/*
 * Walks through the app's screens in order, starting from the stub server and any started
 * services, then follows each activity's next started intent until none is left. Each screen is
 * saved as a numbered PNG, and its class and visible texts are printed.
 */
package com.lorribex.gdxq.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubserver.StubServer;

/**
 * The start command (README): starts the app from its launcher entry as a user does, with the stub
 * server, and shows each screen as a PNG under target/screens plus its activity and visible texts.
 * Not a test: run it with mvn test -Pstart (texts are drawn where Robolectric's native graphics run).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Screens shown so far. The pre-increment in show numbers the files from 1.
     */
    private int shown;

    @Test
    public void start() throws Exception {
        StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        Host.runStartedServices();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class comes from the manifest's launch intent rather than a fixed name, and
        // it is built with that same intent.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        show(screen);
        // Real time passes before the looper runs, so the first screen's delayed hand-off is due
        // when it idles.
        Thread.sleep(3500);
        Host.idle();
        // The loop ends when Host.startNext returns null, that is, when the current screen started
        // nothing further.
        while ((screen = Host.startNext(screen)) != null) {
            // A condition that never holds turns the wait into a pause of about one second before
            // the screenshot.
            Host.waitFor(() -> false, 1000);
            show(screen);
        }
    }

    private void show(Activity screen) throws Exception {
        File png = new File("target/screens/" + (++shown) + "-" + screen.getClass().getSimpleName() + ".png");
        Host.screenshot(screen, png);
        System.out.println("screen " + shown + ": " + screen.getClass().getName() + " -> " + png);
        System.out.println("  texts: " + Host.visibleTexts(screen.getWindow().getDecorView()));
    }
}
