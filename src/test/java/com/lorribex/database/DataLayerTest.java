/*
 * Robolectric tests against the app's database classes and helpers. Each test starts from
 * Host.reset and the application context, builds rows through small factories, and writes them
 * through DBOpera or DownListDBOpera. The rows are read back through the same classes or through
 * raw SQL. The tests pin the stored price form, tab order, favourite uniqueness, download status
 * steps and file cleanup, the DES parameter form, and a failed download that returns -1 with no
 * file left.
 */
package com.lorribex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.epub.runbao.des.Des;
import com.lorribex.gdxq.activity.Host;
import com.lorribex.global.MyApp;
import com.lorribex.mr.data.AllBookTabBean;
import com.lorribex.mr.data.BookInfo;
import com.lorribex.mr.data.DataBaseHelper;
import com.lorribex.mr.data.DireInInfo;
import com.lorribex.mr.data.FavoriteBean;
import com.teltetra.util.AESEncryptor;
import com.teltetra.util.HttpConnent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The databases, the price and parameter encodings, and a failed download. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        Host.reset();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a tab from a year string and id/price pairs: tab("2013", "101", "-1", "102", "1")
     * gives year 2013 with book 101 at price -1 and book 102 at price 1. The name must parse as an
     * int, and the strings after it must come in pairs.
     */
    private static AllBookTabBean tab(String name, String... idPrice) {
        AllBookTabBean tab = new AllBookTabBean();
        tab.setTabName(name);
        tab.setYear(Integer.parseInt(name));
        tab.setAll(new ArrayList<BookInfo>());
        for (int i = 0; i < idPrice.length; i += 2) {
            BookInfo b = new BookInfo();
            b.setBookid(idPrice[i]);
            b.setBookprice(idPrice[i + 1]);
            b.setYear(name);
            tab.getAll().add(b);
        }
        return tab;
    }

    @Test
    public void shelfIsStoredWithEncryptedPricesAndReadBackInTabsNewestFirst() throws Exception {
        DBOpera db = new DBOpera(context);
        db.shuJiaListInsert(Arrays.asList(tab("-1", "100", "0"), tab("2013", "101", "-1", "102", "1"), tab("2014", "103", "1")));
        // Raw SQL reads the stored column directly, showing that it holds ciphertext, not the
        // plain price.
        Cursor c = DataBaseHelper.getInstance(context).query("select price from shujia_list where id=?", new String[] {"101"});
        c.moveToFirst();
        String stored = c.getString(0);
        c.close();
        assertNotEquals("-1", stored);
        // The stored value must decrypt back to "-1" with AESEncryptor and this seed.
        assertEquals("-1", AESEncryptor.decrypt("AES_KEY_PLACEHOLDER", stored));

        List<AllBookTabBean> tabs = db.getshuJiaList();
        assertEquals(3, tabs.size());
        // Expected order puts the newest year first and -1 last; within a tab, books keep their
        // insertion order.
        String[][] want = {{"2014", "103", "1"}, {"2013", "101", "-1", "102", "1"}, {"-1", "100", "0"}};
        for (int t = 0; t < want.length; t++) {
            assertEquals(want[t][0], tabs.get(t).getTabName());
            assertEquals(Integer.parseInt(want[t][0]), tabs.get(t).getYear());
            List<BookInfo> books = tabs.get(t).getAll();
            // Each row holds the name and then pairs, so length / 2 is the book count: 5 / 2 = 2
            // for 2013.
            assertEquals(want[t].length / 2, books.size());
            for (int i = 0; i < books.size(); i++) {
                assertEquals(want[t][1 + 2 * i], books.get(i).getBookid());
                assertEquals(want[t][2 + 2 * i], books.get(i).getBookprice());
            }
        }
        // a new listing replaces the old shelf
        db.shuJiaListInsert(Arrays.asList(tab("2014", "104", "1")));
        assertEquals(1, db.getshuJiaList().size());
    }

    @Test
    public void favouriteIsInsertedOncePerUserFoundAndDeleted() throws Exception {
        DBOpera db = new DBOpera(context);
        FavoriteBean fav = new FavoriteBean();
        fav.setUserName("reader");
        fav.setTitle("老邮差");
        fav.setContent("试读卷 2013年第10期");
        fav.setDownloadURL("http://www.reader-service.example/duzhe/upload/books/100-2.zip");
        db.favoriteInsert(fav);
        // The second insert of the same favourite must not add a row, so the count for reader
        // stays 1.
        db.favoriteInsert(fav);
        assertTrue(db.favoriteIsExsite(fav));
        assertEquals(1, db.getFavoritSize("reader"));
        assertEquals(fav.getDownloadURL(), db.getFavoriteList("reader").get(0).getDownloadURL());
        // Counts are kept per user name.
        assertEquals(0, db.getFavoritSize("other"));

        db.favoriteDelete(fav);
        assertFalse(db.favoriteIsExsite(fav));
        assertEquals(0, db.getFavoriteList("reader").size());
    }

    /**
     * One download row for a page: its name is the page folder, its cache path is the html file,
     * and it records progress 0 of 2 with status 1.
     */
    private static DireInInfo page(String book, File html) {
        DireInInfo item = new DireInInfo();
        item.setBookId(book);
        item.setName(html.getParentFile().getName());
        item.setCacheDownUrl(html.getPath());
        item.setDown_page("0");
        item.setDown_sum("2");
        item.setDownStatus("1");
        return item;
    }

    @Test
    public void downloadRowsGoFromDownloadingToDownloadedAndAreDeletedWithTheirFiles() throws Exception {
        DownListDBOpera db = new DownListDBOpera(context);
        // -1 is the status reported for a book with no rows.
        assertEquals("-1", db.getDownListStatus("100"));
        List<File> files = new ArrayList<File>();
        for (String page : new String[] {"p1", "p2"}) {
            File html = new File(MyApp.CACHE_BOOK, page + "/index.html");
            html.getParentFile().mkdirs();
            new FileOutputStream(html).close();
            files.add(html);
            db.downListInsert(page("100", html));
        }
        // Book 101's page file is never created; only its row matters for the existence checks.
        db.downListInsert(page("101", new File(MyApp.CACHE_BOOK, "p3/index.html")));
        // a row written again keeps its status and takes the new progress
        DireInInfo again = page("100", files.get(0));
        again.setDown_page("1");
        again.setDownStatus("2");
        db.downListInsert(again);
        // The status stays 1 even though the row was written with 2, while down_page takes the new
        // value 1.
        assertEquals("1", db.getDownListStatus("100"));
        assertEquals("1", db.getDownList("100").get(0).getDown_page());
        assertFalse(db.downListIsDownLoaded("100"));
        // No row of book 100 has status 2 yet.
        assertEquals(0, db.getDownList("100", "2").size());

        // Moving book 100 to status 2 marks it downloaded, and both of its rows then match the
        // status-2 query; book 101 is untouched.
        db.downListUpdateDownStatus("2", "100");
        assertTrue(db.downListIsDownLoaded("100"));
        assertEquals(2, db.getDownList("100", "2").size());
        assertFalse(db.downListIsDownLoaded("101"));

        // After both delete calls, the page folders are gone from disk and book 100 has no rows,
        // while book 101 remains.
        db.downListDeleteItem1("100");
        db.downListDeleteItem("100");
        for (File f : files) {
            assertFalse(f.getParentFile().exists());
        }
        assertFalse(db.downListIsExists("100"));
        assertTrue(db.downListIsExists("101"));
    }

    @Test
    public void desParameterDecryptsWithStandardDes() throws Exception {
        String sent = Des.encryptDES("17 读者", "YOUR_DES_KEY");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DES takes an 8-byte key; the test expects encryptDES to use the first 8 bytes of its key
        // and to return standard Base64 of the ECB ciphertext.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec("YOUR_DES".getBytes("UTF-8"), "DES"));
        // The text mixes digits, a space and Chinese, so the UTF-8 round trip is checked too.
        assertEquals("17 读者", new String(cipher.doFinal(Base64.getDecoder().decode(sent)), "UTF-8"));
    }

    @Test
    public void failedDownloadReturnsMinusOneAndLeavesNoFile() throws Exception {
        File file = new File(MyApp.CACHE_BOOK, "page.zip");
        // Expected to fail; whatever the cause, download must return -1 and leave no file behind.
        assertEquals(-1, HttpConnent.download("http://www.reader-service.example/duzhe/upload/books/999-1.zip", file));
        assertFalse(file.exists());
        // Binding port 0 picks a free port; closing it at once leaves a port nothing listens on,
        // so the connection is refused.
        ServerSocket socket = new ServerSocket(0);
        int closed = socket.getLocalPort();
        socket.close();
        // 127.* is reached directly, not through the stub server
        assertEquals(-1, HttpConnent.download("http://127.0.0.1:" + closed + "/page.zip", file));
        assertFalse(file.exists());
    }
}
