/*
 * Shows the catalogue of one work's sessions in a grid, one page of PAGESIZE entries at a time,
 * and lets the user either play an entry or select and manage its download. onCreate wires the
 * views, loads the sessions from DBService and the work's name and description from preferences,
 * then shows page one. A tap in watch mode goes through getContentInfoAndPlay: it plays a local
 * file, or it starts OrderAuthThread, whose reply reaches the handler and is turned into a
 * TMBPlayer launch. The temp* fields carry the chosen entry across that asynchronous hop. The same
 * handler receives download progress and status messages and writes them into the shared sessions
 * list.
 */
package com.dalretra.book.c000000553203.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalretra.book.c000000553203.CartoonBookApplication;
import com.dalretra.book.c000000553203.R;
import com.dalretra.book.c000000553203.adapter.CatalogueAdapter;
import com.dalretra.book.c000000553203.db.DBService;
import com.dalretra.book.c000000553203.listeners.OnDialogOKListner;
import com.dalretra.book.c000000553203.model.Session;
import com.dalretra.book.c000000553203.net.NetApis;
import com.dalretra.book.c000000553203.net.NetException;
import com.dalretra.book.c000000553203.service.DownloadService;
import com.dalretra.book.c000000553203.util.ConstantValue;
import com.dalretra.book.c000000553203.util.SysUtil;
import com.dalretra.book.c000000553203.util.Tool;
import com.dalretra.book.c000000553203.util.download.DownloadStatus;
import com.dalretra.book.c000000553203.view.ConfirmDialog;
import com.dalretra.book.c000000553203.view.CustomProgressDialog;
import com.dalretra.book.c000000553203.view.IntroDialog;
import com.dalretra.book.c000000553203.view.LoginDialog;
import com.dalretra.book.c000000553203.view.OrderDialog;
import com.dalretra.book.c000000553203.view.UserManagerDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 */
public class HomepageActivity extends Activity {

	// 静态常量
	private static final int ORDER_AUTH_THREAD = 2;
	/**
	 * Number of sessions per catalogue page; it is passed both to int2PageArray for the page
	 * labels and to getSubList for the page contents.
	 */
	public static final int PAGESIZE = 100;

	// UI
	private Button btnLogin;
	private Button btnIntro;
	private Button btnSort;
	private Button btnSwitchWatchDownload;
	private Button btnAllSelect;
	private Button btnDownload;
	private ImageView ivIsAllSelect;
	private TextView tvTitle, tvLastView, tvNewContent, tvSelectedInfo;
	private Button btnCatalogue;
	private GridView gvCatalogue;
	private ListView lvCataloguePage;
	private ViewGroup cataloguePageLayout;
	private RelativeLayout rlCatalogue;
	private RelativeLayout rlDownLoadControlBar;

	// 成员
	private List<Session> sessions;// 节目对象集合
	/**
	 * The page currently shown in the grid; grid positions index into it directly when ascending
	 * and reversed when descending.
	 */
	private List<Session> subSessions;// 节目对象子集
	/**
	 * Page labels; the label at index i is shown on btnCatalogue when page i + 1 is loaded.
	 */
	private List<String> pageList;// 目录页码
	private Session newSession;// 最新更新集对象
	private Session lastViewSession;// 上次观看集对象
	private String opusContent = "";// 节目内容
	private String opusName;//	节目名
	private String opusDetail;// 节目详细内容
	private String playUrl;// 播放地址
	/**
	 * Filled by getContentInfoAndPlay, possibly overwritten by reInitContentData from the server
	 * reply, and read by the handler when it starts the player, since the order check finishes on
	 * another thread.
	 */
	private String tempContentId;// 章节id
	private String tempContentName;// 章节名
	private int tempIndexId = 1;// 章节编号
	/**
	 * Start position handed to the player; set to lastViewPosition only by the last-viewed label,
	 * and to -1 by every other play path.
	 */
	private int tempLastViewPosition = -1;// 上次观看的位置

	/**
	 * Loaded from preferences in reInitLastView; lastViewIndexId is a 1-based index into sessions,
	 * and 0 means nothing was viewed yet.
	 */
	private int lastViewPosition = -1;// 上次观看的位置
	private int lastViewIndexId = 0;// 上次观看的章节编号
	/**
	 * 1-based number of the loaded page; 0 means none is loaded, so the first
	 * getSubSessionAndRefresh(0) call always loads page one.
	 */
	private int currentPage = 0;// 当前目录页页数
	/**
	 * Kept in step by item taps, select-all, page changes and addDownloadAndStart; the size sum is
	 * shown in MB.
	 */
	private int selectedSum = 0;// 已选集数
	private BigDecimal selectedSizeSum = BigDecimal.ZERO;// 已选集数下载资源总大小
	private boolean isAscending = true;// 是否升序
	private boolean isDownloadPage = false;// 页面状态标识 ：false：为观看页，true:为下载页

