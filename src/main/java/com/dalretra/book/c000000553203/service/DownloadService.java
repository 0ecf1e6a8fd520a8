/*
 * Runs a started service that downloads queued sessions one at a time. Intents to onStart add,
 * pause or resume items, and findWaitingDownload picks the first WAITING session from the
 * application's download manager and starts a DownloadOrderAuthThread to check the order with the
 * server. The reply reaches handler, which either calls download to run a SessionDownloadThread
 * around a FileDownloader, shows an OrderDialog, or marks the session ERROR. Status changes go
 * through setDownloadItemStatus to the in-memory session and to storage, and most are also posted
 * to HomepageActivity's handler. mCurrentDownloadSession and loader are shared between the main
 * thread and the worker threads, and the next waiting session is looked for after each finish,
 * error, pause or dialog cancel.
 */
package com.dalretra.book.c000000553203.service;

import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.widget.Toast;

import com.dalretra.book.c000000553203.CartoonBookApplication;
import com.dalretra.book.c000000553203.activity.HomepageActivity;
import com.dalretra.book.c000000553203.db.DBOpenHelper;
import com.dalretra.book.c000000553203.db.DBService;
import com.dalretra.book.c000000553203.listeners.OnDialogOKListner;
import com.dalretra.book.c000000553203.model.Session;
import com.dalretra.book.c000000553203.net.NetApis;
import com.dalretra.book.c000000553203.net.NetException;
import com.dalretra.book.c000000553203.util.ConstantValue;
import com.dalretra.book.c000000553203.util.SysUtil;
import com.dalretra.book.c000000553203.util.Tool;
import com.dalretra.book.c000000553203.util.download.DownloadProgressListener;
import com.dalretra.book.c000000553203.util.download.DownloadStatus;
import com.dalretra.book.c000000553203.util.download.FileDownloader;
import com.dalretra.book.c000000553203.view.OrderDialog;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>
 * Title: DownloadService
 * </p>
 * <p>
 * Description: 下载任务实现
 * </p>
 * 
 */
public class DownloadService extends Service {

	/**
	 * Taken from the application's home page activity; NetApis, DBService, FileDownloader and the
	 * order dialog are all built with it.
	 */
	private Context context;
	/**
	 * The what code the auth thread uses to hand its server reply to handler.
	 */
	private final static int DOWNLOAD_ORDER_AUTH_THREAD = 3;
	/** 下载任务开始 */
	public final static String ACTION_ADD_TO_DOWNLOAD = "add_to_download";
	/** 下载任务暂停 */
	public final static String ACTION_DOWNLOAD_PAUSE = "download_pause";
	/** 下载任务继续 */
	public final static String ACTION_DOWNLOAD_CONTINUE = "download_continue";
	/** 网络数据处理类 */
	private NetApis netApis;
	/** 网络请求文件下载器 */
	private volatile FileDownloader loader;
	/**
	 * The session being authorised or downloaded; it is written from worker threads through
	 * findWaitingDownload, so it is volatile.
	 */
	private volatile Session mCurrentDownloadSession;
	private DBService dbService;
	/** 鉴权 */
	private DownloadOrderAuthThread downloadOrderAuthThread;
	/**
	 * Replaced on each download call, so only the most recent download thread can be stopped
	 * through this field.
	 */
	private SessionDownloadThread sessionDownLoadThread;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is driven only by start intents.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Tool.printLog("DownloadService.onCreate");
		context = CartoonBookApplication.getInstance()
				.getHomePageActivityContext();
		netApis = new NetApis(context);
		dbService = new DBService(context);

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Tool.printLog("DownloadService.onStart");
		/** 从传进来的intent中获取下载任务操作的状态 */
		String action = "";
		// A null intent leaves the action empty, so none of the branches run.
		if (intent != null) {
			action = intent.getAction();
		}
		/** 如果是添加到下载列表 */
		if (action != null && action.equals(ACTION_ADD_TO_DOWNLOAD)) {
			Toast.makeText(this, "开始下载...", Toast.LENGTH_SHORT).show();
			findWaitingDownload();
		}
		/** 下载暂停 */
		else if (action != null && action.equals(ACTION_DOWNLOAD_PAUSE)) {
			Toast.makeText(this, "暂停下载...", Toast.LENGTH_SHORT).show();
			String tempContentId = intent.getStringExtra("contentId");
			// The index falls back to 1 when the extra is absent.
			int tempIndexId = intent.getIntExtra("intexId", 1);
			// Any item can be marked PAUSE, but the running work is torn down only when it belongs
			// to the current session.
			setDownloadStatusChangeAndSend(tempIndexId,tempContentId,
					DownloadStatus.PAUSE);
			if (mCurrentDownloadSession != null
					&& tempContentId.equals(mCurrentDownloadSession
							.getContentId())) {
				Tool.printLog("download pause:contentId:" + tempContentId);
				CartoonBookApplication.getInstance().setDownloadTimeMark(-1L);
				if (loader != null) {
					loader.setStopFlag();
				}
				if (null != downloadOrderAuthThread) {
					downloadOrderAuthThread.stopRunning();
					Tool.printLog("downloadOrderAuthThread stop");
				}
				if(null != sessionDownLoadThread){
					sessionDownLoadThread.stopRunning();
					Tool.printLog("sessionDownLoadThread stop");
				}
				// Clearing the current session lets findWaitingDownload start the next WAITING
				// item at once, since it only holds back while the current session is DOWNLOADING.
				mCurrentDownloadSession = null;
				findWaitingDownload();
			}
		}
		/** 下载继续 */
		else if (action != null && action.equals(ACTION_DOWNLOAD_CONTINUE)) {
			Toast.makeText(this, "继续下载...", Toast.LENGTH_SHORT).show();
			String tempContentId = intent.getStringExtra("contentId");
			int tempIndexId = intent.getIntExtra("intexId", 1);
			// A resumed item just returns to WAITING; if another item is downloading,
			// findWaitingDownload returns and this one waits its turn.
			setDownloadStatusChangeAndSend(tempIndexId,tempContentId,
					DownloadStatus.WAITING);
			findWaitingDownload();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a session that is actually DOWNLOADING is saved as paused; one still waiting on
		// authorisation is left as it is.
		if (null != mCurrentDownloadSession && DownloadStatus.DOWNLOADING == mCurrentDownloadSession
				.getStatus()) {
			// The thread is stopped first, so it does not start a new loader for the task.
			if (null != sessionDownLoadThread) {
				sessionDownLoadThread.stopRunning();
			}
			if (null != loader) {
				loader.setStopFlag();
				// The loader is cleared before the status update, so setDownloadItemStatus writes
				// PAUSE through dbService rather than through the stopped loader.
				loader = null;
			}
			/** 更新下载状态 */
			setDownloadStatusChangeAndSend(mCurrentDownloadSession
					.getIndexId(),mCurrentDownloadSession.getContentId(),
					DownloadStatus.PAUSE);
			// The database helper is released only after the PAUSE status has been written.
			DBOpenHelper.destoryInstance();
		}
	}

