package com.lorribex.gdxq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lorribex.global.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherMakesTheCacheFoldersAndOpensTheContents() throws Exception {
        Host.reset();
        MyApp.CACHE_BOOK = null;
        MyApp.CACHE_PICTURE = null;
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        Thread.sleep(3200);
        Host.idle();
        Activity main = Host.startNext(welcome);
        assertEquals(MainActivity1.class, main.getClass());
        assertTrue(welcome.isFinishing());
        assertTrue(MyApp.CACHE_BOOK.isDirectory());
        assertTrue(MyApp.CACHE_PICTURE.isDirectory());
    }
}
