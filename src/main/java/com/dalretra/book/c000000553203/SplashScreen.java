/*
 * Shows a full-screen splash layout, then does startup work on a background thread and opens
 * HomepageActivity. The thread waits until the splash time is counted out or a touch clears
 * _active. It then runs first-start setup, copies resources when an SD card is present and, when
 * the network is up, fetches opus content and stores it if it changed. The home page is started
 * from the thread's finally block, so only an interrupt from onDestroy keeps it from opening.
 */
package com.dalretra.book.c000000553203;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.dalretra.book.c000000553203.activity.HomepageActivity;
import com.dalretra.book.c000000553203.db.DBService;
import com.dalretra.book.c000000553203.net.NetApis;
import com.dalretra.book.c000000553203.net.NetException;
import com.dalretra.book.c000000553203.util.ConstantValue;
import com.dalretra.book.c000000553203.util.SysUtil;
import com.dalretra.book.c000000553203.util.Tool;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreen extends Activity {
	
	// Splash screen timer
	protected boolean _active = true;
	/**
	 * Counted in the loop's own units: each pass adds 100 but sleeps only 20 ms, so 2000 ends
	 * after 20 passes, about 400 ms of sleep.
	 */
	protected int _splashTime = 2000; 
	/**
	 * Stays empty when no SD card is present and is then passed to the home page as is.
	 */
	private String playUrl = "";
	private Bundle bundle;
	private String responeOpusContent = "";
	private SysUtil sysUtil;
	private DBService dBService;
	
	private NetApis netApis;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去除全屏标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Tool.printLog("CallPlayer.onCreate()!");
		//开始播放之前先设定一个主播放界面
		setContentView(R.layout.splashscreen);

		// Created before the thread starts, since the thread uses netApis, sysUtil and dBService.
		netApis = new NetApis(this);
		
		sysUtil = new SysUtil(this);
		
		dBService = new DBService(this);
		splashTread.start();
	}

	// Waits for the splash timer (or a touch), prepares data, then opens the home page
	Thread splashTread = new Thread() {
		@Override
		public void run() {
			try {
				int waited = 0;
				// A touch sets _active to false, which ends the loop at its next check.
				while (_active && (waited < _splashTime)) {
					try {
						sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
						// Destroyed before the wait ended: the interrupt is kept so the home page is
						// not opened.
						interrupt();
						return;
					}
					if (_active) {
						waited += 100;
					}
				}
				// The flag is saved even when the insert fails, so a failed insert is not retried
				// on later starts.
				if(false == sysUtil.getBoolean("is_not_first_run")){
					try {
						dBService.insertFirstSession();
					} catch (SQLiteException e) {
						e.printStackTrace();
					}
					sysUtil.saveBoolean("is_not_first_run", true);
				}
				
				if (SysUtil.isHasSDCard()) {
					SysUtil.copyResToSdcard(SplashScreen.this, "cartoonbook");
				}
				//判断网络是否可用
				Tool.printLog("netWorkMode:"+SysUtil.getNetworkMode(SplashScreen.this));
				// Without a network the content stays empty, the parse below throws JSONException
				// and the stored content is left unchanged.
				if(SysUtil.checkNetworkStatus(SplashScreen.this)){
					try {
						responeOpusContent = netApis
								.getOpusContent(getResources().getString(
										R.string.opus_code));
					} catch (NetException e) {
						e.printStackTrace();
					}
				}
				try {
					JSONObject jsonObjRespone = new JSONObject(responeOpusContent);
					if (jsonObjRespone != null
							&& ConstantValue.RESULT_CODE_SUCCESS.equals(jsonObjRespone.getString("resultCode"))) {
						// Items, name and description are rewritten only when the stored
						// updateTime, "0" if unset, differs from the server's modifyTime.
						if(!sysUtil.getString("updateTime", "0").equals(
								jsonObjRespone.getJSONObject("content").getString("modifyTime"))){
							dBService.updateContentInfoList(jsonObjRespone.getJSONObject("content").getJSONArray("items"));
							sysUtil.saveString("opusName", jsonObjRespone.getJSONObject("content")
									.getString("name"));
							sysUtil.saveString("opusDescription", jsonObjRespone.getJSONObject("content")
									.getString("description"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (SQLiteException e) {
					e.printStackTrace();
				}
				
			} finally {
				try {
					// Reached after parse or database errors too, since those are caught inside
					// the try block.
					if (!isInterrupted()) {
						startPlayer();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onStart() {
		Tool.printLog("CallPlayer.onStart() called!");
		super.onStart();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		Tool.printLog("CallPlayer->onConfigurationChanged() called!");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onDestroy() {
		Tool.printLog("CallPlayer.onDestroy() called!");
		super.onDestroy();
		// Interrupting ends the wait, and the home page is not opened once the thread sees it.
		if(splashTread.isAlive()){
			Tool.printLog("interrupt splashTread");
			splashTread.interrupt();
		}
	}
	
	/**
	 * Builds the home page intent with fixed extras, the video path under the cartoonbook download
	 * folder and the opus name and detail from resources. It then finishes so the splash leaves
	 * the back stack.
	 */
	private void startPlayer()throws JSONException{

		//创建一个Bundle对象，存放数据  
		bundle = new Bundle();

		if(SysUtil.isHasSDCard()){
			playUrl = SysUtil.getDownloadFolderPath("cartoonbook")
					+"/"
					+ getResources().getString(
						R.string.first_session_video_name);
		}
		Intent intent=new Intent();  
		intent.setClass(SplashScreen.this,HomepageActivity.class);  
		bundle.putString("playUrl", playUrl);
		bundle.putInt("viewMode", 0);
		bundle.putBoolean("isOnline", true);
		bundle.putString("networkMode", "wifi");
		bundle.putString("opusName", getResources().getString(R.string.opus_name));
		bundle.putString("opusDetail", getResources().getString(R.string.opus_detail));
		intent.putExtras(bundle);
		startActivity(intent);
		finish();  
	}
	
	@Override
	protected void onRestart() {
		Tool.printLog("CallPlayer.onRestart() called!");
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Tool.printLog("CallPlayer.onResume() called!");
		super.onResume();
	}

	@Override
	protected void onPause() {
		Tool.printLog("CallPlayer.onPause() called!");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Tool.printLog("CallPlayer.onStop() called!");
		super.onStop();
	}
	
	/** 
     * 處理觸摸事件 
     */  
    @Override  
    public boolean onTouchEvent(MotionEvent event) {  
      // Only the press-down ends the wait, and returning true consumes every touch event.
      if(event.getAction() == MotionEvent.ACTION_DOWN) {  
        _active = false;  
      }  
      return true;  
    }  
	
}