	// 管理类
	private CatalogueAdapter adapter;
	private CustomProgressDialog customProgressDialog;
	private UserManagerDialog userManagerDialog;
	private SysUtil sysUtil;
	private NetApis netApis;
	private DBService dbService;

	// 单例
	private static HomepageActivity instance = null;

	/**
	 * 构造
	 */
	public HomepageActivity() {
		// The static field always points at the most recently constructed instance.
		instance = this;
	}

	/**
	 * 并提供一个静态的方法返回该类型实例
	 * 
	 * @return
	 */
	public static HomepageActivity getInstance() {
		// Returns the last constructed activity; only when none exists does it construct one
		// directly.
		if (instance == null) {
			instance = new HomepageActivity();
		}
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// findViews must run before init, because init fills the grid and the page button; initUI
		// then reads the sessions that init loaded.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.homepage);
		Tool.printLog("hp activity: onCreate");
		findViews();
		init();
		initUI();
		setClickListeners();
		// Hands this activity to the application object.
		CartoonBookApplication.getInstance().setHomePageActivityContext(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Tool.printLog("hp activity: onResume");
		// Re-reads the last-viewed entry on every resume, so the label picks up values stored
		// while this screen was not in front.
		reInitLastView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Tool.printLog("hp activity: onPause");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Tool.printLog("hp activity: onRestart");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Tool.printLog("hp activity: onStart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Tool.printLog("hp activity: onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Tool.printLog("hp activity: onDestroy");
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back asks for confirmation; OK finishes this activity and calls the application's exit.
		// The method returns false for every key.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			ConfirmDialog confirmDialog = new ConfirmDialog(HomepageActivity.this, getResources()
					.getString(R.string.is_exit_app));
			confirmDialog.setOnDialogOKListener(new OnDialogOKListner() {
				@Override
				public void onOKKeyDown(Object object) {
				}

				@Override
				public void onOKKeyDown() {
					HomepageActivity.this.finish();
					CartoonBookApplication.getInstance().exit();
				}
			});
			confirmDialog.show();
		}
		return false;
	}

	private void findViews() {
		btnLogin = (Button) this.findViewById(R.id.hp_btn_login);
		btnIntro = (Button) this.findViewById(R.id.hp_btn_intro);
		btnSort = (Button) this.findViewById(R.id.hp_btn_sort);
		btnSwitchWatchDownload = (Button) this.findViewById(R.id.hp_btn_switch_watch_download);
		btnCatalogue = (Button) this.findViewById(R.id.hp_btn_catatogue);
		btnAllSelect = (Button) this.findViewById(R.id.hp_btn_allSelect);
		btnDownload = (Button) this.findViewById(R.id.hp_btn_download);
		ivIsAllSelect = (ImageView) this.findViewById(R.id.hp_is_all_check);
		tvTitle = (TextView) this.findViewById(R.id.hp_tv_title);
		tvLastView = (TextView) this.findViewById(R.id.hp_tv_lastview);
		tvNewContent = (TextView) this.findViewById(R.id.hp_tv_new_content);
		tvSelectedInfo = (TextView) this.findViewById(R.id.hp_tv_selectedinfo);
		gvCatalogue = (GridView) this.findViewById(R.id.hp_gv_catalogue);
		btnLogin = (Button) this.findViewById(R.id.hp_btn_login);
		rlCatalogue = (RelativeLayout) this.findViewById(R.id.hp_rl_catalogue);
		rlDownLoadControlBar = (RelativeLayout) this.findViewById(R.id.hp_rl_download);
		// One progress dialog is reused by the user-manager flow and by the order check, and it is
		// closed by the handler or by dismissProgressDialog.
		customProgressDialog = new CustomProgressDialog(HomepageActivity.this);
	}

