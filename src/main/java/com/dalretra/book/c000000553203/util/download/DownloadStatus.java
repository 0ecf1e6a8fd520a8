/*
 * Integer codes for a download's state, from 0 for not downloaded through 5 for an error.
 */
package com.dalretra.book.c000000553203.util.download;

public class DownloadStatus {

	public final static int NO_DOWNLOAD = 0;// 尚未下载
	public final static int WAITING = 1;   // 等待下载
	public final static int DOWNLOADING = 2;// 下载中
	public final static int PAUSE = 3;// 暂停下载
	public final static int FINISH = 4;// 已下载完
	public final static int ERROR = 5;// 下载出错

}
