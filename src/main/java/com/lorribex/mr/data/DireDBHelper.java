/*
 * Manages a second SQLite file holding two directory tables through a single shared helper created
 * on demand, in the same way as DataBaseHelper. onCreate builds both tables on the first open.
 * onUpgrade discards both and rebuilds them when DATABASE_VERSION rises. There are no query
 * helpers, so callers use the database from getReadableDatabase or getWritableDatabase directly.
 */
package com.lorribex.mr.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DireDBHelper extends SQLiteOpenHelper {

	private static DireDBHelper helper = null;
	private static final String DATEBASE_NAME = "dire_reader.db";
	private static final int DATABASE_VERSION = 2;

	public DireDBHelper(Context context) {
		super(context, DATEBASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Returns the first helper created; the Context of later calls is ignored.
	 */
	public static DireDBHelper getInstance(Context context) {
		if (helper == null) {
			synchronized (DireDBHelper.class) {
				if (helper == null) {
					helper = new DireDBHelper(context);
				}
			}
		}
		return helper;
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE dire_list(_id integer primary key autoincrement,bookid varchar(100),name varchar(100),dir1id varchar(10))");
		// Repeats dire_list's bookid, name and dir1id columns and adds download and page columns.
		db.execSQL("CREATE TABLE dire2_list(_id integer primary key autoincrement," +
				"bookid varchar(100)," +
				"name varchar(100)," +
				"dir1id varchar(10)," +
				"down_url TEXT," +
				"subject TEXT," +
				"thumb TEXT," +
				"page_id varchar(100))");

	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS dire_list");
		db.execSQL("DROP TABLE IF EXISTS dire2_list");
		onCreate(db);
	}

}
