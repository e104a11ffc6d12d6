/*
 * Exercises background threads and point-service calls directly against the stub server,
 * collecting what they post to a handler on the main looper. run starts each thread and joins it
 * before the next, so messages arrive in the order the threads were given, then idles the looper
 * so the handler copies them into got. Beans without getters are turned into XML through
 * XmlCacheHelper and read with between, and JSON answers are parsed with j. PointSDKManager calls
 * report through Got callbacks instead of messages and are awaited with Host.waitFor.
 */
package com.lorribex.reader.thread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.allen.utils.Toolkit;
import com.allen.utils.XmlCacheHelper;
import com.epub.runbao.des.Des;
import com.lorribex.database.DBOpera;
import com.lorribex.gdxq.activity.Host;
import com.lorribex.mr.data.AllBookTabBean;
import com.lorribex.mr.data.BookInfo;
import com.lorribex.mr.data.BuyBookResultBean;
import com.lorribex.pointsdk.PointSDKManager;
import com.lorribex.pointsdk.UIHandler;
import com.lorribex.pointsdk.model.AppOpenModel;
import com.lorribex.pointsdk.model.OrderModel;
import com.lorribex.pointsdk.model.SharedModel;

import net.ralvebex.data.PointClass;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The threads and calls that no screen uses yet, each run as its caller runs it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class NoScreenCallsTest {
    /**
     * Base of the shelf, register and login URLs handed to the threads.
     */
    private static final String API = "http://www.reader-service.example/duzhe/api/";
    private Application app;
    /**
     * Copies of the messages the handler received. run clears it first, so each call returns only
     * its own threads' messages.
     */
    private final List<Message> got = new ArrayList<Message>();
    private Handler handler;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        app = RuntimeEnvironment.getApplication();
        // Message.obtain(msg) copies each message because the original is recycled after dispatch,
        // which would clear its what and obj. The lambda returns true from List.add, marking the
        // message handled.
        handler = new Handler(Looper.getMainLooper(), msg -> got.add(Message.obtain(msg)));
    }

    /** Runs each thread off the main thread, as the app does, and gives the messages it sent. */
    private List<Message> run(Runnable... threads) throws Exception {
        got.clear();
        for (Runnable r : threads) {
            Thread t = new Thread(r);
            t.start();
            // Joining before the next start keeps messages in thread order, which the whats
            // assertions depend on.
            t.join();
        }
        // The threads only queue their messages, and the handler sees them once the main looper
        // runs.
        Host.idle();
        return got;
    }

    private static List<Integer> whats(List<Message> msgs) {
        List<Integer> whats = new ArrayList<Integer>();
        for (Message m : msgs) {
            whats.add(m.what);
        }
        return whats;
    }

    private static Map<String, String> params(String... kv) {
        Map<String, String> p = new HashMap<String, String>();
        // kv must hold key-value pairs. With an odd length, kv[i + 1] is out of range for the last
        // key.
        for (int i = 0; i < kv.length; i += 2) {
            p.put(kv[i], kv[i + 1]);
        }
        return p;
    }

    /** The beans with no getters, read as the app's own XmlCacheHelper writes them out. */
    private String xml(Object o) throws Exception {
        XmlCacheHelper cache = new XmlCacheHelper(app);
        // Every call writes the same file name, so each call replaces the previous XML.
        cache.Object2Xml(o, "msg.xml");
        return Toolkit.streamToString(cache.xml2Stream("msg.xml"), "utf-8");
    }

    private static JSONObject j(Object answer) throws Exception {
        return new JSONObject((String) answer);
    }

    private static String between(String s, String from, String to) {
        // Only the first occurrence of from is used, and the end marker is searched from there, so
        // in an ad with several fields the first match wins.
        int i = s.indexOf(from) + from.length();
        return s.substring(i, s.indexOf(to, i));
    }

    /** A user who signed in once (5 points) and paid issue 2013/11 with them; returns the uid. */
    private String subscribe(PointClass pc, String name) throws Exception {
        // Registration answers JSON with the uid, and the first login of that device rewards 5
        // points.
        String uid = j(pc.toregister(name, "pw", "dev-" + name, name + "@mail.example")).getString("uid");
        assertEquals(5, j(pc.LoginJiangli("dev-" + name, "phone")).getInt("point"));
        // The order is for 2013 issue 11, priced 0.5. Paying it must bring the balance from 5 to
        // 0.
        String order = j(pc.makeOrder(uid, name, "key", "秋实卷", "订阅1期", "0.5",
                "year=2013&kanhao=11&num=1")).getString("out_trade_num");
        assertEquals(0, j(pc.pay(order)).getInt("point"));
        return uid;
    }

    @Test
    public void checkVersionSendsTheParsedVersion() throws Exception {
        // what is the 7 given to the constructor. obj has no getters, so its fields are read from
        // the XML form.
        Message m = run(new CheckVersionThread(app, 7, handler, null)).get(0);
        assertEquals(7, m.what);
        String info = xml(m.obj);
        assertEquals("gdxq", between(info, "<name>", "</name>"));
        assertEquals("2", between(info, "<version>", "</version>"));
        assertEquals("http://www.version-host.example/apk/gdxq.apk", between(info, "<url>", "</url>"));
    }

    @Test
    public void adsAreListedAndTheirClicksAndShowsCounted() throws Exception {
        // The first ad's click and show URLs are fed back to ClickShowGGThread. The click URL is
        // hit twice, so the second answer counts 2 and the single show counts 1.
        Message m = run(new GGThread(app, 3, handler, null)).get(0);
        List<?> ads = (List<?>) m.obj;
        assertEquals(2, ads.size());
        String ad = xml(ads.get(0));
        String click = between(ad, "<clickUrl>", "</clickUrl>");
        String show = between(ad, "<showUrl>", "</showUrl>");
        List<Message> answers = run(new ClickShowGGThread(app, 4, handler, click, null),
                new ClickShowGGThread(app, 4, handler, click, null), new ClickShowGGThread(app, 5, handler, show, null));
        assertEquals(Arrays.asList(4, 4, 5), whats(answers));
        assertEquals(2, j(answers.get(1).obj).getInt("count"));
        assertEquals(1, j(answers.get(2).obj).getInt("count"));
    }

    @Test
    public void shelfXmlGoesIntoYearTabsAndTheDatabase() throws Exception {
        // The thread fetches the shelf XML with qikanId 17 and posts tabs 2014, 2013 and "-1" with
        // 2, 2 and 1 books, in that order.
        Message m = run(new ShuJiaThread(app, 9, handler, API + "books.php", params("qikanId", "17"))).get(0);
        List<String> names = new ArrayList<String>();
        for (Object tab : (List<?>) m.obj) {
            names.add(((AllBookTabBean) tab).getTabName() + ":" + ((AllBookTabBean) tab).getAll().size());
        }
        assertEquals(Arrays.asList("2014:2", "2013:2", "-1:1"), names);
        assertEquals("1", ((AllBookTabBean) ((List<?>) m.obj).get(0)).getAll().get(0).getBookprice());
        // The stored list keeps the same tab order, so index 1 is 2013, whose second book has id
        // 101 and price 1.
        List<AllBookTabBean> stored = new DBOpera(app).getshuJiaList();
        assertEquals(3, stored.size());
        assertEquals("101", stored.get(1).getAll().get(1).getBookid());
        assertEquals("1", stored.get(1).getAll().get(1).getBookprice());
    }

    @Test
    public void recordsAndBuyCheckShowAPaidSubscription() throws Exception {
        // Subscribing first gives "reader" the paid order for 2013 issue 11 that both threads then
        // report.
        subscribe(PointClass.getInstance(), "reader");
        List<Message> msgs = run(new BuyRecordThread(app, 1, handler, params("userName", "reader")),
                new BuyBookThread(app, 2, handler, params("username", "reader", "year", "2013", "kanhao", "10", "num", "3")));
        List<?> records = (List<?>) msgs.get(0).obj;
        assertEquals(1, records.size());
        BookInfo book = (BookInfo) records.get(0);
        assertEquals("101", book.getBookid());
        assertEquals("-1", book.getBookprice());
        assertTrue(book.getBuyTime().startsWith("GK"));
        BuyBookResultBean check = (BuyBookResultBean) msgs.get(1).obj;
        // Even though the check asks about issue 10 with num 3, it answers "had" and lists the
        // paid 2013 issue 11 with book 101.
        assertEquals("had", check.getKantype());
        assertEquals(Arrays.asList("2013", "11", "101"), check.getYiBuy());
    }

    @Test
    public void registerAndLoginSendTheRawAnswers() throws Exception {
        Map<String, String> user = params("username", "zhang", "password", "secret");
        // Order matters: register, register the same name again, log in with a wrong password,
        // then log in with the right one.
        List<Message> msgs = run(new RegisterThread(app, 1, handler, API + "reg_member.php", user),
                new RegisterThread(app, 1, handler, API + "reg_member.php", user),
                new LoginThread(app, 2, handler, API + "log_member.php", params("username", "zhang", "password", "x")),
                new LoginThread(app, 2, handler, API + "log_member.php", user));
        assertEquals(Arrays.asList(1, 1, 2, 2), whats(msgs));
        String uid = j(msgs.get(0).obj).getString("uid");
        // The second registration of the same name gets status "had", and the wrong password gets
        // "error".
        assertEquals("had", j(msgs.get(1).obj).getString("status"));
        assertEquals("error", j(msgs.get(2).obj).getString("status"));
        assertEquals(uid, j(msgs.get(3).obj).getString("uid"));
    }

    @Test
    public void feedbackIsPostedOnce() throws Exception {
        String url = "http://www.app-host.example/kefu/api/addly";
        List<Message> msgs = run(new FeedBackThread(app, 6, handler, url, params("content", "很好看", "uid", "0")),
                new FeedBackThread(app, 6, handler, url, params("content", "再来一条", "uid", "0")));
        assertEquals(Arrays.asList(6, 6), whats(msgs));
        // The second post's id is 2, so each run posts once and ids rise by one per post.
        assertEquals(2, j(msgs.get(1).obj).getInt("id"));
    }

    @Test
    public void pointClassPaysAnOrderAndRewardsAnInstall() throws Exception {
        PointClass pc = PointClass.getInstance();
        String uid = subscribe(pc, "li");
        assertEquals(uid, j(pc.tologin("dev-li")).getString("UID"));
        assertEquals("paid", j(pc.orderRecord(uid)).getJSONArray("data").getJSONObject(0).getString("status"));
        JSONObject reward = j(pc.editPoint(uid, 30, "com.example.weather", "0", "0"));
        assertEquals(30, reward.getInt("add"));
        assertEquals("error", j(pc.pointWall(30, "com.example.weather", uid, "0", "0")).getString("status"));
        assertEquals(30, j(pc.queryPoint(uid)).getInt("point"));
    }

    /**
     * Records each callback outcome in order: the model on success, the string "fail" on failure,
     * the exception on error, so the outcomes can be told apart after the calls finish.
     */
    static class Got<T> extends UIHandler<T> {
        final List<Object> got = new ArrayList<Object>();
        public void onSuccess(T t) { got.add(t); }
        public void onFail() { got.add("fail"); }
        public void onError(Exception e) { got.add(e); }
    }

    @Test
    public void pointSdkCallsNoScreenMakes() throws Exception {
        String uid = j(PointClass.getInstance().toregister("wang", "pw", "dev-w", "")).getString("uid");
        PointSDKManager sdk = PointSDKManager.getPointSDKManager(app);
        final Got<AppOpenModel> open = new Got<AppOpenModel>();
        final Got<SharedModel> share = new Got<SharedModel>();
        final Got<OrderModel> shop = new Got<OrderModel>();
        final Got<JSONObject> wall = new Got<JSONObject>();
        sdk.openApp("17", "1", uid, "1", open);
        sdk.getShared(uid, "17", share);
        // The first open and share are awaited before the second share is sent, so the second
        // share's result is known to sit at index 1.
        assertTrue(Host.waitFor(() -> open.got.size() == 1 && share.got.size() == 1, 10000));
        sdk.getShared(uid, "17", share);
        sdk.getShopping(uid, "17", "GK1", "0.5", shop);
        sdk.submitCent(uid, "17", 10, wall);
        assertTrue(Host.waitFor(() -> share.got.size() == 2 && shop.got.size() == 1 && wall.got.size() == 1, 10000));
        AppOpenModel day = (AppOpenModel) open.got.get(0);
        assertEquals("1", day.continueday);
        assertEquals("读者", day.mname);
        // The first share rewards 5 points, while the repeated share for the same user and
        // magazine ends in onFail.
        assertEquals(5, ((SharedModel) share.got.get(0)).upoint);
        assertEquals("fail", share.got.get(1));
        // Shopping with a price of 0.5 changes the balance by -5, leaving 0.
        assertEquals(-5, ((OrderModel) shop.got.get(0)).changepoints);
        assertEquals(0, ((OrderModel) shop.got.get(0)).upoint);
        assertEquals(3, ((JSONObject) wall.got.get(0)).getJSONArray("list").length());
        // the points submitted reach the server with the user and the magazine
        StringBuilder q = new StringBuilder("getpointwall");
        // Rebuilds the expected request tail: each of uid, mid and point is DES-encrypted with the
        // same key and then URL-encoded, as in "getpointwall?uid=…&mid=…&point=…".
        for (String[] kv : new String[][] { { "?uid=", uid }, { "&mid=", "17" }, { "&point=", "10" } }) {
            q.append(kv[0]).append(URLEncoder.encode(Des.encryptDES(kv[1], "YOUR_DES_KEY"), "UTF-8"));
        }
        // Passes only if some log line under the PointSDKManager tag ends with that tail.
        assertTrue(ShadowLog.getLogsForTag("PointSDKManager").stream().anyMatch(l -> l.msg.endsWith(q.toString())));
    }

    @Test
    public void networkFailureSends4097AndABadAnswer4096() throws Exception {
        // serverOutOfReach changes http.proxyPort, so the saved value is put back in finally
        // before the last check needs the server again.
        String port = System.getProperty("http.proxyPort");
        Host.serverOutOfReach();
        try {
            // Both threads fail on the network itself and send 4097.
            assertEquals(Arrays.asList(4097, 4097), whats(run(new CheckVersionThread(app, 7, handler, null),
                    new GGThread(app, 3, handler, null))));
            // the form post fails (4096), then the base request it still makes fails too (4097)
            assertEquals(Arrays.asList(4096, 4097), whats(run(new FeedBackThread(app, 6, handler,
                    "http://www.app-host.example/kefu/api/addly", params("content", "x")))));
            // When its request fails, PointClass gives an empty string instead of throwing.
            assertEquals("", PointClass.getInstance().queryPoint("1001"));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // JSON where the shelf XML is expected
        assertEquals(Arrays.asList(4096), whats(run(new ShuJiaThread(app, 9, handler,
                "http://www.reader-service.example/kefu/apidz/books", params("qkid", "17")))));
    }
}
