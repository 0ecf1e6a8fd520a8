/*
 * Plain holder for one episode, shared by the catalogue, the download list and the play list. Its
 * only logic turns the byte count set through setContentLength into megabytes, as a decimal for
 * adding up selected sizes and as display text.
 */
package com.dalretra.book.c000000553203.model;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 节目（章节）对象：目录、下载列表和播放列表共用
 */
public class Session {

	/**
	 * 1024 × 1024 = 1048576 bytes per megabyte.
	 */
	private static final BigDecimal BYTES_PER_MB = new BigDecimal(1024 * 1024);

	private int indexId;
	private String contentId;
	private String contentName;
	/** "0" 免费, "1" 收费 */
	private String isFree;
	/** 资源大小（字节） */
	private long contentLength;
	/** 下载状态，取 DownloadStatus 的值 */
	private int status;
	/** 下载进度（百分比） */
	private int progress;
	private String savePath;
	private boolean checked = false;

	public int getIndexId() {
		return indexId;
	}

	public void setIndexId(int indexId) {
		this.indexId = indexId;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getContentName() {
		return contentName;
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	public String getIsFree() {
		return isFree;
	}

	public void setIsFree(String isFree) {
		this.isFree = isFree;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * 资源大小（MB，保留两位小数），用于累计已选下载大小
	 */
	public BigDecimal getResourceSizeDecimal() {
		// Rounds half-up to two decimals. For example, 2726298 bytes / 1048576 ≈ 2.6000004, which
		// gives 2.60; a length of 0 gives 0.00.
		return new BigDecimal(contentLength).divide(BYTES_PER_MB, 2, RoundingMode.HALF_UP);
	}

	/**
	 * 资源大小文字，如 "2.60MB"
	 */
	public String getResourceSize() {
		// toPlainString never switches to exponent notation, so 0 bytes reads "0.00MB" and a large
		// size keeps all of its digits.
		return getResourceSizeDecimal().toPlainString() + "MB";
	}
}
