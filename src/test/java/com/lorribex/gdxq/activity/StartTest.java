/*
 * Checks app start-up in two ways. Launching the welcome screen from the launcher intent must
 * create both cache folders, finish the welcome screen and hand over to MainActivity1. Running
 * MyApp.onCreate again must restore a user saved in preferences and then load that user's points
 * asynchronously.
 */
package com.lorribex.gdxq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.epub.runbao.des.Des;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.Constants;
import com.lorribex.mr.data.MyPreference;
import com.lorribex.mr.data.User;
import com.teltetra.util.HttpConnent;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherMakesTheCacheFoldersAndOpensTheContents() throws Exception {
        Host.reset();
        // Both cache fields are nulled first, so only the start-up sequence can have created the
        // folders checked at the end.
        MyApp.CACHE_BOOK = null;
        MyApp.CACHE_PICTURE = null;
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        // Real time passes before idling, so the welcome screen's delayed hand-off to the contents
        // screen is due.
        Thread.sleep(3200);
        Host.idle();
        Activity main = Host.startNext(welcome);
        assertEquals(MainActivity1.class, main.getClass());
        assertTrue(welcome.isFinishing());
        assertTrue(MyApp.CACHE_BOOK.isDirectory());
        assertTrue(MyApp.CACHE_PICTURE.isDirectory());
    }

    @Test
    public void theSavedUserIsRestoredWithTheirPoints() throws Exception {
        Host.reset();
        Map<String, String> params = new HashMap<String, String>();
        // Credentials are posted DES-encrypted to Constants.URL_reg. The uid in the JSON answer is
        // the value the app must later restore.
        params.put("username", Des.encryptDES("reader", "DES_KEY_"));
        params.put("password", Des.encryptDES("secret", "DES_KEY_"));
        String uid = new JSONObject(HttpConnent.post(Constants.URL_reg, params, null)).getString("uid");
        MyPreference mf = new MyPreference(RuntimeEnvironment.getApplication());
        // Writing uid and username to MyPreference recreates what an earlier session leaves
        // behind.
        mf.write("uid", uid);
        mf.write("username", "reader");
        // the process starts again
        MyApp.user = new User();
        ((MyApp) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(uid, MyApp.user.uid);
        assertEquals("reader", MyApp.username);
        // The points model arrives asynchronously, so the test waits up to 10 s for MyApp.appModel
        // before comparing its uid.
        assertTrue(Host.waitFor(() -> MyApp.appModel != null, 10000));
        assertEquals(uid, MyApp.appModel.uid);
    }
}
