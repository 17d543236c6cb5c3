/*
 * Stores system messages in a private SQLite database, "news.db", and tracks which of them have
 * been read. A single shared instance wraps a static open helper, which creates the news table
 * from SqliteContants.CREATE_NEWS_TABLE_PIC_SQL on first use. Inserts always write read_flag 0,
 * updateReadFlag sets one row to 1, and getUnReadMessage returns the rows still at 0. After
 * close() clears the helper, the next getSingleton call builds a fresh instance, so callers should
 * fetch the singleton again rather than keep the old reference.
 */
package com.baidu.cloud.gallery.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.baidu.cloud.gallery.data.SystemMessage;

import java.util.ArrayList;
import java.util.List;

public class NewsDBOperation {
	/**
	 * Shared by every caller; rebuilt by getSingleton whenever it or the helper is null.
	 */
	private static NewsDBOperation mNewsDBOperation;
	/**
	 * Static, so it outlives any one NewsDBOperation; the constructor only creates it when it is
	 * null.
	 */
	private static DatabaseHelper mOpenHelper;
	private static final String DATABASE_NAME = "news.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TAG = "NewsDBOperation";
	
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(SqliteContants.CREATE_NEWS_TABLE_PIC_SQL);
		}

		/**
		 * Any version change drops the news table and recreates it empty, so stored messages are
		 * lost rather than migrated.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS " + SqliteContants.NEWS_COLUMNS.TABLE_NAME);
			onCreate(db);
		}
	}
	
	private NewsDBOperation(Context context) {
		if (mOpenHelper == null) {
			mOpenHelper = new DatabaseHelper(context);
		}
	}

	/**
	 * Passes the application context, so the static helper does not keep a reference to the
	 * calling component.
	 */
	public static NewsDBOperation getSingleton(Context context) {
		// Checking mOpenHelper as well lets the instance recover after close() has set the helper
		// to null.
		if (mNewsDBOperation == null || mOpenHelper == null) {
			mNewsDBOperation = new NewsDBOperation(context.getApplicationContext());
		}
		return mNewsDBOperation;
	}

	public synchronized void insertMessages(List<SystemMessage> list) {
		// A null or empty list returns before a database is opened.
		if (list == null || list.size() == 0) return;
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// One ContentValues is reused; each pass overwrites the same three keys, so no value
		// carries over from the previous message.
		ContentValues cv = new ContentValues();
		for (SystemMessage unit: list) {
			cv.put(SqliteContants.NEWS_COLUMNS.CONTENT, unit.content);
			cv.put(SqliteContants.NEWS_COLUMNS.TYPE, unit.type);
			// New messages always start unread (0).
			cv.put(SqliteContants.NEWS_COLUMNS.READ_FLAG, 0);
			db.insert(SqliteContants.NEWS_COLUMNS.TABLE_NAME, null, cv);
		}
		db.close();
	}
	
	public synchronized void insertMessages(SystemMessage unit) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(SqliteContants.NEWS_COLUMNS.CONTENT, unit.content);
		cv.put(SqliteContants.NEWS_COLUMNS.TYPE, unit.type);
		cv.put(SqliteContants.NEWS_COLUMNS.READ_FLAG, 0);
		db.insert(SqliteContants.NEWS_COLUMNS.TABLE_NAME, null, cv);
		db.close();
	}
	
	public synchronized void updateReadFlag(int id) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		// For id 5 the statement becomes "update news set read_flag=1 where (_id=5)".
		String where = "(" + SqliteContants.NEWS_COLUMNS._ID + "=" + id +")";
		String sql;
		sql = "update " + SqliteContants.NEWS_COLUMNS.TABLE_NAME + " set "
				+ SqliteContants.NEWS_COLUMNS.READ_FLAG + "=1 where " + where;

		db.execSQL(sql);
	}
	
	public void close(){
		if (mOpenHelper != null){
			mOpenHelper.close();
		}
		// Nulling the helper makes the next getSingleton create a new instance and helper.
		mOpenHelper = null;
	}
	
	// Returns null when there are no unread messages or the query fails.
	public synchronized ArrayList<SystemMessage> getUnReadMessage() {
		ArrayList<SystemMessage> list = new ArrayList<SystemMessage>();
		SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		Cursor cursor = null;

		String[] colums = new String[] { SqliteContants.NEWS_COLUMNS._ID, 
				SqliteContants.NEWS_COLUMNS.CONTENT, SqliteContants.NEWS_COLUMNS.TYPE};
		// Combined with the "0" argument, this selects unread rows only; results are ordered by
		// ascending _id.
		String select = SqliteContants.NEWS_COLUMNS.READ_FLAG + "=? ";
		cursor = db.query(SqliteContants.NEWS_COLUMNS.TABLE_NAME, colums, select, new String[] { "0" },
				null, null, SqliteContants.NEWS_COLUMNS._ID);
		try {
			if (cursor.getCount() > 0){
				cursor.moveToFirst();
				do {
					SystemMessage sm = new SystemMessage();
					// The column indexes 0, 1 and 2 follow the order of the colums array: _id,
					// content, type.
					sm.id = cursor.getInt(0);
					sm.content = cursor.getString(1);
					sm.type = cursor.getString(2);
					list.add(sm);
				} while (cursor.moveToNext());
				cursor.close();
			} else {
				cursor.close();
				list = null;
			}
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

}
