/*
 * Reads and writes the course catalogue, the download queue and per-thread download offsets in the
 * shared SQLite database. Each method fetches the database from the single DBOpenHelper instance
 * and stores it in the db field, so calls on one object replace each other's reference. Writes run
 * inside a transaction that commits only after every statement has succeeded. Several methods
 * close the database when done, and the helper opens it again on the next call.
 */
package com.dalretra.book.c000000553203.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalretra.book.c000000553203.R;
import com.dalretra.book.c000000553203.model.Session;
import com.dalretra.book.c000000553203.util.SysUtil;
import com.dalretra.book.c000000553203.util.download.DownloadStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业务Bean方法实现类
 */
public class DBService {
	// 下载记录
	private DBOpenHelper openHelper;
	private SQLiteDatabase db;
	private Context context;

	public DBService(Context context) {
		openHelper = DBOpenHelper.getInstance(context);
		this.context = context;
	}

	/**
	 * 获取每条线程已经下载的文件长度
	 * 
	 * @param contentId
	 *            :课程code
	 * @return
	 */
	public Map<Integer, Integer> getData(String contentId) {
		// Each row becomes threadid to downlength; if a thread has several rows the last one read
		// wins, and a content with no log gives an empty map.
		db = openHelper.getReadableDatabase();
		Cursor cursor = openHelper
				.getReadableDatabase()
				.rawQuery(
						"select threadid, downlength from filedownlog where content_id=?",
						new String[] { contentId });
		Map<Integer, Integer> data = new HashMap<Integer, Integer>();
		while (cursor.moveToNext()) {
			data.put(cursor.getInt(0), cursor.getInt(1));
		}
		cursor.close();
		return data;
	}

