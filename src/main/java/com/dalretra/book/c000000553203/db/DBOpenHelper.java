/*
 * Creates and upgrades the app's SQLite database, which holds per-thread download logs, course
 * details, the download queue and per-opus update times, and hands out one shared helper through
 * getInstance.
 */
package com.dalretra.book.c000000553203.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建存储下载记录与课程信息的数据库
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DBNAME = "dalretra.db";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which clears the
	 * download and course tables.
	 */
	private static final int VERSION = 1;
	private static DBOpenHelper helper = null;

	/**
	 * Synchronized so two threads cannot each create a helper; the first caller's context is kept
	 * for the life of the instance.
	 */
	public static synchronized DBOpenHelper getInstance(Context context) {
		if (helper == null) {
			helper = new DBOpenHelper(context);
		}
		return helper;
	}

	/**
	 * Closes the shared helper's database but keeps the instance, so a later getInstance returns
	 * the same helper, which opens the database again on next use.
	 */
	public static synchronized void destoryInstance() {
		if (helper != null)
			helper.close();
	}

	public DBOpenHelper(Context context) {
		super(context, DBNAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement,"
				+ "content_id text not null, downpath varchar(100), threadid INTEGER, downlength INTEGER)");
		db.execSQL("CREATE TABLE IF NOT EXISTS content_info (content_autoid text, content_id text not null primary key, "
				+ " content_name text default null, is_free integer default 1, quality integer default 1 , "
				+ " index_id integer default 0 ,"
				+ " add_date datetime default(datetime('now', 'localtime')), download_url text default null, "
				+ " content_length INT64 default 0, save_path text default null)");
		db.execSQL("CREATE TABLE IF NOT EXISTS download_list (id integer primary key autoincrement,"
				+ "content_id text not null, quality integer default 1 , "
				+ " add_date datetime default(datetime('now', 'localtime')), download_url text default null, "
				+ " progress integer default 0, "
				+ " save_path text default null, "
				+ " status integer default 0, "
				+ " finish_date datetime default (datetime('now', 'localtime')))");
		db.execSQL("CREATE TABLE IF NOT EXISTS opus_info (opus_id text not null primary key, update_time text default null)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// opus_info is not dropped, and onCreate's IF NOT EXISTS leaves it as it is, so stored
		// update times survive an upgrade.
		db.execSQL("DROP TABLE IF EXISTS filedownlog");
		db.execSQL("DROP TABLE IF EXISTS content_info");
		db.execSQL("DROP TABLE IF EXISTS download_list");
		onCreate(db);
	}

}
