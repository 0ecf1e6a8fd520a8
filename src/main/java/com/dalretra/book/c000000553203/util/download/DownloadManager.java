/*
 * Contract for a queue of Session downloads: adding, removing and listing sessions, setting a
 * session's status, and starting, pausing or resuming downloads by book and chapter id.
 */
package com.dalretra.book.c000000553203.util.download;

import com.dalretra.book.c000000553203.model.Session;

import java.util.ArrayList;

public interface DownloadManager {
	public void addDownload(Session session);
	public void deleteDownload(Session session);
	public void startDownload();
	public void pauseDownload(int bookId, String chapterId);
	public void continueDownload(int bookId, String chapterId);
	public void changeDownloadStatus(Session session, int statu);
	public ArrayList<Session> getQueuedDownloads();
}
