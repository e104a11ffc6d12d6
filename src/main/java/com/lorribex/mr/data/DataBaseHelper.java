/*
 * Opens the local SQLite file through one shared helper and offers thin wrappers for statements,
 * batches and queries. getInstance creates the helper on first use. SQLiteOpenHelper then calls
 * onCreate on the first open to build five tables. It calls onUpgrade whenever DATABASE_VERSION
 * exceeds the stored version, and that drops every table and rebuilds them, discarding stored
 * rows. Every wrapper obtains the database through getReadableDatabase, and cursors returned by
 * the query methods are the caller's to close.
 */
package com.lorribex.mr.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {

	private static DataBaseHelper helper = null;
	private static final String DATEBASE_NAME = "mr_reader.db";
	private static final int DATABASE_VERSION = 3;
	private static final String TABLE_SHUJIA = "reader_shujia";

	public DataBaseHelper(Context context) {
		super(context, DATEBASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Double-checked creation: the class lock is taken only while no instance exists. Later calls
	 * return the first helper, whatever Context they pass.
	 */
	public static DataBaseHelper getInstance(Context context) {
		if (helper == null) {
			synchronized (DataBaseHelper.class) {
				if (helper == null) {
					helper = new DataBaseHelper(context);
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
		// Like the other tables, this uses AUTOINCREMENT, so SQLite tracks its highest id in
		// sqlite_sequence, which deleteAll resets.
		String sql = "CREATE TABLE " + TABLE_SHUJIA + "(" + "_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,"
		        + "name TEXT NOT NULL," + "bookid TEXT NOT NULL," + "iconpath TEXT NOT NULL," + "type TEXT NOT NULL," + "mark TEXT,"
		        + "last TEXT," + "chapternum TEXT," + "author TEXT," + "state TEXT," + "lastchap TEXT," + "price TEXT)";
		String sql_1 = "CREATE TABLE favorite(" + "_id integer primary key autoincrement,"
				+ "username varchar(100),"
				+ "title varchar(100)," 
				+ "content varchar(100)," 
				+ "downloadurl TEXT,"
				+ "pageindex varchar(100),"
				+ "pageid varchar(100)," 
				+ "cachePath varchar(100)," 
				+ "parentIndex varchar(10),"
				+ "parentName varchar(100))";

		String sql_2 = "CREATE TABLE last_read(" + "_id integer primary key autoincrement,"
				+ "kantypeindex varchar(100),"
				+ "kantype varchar(100)," 
				+ "logo TEXT,"
				+ "month varchar(10),"
				+ "id varchar(100)," 
				+ "name varchar(100)," 
				+ "price varchar(100)," 
				+ "bookno varchar(100)," 
				+ "year varchar(10))";

		String sql_3 = "CREATE TABLE shujia_list(" + "_id integer primary key autoincrement,"
				+ "kantypeindex varchar(100),"
				+ "kantype varchar(100)," 
				+ "logo TEXT,"
				+ "month varchar(10),"
				+ "id varchar(100)," 
				+ "name varchar(100)," 
				+ "price varchar(100)," 
				+ "bookno varchar(100)," 
				+ "year varchar(10),"
				+ "page varchar(10))";
		
		String sql_4 = "CREATE TABLE buy_list(" + "_id integer primary key autoincrement,"
				+ "kantypeindex varchar(100),"
				+ "kantype varchar(100)," 
				+ "logo TEXT,"
				+ "month varchar(10),"
				+ "id varchar(100)," 
				+ "name varchar(100)," 
				+ "price varchar(100)," 
				+ "bookno varchar(100)," 
				+ "year varchar(10))";
		// reader_shujia is created last; the order carries no dependency because no table
		// references another.
		db.execSQL(sql_1);
		db.execSQL(sql_2);
		db.execSQL(sql_3);
		db.execSQL(sql_4);
		db.execSQL(sql);
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// All five tables are dropped before onCreate runs, because onCreate uses plain CREATE
		// TABLE and would fail on a table that still exists.
		String sql = "DROP TABLE IF EXISTS " + TABLE_SHUJIA;
		db.execSQL("DROP TABLE IF EXISTS " + "favorite");
		db.execSQL("DROP TABLE IF EXISTS " + "last_read");
		db.execSQL("DROP TABLE IF EXISTS " + "shujia_list");
		db.execSQL("DROP TABLE IF EXISTS " + "buy_list");
		db.execSQL(sql);
		onCreate(db);
	}

	/**
	 * args are bound in order to the ? placeholders in sql.
	 */
	public void execSQL(String sql, Object[] args) {
		SQLiteDatabase db = getReadableDatabase();
		db.execSQL(sql, args);
	}
	
	public void deleteAll(String tablename){
		// tablename is placed into the SQL text as it is, so it must be a plain table name.
		String sql = "delete from "+tablename;
		SQLiteDatabase db = getReadableDatabase();
		db.execSQL(sql);
		
		// Resets the AUTOINCREMENT counter so the next insert gets _id 1. For a table that has
		// never held a row there is no sqlite_sequence entry, and this update changes nothing.
		String sql_ = "update sqlite_sequence set seq=0 where name=?";
		db.execSQL(sql_, new Object[]{tablename});
	}

	/**
	 * Runs the statements as one transaction. If any statement throws, setTransactionSuccessful is
	 * skipped, endTransaction rolls back all earlier ones and the exception propagates. An empty
	 * array commits an empty transaction.
	 */
	public void shiwuSQL(String[] sqlarray) {
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		try {
			for (int i = 0; i < sqlarray.length; i++) {
				db.execSQL(sqlarray[i]);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}

	public Cursor query(String sql, String[] args) {
		SQLiteDatabase db = getReadableDatabase();
		return db.rawQuery(sql, args);
	}

	/**
	 * Returns every column of reader_shujia with the highest _id first, so the most recently
	 * inserted row is on top; under AUTOINCREMENT ids are not reused unless deleteAll resets the
	 * counter.
	 */
	public Cursor query_desc() {
		SQLiteDatabase db = getReadableDatabase();
		return db.query(TABLE_SHUJIA, null, null, null, null, null, "_id desc");
	}
}