	/**
	 * Built with the no-argument constructor while the service is created, so messages are handled
	 * on the main looper, where the dialog and tips can be shown.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case DOWNLOAD_ORDER_AUTH_THREAD:
				// 鉴权成功之后执行下载操作
				if(null == mCurrentDownloadSession || msg.getData().getString("contentId") != mCurrentDownloadSession.getContentId()){
					break;
				}
				// The auth thread sends an empty string when the request threw NetException, which
				// lands in the final else branch as a failed authorisation.
				String respone = msg.obj.toString();
				JSONObject responeJsonObject;
				if (respone != null && !"".equals(respone.trim())) {
					try {
						responeJsonObject = new JSONObject(respone);
						if (responeJsonObject.getString("resultCode").equals(
								ConstantValue.RESULT_CODE_SUCCESS_ORDER_AUTH)) {
							// 鉴权成功,开始下载
							if (responeJsonObject.has("content")) {
								JSONObject contentJsonObject = responeJsonObject
										.getJSONObject("content");
								// On this path the index and contentId come from the reply's
								// sequence and contentCode, not from the current session.
								download(contentJsonObject.getInt("sequence"),
										contentJsonObject
												.getString("contentCode"),
										contentJsonObject.getString("playURL"),
										SysUtil.getDownloadFolderPath("cartoonbook"));
							} else {
								// 无下载内容时弹出订购对话框
								OrderDialog orderDialog = new OrderDialog(
										context, responeJsonObject,
										mCurrentDownloadSession.getContentId(),
										ConstantValue.IS_DOWNLOAD_MODE);
								orderDialog
										.setOnCancelListener(new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(
													DialogInterface dialog) {
												setDownloadStatusChangeAndSend(
														mCurrentDownloadSession
																.getIndexId(),
														mCurrentDownloadSession
																.getContentId(),
														DownloadStatus.ERROR);
												findWaitingDownload();
											}
										});
								orderDialog
										.setOnDialogOKListener(new OnDialogOKListner() {
											@Override
											public void onOKKeyDown(Object object) {
												String playUrl = object
														.toString();
												download(
														mCurrentDownloadSession
																.getIndexId(),
														mCurrentDownloadSession
																.getContentId(),
														playUrl,
														SysUtil.getDownloadFolderPath("cartoonbook"));
											}

											@Override
											public void onOKKeyDown() {
											}
										});
								orderDialog.show();
							}
						} else {
							// 鉴权失败
							SysUtil.showTip(context,
									responeJsonObject.getString("resultMessage"));
							// Marking ERROR is what lets findWaitingDownload move on, because it
							// only stops while the current session is DOWNLOADING;
							// mCurrentDownloadSession keeps pointing at the failed session until a
							// new one is picked.
							setDownloadStatusChangeAndSend(
									mCurrentDownloadSession.getIndexId(),
									mCurrentDownloadSession.getContentId(),
									DownloadStatus.ERROR);
							// 停止下载
							if (null != loader) {
								loader.setStopFlag();
								loader = null;
							}
							findWaitingDownload();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						setDownloadStatusChangeAndSend(
								mCurrentDownloadSession.getIndexId(),
								mCurrentDownloadSession.getContentId(),
								DownloadStatus.ERROR);
						// 停止下载
						if (null != loader) {
							loader.setStopFlag();
							loader = null;
						}
						findWaitingDownload();
					}
				} else {
					// 鉴权失败
					setDownloadStatusChangeAndSend(
							mCurrentDownloadSession.getIndexId(),
							mCurrentDownloadSession.getContentId(),
							DownloadStatus.ERROR);
					// 停止下载
					if (null != loader) {
						loader.setStopFlag();
						loader = null;
					}
					findWaitingDownload();
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Performs a single order check: run sets isStop after the first request, so the loop body
	 * runs once. stopRunning has no effect once the request has started, and the reply is still
	 * sent for handler to filter.
	 */
	class DownloadOrderAuthThread extends Thread {
		String contentCode = "";
		volatile boolean isStop = false;