	/**
	 * 保存每条线程已经下载的文件长度
	 * 
	 * @param contentId
	 *            :课程code
	 * @param map
	 */
	public void saveDownloadLog(String contentId, Map<Integer, Integer> map) {
		db = openHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// getWritableDatabase returns the same open database as db, so every insert joins the
			// transaction begun above; if one throws, endTransaction rolls all of them back.
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
				openHelper
						.getWritableDatabase()
						.execSQL(
								"insert into filedownlog(content_id, threadid, downlength) values(?,?,?)",
								new Object[] { contentId, entry.getKey(),
										entry.getValue() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 更新线程下载信息
	 * 
	 * @param contentId
	 *            :课程code
	 * @param map
	 */
	public void updateDownloadLog(String contentId, Map<Integer, Integer> map) {
		db = openHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Only existing rows change: a thread that has no row from saveDownloadLog gains none
			// here.
			for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
				openHelper
						.getWritableDatabase()
						.execSQL(
								"update filedownlog set downlength=? where content_id=? and threadid=?",
								new Object[] { entry.getValue(), contentId,
										entry.getKey() });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

	}

	/**
	 * 更新下载进度
	 * 
	 * @param contentId
	 *            :课程code
	 * @param progress
	 *            :进度
	 */
	public void updateDownloadProgress(String contentId, int progress) {
		db = openHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			openHelper
					.getWritableDatabase()
					.execSQL(
							"update download_list set progress=? where content_id=?",
							new Object[] { progress, contentId });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Reaching 100 closes the database after the update; progress below that leaves it open
		// for the next update.
		if(100==progress){
			db.close();
		}
	}
	
	/**
	 * 更新下载状态
	 * 
	 * @param contentId
	 *            :课程code
	 * @param status
	 *            :状态
	 */
	public void updateDownloadStatus(String contentId, int status) {
		db = openHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			openHelper
					.getWritableDatabase()
					.execSQL(
							"update download_list set status=? where content_id=?",
							new Object[] { status, contentId });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 删除下载记录
	 * 
	 * @param contentId
	 *            :课程code
	 */
	public void deleteDownloadLog(String contentId) {
		// Not wrapped in a transaction; the single delete removes every thread row for this
		// content.
		db = openHelper.getWritableDatabase();
		db.execSQL("delete from filedownlog where content_id=?",
				new Object[] { contentId });
		db.close();
	}

	/**
	 * 更新课程信息
	 * 
	 * @param jsonArray
	 *            :课程信息
	 */
	public void updateContentInfoList(JSONArray jsonArray) throws JSONException {
		db = openHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Clearing and refilling happen in one transaction, so a JSONException from a missing
			// key rolls the delete back and the old catalogue stays; the exception then also skips
			// the close below.
			db.execSQL("delete from content_info");
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject play = jsonArray.getJSONObject(i);
					// contentCode, contentName, isFree, sequence and size fill content_id,
					// content_name, is_free, index_id and content_length. Two objects with the
					// same contentCode break the content_id primary key, and that error rolls back
					// the whole refill.
					db.execSQL(
							"insert into  content_info(content_id,content_name,is_free,index_id,content_length) values (?,?,?,?,?)",
							new Object[] { play.getString("contentCode"),
									play.getString("contentName"),
									play.getInt("isFree"),
									play.getInt("sequence"),
									play.getLong("size") });
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}

	/**
	 * 插入第一课程
	 */
	public void insertFirstSession() {
		db = openHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Replaces the whole catalogue with a single row whose content id is the opus_code
			// string followed by "1", with is_free 1, index 1 and length 30000.
			db.execSQL("delete from content_info");
			db.execSQL(
					"insert into  content_info(content_id,content_name,is_free,index_id,content_length) values (?,?,?,?,?)",
					new Object[] {
							context.getResources().getString(
									R.string.opus_code)
									+ "1",
							context.getResources().getString(
									R.string.first_session_name),
							1, 1, 30000L });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}

	/**
	 * 插入下载列表
	 * 
	 * @param session
	 *            设置课程List
	 */
	public void insertDownloadList(Session session) {
		
		db = openHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// The row starts as WAITING, progress takes its column default of 0, and the save path
			// is built by SysUtil from the opus code and content id. download_list has no unique
			// key on content_id, so queuing the same session twice adds a second row.
			db.execSQL(
					"insert into  download_list(content_id,save_path,status) values (?,?,?)",
					new Object[] {
							session.getContentId(),
							SysUtil.getDownloadFilePath(SysUtil
									.getDownloadFileName(
											context.getResources().getString(
													R.string.opus_code),
											session.getContentId())),
							DownloadStatus.WAITING });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}

	/**
	 * 获取数据库中，课程的最后更新时间。
	 * 
	 * @return 课程的最后更新时间
	 */
	public String getOpusUpdateTime(String opusId) {
		db = openHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery(
				"select update_time from opus_info where opus_id=?",
				new String[] { opusId });
		// With no row for the opus there is no update time yet.
		String updateTime = cursor.moveToFirst() ? cursor.getString(0) : null;
		cursor.close();
		db.close();
		return updateTime;
	}

	/**
	 * 获取已下载文件地址
	 * 
	 * @param contentId
	 *            :课程code
	 * @return
	 */
	public String getContentSavePath(String contentId) {
		db = openHelper.getReadableDatabase();
		Cursor cursor = db
				.rawQuery(
						"select save_path from download_list where content_id=?",
						new String[] { contentId });
		// When several rows share the content id, the path of the first one returned is used.
		cursor.moveToFirst();
		String savePathUrl = cursor.getString(0);
		cursor.close();
		return savePathUrl;
	}

	/**
	 * 获取所有的课程列表
	 * 
	 * @return 课程列表
	 */
	public List<Session> getOpusSessionList() {
		db = openHelper.getReadableDatabase();
		// The LEFT JOIN keeps every course, including ones never queued, whose download columns
		// come back NULL; a course queued twice yields two sessions.
		Cursor cursor = db
				.rawQuery(
						"SELECT T1.index_id,T1.content_id,T1.content_name,T1.is_free,T1.content_length,"
								+ "T2.status,T2.progress,T2.save_path FROM content_info T1  LEFT JOIN download_list T2 ON T1.content_id == T2.content_id",
						new String[] {});
		List<Session> sessions = new ArrayList<Session>();
		while (cursor.moveToNext()) {
			Session session = new Session();
			// For indexId 1 the stored length, status, progress and path are replaced by fixed
			// values: length 2726298, FINISH, 100, and a path built from the
			// first_session_video_name string.
			if(1 == cursor.getInt(0)){
				// 第一课程内置，视为已下载完成
				session.setIndexId(cursor.getInt(0));
				session.setContentId(cursor.getString(1));
				session.setContentName(cursor.getString(2));
				session.setIsFree(cursor.getString(3));
				session.setContentLength(2726298L);
				session.setStatus(DownloadStatus.FINISH);
				session.setProgress(100);
				session.setSavePath(SysUtil.getDownloadFilePath(context.getResources().getString(R.string.first_session_video_name)));
			}else{
				// Column indexes follow the SELECT order, from 0 for index_id to 7 for save_path.
				session.setIndexId(cursor.getInt(0));
				session.setContentId(cursor.getString(1));
				session.setContentName(cursor.getString(2));
				session.setIsFree(cursor.getString(3));
				session.setContentLength(cursor.getLong(4));
				session.setStatus(cursor.getInt(5));
				session.setProgress(cursor.getInt(6));
				session.setSavePath(cursor.getString(7));
			}
			sessions.add(session);
		}
		cursor.close();
		db.close();
		return sessions;
	}

	/**
	 * 获取所有的下载列表
	 * 
	 * @return 下载列表
	 */
	public ArrayList<Session> getDownloadList() {
		db = openHelper.getReadableDatabase();
		// The join runs the other way from getOpusSessionList: every queued download appears, and
		// one with no matching course gets NULL course columns.
		Cursor cursor = db
				.rawQuery(
						"SELECT T1.index_id,T1.content_id,T1.content_name,T1.is_free,T1.content_length,"
								+ "T2.status,T2.progress,T2.save_path FROM download_list T2  LEFT JOIN content_info T1  ON T1.content_id == T2.content_id",
						new String[] {});
		ArrayList<Session> sessions = new ArrayList<Session>();
		while (cursor.moveToNext()) {
			Session session = new Session();
			session.setIndexId(cursor.getInt(0));
			session.setContentId(cursor.getString(1));
			session.setContentName(cursor.getString(2));
			session.setIsFree(cursor.getString(3));
			session.setContentLength(cursor.getLong(4));
			session.setStatus(cursor.getInt(5));
			session.setProgress(cursor.getInt(6));
			session.setSavePath(cursor.getString(7));
			sessions.add(session);
		}
		cursor.close();
		db.close();
		return sessions;
	}

}
