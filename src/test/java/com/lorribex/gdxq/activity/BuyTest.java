/*
 * Drives subscription through the buy screen. Tests open it from the side menu or the shelf,
 * choose an issue in its drop-down, and press the payment, points or records buttons while the
 * stub server answers. The payment answer counts as unpaid unless AliPay.setPaidForTest turns it
 * on. logIn detects a finished login by MyApp.appModel becoming non-null. subscribedWithPoints
 * chains a bind reward, a second login and a points purchase, so the later tests have points and a
 * subscription to check. clickAndRun counts finished tasks in ThreadPoolUtil's pool rather than
 * waiting for it to empty, because the download service keeps one of its threads busy.
 */
package com.lorribex.gdxq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.lorribex.global.MyApp;
import com.lorribex.pointsdk.PointSDKManager;
import com.lorribex.pointsdk.UIHandler;
import com.lorribex.pointsdk.model.BindModel;
import com.teltetra.util.ThreadPoolUtil;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Subscribe with Alipay or points, and the subscription records. */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {
    /**
     * The one time limit, in milliseconds, for every Host.waitFor in this class.
     */
    private static final long WAIT = 20000;

    @Before
    public void setUp() throws Exception {
        Host.reset();
    }

    private static String text(Activity a, int id) {
        // Trims the text, so padded labels compare by content and a blank label reads as empty.
        return ((TextView) a.findViewById(id)).getText().toString().trim();
    }

    private static String latestAlert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Gives the message only while the latest alert is showing, otherwise null, so a dismissed
        // earlier alert never counts. String.valueOf turns a null message into the text "null".
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** The buy screen as the side menu opens it, once it shows the server's first paid issue. */
    private static BuyActivity openFromMenu() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        main.findViewById(R.id.btn_order).performClick();
        final BuyActivity buy = (BuyActivity) Host.startNext(main);
        // The title label stays empty until the server's paid issues arrive, so text there marks
        // the screen as ready.
        assertTrue(Host.waitFor(() -> text(buy, R.id.account_user).length() > 0, WAIT));
        return buy;
    }

    /** Opens the drop-down and taps the issue at pos; returns the list. */
    private static ListView pick(Activity buy, int pos) {
        buy.findViewById(R.id.sipnner_buy).performClick();
        // The list is taken from the application's latest popup window, so this must run right
        // after the spinner click opens it.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.qikan_buy_list);
        // Position and id are both pos.
        list.performItemClick(null, pos, pos);
        return list;
    }

    /** Third-party login by the login screen's Sina icon (a new user with no points the first time). */
    private static void logIn() throws Exception {
        // Clearing appModel first makes the wait below see this login and not an earlier one,
        // which is what lets subscribedWithPoints log in twice.
        MyApp.appModel = null;
        Activity login = Robolectric.buildActivity(BindLoginActivity.class).setup().get();
        login.findViewById(R.id.iv_sina).performClick();
        assertTrue(Host.waitFor(() -> MyApp.appModel != null, WAIT));
    }

    /** Runs a click and waits until the pool has run n more tasks (the download service's thread stays busy). */
    private static void clickAndRun(Activity a, int id, final int n) throws Exception {
        final ThreadPoolExecutor pool = ThreadPoolUtil.threadPool;
        final long done = pool.getCompletedTaskCount();
        final int busy = pool.getActiveCount();
        a.findViewById(id).performClick();
        // Done once n more tasks have completed and no more threads are active than before the
        // click, which tolerates the thread the download service keeps busy. Host.idle follows, so
        // the screen shows the results before any assertion.
        assertTrue(Host.waitFor(() -> pool.getCompletedTaskCount() >= done + n && pool.getActiveCount() <= busy, WAIT));
        Host.idle();
    }

    private static Activity records(Activity buy) throws Exception {
        buy.findViewById(R.id.buy_jilu).performClick();
        final Activity rec = Host.startNext(buy);
        // tv_size stays empty until the records answer arrives, whether it gives a count or the
        // no-records message.
        assertTrue(Host.waitFor(() -> text(rec, R.id.tv_size).length() > 0, WAIT));
        return rec;
    }

    @Test
    public void shelfOpensOnTheIssueTappedAndABuyAsksToLogIn() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        main.findViewById(R.id.btn_title_bar_right).performClick();
        Activity shelf = Host.startNext(main);
        final LinearLayout tabs = (LinearLayout) shelf.findViewById(R.id.hscroll_linear);
        // The shelf's year tabs are added asynchronously.
        assertTrue(Host.waitFor(() -> tabs.getChildCount() > 0, WAIT));
        tabs.getChildAt(0).performClick();
        Host.idle();
        // The page of the first tab is found by tag 0. Tapping its cell 1 opens the buy screen on
        // that issue, and pick(0) then switches to another issue.
        GridView y2014 = (GridView) ((ViewPager) shelf.findViewById(R.id.viewpager_shujia)).findViewWithTag(0);
        y2014.performItemClick(y2014.getChildAt(1), 1, 1);
        Activity buy = Host.startNext(shelf);
        assertEquals("新春卷", text(buy, R.id.account_user));
        pick(buy, 0);
        assertEquals("早春卷", text(buy, R.id.account_user));

        // While logged out, both purchase buttons show the login prompt, and confirming it opens
        // BindLoginActivity.
        buy.findViewById(R.id.buy_point).performClick();
        assertEquals("您还没有登陆，请先登陆", latestAlert());
        buy.findViewById(R.id.buy_one).performClick();
        assertEquals("您还没有登陆，请先登陆", latestAlert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertSame(BindLoginActivity.class, Host.startNext(buy).getClass());
    }

    @Test
    public void unpaidAlipayAnswerGrantsNothing() throws Exception {
        logIn();
        BuyActivity buy = openFromMenu();
        // check, order, Alipay
        clickAndRun(buy, R.id.buy_one, 3);
        // With the payment unpaid, no success message appears and the records stay empty.
        // String.valueOf keeps startsWith working when latestAlert gives null.
        assertFalse(String.valueOf(latestAlert()).startsWith("支付成功"));
        assertEquals("您没有订阅记录!", text(records(buy), R.id.tv_size));
    }

    @Test
    public void paidAnswerSetByTheTestShowsTheSuccessDialog() throws Exception {
        logIn();
        BuyActivity buy = openFromMenu();
        // The flag is reset in finally, so a failed wait cannot leave later tests paid.
        AliPay.setPaidForTest(true);
        try {
            buy.findViewById(R.id.buy_four).performClick();
            assertTrue(Host.waitFor(() -> String.valueOf(latestAlert()).startsWith("支付成功，网络有可能延迟"), WAIT));
        } finally {
            AliPay.setPaidForTest(false);
        }
        // Confirming the success dialog opens BuyRecordActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertSame(BuyRecordActivity.class, Host.startNext(buy).getClass());
    }

    @Test
    public void pointsPurchaseRefusedForTheNewestIssueAndWhenPointsAreShort() throws Exception {
        logIn();
        BuyActivity buy = openFromMenu();
        assertEquals("早春卷", text(buy, R.id.account_user));
        buy.findViewById(R.id.buy_point).performClick();
        // The first issue shown cannot be bought with points, and the toast quotes
        // MyApp.appModel.unchange.
        assertEquals("抱歉:积分暂不支持兑换最新的" + MyApp.appModel.unchange + "期杂志!", Host.toastText());
        ListView list = pick(buy, 1);
        // The drop-down holds one item per paid issue id of the stub server. Position 1 passes the
        // newest-issue check, but a new user has no points, so the purchase is refused with no
        // confirmation dialog.
        assertEquals(StubServer.paidIssueIds().size(), list.getAdapter().getCount());
        buy.findViewById(R.id.buy_point).performClick();
        assertEquals("抱歉，您的积分不足!", Host.toastText());
        assertNull(latestAlert());
    }

    /** A user who earned the bind reward and bought the issue at pos with points; returns the buy screen. */
    private static BuyActivity subscribedWithPoints(int pos) throws Exception {
        logIn();
        // A one-element array, so the anonymous handler can set a flag that this method reads.
        final boolean[] earned = new boolean[1];
        // Asks PointSDKManager directly for the bind reward of type "3" for this uid and mid,
        // without going through the bind screen.
        PointSDKManager.getPointSDKManager(RuntimeEnvironment.getApplication()).getBindCent(MyApp.appModel.uid,
                MyApp.appModel.mid, "3", new UIHandler<BindModel>() {
                    @Override
                    public void onSuccess(BindModel model) {
                        earned[0] = true;
                    }
                });
        assertTrue(Host.waitFor(() -> earned[0], WAIT));
        // logging in again reads the points from the server
        logIn();
        final int before = MyApp.points;
        BuyActivity buy = openFromMenu();
        pick(buy, pos);
        buy.findViewById(R.id.buy_point).performClick();
        // The confirmation quotes appModel.mpoints. After confirming, the wait ends on any change
        // in points, and the next line requires the balance to be exactly mpoints lower.
        assertEquals("确定使用" + MyApp.appModel.mpoints + "积分订阅本期杂志?", latestAlert());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(() -> MyApp.points != before, WAIT));
        assertEquals(before - MyApp.appModel.mpoints, MyApp.points);
        return buy;
    }

    @Test
    public void pointsPurchaseAcceptedThenTheCheckRefusesItAgain() throws Exception {
        BuyActivity buy = subscribedWithPoints(2);
        assertEquals("订阅成功,使用" + MyApp.appModel.mpoints + "积分", Host.toastText());
        // The screen's visible texts include the new balance.
        assertTrue(Host.visibleTexts(buy.getWindow().getDecorView()).contains("积分:" + MyApp.points));
        // One pool task, the subscription check, runs and refuses a repeat for the issue bought at
        // position 2.
        clickAndRun(buy, R.id.buy_one, 1);
        assertEquals("已经订阅,不能重复订阅您已订阅\t2013年第12期", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordsListTheSubscriptionAndOpenItInTheContents() throws Exception {
        final Activity rec = records(subscribedWithPoints(3));
        // Buying at position 3 gives exactly one record.
        assertEquals("您已订阅1本杂志", text(rec, R.id.tv_size));
        GridView grid = (GridView) rec.findViewById(R.id.buy_record_list);
        grid.performItemClick(null, 0, 0);
        Intent open = shadowOf(rec).peekNextStartedActivity();
        // The tapped record must start the main screen with from_to_main set to 4098. The main
        // screen then lists three pages and shows the issue's title.
        assertEquals(4098, open.getIntExtra("from_to_main", 0));
        final Activity main = Host.startNext(rec);
        assertSame(MainActivity1.class, main.getClass());
        final ListView pages = (ListView) main.findViewById(R.id.listview);
        assertTrue(Host.waitFor(() -> pages.getAdapter().getCount() == 3, WAIT));
        assertTrue(Host.visibleTexts(main.getWindow().getDecorView()).contains("秋实卷"));
    }
}
