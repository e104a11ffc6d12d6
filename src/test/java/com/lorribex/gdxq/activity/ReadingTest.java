/*
 * Robolectric tests of reading the stub server's free issue: the contents list, paging and
 * gestures in the reader, text size, night mode and brightness, bookmarks, the favourites screen
 * and sharing. contents() resets Host, runs BooksThread (and, for a downloaded issue,
 * Directorythread) on the test thread against the stub server, then opens MainActivity1 on the
 * free issue. read() taps a row and opens the SCReadingActivity it starts. A page counts as shown
 * when one of the reader's WebViews last loaded the cached index.html under MyApp.CACHE_BOOK, in a
 * folder named by the MD5 of the page's download URL. Touches are built as raw MotionEvents and
 * sent to the reader, with Host.idle() after each gesture.
 */
package com.lorribex.gdxq.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.epub.runbao.des.Des;
import com.lorribex.adapter.DireAdapter;
import com.lorribex.adapter.FavoriteAdapter;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.AllBookTabBean;
import com.lorribex.mr.data.Constants;
import com.lorribex.mr.data.DireInInfo;
import com.lorribex.mr.data.FavoriteBean;
import com.lorribex.reader.thread.BooksThread;
import com.lorribex.reader.thread.Directorythread;
import com.teltetra.util.MD5Encoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Contents, reading, bookmarks, favourites and sharing, with the free issue of the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {
    /**
     * The free issue's title from the stub server. It comes back as a bookmark's content and in
     * the share text.
     */
    private static final String ISSUE = "2013年第10期 试读卷";

    /**
     * The contents screen opened as the shelf opens it for the free issue (from_to_main 4096, the tab's
     * issues from BooksThread); with {@code downloaded} its directory is stored first as the shelf's
     * download stores it, else the screen fetches it.
     */
    private MainActivity1 contents(boolean downloaded) throws Exception {
        // Every test goes through here, so each one starts from a fresh Host state.
        Host.reset();
        final List<Object> got = new ArrayList<Object>();
        // Collects msg.obj of every message in the order they arrive. got.get(0) is BooksThread's
        // tab list because it is posted first.
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                got.add(msg.obj);
            }
        };
        Map<String, String> params = new HashMap<String, String>();
        // The issue id goes DES-encrypted as qkid, together with the device type.
        params.put("qkid", Des.encryptDES("17", "YOUR_DES_KEY"));
        params.put("devtype", "1");
        // run() is called directly, so the fetch happens on the test thread. idle() then delivers
        // the posted message to the handler.
        new BooksThread(RuntimeEnvironment.getApplication(), 1, handler, Constants.URL_booklist, params).run();
        Host.idle();
        AllBookTabBean free = null;
        // The free tab is the one with year -1, and the loop keeps the last such tab. If there is
        // none, free stays null and getAll() throws.
        for (AllBookTabBean tab : (List<AllBookTabBean>) got.get(0)) {
            free = tab.getYear() == -1 ? tab : free; // 免费
        }
        assertEquals(StubServer.freeIssueId(), free.getAll().get(0).getBookid());
        if (downloaded) {
            params.clear();
            params.put("bookId", StubServer.freeIssueId());
            // Stores the directory the way the shelf's download does. Its message also lands in
            // got but is not read.
            new Directorythread(RuntimeEnvironment.getApplication(), 2, handler, Constants.Url_Dire, params).run();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity1.class);
        intent.putExtra("from_to_main", 4096);
        // The tab's whole issue list goes as a Serializable extra, and pos 0 picks its first
        // issue, the free one.
        intent.putExtra("year", (Serializable) free.getAll());
        intent.putExtra("pos", 0);
        MainActivity1 main = Robolectric.buildActivity(MainActivity1.class, intent).setup().get();
        final ListView list = (ListView) main.findViewById(R.id.listview);
        // The free issue has three pages, so the contents are ready once the adapter holds three
        // rows.
        assertTrue(Host.waitFor(() -> list.getAdapter().getCount() == 3, 8000));
        return main;
    }

    /** Taps a page of the contents and opens the reader it starts. */
    private static SCReadingActivity read(MainActivity1 main, int position) throws Exception {
        // Clicks the row at the given list position. startNext then builds the reader that the
        // click queued.
        shadowOf((ListView) main.findViewById(R.id.listview)).performItemClick(position);
        return (SCReadingActivity) Host.startNext(main);
    }

    private static List<FavoriteBean> pages(SCReadingActivity reader) {
        // The reader's intent carries the pages of the issue as a list under "favorite"; the cast
        // is unchecked.
        return (List<FavoriteBean>) reader.getIntent().getSerializableExtra("favorite");
    }

    /** The URL of a page's cached index.html, where the reader keeps it. */
    private static String cached(SCReadingActivity reader, int position) {
        return "file:///" + MyApp.CACHE_BOOK + File.separator
                + MD5Encoder.EncoderByMd5(pages(reader).get(position).getDownloadURL()) + File.separator + "index.html";
    }

    /** The reader's WebView showing the page's cached file, or null when none shows it. */
    private static WebView shown(SCReadingActivity reader, int position) {
        ViewGroup pager = (ViewGroup) reader.findViewById(R.id.viewpager_reading);
        // The pager holds only the pages it keeps loaded. Each child's last loaded URL is
        // compared, and null means the page is not on screen.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (cached(reader, position).equals(shadowOf((WebView) pager.getChildAt(i)).getLastLoadedUrl())) {
                return (WebView) pager.getChildAt(i);
            }
        }
        return null;
    }

    private static WebView waitShown(final SCReadingActivity reader, final int position) throws Exception {
        // Asserts within 8 s, then looks the view up again to return it.
        assertTrue(Host.waitFor(() -> shown(reader, position) != null, 8000));
        return shown(reader, position);
    }

    private static PopupWindow bookmarkMenu(SCReadingActivity reader) {
        // The bookmark button opens a popup. Idling lets it show before the latest popup is taken
        // from the application's shadow.
        reader.findViewById(R.id.read_menu_bookmark).performClick();
        Host.idle();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        return pop;
    }

    @Test
    public void contentsOfADownloadedIssueAreShownAndKeptAsTheLastRead() throws Exception {
        MainActivity1 main = contents(true);
        List<String> pages = Host.visibleTexts(main.findViewById(R.id.listview));
        // Each row gives its title and then its text, in row order.
        assertEquals(Arrays.asList("读书的季节", "秋夜灯下，正好读书。", "老邮差", "三十年走过的山路。", "修表匠", "街角的小铺子。"), pages);
        assertEquals("试读卷", ((TextView) main.findViewById(R.id.tv_title_bar_title)).getText().toString());
        // a row first used for a page with no thumbnail or text shows them again for a page with them
        ListView list = (ListView) main.findViewById(R.id.listview);
        // A row is first built for an empty DireInInfo, with no thumbnail or text, and then passed
        // back as convertView for a full page. Views hidden for the empty entry must be visible
        // again.
        View row = new DireAdapter(main, new ArrayList<DireInInfo>(Arrays.asList(new DireInInfo()))).getView(0, null, list);
        row = list.getAdapter().getView(0, row, list);
        for (int id : new int[] {R.id.main_item_iv, R.id.main_tv_info, R.id.viewhide}) {
            assertEquals(View.VISIBLE, row.findViewById(id).getVisibility());
        }
        // opened again with no issue given (as at the start), it shows the issue read last
        MainActivity1 again = Robolectric.buildActivity(MainActivity1.class).setup().get();
        assertEquals(pages, Host.visibleTexts(again.findViewById(R.id.listview)));
    }

    @Test
    public void readerDownloadsAPageOnDemandAndThenReadsItFromTheCache() throws Exception {
        // With no stored directory, the reader has to download the page itself.
        MainActivity1 main = contents(false);
        System.setProperty("http.proxyPort", "1"); // no network
        SCReadingActivity reader = read(main, 1);
        // The first attempt fails on the dead proxy, shows the network-error toast and loads no
        // page.
        assertTrue(Host.waitFor(() -> "网络异常，请检查网络连接".equals(ShadowToast.getTextOfLatestToast()), 8000));
        assertNull(shown(reader, 1));

        StubServer.start(); // network back
        // A new reader is opened because the first one never got its page.
        reader = read(main, 1);
        // favorite_pos carries the tapped position.
        assertEquals(1, reader.getIntent().getIntExtra("favorite_pos", -1));
        FavoriteBean page = pages(reader).get(1);
        // Title, content (the issue), parent section, index, download URL and text of the page, in
        // that order.
        assertEquals(Arrays.asList("老邮差", ISSUE, "人物", "1", "http://www.reader-service.example/duzhe/upload/books/100-2.zip", "三十年走过的山路。"),
                Arrays.asList(page.getTitle(), page.getContent(), page.getParentName(), page.getIndex(), page.getDownloadURL(), page.getInfo()));
        waitShown(reader, 1);
        // Reads the cached file straight from disk through the URI's path, decoded as UTF-8.
        String html = new String(Files.readAllBytes(new File(Uri.parse(cached(reader, 1)).getPath()).toPath()), "UTF-8");
        assertTrue(html.contains("他在山里送了三十年信"));
        // The reader's title bar shows the page's parent section, not its title.
        assertEquals("人物", ((TextView) reader.findViewById(R.id.top_tv_title)).getText().toString());

        // The network is cut again, and this third reader shows the page without waiting, so the
        // cache alone serves it.
        System.setProperty("http.proxyPort", "1");
        reader = read(main, 1);
        assertNotNull(shown(reader, 1)); // at once, from the cache
        StubServer.start();
    }

    /** A swipe through the screen with one finger, or two fingers 40 px apart, in five moves (a tap when it stays put). */
    private static void swipe(SCReadingActivity reader, int fingers, int x0, int y0, int x1, int y1) {
        // Every event shares the down time t. second puts pointer index 1 into the action's
        // pointer-index bits: the shift is 8, so second is 256 and ACTION_POINTER_DOWN (5) | 256
        // is 261, meaning the second finger went down.
        long t = SystemClock.uptimeMillis();
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(reader, t, MotionEvent.ACTION_DOWN, 1, x0, y0);
        if (fingers == 2) {
            touch(reader, t, MotionEvent.ACTION_POINTER_DOWN | second, 2, x0, y0);
        }
        // Each move goes k/5 of the way with integer division. From x 280 to 40 the moves land at
        // 232, 184, 136, 88 and 40.
        for (int k = 1; k <= 5; k++) {
            touch(reader, t, MotionEvent.ACTION_MOVE, fingers, x0 + (x1 - x0) * k / 5, y0 + (y1 - y0) * k / 5);
        }
        if (fingers == 2) {
            touch(reader, t, MotionEvent.ACTION_POINTER_UP | second, 2, x1, y1);
        }
        // The last event has one pointer, because the second finger was lifted just before.
        touch(reader, t, MotionEvent.ACTION_UP, 1, x1, y1);
        Host.idle();
    }

    private static void touch(SCReadingActivity reader, long down, int action, int fingers, int x, int y) {
        // Pointer ids run from 0 to fingers-1. Finger i sits 40 px right of x at the same y, so
        // the fingers move together.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = x + 40 * i;
            at[i].y = y;
        }
        // Sent to the activity, so its dispatchTouchEvent sees the event before any view. The
        // trailing arguments are metaState 0, buttonState 0, x and y precision 1, and device id,
        // edge flags, source and flags all 0.
        reader.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, fingers, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void readerPagesOpensItsMenuAndSwipesAway() throws Exception {
        // The reader opens on page 0, whose section is checked first.
        SCReadingActivity reader = read(contents(true), 0);
        TextView section = (TextView) reader.findViewById(R.id.top_tv_title);
        View menu = reader.findViewById(R.id.read_menu_main);
        assertEquals("卷首语", section.getText().toString());
        swipe(reader, 1, 280, 200, 40, 200); // to the next page
        assertEquals("人物", section.getText().toString());
        assertEquals(View.GONE, menu.getVisibility());
        // Start and end are the same point, so the gesture is a tap, which shows the menu. The
        // menu key then hides it.
        swipe(reader, 1, 150, 200, 150, 200); // a tap
        assertEquals(View.VISIBLE, menu.getVisibility());
        reader.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.GONE, menu.getVisibility());
        SeekBar brightness = (SeekBar) reader.findViewById(R.id.seekbar);
        // Starting from 100, the 250 px drag in five moves lowers brightness one step per move.
        // The expected 80 means 4 per step: 100 - 5 × 4.
        brightness.setProgress(100);
        swipe(reader, 2, 100, 150, 100, 400); // two fingers down: darker, a step per move
        assertEquals(80, brightness.getProgress());
        swipe(reader, 2, 250, 200, 50, 200); // two fingers left: the shelf
        // A two-finger swipe to the left starts the shelf. The one to the right finishes the
        // reader.
        assertEquals(ShuJiaActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
        swipe(reader, 2, 50, 200, 250, 200); // two fingers right: back
        assertTrue(reader.isFinishing());
    }

    @Test
    public void readingSettingsStopAtTheirBoundsAndAreRemembered() throws Exception {
        MainActivity1 main = contents(true);
        SCReadingActivity reader = read(main, 0);
        // The size and night buttons are found by tag, so they are searched for from the decor
        // view.
        View panel = reader.getWindow().getDecorView();
        for (int i = 0; i < 4; i++) {
            // Starting at 18, three clicks reach 26. The fourth only shows the maximum-size toast.
            panel.findViewWithTag("2").performClick(); // 18 -> 20, 24, 26, then the end
        }
        assertEquals("已经是最大字体", Host.toastText());
        // The size must reach the page's WebView settings, not just the panel.
        assertEquals(26, waitShown(reader, 0).getSettings().getDefaultFontSize());
        for (int i = 0; i < 6; i++) {
            panel.findViewWithTag("1").performClick(); // 26 -> 24, 20, 18, 16, 14, then the end
        }
        assertEquals("已经是最小字体", Host.toastText());
        assertEquals(14, shown(reader, 0).getSettings().getDefaultFontSize());
        // This choice's background is checked once the reader is opened again.
        reader.findViewById(R.id.rb3).performClick();
        panel.findViewWithTag("4").performClick(); // night
        CheckBox system = (CheckBox) reader.findViewById(R.id.checkbox_brightness);
        // Night mode leaves the system-brightness box checked. Clicking it twice leaves it checked
        // again.
        assertTrue(system.isChecked());
        system.performClick();
        system.performClick(); // back to the system's brightness

        // A new reader from the same contents must keep size 14, the background, the night icon
        // and the checkbox, so the settings are stored.
        reader = read(main, 0);
        assertEquals(14, waitShown(reader, 0).getSettings().getDefaultFontSize());
        assertEquals(0xfff4e3e8, ((ColorDrawable) reader.findViewById(R.id.viewpager_reading).getBackground()).getColor());
        assertEquals(R.drawable.light_night_s, shadowOf(reader.findViewById(R.id.set_night).getBackground()).getCreatedFromResId());
        assertTrue(((CheckBox) reader.findViewById(R.id.checkbox_brightness)).isChecked());
    }

    @Test
    public void bookmarksAreAddedRemovedListedAndOpened() throws Exception {
        SCReadingActivity reader = read(contents(true), 1);
        View mark = reader.findViewById(R.id.top_tv_bookmark);
        // pulled down, the page is bookmarked (the WebView has no size under Robolectric: the pull goes to it)
        WebView page = waitShown(reader, 1);
        long t = SystemClock.uptimeMillis();
        // A drag from y 40 down to y 300 within 200 ms, with single-pointer events built from
        // position and time only.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 40, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 300, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 300, 0));
        assertEquals("收藏成功", Host.toastText());
        assertEquals(View.VISIBLE, mark.getVisibility());

        PopupWindow pop = bookmarkMenu(reader);
        ListView marks = (ListView) pop.getContentView().findViewById(R.id.booklist);
        Button button = (Button) pop.getContentView().findViewById(R.id.btn_bookmark);
        // The popup is never laid out by itself. Measuring at width 320 with an unspecified height
        // (spec 0) and laying out creates the rows that visibleTexts reads.
        marks.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), 0);
        marks.layout(0, 0, 320, marks.getMeasuredHeight());
        // A bookmark row shows the issue and then the page title.
        assertEquals(Arrays.asList(ISSUE, "老邮差"), Host.visibleTexts(marks));
        assertEquals("取消收藏", button.getText().toString());
        // While the page is bookmarked, the button removes it: the mark hides, the list empties
        // and the count for the empty user name drops to 0. A second click adds it back.
        button.performClick();
        assertEquals("取消收藏", Host.toastText());
        assertEquals(View.INVISIBLE, mark.getVisibility());
        assertEquals(0, marks.getAdapter().getCount());
        assertEquals(0, reader.db.getFavoritSize(""));
        button.performClick();
        assertEquals("收藏成功", Host.toastText());
        assertEquals(1, reader.db.getFavoritSize(""));

        // a long press deletes a bookmark once confirmed
        marks.layout(0, 0, 320, 400);
        marks.getChildAt(0).performLongClick();
        // The delete happens only after the dialog's positive button is clicked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals("删除成功", Host.toastText());
        assertEquals(0, reader.db.getFavoritSize(""));
        assertEquals("添加收藏", button.getText().toString());

        // a listed bookmark opens in a new reader
        button.performClick();
        shadowOf(marks).performItemClick(0);
        assertTrue(reader.isFinishing());
        SCReadingActivity opened = (SCReadingActivity) Host.startNext(reader);
        assertEquals("老邮差", pages(opened).get(0).getTitle());
        assertEquals(View.VISIBLE, opened.findViewById(R.id.top_tv_bookmark).getVisibility());
    }

    @Test
    public void favouritesScreenOpensAFavouriteInTheReader() throws Exception {
        MainActivity1 main = contents(true);
        // Page 2 is bookmarked through the popup's button, so it appears on the favourites screen.
        SCReadingActivity reader = read(main, 2);
        bookmarkMenu(reader).getContentView().findViewById(R.id.btn_bookmark).performClick();
        main.findViewById(R.id.btn_booktag).performClick(); // side menu 收藏
        ScActivity favourites = (ScActivity) Host.startNext(main);
        ListView list = (ListView) favourites.findViewById(R.id.listView_sc);
        // Each favourite row shows the issue and then the page title.
        assertEquals(Arrays.asList(ISSUE, "修表匠"), Host.visibleTexts(list));
        // a row first used for a favourite with no thumbnail or text shows them for one with them
        View row = new FavoriteAdapter(favourites, Arrays.asList(new FavoriteBean())).getView(0, null, list);
        // Position 2 of the reader's page list is the page bookmarked above.
        row = new FavoriteAdapter(favourites, pages(reader)).getView(2, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.main_item_iv).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.main_tv_info).getVisibility());
        // The opened reader shows the favourite's section and its bookmark mark. waitShown checks
        // that its page loads at position 0 of the new reader.
        shadowOf(list).performItemClick(0);
        SCReadingActivity opened = (SCReadingActivity) Host.startNext(favourites);
        assertEquals("人物", ((TextView) opened.findViewById(R.id.top_tv_title)).getText().toString());
        assertEquals(View.VISIBLE, opened.findViewById(R.id.top_tv_bookmark).getVisibility());
        waitShown(opened, 0);
    }

    @Test
    public void shareSavesAScreenshotAndSendsThePageText() throws Exception {
        final SCReadingActivity reader = read(contents(true), 1);
        reader.findViewById(R.id.read_menu_share).performClick();
        // The chooser is not started at once, so it is peeked for without being consumed, then
        // popped.
        assertTrue(Host.waitFor(() -> shadowOf(reader).peekNextStartedActivity() != null, 8000));
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The issue, the page title in 《》 and a fixed suffix make up the shared text.
        assertEquals(ISSUE + "《老邮差》------来自:读者Android客户端", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/png", send.getType());
        // The stream URI points at the saved screenshot file, which must not be empty.
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }
}
