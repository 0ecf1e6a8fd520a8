/*
 * Callback interface with one method that receives a download size.
 */
package com.dalretra.book.c000000553203.util.download;

/**
 *@param size
 *            下载长度
 */

public interface DownloadProgressListener {

	 public void onDownloadSize(int size);
}
