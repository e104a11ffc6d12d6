/*
 * Checks helper classes one at a time under Robolectric, each on small inputs it builds itself:
 * the image downloader and its disk cache, XML caching of beans, the share intent, the screen
 * timeout, the loading dialog, the pager's last-page callback, the shelf list rows and the web
 * view helper. setUp runs Host.reset() and takes the Robolectric application before every test.
 */
package com.teltetra.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allen.utils.Toolkit;
import com.allen.utils.XmlCacheHelper;
import com.allen.view.AutoViewPager;
import com.lorribex.adapter.ShuJiaAdapter;
import com.lorribex.database.DownListDBOpera;
import com.lorribex.gdxq.activity.Host;
import com.lorribex.gdxq.activity.R;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.BookInfo;
import com.lorribex.mr.data.DireInInfo;

import net.ralvebex.data.BaseDialogView;
import net.youmi.android.a.c.WebViewHelper;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The helpers that no screen uses yet, on small inputs. */
@RunWith(RobolectricTestRunner.class)
public class NoScreenHelpersTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void imageIsDownloadedAndThenReadFromItsMd5File() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing file decodes to null, as on a device
        final String url = "http://www.reader-service.example/duzhe/upload/cover/101.png";
        final List<Bitmap> got = new ArrayList<Bitmap>();
        // The bitmap arrives through the callback rather than as a return value, so the test waits
        // for got to hold it.
        new ImageDownloader().imageDownload(url, new ImageView(app), app, (bitmap, u) -> got.add(bitmap), 0, 1);
        assertTrue(Host.waitFor(() -> got.size() == 1, 10000));
        assertEquals(60, got.get(0).getWidth());
        // The cache file is named by the MD5 hex of the whole URL and lives under
        // MyApp.CACHE_PICTURE.
        assertTrue(new File(MyApp.CACHE_PICTURE, DigestUtils.md5Hex(url)).length() > 0);
        String port = System.getProperty("http.proxyPort");
        // With the server out of reach, loadImageFromUrl can only answer from the cache: the URL
        // fetched above still gives a bitmap, while the 102 cover, never cached, gives null.
        Host.serverOutOfReach();
        try {
            assertNotNull(ImageDownloader.loadImageFromUrl(app, url, 0, 1));
            assertNull(ImageDownloader.loadImageFromUrl(app, url.replace("101", "102"), 0, 1));
        } finally {
            // Puts back the http.proxyPort read before serverOutOfReach, even when an assertion
            // above fails.
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    public void objectGoesToAnXmlFileAndBack() throws Exception {
        BookInfo book = new BookInfo();
        book.setBookid("101");
        book.setBookname("Qiushi");
        XmlCacheHelper cache = new XmlCacheHelper(app);
        // Object2Xml writes the list under the given file name; the raw text carries each field as
        // an element named after it, such as bookname.
        cache.Object2Xml(new ArrayList<BookInfo>(Arrays.asList(book)), "books.xml");
        assertTrue(Toolkit.streamToString(cache.xml2Stream("books.xml"), "utf-8").contains("<bookname>Qiushi</bookname>"));
        BookInfo back = (BookInfo) ((List<?>) cache.Xml2Object("books.xml")).get(0);
        assertEquals("101", back.getBookid());
        assertEquals("Qiushi", back.getBookname());
        // A file that was never written reads back as null.
        assertNull(cache.Xml2Object("none.xml"));
    }

    @Test
    public void shareSendsTheCopiedCoverWithTheText() throws Exception {
        new ShareUtil(app).getShare("http://www.reader-service.example/share/101", "秋实卷",
                "http://www.reader-service.example/duzhe/upload/cover/101.png");
        // The started activity is a chooser, and the send intent sits inside it as EXTRA_INTENT.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is the title, one space, then the link.
        assertEquals("秋实卷 http://www.reader-service.example/share/101", send.getStringExtra(Intent.EXTRA_TEXT));
        File image = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The image is a copy under the app cache path, and its bytes must equal the bundled
        // covershare drawable.
        assertEquals(new File(MyApp.getCachePath(app), "screenshot/readerImage.png"), image);
        assertArrayEquals(app.getResources().openRawResource(R.drawable.covershare).readAllBytes(),
                new FileInputStream(image).readAllBytes());
    }

    @Test
    public void screenSleepTimeZeroMeansNever() {
        // A sleep time of 0 reads back as -1, while 60000 reads back unchanged.
        ScreenUtil.setScreenSleepTime(0, app);
        assertEquals(-1, ScreenUtil.getScreenSleepTime(app));
        ScreenUtil.setScreenSleepTime(60000, app);
        assertEquals(60000, ScreenUtil.getScreenSleepTime(app));
    }

    @Test
    public void baseDialogShowsItsMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseDialogView dialog = new BaseDialogView(activity);
        // An empty message both shows the dialog and puts the default loading text in base_pd_con;
        // a later non-empty message replaces that text in the same view.
        dialog.setMessage("");
        assertTrue(dialog.isShowing());
        TextView text = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.base_pd_con);
        assertEquals("加载中", text.getText().toString());
        dialog.setMessage("正在提交");
        assertEquals("正在提交", text.getText().toString());
        dialog.dismiss();
        assertFalse(dialog.isShowing());
    }

    /**
     * Sends a two-event touch: down at x=from, then up at x=to 100 ms later, both at y=100; a from
     * greater than to is a drag to the left.
     */
    private static void drag(AutoViewPager pager, float from, float to) {
        long t = SystemClock.uptimeMillis();
        pager.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 100, 0));
        pager.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, to, 100, 0));
    }

    @Test
    public void pagerCallsBackOnlyForALeftDragOnTheLastPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoViewPager pager = new AutoViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 2; }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(container.getContext());
                container.addView(page);
                return page;
            }
            public void destroyItem(ViewGroup container, int position, Object object) { container.removeView((View) object); }
        });
        activity.setContentView(pager);
        // A one-element array lets the lambda count, since it may only capture effectively final
        // locals.
        final int[] calls = {0};
        pager.setOnLastMoveCallBack(() -> calls[0]++);
        // A left drag on page 0 does not count, since that is not the last page.
        drag(pager, 300, 100);
        // Jumps to page 1, the last of the two, without animation.
        pager.setCurrentItem(1, false);
        // On the last page, a 20-pixel left drag and then a right drag both leave the count at 0.
        drag(pager, 300, 280);
        drag(pager, 100, 300);
        assertEquals(0, calls[0]);
        // The full 200-pixel left drag on the last page is the one that calls back.
        drag(pager, 300, 100);
        assertEquals(1, calls[0]);
    }

    /**
     * Builds a shelf book whose name follows the 第<id>期 pattern the rows display.
     */
    private static BookInfo book(String id, String price) {
        BookInfo b = new BookInfo();
        b.setBookid(id);
        b.setBookname("第" + id + "期");
        b.setBookprice(price);
        b.setBookimageurl("http://www.reader-service.example/duzhe/upload/cover/" + id + ".png");
        return b;
    }

    /**
     * Inserts a download-list row keyed by bookid, with the path of the cached page and a status
     * string.
     */
    private static void downRow(DownListDBOpera db, String bookid, String url, String status) {
        DireInInfo row = new DireInInfo();
        row.setBookId(bookid);
        row.setCacheDownUrl(url);
        row.setDownStatus(status);
        db.downListInsert(row);
    }

    @Test
    public void shelfRowsShowSubscriptionAndDownloadState() throws Exception {
        DownListDBOpera db = new DownListDBOpera(app);
        File page = new File(MyApp.CACHE_BOOK, "101/1/index.html");
        page.getParentFile().mkdirs();
        RandomAccessFile half = new RandomAccessFile(page, "rw");
        // Sets the page file to 512 * 1024 = 524288 bytes, which the 101 row shows as 0.50MB
        // (524288 / 1048576).
        half.setLength(512 * 1024);
        half.close();
        // Status "2" with an existing file makes 101 a downloaded row; status "1" for 103, whose
        // file is never created, together with downValue 40 makes it an in-progress row showing
        // 40%.
        downRow(db, "101", page.getPath(), "2");
        downRow(db, "103", new File(MyApp.CACHE_BOOK, "103/1/index.html").getPath(), "1");
        BookInfo loading = book("103", "-1");
        loading.setDownValue(40);
        // Prices pick the row type: "1" shows the not-subscribed text with the buy button, "0" the
        // not-downloaded text with the download button, and "-1" follows the download-list state.
        ShuJiaAdapter adapter = new ShuJiaAdapter(app, Arrays.asList(book("104", "1"), book("100", "0"), book("101", "-1"), loading), 0);
        ListView list = new ListView(app);
        String[] shown = new String[4];
        for (int i = 0; i < 4; i++) {
            View row = adapter.getView(i, null, list);
            // Each row is flattened to name|mode|size|, then the visible button if any, then the
            // progress bar value.
            shown[i] = ((TextView) row.findViewById(R.id.shujia_item_name)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.shujia_item_mode)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.shujia_item_size)).getText() + "|"
                    + (row.findViewById(R.id.shujia_item_buy).getVisibility() == View.VISIBLE ? "buy" : "")
                    + (row.findViewById(R.id.shujia_item_download).getVisibility() == View.VISIBLE ? "download" : "")
                    + ((ProgressBar) row.findViewById(R.id.download_item_pb)).getProgress();
        }
        assertArrayEquals(new String[] {"第104期|未订阅||buy0", "第100期|未下载||download0", "第101期|已下载|0.50MB|0",
                "第103期||40%|40"}, shown);
    }

    @Test
    public void webViewHelperGivesClientsForThisSdk() {
        assertEquals(Build.VERSION.SDK_INT, WebViewHelper.sdkVersion());
        assertNotNull(WebViewHelper.createChromeClient(app, null));
        assertNotNull(WebViewHelper.createWebViewClient(null));
        // configureSettings has no assertion; the test passes as long as it does not throw.
        WebViewHelper.configureSettings(app, new WebView(app).getSettings());
    }
}
