/*
 * Keeps an in-memory list of download sessions loaded from DBService and sends start, pause and
 * continue requests to DownloadService as intents with action strings. Only addDownload writes to
 * the database; deletion and status changes touch in-memory objects only.
 */
package com.dalretra.book.c000000553203.util.download;

import android.content.Context;
import android.content.Intent;

import com.dalretra.book.c000000553203.db.DBService;
import com.dalretra.book.c000000553203.model.Session;
import com.dalretra.book.c000000553203.service.DownloadService;

import java.util.ArrayList;

/**
 * 此类用于从数据库读出图书下载列表并保存到列表中，提供增删改查的方法，
 * 并通过DownloadService开始、暂停和继续下载
 */
public class DownloadManagerImpl implements DownloadManager {

	private DBService dbService;
	private Context mContext;
	private ArrayList<Session> mDownloadList;

	public DownloadManagerImpl(Context cxt) {
		mContext = cxt;
		mDownloadList = new ArrayList<Session>();
		dbService = new DBService(cxt);
		// Replaces the empty list just created with the stored download list.
		mDownloadList = dbService.getDownloadList();
	}

	@Override
	public void addDownload(Session session) {
		mDownloadList.add(session);
		dbService.insertDownloadList(session);
	}

	@Override
	public void deleteDownload(Session session) {
		// Removes from memory only; the stored list keeps the session.
		mDownloadList.remove(session);
	}

	@Override
	public void startDownload() {
		Intent intent_start = new Intent(mContext, DownloadService.class);
		intent_start.setAction("add_to_download");
		mContext.startService(intent_start);
	}

	@Override
	public ArrayList<Session> getQueuedDownloads() {
		// Returns the live list, so a caller's changes alter the queue itself.
		return mDownloadList;
	}

	@Override
	public void changeDownloadStatus(Session session, int statu) {
		session.setStatus(statu);
	}

	// 暂停下载
	@Override
	public void pauseDownload(int bookId, String chapterId) {
		Intent intent = new Intent(mContext, DownloadService.class);
		intent.setAction("download_pause");
		// The book and chapter ids travel under the keys intexId and contentId, and
		// continueDownload uses the same keys.
		intent.putExtra("intexId", bookId);
		intent.putExtra("contentId", chapterId);
		mContext.startService(intent);
	}

	// 继续下载
	@Override
	public void continueDownload(int bookId, String chapterId) {
		Intent intent = new Intent(mContext, DownloadService.class);
		intent.setAction("download_continue");
		intent.putExtra("intexId", bookId);
		intent.putExtra("contentId", chapterId);
		mContext.startService(intent);
	}
}