	private void setClickListeners() {
		// 简介按钮事件
		btnIntro.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// opusDetail comes from preferences, with a string resource as the default.
				IntroDialog introDialog = new IntroDialog(HomepageActivity.this, opusDetail);
				introDialog.show();
			}
		});

		// 用户管理按钮事件
		btnLogin.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Checks the network first; when logged in, the user-manager dialog opens at once
				// with the progress dialog over it, and otherwise it opens only after the login
				// dialog's OK.
				if (!SysUtil.checkNetworkStatus(HomepageActivity.this)) {
					SysUtil.showTip(HomepageActivity.this, R.string.network_error);
				} else {
					if (CartoonBookApplication.getInstance().isLogin()) {
						userManagerDialog = new UserManagerDialog(HomepageActivity.this);
						userManagerDialog.show();
						customProgressDialog.show();
					} else {
						LoginDialog loginDialog = new LoginDialog(HomepageActivity.this);
						loginDialog.show();

						loginDialog.setOnDialogOKListener(new OnDialogOKListner() {

							public void onOKKeyDown(Object object) {
							}

							@Override
							public void onOKKeyDown() {
								userManagerDialog = new UserManagerDialog(HomepageActivity.this);
								userManagerDialog.show();
								customProgressDialog.show();
							}
						});
					}
				}
			}
		});
		// 排序按钮事件
		btnSort.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The button shows the order a tap will switch to. Only the flag changes, and the
				// rebuilt adapter applies the reversal, while the item click maps positions back.
				if (isAscending) {
					btnSort.setBackgroundResource(R.drawable.asc_order_btn_selector);
					btnSort.setText(R.string.ascending);
					isAscending = false;
					if (subSessions != null && subSessions.size() > 0) {
						adapter = new CatalogueAdapter(HomepageActivity.this, subSessions, isAscending,
								isDownloadPage);
						gvCatalogue.setAdapter(adapter);
					}
				} else {
					btnSort.setBackgroundResource(R.drawable.desc_order_btn_selector);
					btnSort.setText(R.string.descending);
					isAscending = true;
					if (subSessions != null && subSessions.size() > 0) {
						adapter = new CatalogueAdapter(HomepageActivity.this, subSessions, isAscending,
								isDownloadPage);
						gvCatalogue.setAdapter(adapter);
					}
				}
			}

		});
		// 目录页按钮事件
		btnCatalogue.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showPagePopWindow();
				btnCatalogue.setBackgroundResource(R.drawable.spinner_select_up);
			}
		});
		// 上次看按钮事件
		tvLastView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// lastViewIndexId is 1-based, so values outside 1..size are ignored rather than
				// indexing sessions; the saved position is passed so the player resumes there.
				if (lastViewIndexId <= 0 || lastViewIndexId > sessions.size()) {
					return;
				}
				tempLastViewPosition = lastViewPosition;
				getContentInfoAndPlay(lastViewIndexId - 1, sessions);
			}
		});
		// 最新按钮事件
		tvNewContent.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The newest entry is the last element of the full sessions list, not of the
				// current page.
				if (sessions.size() == 0) {
					return;
				}
				tempLastViewPosition = -1;
				getContentInfoAndPlay(sessions.size() - 1, sessions);
			}
		});
		// 观看/下载切换按钮事件
		btnSwitchWatchDownload.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Only the adapter's mode flag changes; checked flags and counters stay on the
				// sessions, so returning to download mode keeps the selection.
				if (isDownloadPage) {
					btnSwitchWatchDownload.setBackgroundResource(R.drawable.switch_watch);
					rlDownLoadControlBar.setVisibility(View.GONE);
					isDownloadPage = false;
				} else {
					btnSwitchWatchDownload.setBackgroundResource(R.drawable.switch_download);
					rlDownLoadControlBar.setVisibility(View.VISIBLE);
					isDownloadPage = true;
				}
				adapter.setDownloadPageMode(isDownloadPage);
				adapter.notifyDataSetChanged();
			}
		});
		// gridView列表子项点击事件
		gvCatalogue.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View itemView, int position, long id) {
				// When descending, grid position p maps to index size - 1 - p; on a full page of
				// 100, tapping position 0 plays index 99.
				if (!isDownloadPage) {
					// 观看方式
					tempLastViewPosition = -1;
					if (isAscending) {
						getContentInfoAndPlay(position, subSessions);
					} else {
						int pos = subSessions.size() - 1 - position;
						getContentInfoAndPlay(pos, subSessions);
					}
				} else {
					// 下载方式
					final Session tempSession;
					if (isAscending) {
						tempSession = subSessions.get(position);
					} else {
						tempSession = subSessions.get(subSessions.size() - 1 - position);
					}
					// In download mode the tap's effect depends on the entry's download status.
					int status = tempSession.getStatus();
					switch (status) {
					case DownloadStatus.NO_DOWNLOAD:
						// The check mark on the item view is toggled directly, together with the
						// session's flag, so the grid is not redrawn; count and size move
						// together. For example, checking entries of 12.5 and 30.25 MB gives 2 and
						// 42.75.
						ImageView ivCheck = (ImageView) itemView.findViewById(R.id.is_check);
						if (ivCheck.getVisibility() == View.VISIBLE) {
							ivCheck.setVisibility(View.GONE);
							tempSession.setChecked(false);
							selectedSum--;
							selectedSizeSum = selectedSizeSum.subtract(tempSession.getResourceSizeDecimal());
							refreshSelectedInfo();
						} else {
							ivCheck.setVisibility(View.VISIBLE);
							tempSession.setChecked(true);
							selectedSum++;
							Tool.printLog("selectSizeSum1:" + tempSession.getResourceSizeDecimal().doubleValue());
							selectedSizeSum = selectedSizeSum.add(tempSession.getResourceSizeDecimal());
							refreshSelectedInfo();
						}
						break;
					// A waiting or running download is paused; without login the pause is deferred
					// until the login dialog's OK.
					case DownloadStatus.WAITING:
					case DownloadStatus.DOWNLOADING:
						if (CartoonBookApplication.getInstance().isLogin()) {
							CartoonBookApplication.getInstance().getDownloadManager()
									.pauseDownload(tempSession.getIndexId(), tempSession.getContentId());
						} else {
							LoginDialog loginDialog = new LoginDialog(HomepageActivity.this);
							loginDialog.setOnDialogOKListener(new OnDialogOKListner() {
								public void onOKKeyDown(Object object) {
								}

								@Override
								public void onOKKeyDown() {
									CartoonBookApplication.getInstance().getDownloadManager()
											.pauseDownload(tempSession.getIndexId(), tempSession.getContentId());
								}
							});
							loginDialog.show();
						}
						break;
					// A finished download plays exactly as in watch mode, with the same position
					// reversal.
					case DownloadStatus.FINISH:
						tempLastViewPosition = -1;
						if (isAscending) {
							getContentInfoAndPlay(position, subSessions);
						} else {
							int pos = subSessions.size() - 1 - position;
							getContentInfoAndPlay(pos, subSessions);
						}
						break;
					// Paused or failed downloads resume only with a network, and only after login
					// if the user is not yet logged in.
					case DownloadStatus.PAUSE:
					case DownloadStatus.ERROR:
						if (!SysUtil.checkNetworkStatus(HomepageActivity.this)) {
							SysUtil.showTip(HomepageActivity.this, R.string.network_error);
						} else {
							if (CartoonBookApplication.getInstance().isLogin()) {
								Tool.printLog("Download continue");
								CartoonBookApplication.getInstance().getDownloadManager()
										.continueDownload(tempSession.getIndexId(), tempSession.getContentId());
							} else {
								LoginDialog loginDialog = new LoginDialog(HomepageActivity.this);
								loginDialog.setOnDialogOKListener(new OnDialogOKListner() {
									public void onOKKeyDown(Object object) {
									}

									@Override
									public void onOKKeyDown() {
										Tool.printLog("Download continue");
										CartoonBookApplication.getInstance().getDownloadManager()
												.continueDownload(tempSession.getIndexId(), tempSession.getContentId());
									}
								});
								loginDialog.show();
							}
						}
						break;
					}
				}
			}
		});
		// 全选按钮
		btnAllSelect.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The visibility of ivIsAllSelect is itself the select-all state. Clearing
				// unchecks only not-downloaded entries and zeroes both counters.
				if (ivIsAllSelect.getVisibility() == View.VISIBLE) {
					for (Session session : subSessions) {
						if (session.getStatus() == DownloadStatus.NO_DOWNLOAD) {
							session.setChecked(false);
						}
					}
					selectedSum = 0;
					selectedSizeSum = BigDecimal.ZERO;
					ivIsAllSelect.setVisibility(View.GONE);
				} else {
					// Only entries not already checked are added, so an entry picked by hand
					// before select-all is not counted twice.
					for (Session session : subSessions) {
						if (session.getStatus() == DownloadStatus.NO_DOWNLOAD && !session.isChecked()) {
							session.setChecked(true);
							selectedSizeSum = selectedSizeSum.add(session.getResourceSizeDecimal());
							selectedSum++;
						}
					}
					ivIsAllSelect.setVisibility(View.VISIBLE);
				}
				refreshSelectedInfo();
				adapter.notifyDataSetChanged();
			}
		});
		// 下载按钮
		btnDownload.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The checks run in order: nothing selected, no network, no storage card, not
				// logged in; only then are the downloads queued.
				if (selectedSum == 0) {
					SysUtil.showTip(HomepageActivity.this, "您未选择下载项，请选择！");
					return;
				}
				if (!SysUtil.checkNetworkStatus(HomepageActivity.this)) {
					SysUtil.showTip(HomepageActivity.this, R.string.network_error);
				} else {
					if (!SysUtil.isHasSDCard()) {
						SysUtil.showTip(HomepageActivity.this, "未检测到SD卡等存储设备");
					} else if (!CartoonBookApplication.getInstance().isLogin()) {
						LoginDialog loginDialog = new LoginDialog(HomepageActivity.this);
						loginDialog.setOnDialogOKListener(new OnDialogOKListner() {
							public void onOKKeyDown(Object object) {
							}

							@Override
							public void onOKKeyDown() {
								addDownloadAndStart();
							}
						});
						loginDialog.show();
					} else {
						addDownloadAndStart();
					}
				}
			}
		});
	}

	private void init() {
		// The helpers must exist before getIntentData, which reads the database and preferences
		// through them.
		sysUtil = new SysUtil(HomepageActivity.this);
		netApis = new NetApis(this);
		dbService = new DBService(this);
		sessions = new ArrayList<Session>();
		subSessions = new ArrayList<Session>();
		pageList = new ArrayList<String>();
		// A JSONException is only logged; sessions then keeps the empty list or whatever was
		// loaded before the failure.
		try {
			getIntentData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		pageList = SysUtil.int2PageArray(sessions.size(), PAGESIZE);
		getSubSessionAndRefresh(0);
	}

	/**
	 * position is the 0-based menu index, so page = position + 1; choosing the page already shown
	 * does nothing, and its selection survives.
	 */
	private void getSubSessionAndRefresh(int position) {
		if (currentPage != position + 1) {
			currentPage = position + 1;
			// Sessions are taken from the full list for the requested 1-based page.
			subSessions = SysUtil.getSubList(sessions, currentPage, PAGESIZE);
			// In download mode the new page's entries are unchecked and the counters reset,
			// because select-all and addDownloadAndStart act only on subSessions.
			if (isDownloadPage) {
				for (Session session : subSessions) {
					session.setChecked(false);
				}
				selectedSum = 0;
				selectedSizeSum = BigDecimal.ZERO;
				refreshSelectedInfo();
				ivIsAllSelect.setVisibility(View.GONE);
			}
			// With an empty page the previous adapter stays in place; with none yet, an empty
			// list gets one, which the switch and select-all buttons use.
			if (subSessions != null && (subSessions.size() > 0 || adapter == null)) {
				adapter = new CatalogueAdapter(HomepageActivity.this, subSessions, isAscending, isDownloadPage);
				gvCatalogue.setAdapter(adapter);
			}
			// An empty list has no page label.
			if (position < pageList.size()) {
				btnCatalogue.setText(pageList.get(position));
			}
		}
	}

	private void initUI() {
		// opusName stays null when the activity was started without extras.
		tvTitle.setText(opusName);
		if (sessions.size() > 0) {
			// The newest entry is the last element of sessions; with an empty list the label keeps
			// its layout text.
			newSession = sessions.get(sessions.size() - 1);
			tvNewContent.setText(newSession.getContentName());
		}
	}

	private void reInitLastView() {
		// The label becomes the entry name followed by the formatted saved position, and it is set
		// only when the stored index falls inside sessions.
		lastViewPosition = sysUtil.getInt("viewSessionPosition", -1);// 上次观看的位置
		lastViewIndexId = sysUtil.getInt("viewIndexId", 0);// 上次观看的章节编号
		if (sessions.size() > 0) {
			if (lastViewIndexId > 0 && lastViewIndexId <= sessions.size()) {
				lastViewSession = sessions.get(lastViewIndexId - 1);
				tvLastView.setText(lastViewSession.getContentName() + " " + SysUtil.timeFormat(lastViewPosition));
			}
		}
	}

	/**
	 * 解析上一个Activity传来的数据
	 * 
	 * @throws JSONException
	 */
	private void getIntentData() throws JSONException {
		// The raw opusContent string is kept so it can be passed on to the player.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			opusContent = bundle.getString("opusContent");
			Tool.printLog("opusContent:" + opusContent);
			parseOpusContent(opusContent);
		}
	}

	/**
	 * 解析文章内容
	 * 
	 * @param opusContent
	 * @throws JSONException
	 */
	private void parseOpusContent(String opusContent) throws JSONException {
		// 从数据库获取用于显示的章节列表数据
		sessions = dbService.getOpusSessionList();
		// The passed string is not read here: sessions come from the database, and the name and
		// description come from preferences with string resources as defaults.
		opusName = sysUtil.getString("opusName", getResources().getString(R.string.opus_name));
		opusDetail = sysUtil.getString("opusDescription", getResources().getString(R.string.opus_detail));
	}

	/**
	 * 启动播放界面的Activity
	 * 
	 * @param contentId
	 *            章节id
	 * @param contentName
	 *            章节名
	 * @param playUrl
	 *            播放地址
	 */
	private void startIntent(String contentId, String contentName, final String playUrl, int indexId,
			String opusContent, int lastViewPosition) {
		// The extras keys are what TMBPlayer receives; lastViewPosition is -1 except when resuming
		// from the last-viewed label.
		Intent intent = new Intent(HomepageActivity.this, TMBPlayer.class);
		Bundle bundle = new Bundle();
		bundle.putString("contentId", contentId);
		bundle.putString("contentName", contentName);
		bundle.putString("playUrl", playUrl);
		bundle.putInt("indexId", indexId);
		bundle.putString("opusContent", opusContent);
		bundle.putInt("lastViewPosition", lastViewPosition);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private void reInitContentData(JSONObject content) throws JSONException {
		// Replaces the temp fields and playUrl with the server's values; a missing key throws
		// JSONException, which the handler turns into a failure tip.
		tempIndexId = content.getInt("sequence");
		tempContentId = content.getString("contentCode");
		tempContentName = content.getString("contentName");
		playUrl = content.getString("playURL");
	}

	/**
	 * Runs the order check off the UI thread and posts the reply to the handler with what =
	 * ORDER_AUTH_THREAD.
	 */
	class OrderAuthThread extends Thread {

		String contentCode = "";

		public OrderAuthThread(String contentCode) {
			this.contentCode = contentCode;
		}

		@Override
		public void run() {
			super.run();
			String respone = "";
			// On NetException the reply stays an empty string, which the handler reports as a data
			// failure.
			try {
				respone = netApis.orderAuth(contentCode, ConstantValue.IS_PLAY_MODE);// 订购验证
			} catch (NetException e) {
				e.printStackTrace();
			}
			// The handler was created while the activity was being constructed, so handleMessage
			// runs on that thread's looper.
			Message msg = new Message();
			msg.obj = respone;
			msg.what = ORDER_AUTH_THREAD;
			handler.sendMessage(msg);
		}
	}

	/**
	 * 获取章节具体信息，并启动播放界面
	 * 
	 * @param position
	 *            章节序号
	 * @param sessions
	 *            章节列表
	 */
	private void getContentInfoAndPlay(int position, List<Session> sessions) {
		// There are three ways to play: entry 1 uses a bundled file, a completed download uses its
		// saved path, and anything else needs network, login and the order check.
		Session session = sessions.get(position);
		tempIndexId = session.getIndexId();
		tempContentId = session.getContentId();
		tempContentName = session.getContentName();
		Tool.printLog("position:" + position + "tempIndexId:" + tempIndexId + "tempContentName:" + tempContentName);
		if (tempIndexId == 1) {
			// 第一集直接播放
			String playUrl = "";
			// Without a storage card the first entry is started with an empty URL.
			if (SysUtil.isHasSDCard()) {
				playUrl = SysUtil.getDownloadFolderPath("cartoonbook") + "/"
						+ getResources().getString(R.string.first_session_video_name);
			}
			startIntent(tempContentId, tempContentName, playUrl, tempIndexId, opusContent, tempLastViewPosition);
		} else if (DownloadStatus.FINISH == session.getStatus() && 100 == session.getProgress()) {
			// 如果下载完成，直接播放本地文件
			String savePath = session.getSavePath();
			// The local path is used only when the status is FINISH and the progress is exactly
			// 100.
			startIntent(tempContentId, tempContentName, savePath, tempIndexId, opusContent, tempLastViewPosition);
		} else {// 否则认为视频未下载，调取网络播放
			if (!SysUtil.checkNetworkStatus(HomepageActivity.this)) {
				SysUtil.showTip(HomepageActivity.this, R.string.network_error);
			} else {
				if (!CartoonBookApplication.getInstance().isLogin()) {
					LoginDialog loginDialog = new LoginDialog(HomepageActivity.this);
					loginDialog.setOnDialogOKListener(new OnDialogOKListner() {
						public void onOKKeyDown(Object object) {
						}

						@Override
						public void onOKKeyDown() {
							customProgressDialog.show();
							// The login callback reads tempContentId when OK is pressed, not when
							// the tap happened.
							new OrderAuthThread(tempContentId).start();
						}
					});
					loginDialog.show();
				} else {
					customProgressDialog.show();
					new OrderAuthThread(tempContentId).start();
				}
			}
		}
	}

	/**
	 * Public so other components can close the shared progress dialog; it is guarded against a
	 * missing or hidden dialog.
	 */
	public void dismissProgressDialog() {
		if (customProgressDialog != null && customProgressDialog.isShowing()) {
			customProgressDialog.dismiss();
		}
	}

	/**
	 * 显示页码下拉菜单
	 */
	private void showPagePopWindow() {
		// Builds a new popup on every tap, with the page labels recomputed from the current
		// session count.
		final LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

		cataloguePageLayout = (ViewGroup) inflater.inflate(R.layout.catalogue_page_pop, null, true);

		lvCataloguePage = (ListView) cataloguePageLayout.findViewById(R.id.cpp_list);

		lvCataloguePage.setCacheColorHint(Color.TRANSPARENT);

		ArrayAdapter<String> adapter = getMenuAdapter(SysUtil.int2PageArray(sessions.size(), PAGESIZE));

		final int width = getResources().getInteger(R.integer.finish_dialog_width);

		lvCataloguePage.setAdapter(adapter);
		// The last argument makes the popup focusable, so key events reach the list; its width
		// comes from an integer resource.
		final PopupWindow popupWindow = new PopupWindow(cataloguePageLayout, width, LayoutParams.WRAP_CONTENT, true);
		lvCataloguePage.requestFocus();

		// Back closes the popup; the listener returns true for every key, so the list consumes all
		// key events.
		lvCataloguePage.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					popupWindow.dismiss();
					break;
				}
				return true;
			}
		});

		lvCataloguePage.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Loads the chosen page, which does nothing if it is already shown, then closes
				// the popup.
				getSubSessionAndRefresh(position);
				popupWindow.dismiss();
			}
		});

		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_pop));

		popupWindow.setOutsideTouchable(true);
		// Placed at the left edge, 25 pixels below the bottom of the catalogue bar.
		popupWindow.showAtLocation(cataloguePageLayout, Gravity.LEFT | Gravity.TOP, 0, rlCatalogue.getBottom() + 25);
		popupWindow.update();

		// Restores the down arrow that the catalogue button set when it opened the popup.
		popupWindow.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				btnCatalogue.setBackgroundResource(R.drawable.spinner_select_down);
			}
		});
	}

	/**
	 * 获取菜单适配器
	 * 
	 * @param strMenuList
	 * @return
	 */
	private ArrayAdapter<String> getMenuAdapter(List strMenuList) {
		// Each row is restyled after the default binding: theme text colour, size 14, centred.
		return new ArrayAdapter<String>(this, R.layout.list_row_view, R.id.lrv_tv_title, strMenuList) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				TextView tv = (TextView) view.findViewById(R.id.lrv_tv_title);
				tv.setTextColor(getResources().getColor(R.color.text_color));
				tv.setTextSize(14);
				tv.setGravity(Gravity.CENTER);

				return view;
			}

		};
	}

	private void refreshDirectoryGrid() {
		// The grid is rebuilt only for a non-empty page, so an empty page keeps the previous
		// adapter.
		if (subSessions != null && subSessions.size() > 0) {
			adapter = new CatalogueAdapter(HomepageActivity.this, subSessions, isAscending, isDownloadPage);
			gvCatalogue.setAdapter(adapter);
		}
	}

	private void refreshSelectedInfo() {
		// The BigDecimal is printed with its own scale; 2 entries of 12.5 and 30.25 MB show as
		// 42.75.
		tvSelectedInfo.setText("已选择" + selectedSum + "集，共" + selectedSizeSum + "MB");
		Tool.printLog("selectSizeSum:" + selectedSizeSum.doubleValue());
	}

	/**
	 * 把已选章节加入下载队列并启动下载服务
	 */
	private void addDownloadAndStart() {
		// Only the checked entries of the current page are queued. Each one is unchecked and set
		// to WAITING locally, so the grid shows it as queued before any status message arrives.
		for (Session session : subSessions) {
			if (session.isChecked()) {
				CartoonBookApplication.getInstance().getDownloadManager().addDownload(session);
				session.setChecked(false);
				session.setStatus(DownloadStatus.WAITING);
			}
		}
		SysUtil.showTip(HomepageActivity.this, "已添加到下载队列中...");

		// The counters and the select-all mark are reset to match the now unchecked entries.
		selectedSum = 0;
		selectedSizeSum = BigDecimal.ZERO;
		ivIsAllSelect.setVisibility(View.GONE);
		refreshSelectedInfo();
		adapter.notifyDataSetChanged();

		// The download service is started with the action string after the entries are queued.
		Intent intent = new Intent(HomepageActivity.this, DownloadService.class);
		intent.setAction("add_to_download");
		startService(intent);
	}

	/**
	 * Lets other components post the download progress and status messages handled below.
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * 异步消息接收器
	 */
	Handler handler = new Handler() {
		// Order replies and download updates both arrive on this handler.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ORDER_AUTH_THREAD:
				// The progress dialog opened before OrderAuthThread started is closed for every
				// reply, including failures.
				customProgressDialog.dismiss();
				String respone = msg.obj.toString();
				if (null == respone || "".equals(respone.trim())) {
					SysUtil.showTip(HomepageActivity.this, R.string.get_data_failure);
					return;
				}
				try {
					final JSONObject responeJsonObject = new JSONObject(respone);// 解析返回数据
					// On the success code, a "content" object means the entry can play at once
					// with the server's URL. Without it, OrderDialog is shown, and its OK passes
					// the play URL as its object. Any other code shows the server's resultMessage.
					if (responeJsonObject.getString("resultCode").equals(ConstantValue.RESULT_CODE_SUCCESS_ORDER_AUTH)) {
						// 订购验证通过后，直接播放
						if (responeJsonObject.has("content")) {
							JSONObject contentJsonObject = responeJsonObject.getJSONObject("content");
							Tool.printErrorLog("content:" + contentJsonObject.toString());
							reInitContentData(contentJsonObject);
							startIntent(tempContentId, tempContentName, playUrl, tempIndexId, opusContent,
									tempLastViewPosition);
						} else {
							final OrderDialog orderDialog = new OrderDialog(HomepageActivity.this,
									responeJsonObject, tempContentId, ConstantValue.IS_PLAY_MODE);
							orderDialog.setOnDialogOKListener(new OnDialogOKListner() {

								@Override
								public void onOKKeyDown(Object object) {
									String playUrl = object.toString();
									startIntent(tempContentId, tempContentName, playUrl, tempIndexId, opusContent,
											tempLastViewPosition);
								}

								@Override
								public void onOKKeyDown() {
								}
							});
							orderDialog.show();
						}
					} else {
						SysUtil.showTip(HomepageActivity.this, responeJsonObject.getString("resultMessage"));
					}
				} catch (JSONException e) {
					SysUtil.showTip(HomepageActivity.this, R.string.get_data_failure);
					e.printStackTrace();
				}
				break;
			// indexId is 1-based into the full sessions list, not the page; indexId 3 updates
			// sessions.get(2).
			case ConstantValue.DOWNLOAD_PROGRESS_CHANGE:
					int progress = msg.getData().getInt("progress");
					int indexId = msg.getData().getInt("indexId");
					Tool.printLog("download progress change:" + progress + "indexId:" + indexId + "status:"
										+ sessions.get(indexId - 1).getStatus());
					// Progress is applied only while the entry is DOWNLOADING or FINISH, so
					// updates for paused or waiting entries are ignored.
					if (DownloadStatus.DOWNLOADING == sessions.get(indexId - 1).getStatus()
							|| DownloadStatus.FINISH == sessions.get(indexId - 1).getStatus()) {
						Tool.printLog("download progress change2:" + progress + "indexId:" + indexId + "status:"
								+ sessions.get(indexId - 1).getStatus());
						sessions.get(indexId - 1).setProgress(progress);
						// At 100 the entry becomes FINISH and gets its save path from the
						// database, which lets getContentInfoAndPlay play it locally.
						if (100 == progress) {
							Tool.printLog("download progress change finish:" + progress + "indexId:" + indexId);
							sessions.get(indexId - 1).setStatus(DownloadStatus.FINISH);
							sessions.get(indexId - 1).setSavePath(
									dbService.getContentSavePath(sessions.get(msg.getData().getInt("indexId") - 1)
											.getContentId()));
						}
						adapter.notifyDataSetChanged();
					}
					Tool.printLog("download progress change2:" + progress + "indexId:" + indexId + "status:"
							+ sessions.get(indexId - 1).getStatus());
					break;
			case ConstantValue.DOWNLOAD_STATUS_CHANGE:
					// Status changes are applied unconditionally, then the grid is redrawn.
					sessions.get(msg.getData().getInt("indexId") - 1).setStatus(msg.getData().getInt("status"));
					Tool.printLog("download progress status change:indexId:" + msg.getData().getInt("indexId") + "status:" + msg.getData().getInt("status"));
					adapter.notifyDataSetChanged();
					break;
			}
		}
	};
}
