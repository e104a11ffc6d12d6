/*
 * Stores a book's two-level directory in two tables: dire_list for top entries and dire2_list for
 * their children, linked by bookid and dir1id. Dire1Insert flattens a list of DireInfo with nested
 * DireInInfo into rows. getDiresList rebuilds that tree for one book and points each child back at
 * its rebuilt parent. Dire1Clear empties both tables for all books.
 */
package com.lorribex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorribex.mr.data.DireDBHelper;
import com.lorribex.mr.data.DireInInfo;
import com.lorribex.mr.data.DireInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DireDBOpera
{
  private DireDBHelper helper;
  
  public DireDBOpera(Context context)
  {
    this.helper = DireDBHelper.getInstance(context);
  }
  
  // Polls until no thread holds the database lock
  private void checkLock(SQLiteDatabase db)
  {
    // Sleeps 10 ms between checks. An interrupt is printed and the loop goes on, so it returns
    // only once both lock checks are false.
    while ((db.isDbLockedByOtherThreads()) || (db.isDbLockedByCurrentThread()))
    {
      try
      {
        Thread.sleep(10L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Empties both tables for every book, the child table first.
   */
  public void Dire1Clear()
  {
    SQLiteDatabase db = this.helper.getWritableDatabase();
    db.execSQL("delete from dire2_list");
    db.execSQL("delete from dire_list");
  }
  
  public void Dire1Insert(List<DireInfo> dires)
  {
    SQLiteDatabase db = this.helper.getWritableDatabase();
    checkLock(db);
    Iterator<DireInfo> direIterator = dires.iterator();
    while (direIterator.hasNext())
    {
      DireInfo dire = direIterator.next();
      String dirId = dire.getId();
      // Each child row below copies this parent's id into dir1id, which is how getDiresList finds
      // the children again. Each child's bookid comes from the DireInInfo itself, not from the
      // parent.
      db.execSQL("insert into dire_list(bookid,name,dir1id) values(?,?,?)", new String[] { dire.getBookid(), dire.getName(), dirId });
      Iterator<DireInInfo> subIterator = dire.getDire_infos().iterator();
      while (subIterator.hasNext())
      {
        DireInInfo dire2 = subIterator.next();
        db.execSQL("insert into dire2_list(bookid,name,dir1id,down_url,subject,thumb,page_id) values(?,?,?,?,?,?,?)", new String[] { dire2.getBookId(), dire2.getName(), dirId, dire2.getDownloadURL(), dire2.getInfo(), dire2.getThumb(), dire2.getPageid() });
      }
    }
  }
  
  public List<DireInfo> getDiresList(String bookid)
  {
    SQLiteDatabase db = this.helper.getReadableDatabase();
    checkLock(db);
    Cursor c1 = db.rawQuery("select name,dir1id from dire_list where bookid=?", new String[] { bookid });
    ArrayList<DireInfo> dires = new ArrayList<>();
    for (c1.moveToFirst(); !c1.isAfterLast(); c1.moveToNext())
    {
      DireInfo dire1 = new DireInfo();
      dire1.setBookid(bookid);
      dire1.setName(c1.getString(0));
      String dir1id = c1.getString(1);
      dire1.setId(dir1id);
      // Children must match both bookid and dir1id, so a child stored with a different bookId from
      // its parent is not returned here.
      Cursor c2 = db.rawQuery("select name,down_url,subject,thumb,page_id from dire2_list where bookid=? and dir1id=?", new String[] { bookid, dir1id });
      ArrayList<DireInInfo> dires2 = new ArrayList<>();
      for (c2.moveToFirst(); !c2.isAfterLast(); c2.moveToNext())
      {
        DireInInfo bean = new DireInInfo();
        bean.setBookId(bookid);
        bean.setName(c2.getString(0));
        bean.setDownloadURL(c2.getString(1));
        bean.setInfo(c2.getString(2));
        bean.setThumb(c2.getString(3));
        bean.setPageid(c2.getString(4));
        // Each child gets a reference back to the same DireInfo object that is added to the
        // result.
        bean.setParentDir(dire1);
        dires2.add(bean);
      }
      dire1.setDire_infos(dires2);
      dires.add(dire1);
      c2.close();
    }
    c1.close();
    return dires;
  }
}