		public DownloadOrderAuthThread(String contentCode) {
			this.contentCode = contentCode;
		}

		public void run() {
			super.run();
			Tool.printLog("start DownloadOrderAuthThread");
			while (!isStop) {
				String respone = "";
				try {
					// On NetException the response stays empty and handler treats it as a failed
					// check.
					respone = netApis.orderAuth(contentCode, ConstantValue.IS_DOWNLOAD_MODE);
				} catch (NetException e) {
					e.printStackTrace();
				}
				Message msg = new Message();
				msg.obj = respone;
				msg.getData().putString("contentId", contentCode);
				msg.what = DOWNLOAD_ORDER_AUTH_THREAD;
				isStop = true;
				handler.sendMessage(msg);
			}
		}

		public void stopRunning() {
			isStop = true;
		}
	}

	/**
	 * 下载接口实现
	 * 
	 * @param downLoadPath
	 * @param savePath
	 */
	private void download(int indexId, final String contentId,
			String downLoadPath, String savePath) {
		// DOWNLOADING is set first so findWaitingDownload will not start another item meanwhile,
		// and the progress listener's status check passes.
		setDownloadStatusChangeAndSend(indexId,contentId,DownloadStatus.DOWNLOADING);
		// The same time mark goes to the application and to the downloader; pause and download
		// failure reset the application's copy to -1.
		long downloadTimeMark = SystemClock.elapsedRealtime();
		CartoonBookApplication.getInstance().setDownloadTimeMark(
				downloadTimeMark);
		// The thread name is the contentId plus the current time, such as "42:123456", and appears
		// in the progress log lines.
		sessionDownLoadThread = new SessionDownloadThread(contentId + ":" + SystemClock.elapsedRealtime(), indexId,
				contentId, downLoadPath, savePath, downloadTimeMark);
		sessionDownLoadThread.start();
	}

	class SessionDownloadThread extends Thread {

		private String threadName;
		private volatile boolean isStop = false;
		private String contentId;
		private int indexId;
		private String downloadPath;
		private String saveDirPath;
		private long downloadTimeMark;

		public SessionDownloadThread(String innerName,int indexId, String contentId,
				String downLoadPath, String saveDirPath, long downloadTimeMark) {
			super(innerName);
			threadName = innerName;
			this.indexId = indexId;
			this.contentId = contentId;
			this.downloadPath = downLoadPath;
			this.saveDirPath = saveDirPath;
			this.downloadTimeMark = downloadTimeMark;
		}

