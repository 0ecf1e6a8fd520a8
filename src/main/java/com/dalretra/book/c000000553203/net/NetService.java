package com.dalretra.book.c000000553203.net;

import android.content.Context;

/**
 * 服务器请求操作 该类为单例类
 */
public class NetService {

	/** 安卓接口对应地址 */
	public static String SERVER = "http://203.0.113.35:8091/cartoonbook/service";

	/** 单例对象 */
	private static NetService mNetServiceInstance = null;

	/** 令牌 */
	private AccessToken mAccessToken = null;

	/**
	 * 单例对象
	 * 
	 * @return
	 */
	public static NetService getInstance() {
		// Created on first call, so the constructor's gzip header setup runs once.
		if (mNetServiceInstance == null) {
			mNetServiceInstance = new NetService();
		}
		return mNetServiceInstance;
	}

	/**
	 * 构造
	 */
	private NetService() {
		// 设置gzip压缩
		Utility.setRequestHeader("Accept-Encoding", "gzip");
	}

	/**
	 * 设置令牌
	 * 
	 * @param token
	 */
	public void setAccessToken(AccessToken token) {
		// Starts as null until set. Every later request passes whatever token is held here.
		mAccessToken = token;
	}

	/**
	 * 获得令牌
	 * 
	 * @return
	 */
	public AccessToken getAccessToken() {
		return mAccessToken;
	}

	/**
	 * 服务器请求
	 * 
	 * @param context
	 * @param url
	 *            请求URL
	 * @param params
	 *            参数
	 * @param httpMethod
	 *            GET,POST
	 * @return
	 * @throws NetException
	 */
	public String request(Context context, String url, NetParameters params, String httpMethod)
			throws NetException {
		// All calls from NetApis funnel through here with the current token.
		return Utility.openUrl(context, url, httpMethod, params, mAccessToken);
	}
}
