/*
 * Tracks per-item download progress in down_list, where cacheDownUrl identifies an item and bookid
 * groups the items of one book. downListInsert adds new items and otherwise only refreshes their
 * page and sum counters, while status is set for a whole book by downListUpdateDownStatus. Queries
 * filter by book and optionally by status. downListDeleteItem1 and downListSize take the rows with
 * status "2" and reach the files on disk through cacheDownUrl. All methods are synchronized on the
 * instance.
 */
package com.lorribex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorribex.mr.data.DireInInfo;
import com.lorribex.mr.data.DownListDBHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownListDBOpera {
    private DownListDBHelper helper;

    public DownListDBOpera(Context context) {
        this.helper = DownListDBHelper.getInstance(context);
    }

    /**
     * Upsert keyed on cacheDownUrl. An existing row keeps its name and down_status, and only
     * down_page and down_sum are replaced.
     */
    public synchronized void downListInsert(DireInInfo info) {
        if (!this.downListItemIsExists(info)) {
            SQLiteDatabase db = this.helper.getWritableDatabase();
            db.execSQL("insert into down_list(bookid,name,cacheDownUrl,down_page,down_sum,down_status) values(?,?,?,?,?,?)", new String[]{info.getBookId(), info.getName(), info.getCacheDownUrl(), info.getDown_page(), info.getDown_sum(), info.getDownStatus()});
        } else {
            this.downListUpdate(info);
        }

    }

    public synchronized void downListUpdate(DireInInfo info) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        db.execSQL("update down_list set down_page=?,down_sum=? where cacheDownUrl=?", new String[]{info.getDown_page(), info.getDown_sum(), info.getCacheDownUrl()});
    }

    public synchronized void downListUpdateDownStatus(String status, String bookid) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        // Overwrites the status of every row of the book at once.
        db.execSQL("update down_list set down_status=? where bookid=?", new String[]{status, bookid});
    }

    public synchronized List<DireInInfo> getDownList(String bookid) {
        // Passes "-1", which skips the status filter, so all of the book's rows come back.
        return this.getDownList(bookid, "-1");
    }

    /**
     * Returns the status of the first matching row, or "-1" when the book has no rows. Rows
     * inserted with different statuses can disagree until downListUpdateDownStatus aligns them.
     */
    public synchronized String getDownListStatus(String bookid) {
        SQLiteDatabase db = this.helper.getReadableDatabase();
        String sql = "select down_status from down_list where bookid=? ";
        Cursor cursor = db.rawQuery(sql, new String[]{bookid});
        String status = "-1";
        if (cursor.moveToFirst()) {
            status = cursor.getString(0);
        }

        cursor.close();
        return status;
    }

    // A status of "-1" matches every row of the book
    public synchronized List<DireInInfo> getDownList(String bookid, String status) {
        SQLiteDatabase db = this.helper.getReadableDatabase();
        String sql = "select name,cacheDownUrl,down_page,down_sum,down_status from down_list where bookid=? ";
        Cursor cursor;
        // The extra condition and its second bind argument are added together, and "-1" keeps the
        // one-argument query.
        if (!status.equals("-1")) {
            sql = sql + "and down_status=?";
            cursor = db.rawQuery(sql, new String[]{bookid, status});
        } else {
            cursor = db.rawQuery(sql, new String[]{bookid});
        }

        ArrayList<DireInInfo> items = new ArrayList<>();

        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            DireInInfo bean = new DireInInfo();
            bean.setBookId(bookid);
            bean.setName(cursor.getString(0));
            bean.setCacheDownUrl(cursor.getString(1));
            bean.setDown_page(cursor.getString(2));
            bean.setDown_sum(cursor.getString(3));
            bean.setDownStatus(cursor.getString(4));
            items.add(bean);
        }

        cursor.close();
        return items;
    }

    /**
     * Checks existence by cacheDownUrl alone, the same key downListUpdate uses in its where
     * clause.
     */
    public synchronized boolean downListItemIsExists(DireInInfo info) {
        SQLiteDatabase db = this.helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from down_list where cacheDownUrl=?", new String[]{info.getCacheDownUrl()});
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
     * Returns true if the book has any row, whatever its status.
     */
    public synchronized boolean downListIsExists(String bookid) {

        SQLiteDatabase db = this.helper.getReadableDatabase();
        String sql = "select name,cacheDownUrl,down_page,down_sum,down_status from down_list where bookid=? ";
        Cursor cursor = db.rawQuery(sql, new String[]{bookid});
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
     * Returns true if at least one item of the book has status "2", not only when every item does.
     */
    public synchronized boolean downListIsDownLoaded(String bookid) {
        SQLiteDatabase db = this.helper.getReadableDatabase();
        String sql = "select down_status from down_list where bookid=? and down_status=?";
        Cursor cursor = db.rawQuery(sql, new String[]{bookid, "2"});
        boolean result = false;
        if (cursor.moveToFirst()) {
            result = true;
        }

        cursor.close();
        return result;
    }

    // Deletes the cache folders of the book's downloaded items
    public synchronized boolean downListDeleteItem1(String bookid) {
        // For each item whose file still exists, deletes every file in its parent folder and then
        // the folder. Database rows are left for downListDeleteItem. Returns true in every case.
        List<DireInInfo> infos = this.getDownList(bookid, "2");
        if (infos.size() != 0) {
            Iterator<DireInInfo> iterator = infos.iterator();

            while (iterator.hasNext()) {
                DireInInfo item = iterator.next();
                File file = new File(item.getCacheDownUrl());
                // A missing file skips its folder entirely.
                if (file.exists()) {
                    File parent = file.getParentFile();
                    if (parent != null) {
                        File[] files = parent.listFiles();

                        // Contents go first because File.delete fails on a non-empty directory. A
                        // subfolder that still holds files stays, and so does the parent.
                        for (int i = 0; i < files.length; ++i) {
                            files[i].delete();
                        }

                        parent.delete();
                    }
                }
            }

            return true;
        } else {
            return true;
        }
    }

    // Size in megabytes of the book's downloaded items, 0 if any file is missing
    public synchronized double downListSize(String bookid) {
        // Sums file lengths in bytes and divides by 1024 twice. For example, two files of 524,288
        // bytes total 1,048,576 bytes, which gives 1.0. A single missing file returns 0 at once
        // and discards the sum so far.
        double totalSize = 0.0D;
        List<DireInInfo> infos = this.getDownList(bookid, "2");
        if (infos.size() != 0) {
            Iterator<DireInInfo> iterator = infos.iterator();

            while (iterator.hasNext()) {
                DireInInfo item = iterator.next();
                File file = new File(item.getCacheDownUrl());
                if (!file.exists()) {
                    return 0.0D;
                }

                totalSize += file.length();
            }

            totalSize = totalSize / 1024.0D / 1024.0D;
            return totalSize;
        } else {
            return totalSize;
        }
    }

    public synchronized void downListDeleteItem(String bookid) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        // Removes all rows of the book, while any cached files stay on disk unless
        // downListDeleteItem1 has run.
        db.execSQL("delete from down_list where bookid=?", new String[]{bookid});
    }
}