		@Override
		public void run() {
			super.run();
			// If loader.download returns without reporting 100 and no stop was requested, the loop
			// builds a fresh FileDownloader and starts again; stopRunning is only seen between
			// attempts.
			while (!isStop) {
				try {
					// Each attempt replaces the shared loader, so pause, onDestroy and status
					// writes reach the active downloader.
					loader = new FileDownloader(context, contentId,
							downloadPath, saveDirPath, downloadTimeMark);
					loader.download(new DownloadProgressListener() {
						@Override
						public void onDownloadSize(int size) {
							/** 更新下载任务状态 */
							if (mCurrentDownloadSession != null&& DownloadStatus.DOWNLOADING == mCurrentDownloadSession.getStatus()) {
								Message msg = new Message();
								msg.what = ConstantValue.DOWNLOAD_PROGRESS_CHANGE;
								msg.getData().putInt("indexId", indexId);
								msg.getData().putInt("progress", size);
								Tool.printLog("threadName:"+threadName+" ;progress:" + size);
								HomepageActivity.getInstance().getHandler()
										.sendMessage(msg);
								/** 下载完成之后执行相关操作 */
								if (100 == size) {
									isStop = true;
									setDownloadItemStatus(contentId,
											DownloadStatus.FINISH);
									findWaitingDownload();
								}
							}
						}

					});
				} catch (Exception e) {
					Tool.printErrorLog("loader exception:"+e.getMessage());
					// Any exception ends the loop with no retry.
					isStop = true;
					CartoonBookApplication.getInstance().setDownloadTimeMark(-1L);
					// 下载失败
					if (mCurrentDownloadSession != null
							&& DownloadStatus.DOWNLOADING == mCurrentDownloadSession
									.getStatus()) {
						setDownloadStatusChangeAndSend(
								mCurrentDownloadSession.getIndexId(),
								mCurrentDownloadSession.getContentId(),
								DownloadStatus.ERROR);
					}
					// 停止下载
					if (null != loader) {
						loader.setStopFlag();
						loader = null;
					}
					findWaitingDownload();
				}
			}
		}
		public void stopRunning() {
			isStop = true;
		}
	}

	/**
	 * 获取列表下一个等待下载节目进行下载
	 * 
	 */
	private void findWaitingDownload() {
		// Returns while the current session is DOWNLOADING; otherwise the first WAITING session in
		// queue order becomes current and its authorisation starts. With no WAITING session
		// nothing starts and mCurrentDownloadSession keeps its old value.
		if (null != mCurrentDownloadSession) {
			if (DownloadStatus.DOWNLOADING == mCurrentDownloadSession
					.getStatus()) {
				return;
			}
		}
		Iterator<Session> localIterator = CartoonBookApplication
				.getInstance().getDownloadManager().getQueuedDownloads()
				.iterator();
		Tool.printLog("findWaitingDownload :"
				+ CartoonBookApplication.getInstance()
						.getDownloadManager().getQueuedDownloads().size());
		while (localIterator.hasNext()) {
			Session session = localIterator.next();
			Tool.printLog("status:" + session.getStatus());
			if (DownloadStatus.WAITING == session.getStatus()) {
				mCurrentDownloadSession = session;
				/** 下载前进行鉴权 */
				downloadOrderAuthThread = new DownloadOrderAuthThread(
						mCurrentDownloadSession.getContentId());
				downloadOrderAuthThread.start();
				break;
			}
		}
	}
	
	/**
	 * 更新下载状态并通知主页
	 */
	private void setDownloadStatusChangeAndSend(int indexId,String contentId,int downloadStatus){
		// Stores the status first, then posts DOWNLOAD_STATUS_CHANGE carrying indexId, contentId
		// and status to the home page handler.
		setDownloadItemStatus(contentId, downloadStatus);
		Message msg = new Message();
		msg.what = ConstantValue.DOWNLOAD_STATUS_CHANGE;
		msg.getData().putInt("indexId", indexId);
		msg.getData().putString("contentId", contentId);
		msg.getData().putInt("status", downloadStatus);
		HomepageActivity.getInstance().getHandler()
				.sendMessage(msg);
	}

	/**
	 * 设置下载列表状态及下载线程状态
	 * 
	 * @param contentId
	 * @param downloadStatus
	 *            状态
	 */
	private void setDownloadItemStatus(String contentId, int downloadStatus) {
		Iterator<Session> localIterator = CartoonBookApplication
				.getInstance().getDownloadManager().getQueuedDownloads()
				.iterator();
		Tool.printLog("setDownloadItemStatus :"
				+ CartoonBookApplication.getInstance()
						.getDownloadManager().getQueuedDownloads().size());
		while (localIterator.hasNext()) {
			Session session = localIterator.next();
			Tool.printLog("contentId:" + session.getContentId() + "status:"
					+ session.getStatus());
			// Only the first queued session with this contentId is updated; later duplicates keep
			// their old status.
			if (contentId.equals(session.getContentId())) {
				session.setStatus(downloadStatus);
				break;
			}
		}
		// The status is persisted through the live loader when there is one, otherwise through
		// dbService; failures are printed and swallowed, leaving the in-memory status already
		// changed.
		try {
			if (null != loader) {
				loader.updateDownloadStatus(contentId, downloadStatus);
			} else {
				dbService.updateDownloadStatus(contentId, downloadStatus);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
