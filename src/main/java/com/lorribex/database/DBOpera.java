/*
 * Reads and writes four tables through one shared DataBaseHelper: favorites per user, a last-read
 * list, a bought list, and a shelf list grouped by page. Favorites are checked for an existing row
 * with the same title, content and username before insert. The three book-list tables are replaced
 * wholesale: each insert method deletes all rows and then writes the given list, encrypting every
 * price with AESEncryptor. getLastReadList and getshuJiaList decrypt prices with the same key
 * string. Most methods are synchronized on the instance, except favoriteIsExsite, favoriteDelete,
 * shuJiaListInsert and getshuJiaList.
 */
package com.lorribex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lorribex.mr.data.AllBookTabBean;
import com.lorribex.mr.data.BookInfo;
import com.lorribex.mr.data.DataBaseHelper;
import com.lorribex.mr.data.FavoriteBean;
import com.teltetra.util.AESEncryptor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DBOpera {
    /**
     * Obtained from DataBaseHelper.getInstance, and every method opens its database through it.
     */
    private DataBaseHelper helper;

    public DBOpera(Context context) {
        this.helper = DataBaseHelper.getInstance(context);
    }

    /**
     * Returns every favorite row for the user in cursor order, or an empty list when nothing
     * matches. The getString indexes 0 to 7 follow the select column order, so the two must change
     * together.
     */
    public synchronized List<FavoriteBean> getFavoriteList(String username) {
        SQLiteDatabase db = this.helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select title,content,downloadurl,pageindex,pageid,cachePath,parentIndex,parentName from favorite where username=?", new String[]{username});
        ArrayList<FavoriteBean> favorites = new ArrayList<>();

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            FavoriteBean bean = new FavoriteBean();
            bean.setUserName(username);
            bean.setTitle(cursor.getString(0));
            bean.setContent(cursor.getString(1));
            bean.setDownloadURL(cursor.getString(2));
            bean.setPageindex(cursor.getString(3));
            bean.setPageid(cursor.getString(4));
            bean.setCachePath(cursor.getString(5));
            // Column parentIndex fills the bean's index field, mirroring favoriteInsert, which
            // writes getIndex into parentIndex.
            bean.setIndex(cursor.getString(6));
            bean.setParentName(cursor.getString(7));
            favorites.add(bean);
        }

        cursor.close();
        return favorites;
    }

    /**
     * count(*) always yields exactly one row, so the loop runs once and returns that count, which
     * is 0 when the user has no favorites.
     */
    public synchronized int getFavoritSize(String username) {
        SQLiteDatabase db = this.helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select count(*) as size from favorite where username=?", new String[]{username});
        cursor.moveToFirst();

        int size;
        for (size = 0; !cursor.isAfterLast(); cursor.moveToNext()) {
            size = cursor.getInt(cursor.getColumnIndex("size"));
        }

        cursor.close();
        return size;
    }

    /**
     * Skips the insert when a row with the same title, content and username exists. Returns 0
     * either way, so the result does not show whether a row was added.
     */
    public synchronized int favoriteInsert(FavoriteBean bean) {
        if (!this.favoriteIsExsite(bean)) {
            SQLiteDatabase db = this.helper.getWritableDatabase();
            db.execSQL("insert into favorite(username,title,content,downloadurl,pageindex,pageid,cachePath,parentIndex,parentName) values(?,?,?,?,?,?,?,?,?)", new String[]{bean.getUserName(), bean.getTitle(), bean.getContent(), bean.getDownloadURL(), bean.getPageindex(), bean.getPageid(), bean.getCachePath(), bean.getIndex(), bean.getParentName()});
        }

        return 0;
    }

    /**
     * Compares title, content and username only, so rows that differ just in downloadurl or other
     * columns count as the same favorite. Returns true as soon as one row matches.
     */
    public boolean favoriteIsExsite(FavoriteBean bean) {
        SQLiteDatabase db = this.helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from favorite where title=? and content=? and username=?", new String[]{bean.getTitle(), bean.getContent(), bean.getUserName()});
        boolean exists;
        if (cursor.moveToFirst()) {
            cursor.close();
            exists = true;
        } else {
            cursor.close();
            exists = false;
        }

        return exists;
    }

    /**
     * Removes every row with this title, content and username, the same key favoriteIsExsite uses.
     * Returns false no matter how many rows were deleted.
     */
    public boolean favoriteDelete(FavoriteBean bean) {
        SQLiteDatabase db = this.helper.getReadableDatabase();
        db.execSQL("delete from favorite where title=? and content=? and username=?", new String[]{bean.getTitle(), bean.getContent(), bean.getUserName()});
        return false;
    }

    /**
     * lastReadClear runs first, so afterwards the table holds exactly the given books, and an
     * empty list leaves it empty. If encrypt throws partway, only the books inserted before it
     * remain.
     */
    public synchronized void lastReadInsert(List<BookInfo> books) throws SQLException, Exception {
        this.lastReadClear();
        SQLiteDatabase db = this.helper.getWritableDatabase();

        // Prices are stored encrypted
        Iterator<BookInfo> iterator;
        BookInfo item;
        // The insert sits in the loop's update clause, so it runs after the body has assigned item
        // from next(). Each book is therefore inserted once, in list order, with its encrypted
        // price.
        for (iterator = books.iterator(); iterator.hasNext(); db.execSQL("insert into last_read(kantypeindex,kantype,logo,month,id,name,price,bookno,year) values(?,?,?,?,?,?,?,?,?)", new String[]{item.getKantypeindex(), item.getBooktype(), item.getBookimageurl(), item.getMooth(), item.getBookid(), item.getBookname(), AESEncryptor.encrypt("AES_KEY_PLACEHOLDER", item.getBookprice()), item.getBookno(), item.getYear()})) {
            item = iterator.next();
        }

    }

    /**
     * decrypt has to use the same key string as the encrypt calls in the insert methods, or stored
     * prices will not read back.
     */
    public synchronized List<BookInfo> getLastReadList() throws Exception {
        SQLiteDatabase db = this.helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select kantypeindex,kantype,logo,month,id,name,price,bookno,year from last_read", null);
        ArrayList<BookInfo> books = new ArrayList<>();

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            BookInfo bean = new BookInfo();
            bean.setKantypeindex(cursor.getString(0));
            bean.setBooktype(cursor.getString(1));
            bean.setBookimageurl(cursor.getString(2));
            bean.setMooth(cursor.getString(3));
            bean.setBookid(cursor.getString(4));
            bean.setBookname(cursor.getString(5));
            bean.setBookprice(AESEncryptor.decrypt("AES_KEY_PLACEHOLDER", cursor.getString(6)));
            bean.setBookno(cursor.getString(7));
            bean.setYear(cursor.getString(8));
            books.add(bean);
        }

        cursor.close();
        return books;
    }

    public synchronized void lastReadClear() {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        db.execSQL("delete from last_read");
    }

    /**
     * Same clear-then-insert pattern as lastReadInsert, writing to buy_list.
     */
    public synchronized void buyInsert(List<BookInfo> books) throws SQLException, Exception {
        this.buyClear();
        SQLiteDatabase db = this.helper.getWritableDatabase();

        Iterator<BookInfo> iterator;
        BookInfo item;
        for (iterator = books.iterator(); iterator.hasNext(); db.execSQL("insert into buy_list(kantypeindex,kantype,logo,month,id,name,price,bookno,year) values(?,?,?,?,?,?,?,?,?)", new String[]{item.getKantypeindex(), item.getBooktype(), item.getBookimageurl(), item.getMooth(), item.getBookid(), item.getBookname(), AESEncryptor.encrypt("AES_KEY_PLACEHOLDER", item.getBookprice()), item.getBookno(), item.getYear()})) {
            item = iterator.next();
        }

    }

    public synchronized void buyClear() throws SQLException, Exception {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        db.execSQL("delete from buy_list");
    }

    /**
     * Looks up by book id alone and returns true if any buy_list row has it.
     */
    public synchronized boolean buyIsExists(BookInfo info) {
        SQLiteDatabase db = this.helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from buy_list where id=?", new String[]{info.getBookid()});
        boolean result = false;
        if (cursor.moveToFirst()) {
            result = true;
        }

        cursor.close();
        return result;
    }

    /**
     * Clears shujia_list and writes each tab's books with the tab's int year, as a string, in the
     * page column, which getshuJiaList groups by. For example, a tab with year 2015 and three
     * books gives three rows with page "2015". Two tabs sharing a year come back merged into one.
     */
    public void shuJiaListInsert(List<AllBookTabBean> tabs) throws SQLException, Exception {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        db.execSQL("delete from shujia_list");
        Iterator<AllBookTabBean> tabIterator = tabs.iterator();

        while (tabIterator.hasNext()) {
            AllBookTabBean tab = tabIterator.next();
            String page = tab.getYear() + "";
            Iterator<BookInfo> bookIterator = tab.getAll().iterator();

            while (bookIterator.hasNext()) {
                BookInfo item = bookIterator.next();
                db.execSQL("insert into shujia_list(kantypeindex,kantype,logo,month,id,name,price,bookno,year,page) values(?,?,?,?,?,?,?,?,?,?)", new String[]{item.getKantypeindex(), item.getBooktype(), item.getBookimageurl(), item.getMooth(), item.getBookid(), item.getBookname(), AESEncryptor.encrypt("AES_KEY_PLACEHOLDER", item.getBookprice()), item.getBookno(), item.getYear(), page});
            }
        }

    }

    public List<AllBookTabBean> getshuJiaList() throws Exception {
        SQLiteDatabase db = this.helper.getReadableDatabase();
        // Yields one row per distinct page, highest first, and each page value then drives the
        // per-page query below.
        Cursor pageCursor = db.rawQuery("select page from shujia_list group by page order by page desc", null);
        ArrayList<AllBookTabBean> allTabs = new ArrayList<>();

        for (pageCursor.moveToFirst(); !pageCursor.isAfterLast(); pageCursor.moveToNext()) {
            AllBookTabBean tab = new AllBookTabBean();
            String page = pageCursor.getString(0);
            ArrayList<BookInfo> books = new ArrayList<>();
            Cursor cursor = db.rawQuery("select kantypeindex,kantype,logo,month,id,name,price,bookno,year from shujia_list where page=?", new String[]{page});

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                BookInfo bean = new BookInfo();
                bean.setKantypeindex(cursor.getString(0));
                bean.setBooktype(cursor.getString(1));
                bean.setBookimageurl(cursor.getString(2));
                bean.setMooth(cursor.getString(3));
                bean.setBookid(cursor.getString(4));
                bean.setBookname(cursor.getString(5));
                bean.setBookprice(AESEncryptor.decrypt("AES_KEY_PLACEHOLDER", cursor.getString(6)));
                bean.setBookno(cursor.getString(7));
                bean.setYear(cursor.getString(8));
                books.add(bean);
            }

            cursor.close();
            tab.setTabName(page);
            // Rows written by shuJiaListInsert hold an int year here, so parsing succeeds. A
            // non-numeric page would throw NumberFormatException.
            tab.setYear(Integer.parseInt(page));
            tab.setAll(books);
            allTabs.add(tab);
        }

        pageCursor.close();
        return allTabs;
    }

    public synchronized void shuJiaListClear() {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        db.execSQL("delete from shujia_list");
    }

    public synchronized void shujiaListUpdate(BookInfo info) throws SQLException, Exception {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        // Every shujia_list row with this book id gets the encrypted string "-1" as its price, so
        // getshuJiaList reads back "-1" for them.
        db.execSQL("update shujia_list set price=? where id=?", new String[]{AESEncryptor.encrypt("AES_KEY_PLACEHOLDER", "-1"), info.getBookid()});
    }
}
