/*
 * Holds the SQL table schemas and column-name constants for the gallery's local SQLite tables.
 * Each schema string is built from the nested column classes below it. Java allows this forward
 * reference because every piece is a compile-time constant. Each column class implements Android's
 * BaseColumns, which supplies the "_id" name used as the autoincrement primary key.
 * NewsDBOperation runs CREATE_NEWS_TABLE_PIC_SQL against its own "news.db" file with its own
 * version, not against DB_NAME and DB_VERSION.
 */
package com.baidu.cloud.gallery.database;

import android.provider.BaseColumns;

public class SqliteContants {
	/**
	 * Only this statement uses IF NOT EXISTS, so running it against an existing group_album_upload
	 * table does nothing instead of failing. The other CREATE statements fail if their table
	 * already exists.
	 */
	public static final String CREATE_GROUP_ALBUM_PUBLISH_UPLOAD_PIC_SQL = "CREATE TABLE IF NOT EXISTS group_album_upload("
			+ GROUP_ALBUM_UPLOAD_PIC_COLUMNS._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ GROUP_ALBUM_UPLOAD_PIC_COLUMNS.PATH
			+ " TEXT,"
			+ GROUP_ALBUM_UPLOAD_PIC_COLUMNS.ALBUM_ID
			+ " TEXT,"
			+ GROUP_ALBUM_UPLOAD_PIC_COLUMNS.POST_ID 
			+ " TEXT," 
			+ GROUP_ALBUM_UPLOAD_PIC_COLUMNS.BATCH_ID
			+ " TEXT,"
			+ GROUP_ALBUM_UPLOAD_PIC_COLUMNS.OID 
			+ " TEXT," 
			+ GROUP_ALBUM_UPLOAD_PIC_COLUMNS.PERMISSION
			+ " INTEGER," 
			+ GROUP_ALBUM_UPLOAD_PIC_COLUMNS.SOURCE + " TEXT" + ");";
	
	/**
	 * The table name "upload" is written literally here; it matches UPLOAD_PIC_COLUMNS.TABLE_NAME.
	 */
	public static final String CREATE_UPLOAD_PIC_SQL = "CREATE TABLE upload("
			+ UPLOAD_PIC_COLUMNS._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ UPLOAD_PIC_COLUMNS.PATH
			+ " TEXT,"
			+ UPLOAD_PIC_COLUMNS.ALBUM_ID 
			+ " TEXT," 
			+ UPLOAD_PIC_COLUMNS.PERMISSION
			+ " INTEGER," 
			+ UPLOAD_PIC_COLUMNS.SOURCE + " TEXT" + ");";
	
	/**
	 * Creates the "md5" table with _id, md5 and type columns only.
	 */
	public static final String CREATE_MD5_SQL = "CREATE TABLE " + BACKUP_MD5_COLUMNS.TABLE_NAME + " (" + BACKUP_MD5_COLUMNS._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + BACKUP_MD5_COLUMNS.MD5 + " TEXT," + BACKUP_MD5_COLUMNS.TYPE + " INTEGER" + ");";
	/**
	 * The final column is written as the literal "md5", which equals PIC_INFO_COLUMNS.MD5.
	 * MODIFIED_TIME is declared LONG, which SQLite accepts and treats with numeric affinity.
	 */
	public static final String CREATE_PIC_SQL = "CREATE TABLE pic_info (" + PIC_INFO_COLUMNS._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + PIC_INFO_COLUMNS.DATA + " TEXT," + PIC_INFO_COLUMNS.IS_BACKUPED
			+ " INTEGER," + PIC_INFO_COLUMNS.ORIGINAL_ID + " INTEGER," + PIC_INFO_COLUMNS.MODIFIED_TIME + " LONG,"
			+ PIC_INFO_COLUMNS.BUCKET_NAME + " TEXT," + PIC_INFO_COLUMNS.BUCKET_ID + " TEXT," + PIC_INFO_COLUMNS.USER_ID
			+ " TEXT," + PIC_INFO_COLUMNS.SID + " TEXT," + "md5" + " TEXT);";
	
