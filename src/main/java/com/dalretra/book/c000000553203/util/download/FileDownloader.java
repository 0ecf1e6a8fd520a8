/*
 * Downloads one file over a single connection and can resume where it left off. The byte count
 * already written is kept in the database's download log under thread id 1. download reads that
 * count and asks the server for the rest with a Range header. It writes the data at that offset
 * and updates the log and the percentage whenever the percentage changes. The loop ends early when
 * setStopFlag is called or when the application's download time mark no longer matches the one
 * given here. Only a fully received file clears the log and is reported as 100.
 */
package com.dalretra.book.c000000553203.util.download;

import android.content.Context;

import com.dalretra.book.c000000553203.CartoonBookApplication;
import com.dalretra.book.c000000553203.R;
import com.dalretra.book.c000000553203.db.DBService;
import com.dalretra.book.c000000553203.util.SysUtil;
import com.dalretra.book.c000000553203.util.Tool;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件下载器：单线程断点续传，已下载长度记录在filedownlog中
 */
public class FileDownloader {

	/** 下载线程编号（只用一条线程） */
	private static final int THREAD_ID = 1;

	private DBService dbService;
	private String contentId;
	private String downloadUrl;
	private File saveFile;
	private long downloadTimeMark;
	private volatile boolean isStop = false;

	/**
	 * @param saveDirPath
	 *            保存目录，文件名为 SysUtil.getDownloadFileName(opus_code, contentId)
	 * @param downloadTimeMark
	 *            下载时间标记，与应用中的标记不同时停止下载
	 */
	public FileDownloader(Context context, String contentId, String downloadUrl,
			String saveDirPath, long downloadTimeMark) {
		// Each downloader opens its own DBService for the log, progress and status updates.
		this.dbService = new DBService(context);
		this.contentId = contentId;
		this.downloadUrl = downloadUrl;
		this.downloadTimeMark = downloadTimeMark;
		File saveDir = new File(saveDirPath);
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		this.saveFile = new File(saveDir, SysUtil.getDownloadFileName(context.getResources()
				.getString(R.string.opus_code), contentId));
	}

	/**
	 * 停止下载，保留下载记录以便续传
	 */
	public void setStopFlag() {
		// Because the field is volatile, a call from another thread is seen by the download loop
		// before its next read.
		isStop = true;
	}

	public void updateDownloadStatus(String contentId, int status) {
		dbService.updateDownloadStatus(contentId, status);
	}

	private boolean isStopped() {
		// Setting a new mark in the application stops every downloader created with an older mark,
		// with no need to hold a reference to them.
		return isStop
				|| downloadTimeMark != CartoonBookApplication.getInstance().getDownloadTimeMark();
	}

	/**
	 * 从已记录的长度开始下载，进度（百分比）通知给listener，100表示下载完成
	 * 
	 * @return 已下载的长度
	 */
	public int download(DownloadProgressListener listener) throws IOException {
		Map<Integer, Integer> data = dbService.getData(contentId);
		boolean hasLog = data.containsKey(THREAD_ID);
		// With no log the download starts at byte 0.
		int downLength = hasLog ? data.get(THREAD_ID) : 0;

		HttpURLConnection con = Tool.getConnection(downloadUrl);
		if (con == null) {
			throw new IOException("can not connect: " + downloadUrl);
		}
		try {
			if (downLength > 0) {
				// Sent only when resuming. For example, 500000 saved bytes give "bytes=500000-".
				con.setRequestProperty("Range", "bytes=" + downLength + "-");
			}
			int code = con.getResponseCode();
			// A 200 reply carries the whole file, so writing restarts at offset 0. A 206 reply
			// keeps the saved offset, and any other code throws.
			if (code == HttpURLConnection.HTTP_OK) {
				// 服务器不支持续传时从头下载
				downLength = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code + ": " + downloadUrl);
			}
			// Total size is the offset plus the length of this reply, e.g. 500000 + 1500000 =
			// 2000000.
			int fileSize = downLength + con.getContentLength();
			// A first download creates the log row with its starting length; later calls only
			// update it.
			if (!hasLog) {
				dbService.saveDownloadLog(contentId, threadLength(downLength));
			}
			InputStream in = con.getInputStream();
			// In mode "rwd" each write of file content reaches the device synchronously, so the
			// logged length does not run ahead of the data on disk.
			RandomAccessFile file = new RandomAccessFile(saveFile, "rwd");
			try {
				// Seeking to the offset puts the new bytes right after those already kept.
				file.seek(downLength);
				byte[] buffer = new byte[8 * 1024];
				int progress = -1;
				int len;
				// The stop check runs before each read, so a stop takes effect within one 8 KB
				// chunk.
				while (!isStopped() && (len = in.read(buffer)) != -1) {
					file.write(buffer, 0, len);
					downLength += len;
					// The long multiply avoids int overflow. For example, 30000000 × 100 is above
					// 2147483647. 1000000 of 2000000 bytes gives 50.
					int percent = fileSize > 0 ? (int) (downLength * 100L / fileSize) : 0;
					// The database and listener are touched only when the whole percentage
					// changes, so there are at most 100 updates. 100 itself is left for the
					// completion branch below.
					if (percent != progress && percent < 100) {
						progress = percent;
						dbService.updateDownloadLog(contentId, threadLength(downLength));
						dbService.updateDownloadProgress(contentId, percent);
						listener.onDownloadSize(percent);
					}
				}
			} finally {
				file.close();
				in.close();
			}
			// A stop or an early end of stream leaves downLength short, and the log then keeps it
			// for the next resume.
			if (downLength == fileSize) {
				dbService.deleteDownloadLog(contentId);
				dbService.updateDownloadProgress(contentId, 100);
				listener.onDownloadSize(100);
			} else {
				dbService.updateDownloadLog(contentId, threadLength(downLength));
			}
			return downLength;
		} finally {
			con.disconnect();
		}
	}

	/**
	 * Wraps one length in the thread-id-to-length map that DBService's log methods take.
	 */
	private static Map<Integer, Integer> threadLength(int length) {
		Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		map.put(THREAD_ID, length);
		return map;
	}
}
