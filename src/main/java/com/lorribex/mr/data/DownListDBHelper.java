/*
 * Keeps a separate SQLite file with one table of download progress, opened through a single shared
 * helper created on demand. Its columns share names with DireInInfo's bookId, name, cacheDownUrl,
 * down_page, down_sum and downStatus, and all are stored as text. At version 1 onUpgrade does not
 * run; once the version is raised, it drops the table, losing saved progress, and recreates it.
 */
package com.lorribex.mr.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownListDBHelper extends SQLiteOpenHelper {

	private static DownListDBHelper helper = null;
	private static final String DATEBASE_NAME = "downlist_reader.db";
	private static final int DATABASE_VERSION = 1;

	public DownListDBHelper(Context context) {
		super(context, DATEBASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Returns the first helper created; later Context arguments are ignored.
	 */
	public static DownListDBHelper getInstance(Context context) {
		if (helper == null) {
			synchronized (DownListDBHelper.class) {
				if (helper == null) {
					helper = new DownListDBHelper(context);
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
		db.execSQL("CREATE TABLE down_list(_id integer primary key autoincrement," +
				"bookid varchar(100)," +
				"name varchar(100)," +
				"cacheDownUrl varchar(100)," +
				"down_page varchar(10)," +
				"down_sum varchar(100)," +
				"down_status varchar(10))");

	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS down_list");
		onCreate(db);
	}

}
