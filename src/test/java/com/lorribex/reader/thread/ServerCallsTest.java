/*
 * Drives two of the app's background threads end to end: each test hands a BooksThread or
 * Directorythread to ThreadPoolUtil with a Handler on the main looper, waits for the first Message
 * it posts and checks the parsed objects inside. The book test first builds a registered user who
 * has earned points and placed an order, then sends that user's id DES-encrypted, so the listing
 * reflects that account. The directory test then checks the rows the thread writes through
 * DireDBOpera, and downloads and unzips the page archive they point to.
 */
package com.lorribex.reader.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.epub.runbao.des.Des;
import com.lorribex.database.DireDBOpera;
import com.lorribex.gdxq.activity.Host;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.AllBookTabBean;
import com.lorribex.mr.data.BookInfo;
import com.lorribex.mr.data.DireInfo;
import com.teltetra.util.HttpConnent;
import com.teltetra.util.PhoneUtil;
import com.teltetra.util.ThreadPoolUtil;
import com.teltetra.util.ZipUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** One call of each kind through the app's threads against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    private static final String MAGAZINE = "http://api.bookstore.example";
    private Context context;
    /**
     * Filled on the main looper by handler and read by answer(); only the first entry is ever
     * checked.
     */
    private final List<Message> answers = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles a Message once handleMessage returns, so a copy is kept instead
            // of msg itself.
            answers.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() throws Exception {
        Host.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Returns the first message the handler received, and fails the test if Host.waitFor does not
     * report one within its limit of 10000.
     */
    private Message answer() throws Exception {
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !answers.isEmpty();
            }
        }, 10000));
        return answers.get(0);
    }

    /** A user who took 30 points for an installed app and spent them on issue 2013-12. */
    private String subscriber() throws Exception {
        // Each step needs the one before: registration gives the uid, the install report must
        // credit 30 points to that uid, and only then is the order placed, which the reply marks
        // with stats "true".
        Map<String, String> p = new HashMap<String, String>();
        p.put("username", "reader");
        p.put("password", "secret");
        String uid = new JSONObject(HttpConnent.post(MAGAZINE + "/kefu/apituser/reg", p, null)).getString("uid");
        assertEquals("30", HttpConnent.doHttpGet("http://www.reader-service.example/integralwall/API/SysMachineInstall.php?uid="
                + uid + "&packageName=com.example.weather", 8000));
        String order = HttpConnent.doHttpGet("http://points.example/fumeipoint/index.php/api/createorder?uid=" + uid
                + "&year=2013&kanhao=12", 8000);
        assertEquals("true", new JSONObject(order).getString("stats"));
        return uid;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void booksComeInYearTabsNewestFirstWithTheDesUidsSubscription() throws Exception {
        String uid = subscriber();
        // the parameters as ShuJiaActivity.load() sends them
        Map<String, String> params = new HashMap<String, String>();
        // Every value except devtype is DES-encrypted with the same key, including the device id
        // PhoneUtil reports for this context.
        params.put("qkid", Des.encryptDES("17", "YOUR_DES_KEY"));
        params.put("devtype", "1");
        params.put("uid", Des.encryptDES(uid, "YOUR_DES_KEY"));
        params.put("devid", Des.encryptDES(PhoneUtil.getPhoneId(context), "YOUR_DES_KEY"));
        ThreadPoolUtil.executor(new BooksThread(context, 7, handler, MAGAZINE + "/kefu/apidz/books", params));
        Message msg = answer();
        // BooksThread posts back the what value it was built with, here 7.
        assertEquals(7, msg.what);
        List<AllBookTabBean> tabs = (List<AllBookTabBean>) msg.obj;
        // Each row is a tab name followed by bookid and price pairs in their expected order: the
        // 2014 tab comes before 2013, and 102 is the one book in its tab priced -1.
        String[][] want = {{"2014", "104", "1", "103", "1"}, {"2013", "102", "-1", "101", "1"}, {"-1", "100", "0"}};
        assertEquals(want.length, tabs.size());
        for (int t = 0; t < want.length; t++) {
            assertEquals(want[t][0], tabs.get(t).getTabName());
            List<BookInfo> books = tabs.get(t).getAll();
            // Integer division drops the tab name: a row of 5 strings holds 2 books, and a row of
            // 3 holds 1.
            assertEquals(want[t].length / 2, books.size());
            for (int i = 0; i < books.size(); i++) {
                assertEquals(want[t][1 + 2 * i], books.get(i).getBookid());
                assertEquals(want[t][2 + 2 * i], books.get(i).getBookprice());
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void pageZipOfTheStoredDirectoryUnzipsIntoIndexHtml() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("bookId", "100");
        ThreadPoolUtil.executor(new Directorythread(context, 9, handler, MAGAZINE + "/duzhe/api/book_mulu_android_new.php", params));
        List<DireInfo> dires = (List<DireInfo>) answer().obj;
        assertEquals(2, dires.size());
        assertEquals("人物", dires.get(1).getName());
        assertEquals("2", dires.get(1).getDire_infos().get(1).getPageid());

        final DireDBOpera db = new DireDBOpera(context);
        // The database write can finish after the message arrives, so the test waits until both
        // directories of book 100 are stored before reading them.
        assertTrue(Host.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return db.getDiresList("100").size() == 2;
            }
        }, 5000));
        DireInfo stored = db.getDiresList("100").get(1);
        assertEquals("人物", stored.getName());
        assertEquals(2, stored.getDire_infos().size());
        String url = stored.getDire_infos().get(0).getDownloadURL();
        // The stored page keeps the same download URL as the posted one, so the download below
        // uses what the database holds.
        assertEquals(dires.get(1).getDire_infos().get(0).getDownloadURL(), url);

        File dir = new File(MyApp.CACHE_BOOK, "page");
        dir.mkdirs();
        File zip = new File(dir, "page.zip");
        // The test takes 1 from download as success; the archive is then unpacked into the same
        // folder, where index.html must appear.
        assertEquals(1, HttpConnent.download(url, zip));
        ZipUtil.upZipFile(zip, dir.getPath());
        String html = new String(Files.readAllBytes(new File(dir, "index.html").toPath()), "UTF-8");
        assertTrue(html, html.contains("<h2>老邮差</h2>"));
    }
}