	/**
	 * Same column layout as pic_info, applied to the backup_pic_info table.
	 */
	public static final String CREATE_BACKUP_PIC_SQL = "CREATE TABLE backup_pic_info (" + BACKUP_PIC_INFO_COLUMNS._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," + BACKUP_PIC_INFO_COLUMNS.DATA + " TEXT,"
			+ BACKUP_PIC_INFO_COLUMNS.IS_BACKUPED + " INTEGER," + BACKUP_PIC_INFO_COLUMNS.ORIGINAL_ID + " INTEGER,"
			+ BACKUP_PIC_INFO_COLUMNS.MODIFIED_TIME + " LONG," + BACKUP_PIC_INFO_COLUMNS.BUCKET_NAME + " TEXT,"
			+ BACKUP_PIC_INFO_COLUMNS.BUCKET_ID + " TEXT," + BACKUP_PIC_INFO_COLUMNS.USER_ID + " TEXT,"
			+ BACKUP_PIC_INFO_COLUMNS.SID + " TEXT," + "md5" + " TEXT);";

	/**
	 * Expands to "CREATE TABLE news (_id INTEGER PRIMARY KEY autoincrement,content TEXT,type
	 * TEXT,read_flag INTEGER);".
	 */
	public static final String CREATE_NEWS_TABLE_PIC_SQL = "CREATE TABLE " + NEWS_COLUMNS.TABLE_NAME + " ("
			+ NEWS_COLUMNS._ID + " INTEGER PRIMARY KEY autoincrement," + NEWS_COLUMNS.CONTENT + " TEXT,"
			+ NEWS_COLUMNS.TYPE + " TEXT," + NEWS_COLUMNS.READ_FLAG + " INTEGER);";

	/**
	 * The database name and version for the main gallery database; they are not used by
	 * NewsDBOperation.
	 */
	public static final String DB_NAME = "cloud_gallery";
	public static final int DB_VERSION = 3;
	
	/**
	 * Column names for backup_pic_info; they mirror PIC_INFO_COLUMNS one for one.
	 */
	public static final class BACKUP_PIC_INFO_COLUMNS implements BaseColumns {
		public static final String TABLE_NAME = "backup_pic_info";
		public static final String DATA = "data";
		public static final String IS_BACKUPED = "is_backuped";
		public static final String ORIGINAL_ID = "original_id";
		public static final String MODIFIED_TIME = "modified_time";
		public static final String BUCKET_NAME = "bucket_name";
		public static final String BUCKET_ID = "bucket_id";
		public static final String USER_ID = "user_id";
		public static final String SID = "sid";
		public static final String MD5 = "md5";
	}
	
	public static final class PIC_INFO_COLUMNS implements BaseColumns {
		public static final String TABLE_NAME = "pic_info";
		public static final String DATA = "data";
		public static final String IS_BACKUPED = "is_backuped";
		public static final String ORIGINAL_ID = "original_id";
		public static final String MODIFIED_TIME = "modified_time";
		public static final String BUCKET_NAME = "bucket_name";
		public static final String BUCKET_ID = "bucket_id";
		public static final String USER_ID = "user_id";
		public static final String SID = "sid";
		public static final String MD5 = "md5";
	}
	
	/**
	 * Column names for the "md5" table; the table and its hash column share the name "md5".
	 */
	public static final class BACKUP_MD5_COLUMNS implements BaseColumns {
		public static final String TABLE_NAME = "md5";
		public static final String MD5 = "md5";
		public static final String TYPE = "type";
		public static final String COMPRESS_RATE = "compress_rate";
	}
	
	public static final class UPLOAD_PIC_COLUMNS implements BaseColumns {
		public static final String MD5 = "md5";
		public static final String PATH = "path";
		public static final String ALBUM_ID = "album_id";
		public static final String PERMISSION = "permission";	
		public static final String SOURCE = "source";
		
		public static final String TABLE_NAME = "upload";
	}
	
	public static final class GROUP_ALBUM_UPLOAD_PIC_COLUMNS implements BaseColumns{
		public static final String PATH = "path";
		public static final String ALBUM_ID = "album_id";
		public static final String POST_ID = "post_id";
		public static final String BATCH_ID = "batch_id";
		/**
		 * SQLite treats column names case-insensitively, so "Oid" also matches "oid" in queries.
		 */
		public static final String OID = "Oid";
		public static final String PERMISSION = "permission";
		public static final String SOURCE = "source";
		
		public static final String TABLE_NAME = "group_album_upload";
	}
	
	/**
	 * Column names for the news table that NewsDBOperation reads and writes; read_flag holds 0 for
	 * unread and 1 for read.
	 */
	public static final class NEWS_COLUMNS implements BaseColumns{
		public static final String CONTENT = "content";
		public static final String TYPE = "type";
		public static final String READ_FLAG = "read_flag";
		
		public static final String TABLE_NAME = "news";
	}
}
