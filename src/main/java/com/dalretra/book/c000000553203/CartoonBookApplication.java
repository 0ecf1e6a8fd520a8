/*
 * Keeps process-wide state for the app: a static reference to the running Application, a login
 * flag, the current user number, a download time mark and a home page context, each read and
 * written through plain getters and setters. onCreate also builds the single DownloadManager, so
 * getInstance and getDownloadManager return null until the platform has created the Application.
 */
package com.dalretra.book.c000000553203;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.dalretra.book.c000000553203.service.DownloadService;
import com.dalretra.book.c000000553203.util.Tool;
import com.dalretra.book.c000000553203.util.download.DownloadManager;
import com.dalretra.book.c000000553203.util.download.DownloadManagerImpl;

public class CartoonBookApplication extends Application {
	/**
	 * 是否登录
	 */
	private boolean isLogin = false;
	/**
	 * 预留下载时间标记
	 */
	private long downloadTimeMark = -1;
	
	/**
	 * 当前登录用户手机号
	 */
	private String currentUserMsisdn="-1";
	
	private Context homePageActivityContext;
	
	public Context getHomePageActivityContext() {
		return homePageActivityContext;
	}

	public void setHomePageActivityContext(Context homePageActivityContext) {
		this.homePageActivityContext = homePageActivityContext;
	}

	/**
	 * Static, so any class can reach this object through getInstance without being handed a
	 * Context.
	 */
	private static CartoonBookApplication cartoonBookApplication;
	
	public static  CartoonBookApplication getInstance(){
		return cartoonBookApplication;
	}
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		CartoonBookApplication.cartoonBookApplication = this;
		setLoginState(false);
		mDownloadManager = new DownloadManagerImpl(this);
	}
	
	private DownloadManager mDownloadManager;
	
	public DownloadManager getDownloadManager() {
		return mDownloadManager;
	}
	
	public boolean isLogin(){
		return isLogin;
	}

	public void setLoginState(boolean loginState){
		isLogin = loginState;
		Tool.printLog("setLoginState:"+String.valueOf(isLogin));
	}

	public void setCurrentUserMsisdn(String currentUserMsisdn){
		this.currentUserMsisdn = currentUserMsisdn;
	}
	
	public String getCurrentUserMsisdn(){
		return currentUserMsisdn;
	}
	
	public void setDownloadTimeMark(long time){
		this.downloadTimeMark = time;
	}
	
	public long getDownloadTimeMark(){
		return downloadTimeMark;
	}
	
	/**
	 * DownloadService is stopped first because System.exit(0) ends the process and nothing after
	 * it runs.
	 */
	public void exit(){
		Intent intent = new Intent(this,DownloadService.class);
		intent.setAction("stop download service");
		stopService(intent);
		System.exit(0);
	}
	
}
