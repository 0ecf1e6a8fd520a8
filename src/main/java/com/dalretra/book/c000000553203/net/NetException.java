/*
 * Checked exception for a failed request, carrying a message and, when there is one, the
 * underlying cause.
 */
package com.dalretra.book.c000000553203.net;

/**
 * 网络请求异常：连接失败或服务器返回非200状态
 */
public class NetException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetException(String message) {
		super(message);
	}

	public NetException(String message, Throwable cause) {
		super(message, cause);
	}
}
