/*
 * Drives the bookshelf screen end to end under Robolectric against the stub server. Each test
 * resets shared state with Host.reset, opens the shelf from the main screen through openShelf,
 * then picks a year tab's grid with tab and clicks or long-presses its cells. Downloads and
 * deletions run off the main thread and report through the main looper, so waitFor advances the
 * looper clock in half-second steps while it polls the visible texts. openShelf sets the shelf,
 * tabs and pager fields that tab and downloadFree read, so it must run first in every test. Tests
 * that take the server away call StubServer.start in a finally block so later tests still reach
 * it.
 */
package com.lorribex.gdxq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorribex.database.DBOpera;
import com.lorribex.database.DireDBOpera;
import com.lorribex.database.DownListDBOpera;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.DireInInfo;
import com.lorribex.mr.data.FavoriteBean;
import com.lorribex.services.DownLoadServer;
import com.teltetra.util.HttpConnent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The bookshelf: issues by year from the server, download, failed download, delete, offline shelf. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
    /**
     * Base of the account calls that subscribedUser makes directly, outside any screen, to
     * register a user and bind it.
     */
    private static final String API = "http://api.bookstore.example/kefu/apidz/";
    /**
     * Base of the points service where subscribedUser binds the account and places the
     * subscription order.
     */
    private static final String POINTS = "http://points.example/fumeipoint/index.php/api/";
    /**
     * Set by openShelf to the shelf reached from the main screen. tab, downloadFree and the
     * assertions on started intents all read it.
     */
    private ShuJiaActivity shelf;
    /**
     * Row of year-tab titles. tab clicks its children by index, and their order matches the grid
     * tags in the pager.
     */
    private LinearLayout tabs;
    /**
     * Holds one grid per tab, each found by its integer position tag.
     */
    private ViewPager pager;

    @Test
    public void listsTheIssuesInYearTabsWithTheirStates() throws Exception {
        Host.reset();
        // The uid carries a paid order for 2013 issue 11, which is why exactly one cell in the
        // 2013 tab shows "已订阅" followed by a download state.
        MyApp.user.uid = subscribedUser("2013", "11");
        openShelf();
        // Tabs run newest year first, with "免费" last. Index 2 in the tests below is therefore
        // always that tab.
        assertEquals(Arrays.asList("2014", "2013", "免费"), Host.visibleTexts(tabs));
        assertEquals(Arrays.asList("未订阅", "早春卷", "未订阅", "新春卷"), Host.visibleTexts(tab(0)));
        // Texts are collected cell by cell in grid order. The subscribed issue adds "未下载" between
        // its status and its name, while unsubscribed cells show only status and name.
        assertEquals(Arrays.asList("未订阅", "冬藏卷", "已订阅", "未下载", "秋实卷"), Host.visibleTexts(tab(1)));
        assertEquals(Arrays.asList("未下载", "试读卷"), Host.visibleTexts(tab(2)));
        // an issue not subscribed opens the buy screen on it
        GridView y2014 = tab(0);
        // Position 1 of the 2014 grid is an unsubscribed issue, so the click must start
        // BuyActivity instead of a download, and it passes that position on as current_pos.
        y2014.performItemClick(y2014.getChildAt(1), 1, 1);
        Intent buy = shadowOf(shelf).getNextStartedActivity();
        assertEquals(BuyActivity.class.getName(), buy.getComponent().getClassName());
        // The default of 0 in getIntExtra would show up if from_to_buy were missing, so 8195
        // proves the extra was set on this path.
        assertEquals(8195, buy.getIntExtra("from_to_buy", 0));
        assertEquals(1, buy.getIntExtra("current_pos", -1));
    }

    @Test
    public void downloadsAnIssueUnzippedIntoTheCacheAndOpensIt() throws Exception {
        Host.reset();
        // Id of the free issue the stub server serves. It keys both the download-list lookups and
        // the id extra checked later.
        String id = StubServer.freeIssueId();
        final GridView free = downloadFree();
        // The download list for this id holds one row per page. Each row's cache path must lie
        // under MyApp.CACHE_BOOK and contain an h2 with the row's name, which shows real page
        // content was written there.
        List<DireInInfo> rows = new DownListDBOpera(shelf).getDownList(id, "2");
        assertEquals(3, rows.size()); // the free issue's pages
        for (DireInInfo row : rows) {
            assertTrue(row.getCacheDownUrl().startsWith(MyApp.CACHE_BOOK.getPath()));
            String html = new String(Files.readAllBytes(new File(row.getCacheDownUrl()).toPath()), "UTF-8");
            assertTrue(html.contains("<h2>" + row.getName() + "</h2>"));
        }
        // a downloaded issue opens its contents
        free.performItemClick(free.getChildAt(0), 0, 0);
        Intent read = shadowOf(shelf).getNextStartedActivity();
        assertEquals(MainActivity1.class.getName(), read.getComponent().getClassName());
        // Opening a downloaded issue must start MainActivity1 with from_to_main 4096 and the same
        // issue id, not start another download.
        assertEquals(4096, read.getIntExtra("from_to_main", 0));
        assertEquals(id, read.getStringExtra("id"));
    }

    @Test
    public void pagesThatCannotBeFetchedShowDownloadFailed() throws Exception {
        Host.reset();
        final String id = StubServer.freeIssueId();
        openShelf();
        final GridView free = tab(2);
        // The click first fetches the issue's directory. The loop polls the directory table for up
        // to 200 × 50 ms = 10 s so the server is removed only after that step, leaving the page
        // fetches as the part that fails.
        free.performItemClick(free.getChildAt(0), 0, 0);
        // the directory has come (its message waits for the main thread); then the server goes out of reach
        final DireDBOpera dires = new DireDBOpera(shelf);
        for (int i = 0; i < 200 && dires.getDiresList(id).isEmpty(); i++) {
            Thread.sleep(50);
        }
        try {
            // From here every request fails. waitFor keeps the main looper running so the delayed
            // failure message reaches the grid.
            Host.serverOutOfReach();
            assertTrue(waitFor(() -> Host.visibleTexts(free).contains("下载失败")));
        } finally {
            // Restarting in finally keeps the server available to later tests even when the wait
            // times out and the assertion throws.
            StubServer.start();
        }
        // A failed download must leave no download-list row for the issue.
        assertFalse(new DownListDBOpera(shelf).downListIsExists(id));
    }

    @Test
    public void deletesADownloadedIssueAfterConfirmation() throws Exception {
        Host.reset();
        String id = StubServer.freeIssueId();
        final GridView free = downloadFree();
        // The rows are captured before deletion so their cache folders can be checked once they
        // should be gone.
        List<DireInInfo> rows = new DownListDBOpera(shelf).getDownList(id);
        // a long press asks, and opens nothing on release; "否" keeps it
        longPress(free);
        assertNull(shadowOf(shelf).getNextStartedActivity());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定删除?", shadowOf(ask).getMessage().toString());
        // The negative button keeps the issue. After the looper runs, the cell must still show
        // "已下载".
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertTrue(Host.visibleTexts(free).contains("已下载"));
        // edit mode shows the delete mark; "是" deletes
        TextView edit = (TextView) shelf.findViewById(R.id.btn_title_bar_right);
        edit.performClick();
        Host.idle();
        assertEquals("完成", edit.getText().toString());
        // The delete mark inside the first cell only becomes visible in edit mode, and clicking it
        // raises the same kind of confirmation dialog.
        View del = free.getChildAt(0).findViewById(R.id.iv_del);
        assertEquals(View.VISIBLE, del.getVisibility());
        del.performClick();
        Host.idle();
        // The positive button confirms. Deletion finishes asynchronously, hence the wait on the
        // cell text before the toast and database are checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> Host.visibleTexts(free).contains("未下载")));
        assertEquals("删除成功", Host.toastText());
        assertEquals("编辑", edit.getText().toString());
        assertFalse(new DownListDBOpera(shelf).downListIsExists(id));
        // Each page's parent folder must be gone, not just the file, so a delete removes the
        // issue's whole cache directory.
        for (DireInInfo row : rows) {
            assertFalse(new File(row.getCacheDownUrl()).getParentFile().exists());
        }
    }

    @Test
    public void withoutNetworkTheShelfIsTheLastListingStored() throws Exception {
        Host.reset();
        // A first online visit stores the listing. Finishing that shelf lets the next open build a
        // fresh activity.
        openShelf();
        shelf.finish();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric now reports a disconnected Wi-Fi network, and serverOutOfReach also blocks
        // requests, so the second shelf can only come from stored data.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        try {
            Host.serverOutOfReach();
            openShelf();
            assertEquals(Arrays.asList("2014", "2013", "免费"), Host.visibleTexts(tabs));
            // No user was subscribed in this test, so both 2013 issues show only "未订阅" and their
            // names, with no download state.
            assertEquals(Arrays.asList("未订阅", "冬藏卷", "未订阅", "秋实卷"), Host.visibleTexts(tab(1)));
            assertEquals(Arrays.asList("未下载", "试读卷"), Host.visibleTexts(tab(2)));
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void sideMenuCountsTheFavouritesTheBookmarkListShows() throws Exception {
        Host.reset();
        // Favourites are written and counted under a username, so both MyApp.username and
        // MyApp.user.username are set to the same value.
        MyApp.user.uid = "1001";
        MyApp.username = MyApp.user.username = "reader";
        FavoriteBean bean = new FavoriteBean();
        bean.setUserName(MyApp.username);
        bean.setTitle("老邮差");
        bean.setContent("2013年第10期 试读卷");
        // One favourite goes straight into the database before the main screen is built, so the
        // side menu must find it on its own load.
        new DBOpera(RuntimeEnvironment.getApplication()).favoriteInsert(bean);
        Activity main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        final TextView count = (TextView) main.findViewById(R.id.tv_bookmark);
        // The count is filled in off the main thread, so the test polls for up to 5 s until the
        // text reads "收藏(1)".
        assertTrue(Host.waitFor(() -> count.getText().toString().equals("收藏(1)"), 5000));
    }

    /** A download that fails while the shelf, reopened without the server, has no tabs yet. */
    @Test
    public void aFailedDownloadBeforeTheTabsAreBuiltLeavesTheShelfOpen() throws Exception {
        Host.reset();
        String id = StubServer.freeIssueId();
        openShelf();
        GridView free = tab(2);
        // Same start as the failed-download test: the issue's directory must be stored before the
        // server goes away.
        free.performItemClick(free.getChildAt(0), 0, 0);
        DireDBOpera dires = new DireDBOpera(shelf);
        for (int i = 0; i < 200 && dires.getDiresList(id).isEmpty(); i++) {
            Thread.sleep(50);
        }
        try {
            Host.serverOutOfReach();
            // A second shelf is built while the server is unreachable, so its tabs cannot be
            // fetched while the first shelf's download is still running.
            ShuJiaActivity again = Robolectric.buildActivity(ShuJiaActivity.class).setup().get();
            // Host.getStatic reads DownLoadServer's static handler. The wait lasts up to 20 s
            // until a message with what SDCARD_NO_SPEC is queued on it.
            assertTrue(Host.waitFor(() -> ((Handler) Host.getStatic(DownLoadServer.class, "handler"))
                    .hasMessages(DownLoadServer.SDCARD_NO_SPEC), 20000));
            // Advancing the main looper 3 s delivers that queued message. The newly built shelf
            // must still be open afterwards.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertFalse(again.isFinishing());
        } finally {
            StubServer.start();
        }
    }

    /** Presses the grid's first cell past the long-press time, then lets go. */
    private static void longPress(GridView grid) {
        View cell = grid.getChildAt(0);
        // The touch point is the centre of the first cell, in the grid's own coordinates, so the
        // grid routes both events to that cell.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the press while the looper advances 2 s lets the long-press callback fire before
        // the release arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The up event reuses the down time as its gesture start, so the grid treats both events
        // as one gesture.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Host.idle();
    }

    /** Opens the shelf as a user does, with the main screen's "书架" button, and waits for its tabs. */
    private void openShelf() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity1.class).setup().get();
        // The main screen's right title button starts the shelf. The activity that click started
        // is then taken with Host.startNext.
        main.findViewById(R.id.btn_title_bar_right).performClick();
        shelf = (ShuJiaActivity) Host.startNext(main);
        tabs = (LinearLayout) shelf.findViewById(R.id.hscroll_linear);
        pager = (ViewPager) shelf.findViewById(R.id.viewpager_shujia);
        // The tab row fills only after the shelf listing arrives, so the test waits until at least
        // one tab exists.
        assertTrue(waitFor(() -> tabs.getChildCount() > 0));
    }

    /** Taps the tab's title and returns its grid. */
    private GridView tab(int i) {
        tabs.getChildAt(i).performClick();
        Host.idle();
        // Tapping the title first selects that page, so its grid is in the pager when it is looked
        // up by its index tag.
        return (GridView) pager.findViewWithTag(i);
    }

    /**
     * Opens the shelf, starts downloading the first issue of tab 2, and waits until its cell shows
     * "已下载". Returns that grid so the caller can keep clicking it.
     */
    private GridView downloadFree() throws Exception {
        openShelf();
        final GridView free = tab(2);
        free.performItemClick(free.getChildAt(0), 0, 0);
        assertTrue(waitFor(() -> Host.visibleTexts(free).contains("已下载")));
        return free;
    }

    /** Runs the main looper with the clock going on (DownLoadServer posts its progress 2 s late). */
    private static boolean waitFor(final Callable<Boolean> condition) throws Exception {
        // Each poll first advances the main looper clock by 500 ms so delayed posts come due, then
        // tests the condition. The whole wait is bounded at 20000 ms.
        return Host.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.call();
        }, 20000);
    }

    /** A user who bound an account for points and took the issue year/number with them; returns the uid. */
    private static String subscribedUser(String year, String number) throws Exception {
        // Each step is a plain GET with an 8000 ms timeout. The registration answer is JSON whose
        // uid is passed to the binding and order calls.
        String uid = new JSONObject(HttpConnent.doHttpGet(API + "reg?username=reader&password=pw", 8000)).getString("uid");
        HttpConnent.doHttpGet(API + "bding?uid=" + uid + "&uuid=qq1&type=1", 8000);
        HttpConnent.doHttpGet(POINTS + "bindthird?uid=" + uid + "&bindtype=1", 8000);
        // The order for this year and kanhao is what makes that issue show as subscribed on the
        // shelf.
        HttpConnent.doHttpGet(POINTS + "createorder?uid=" + uid + "&year=" + year + "&kanhao=" + number, 8000);
        return uid;
    }
}
