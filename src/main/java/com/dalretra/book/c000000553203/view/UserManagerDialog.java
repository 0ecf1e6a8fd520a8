/*
 * Shows a dialog for managing a 3-yuan and a 5-yuan subscription package, with logout and close
 * buttons. Construction finds the views, wires the clicks and starts a worker thread that fetches
 * the product list. Each network call (list, subscribe, unsubscribe) runs on its own thread and
 * posts its raw reply to the handler. The handler parses the JSON and updates button captions, the
 * "剩余N话" labels and the order flags. onClick reads those flags to decide whether a button offers
 * subscribe, unsubscribe or only a tip. productIDMark, set just before a subscribe or unsubscribe
 * thread starts, tells the handler which package row a reply belongs to.
 */
package com.dalretra.book.c000000553203.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalretra.book.c000000553203.CartoonBookApplication;
import com.dalretra.book.c000000553203.R;
import com.dalretra.book.c000000553203.activity.HomepageActivity;
import com.dalretra.book.c000000553203.activity.TMBPlayer;
import com.dalretra.book.c000000553203.listeners.OnDialogOKListner;
import com.dalretra.book.c000000553203.net.NetApis;
import com.dalretra.book.c000000553203.net.NetException;
import com.dalretra.book.c000000553203.util.ConstantValue;
import com.dalretra.book.c000000553203.util.SysUtil;
import com.dalretra.custom.widget.CustomDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订购管理对话框
 */
public class UserManagerDialog extends CustomDialog implements
		View.OnClickListener {
	private LayoutInflater inflater;

	private Button btnLogout, btnClose, btn3YuanOrder, btn5YuanOrder;

	private TextView tv3YuanRemain, tv5YuanRemain;

	private CustomProgressDialog progressDialog;

	private Context context;

	private NetApis netApis;

	/**
	 * Product ID of the package whose subscribe or unsubscribe request is in flight; the handler
	 * compares it with the two product-ID string resources to pick the row to update.
	 */
	private String productIDMark = "";

	/**
	 * True while the 3-yuan package counts as ordered. A list entry with IS_ORDER or a successful
	 * subscribe sets it, and a successful unsubscribe clears it. onClick uses it to choose between
	 * the unsubscribe and subscribe confirmations.
	 */
	private boolean hasOrder3Yuan = false;

	private boolean hasOrder5Yuan = false;

	/**
	 * Once true, clicks on the 3-yuan button only show the order_prompt tip. It is set by a
	 * successful unsubscribe or a CANT_ORDER list entry, and nothing in this class sets it back to
	 * false.
	 */
	private boolean hasUnsubscribe3Yuan = false;

	private boolean hasUnsubscribe5Yuan = false;

	/**
	 * Counts shown after a successful subscribe, because that reply is not read for a remaining
	 * count; for example, subscribing the 3-yuan package sets its label to 剩余50话.
	 */
	private int remainOf3Yuan = 50;

	private int remainOf5Yuan = 100;

	ConfirmDialog confirmDialog;

	// 订购（退订）线程标识
	private final static int SUBSCRIBE_THREAD = 0;
	private final static int UNSUBSCRIBE_THREAD = 1;
	/**
	 * Used as Message.what by the three worker threads; the values must stay distinct for the
	 * handler's switch to route each reply.
	 */
	private final static int GETPRODUCTLIST_THREAD = 2;

	/**
	 * The reply the handler is handling. Each worker thread sends its own reply, so a failed
	 * request arrives as null and is never taken for an earlier request's reply.
	 */
	private String respone = "";

	/**
	 * Built with the no-argument constructor during construction, so it is bound to the
	 * constructing thread's Looper; all view updates happen there, not on the worker threads.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 订购产品
			case SUBSCRIBE_THREAD:
				// Closed first, so the spinner disappears whether the reply succeeds, fails or
				// cannot be parsed.
				progressDialog.dismiss();
				respone = (String) msg.obj;
				if (respone != null && !respone.equals("")) {
					try {
						JSONObject responeJsonObject = new JSONObject(respone);
						String code = responeJsonObject.getString("resultCode");
						// On success the reply body is not read further: productIDMark picks the
						// row, the caption flips to unsubscribe, and the label shows the fixed
						// remainOf3Yuan or remainOf5Yuan count.
						if (code.equals(ConstantValue.RESULT_CODE_SUCCESS_SUBSCRIBE)) {
							if (productIDMark.equals(context.getResources()
									.getString(R.string.three_yuan_product_id))) {
								btn3YuanOrder.setText(context.getResources()
										.getString(R.string.unsubscribe));
								tv3YuanRemain.setText("剩余"
										+ String.valueOf(remainOf3Yuan) + "话");
								hasOrder3Yuan = true;
							} else if (productIDMark
									.equals(context.getResources().getString(
											R.string.five_yuan_product_id))) {
								btn5YuanOrder.setText(context.getResources()
										.getString(R.string.unsubscribe));
								tv5YuanRemain.setText("剩余"
										+ String.valueOf(remainOf5Yuan) + "话");
								hasOrder5Yuan = true;
							}
						} else {
							// A non-success code only shows the server's resultMessage; flags and
							// captions keep their values.
							SysUtil.showTip(context,
									responeJsonObject.getString("resultMessage"));
						}
					} catch (JSONException e) {
						SysUtil.showTip(context, R.string.get_data_failure);
						e.printStackTrace();
					}
				} else {
					SysUtil.showTip(context, R.string.get_data_failure);
				}
				break;
			// 退订产品
			case UNSUBSCRIBE_THREAD:
				progressDialog.dismiss();
				respone = (String) msg.obj;
				if (respone != null && !respone.equals("")) {
					try {
						JSONObject responeJsonObject = new JSONObject(respone);
						String code = responeJsonObject.getString("resultCode");
						// Unsubscribe success is matched against the literal "000000" rather than
						// a ConstantValue constant.
						if (code.equals("000000")) {
							if (productIDMark.equals(context.getResources()
									.getString(R.string.three_yuan_product_id))) {
								btn3YuanOrder.setText(context.getResources()
										.getString(R.string.subscribe));
								// Marking the package as unsubscribed makes later clicks on this
								// button show only the order_prompt tip instead of offering to
								// subscribe again.
								hasUnsubscribe3Yuan = true;
								hasOrder3Yuan = false;
							} else if (productIDMark
									.equals(context.getResources().getString(
											R.string.five_yuan_product_id))) {
								btn5YuanOrder.setText(context.getResources()
										.getString(R.string.subscribe));
								hasUnsubscribe5Yuan = true;
								hasOrder5Yuan = false;
							}

						} else {
							SysUtil.showTip(context,
									responeJsonObject.getString("resultMessage"));
						}
					} catch (JSONException e) {
						SysUtil.showTip(context, R.string.get_data_failure);
						e.printStackTrace();
					}
				} else {
					SysUtil.showTip(context, R.string.get_data_failure);
				}
				break;
			// 获取产品包列表
			case GETPRODUCTLIST_THREAD:
				// The constructor starts the list request without showing this dialog's own
				// progressDialog, so the spinner closed here belongs to the host activity. Only
				// TMBPlayer and HomepageActivity are matched.
				if (context.equals(TMBPlayer.getInstance())) {
					TMBPlayer.getInstance().dismissProgressDialog();
				} else if (context.equals(HomepageActivity.getInstance())) {
					HomepageActivity.getInstance().dismissProgressDialog();
				}
				respone = (String) msg.obj;
				if (respone != null && !respone.equals("")) {
					try {
						JSONObject responeJsonObject = new JSONObject(respone);
						String code = responeJsonObject.getString("resultCode");
						if (code.equals(ConstantValue.RESULT_CODE_SUCCESS_GETPRODUCTLIST)) {
							JSONArray productList = responeJsonObject
									.getJSONArray("pkgQuotaCounts");
							// An empty pkgQuotaCounts array sets both buttons to subscribe and
							// leaves the remaining labels unchanged.
							if (productList != null && productList.length() == 0) {
								btn3YuanOrder.setText(context.getResources()
										.getString(R.string.subscribe));
								btn5YuanOrder.setText(context.getResources()
										.getString(R.string.subscribe));
							} else {
								// Entries are read by position: index 0 drives the 3-yuan row and
								// index 1 the 5-yuan row.
								JSONObject package3Yuan = productList
										.getJSONObject(0);
								// isOrder selects one of three states. IS_ORDER shows unsubscribe
								// plus the server's residual count. CANT_ORDER shows subscribe
								// plus residual and sets hasUnsubscribe3Yuan, which blocks further
								// clicks. Any other value shows subscribe and leaves the label
								// unchanged.
								if (package3Yuan.getString("isOrder").equals(
										ConstantValue.IS_ORDER)) {
									btn3YuanOrder.setText(context.getResources()
											.getString(R.string.unsubscribe));
									tv3YuanRemain.setText("剩余"
											+ package3Yuan
													.getString("residual")
											+ "话");
									hasOrder3Yuan = true;
								} else if (package3Yuan
										.getString("isOrder").equals(ConstantValue.CANT_ORDER)) {
									btn3YuanOrder.setText(context.getResources()
											.getString(R.string.subscribe));
									tv3YuanRemain.setText("剩余"
											+ package3Yuan
													.getString("residual")
											+ "话");
									hasUnsubscribe3Yuan = true;
								} else {
									btn3YuanOrder.setText(context.getResources()
											.getString(R.string.subscribe));
								}

								// Same three-way handling as the 3-yuan entry, applied to the
								// 5-yuan row and its flags.
								JSONObject package5Yuan = productList
										.getJSONObject(1);
								if (package5Yuan.getString("isOrder").equals(
										ConstantValue.IS_ORDER)) {
									btn5YuanOrder.setText(context.getResources()
											.getString(R.string.unsubscribe));
									tv5YuanRemain.setText("剩余"
											+ package5Yuan
													.getString("residual")
											+ "话");
									hasOrder5Yuan = true;
								} else if (package5Yuan
										.getString("isOrder").equals(ConstantValue.CANT_ORDER)) {
									btn5YuanOrder.setText(context.getResources()
											.getString(R.string.subscribe));
									tv5YuanRemain.setText("剩余"
											+ package5Yuan
													.getString("residual")
											+ "话");
									hasUnsubscribe5Yuan = true;
								} else {
									btn5YuanOrder.setText(context.getResources()
											.getString(R.string.subscribe));
								}
							}

						} else {
							SysUtil.showTip(context,
									responeJsonObject.getString("resultMessage"));
						}
					} catch (JSONException e) {
						SysUtil.showTip(context, R.string.get_data_failure);
						e.printStackTrace();
					}
				} else {
					// A null or empty reply, including one caused by a NetException in the worker,
					// resets both captions to subscribe before the failure tip is shown.
					btn3YuanOrder
							.setText(context.getResources().getString(
									R.string.subscribe));
					btn5YuanOrder
							.setText(context.getResources().getString(
									R.string.subscribe));
					SysUtil.showTip(context, R.string.get_data_failure);
				}
				break;
			}
		};
	};

	/**
	 * Order matters: initDialog must find the buttons before onClickDialogListener attaches
	 * listeners, and the list thread starts last so that the views and netApis it uses already
	 * exist.
	 */
	public UserManagerDialog(Context context) {
		super(context, R.layout.dialog_user_manager);
		this.context = context;
		initDialog();
		this.setCanceledOnTouchOutside(false);
		onClickDialogListener();
		new GetProductListThread().start();
	}

	@Override
	public void initDialog() {
		inflater = getInflaterInstance();
		// 注销按钮
		btnLogout = (Button) findViewById(R.id.dum_btn_logout);
		// 关闭订购页面按钮
		btnClose = (Button) findViewById(R.id.dum_btn_close);
		// 订购3元包按钮
		btn3YuanOrder = (Button) findViewById(R.id.dum_btn_3yuan_order);
		// 订购5元包按钮
		btn5YuanOrder = (Button) findViewById(R.id.dum_btn_5yuan_order);
		// 3元包剩余话数
		tv3YuanRemain = (TextView) findViewById(R.id.dum_tv_3yuan_remain);
		// 5元包剩余话数
		tv5YuanRemain = (TextView) findViewById(R.id.dum_tv_5yuan_remain);
		netApis = new NetApis(context);
		progressDialog = new CustomProgressDialog(context);
	}

	@Override
	public void onClickDialogListener() {
		btnLogout.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		btn3YuanOrder.setOnClickListener(this);
		btn5YuanOrder.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 订购3元包
		case R.id.dum_btn_3yuan_order:
			// 当前已退订
			if (hasUnsubscribe3Yuan) {
				SysUtil.showTip(context, R.string.order_prompt);
			} else {
				// The prompt text follows the current flag. The flag is read again inside
				// onOKKeyDown, so its value at confirm time decides which request is sent.
				if (hasOrder3Yuan) {
					confirmDialog = new ConfirmDialog(context, "确认退订此套餐吗？");
				} else {
					confirmDialog = new ConfirmDialog(context, "确认订购此套餐吗？");
				}
				confirmDialog.setOnDialogOKListener(new OnDialogOKListner() {

					// Only the no-argument callback starts a request; this overload does nothing.
					@Override
					public void onOKKeyDown(Object object) {

					}

					@Override
					public void onOKKeyDown() {

						// The handler closes this spinner when the worker's reply arrives, even
						// when the network call failed.
						progressDialog.show();
						// Must be assigned before the thread starts, because the handler reads it
						// to route the reply.
						productIDMark = context.getResources().getString(
								R.string.three_yuan_product_id);
						if (hasOrder3Yuan) {
							new UnsubscribeThread(productIDMark, ConstantValue.PACKAGE_TREE_TYPE).start();
						} else {
							new SubscribeThread(productIDMark, ConstantValue.PACKAGE_TREE_TYPE).start();
						}
					}

				});
				confirmDialog.show();
			}
			break;
		// 订购5元包
		case R.id.dum_btn_5yuan_order:
			// 当前已退订
			if (hasUnsubscribe5Yuan) {
				SysUtil.showTip(context, R.string.order_prompt);
			} else {
				// Same flow as the 3-yuan button, using the five-yuan product ID and
				// PACKAGE_FIVE_TYPE.
				if (hasOrder5Yuan) {
					confirmDialog = new ConfirmDialog(context, "确认退订此套餐吗？");
				} else {
					confirmDialog = new ConfirmDialog(context, "确认订购此套餐吗？");
				}
				confirmDialog.setOnDialogOKListener(new OnDialogOKListner() {

					@Override
					public void onOKKeyDown(Object object) {

					}

					@Override
					public void onOKKeyDown() {

						progressDialog.show();
						productIDMark = context.getResources().getString(
								R.string.five_yuan_product_id);
						if (hasOrder5Yuan) {
							new UnsubscribeThread(productIDMark, ConstantValue.PACKAGE_FIVE_TYPE).start();
						} else {
							new SubscribeThread(productIDMark, ConstantValue.PACKAGE_FIVE_TYPE).start();
						}
					}

				});
				confirmDialog.show();
			}
			break;
		// 注销
		case R.id.dum_btn_logout:
			// Clears the application-wide login flag before closing; no network call is made.
			CartoonBookApplication.getInstance().setLoginState(false);
			dismiss();
			break;
		// 关闭订购对话框
		case R.id.dum_btn_close:
			dismiss();
			break;
		}
	}

	// 获取默认订购产品
	class GetProductListThread extends Thread {
		@Override
		public void run() {
			super.run();
			String respone = null;
			try {
				// A NetException leaves respone null, and the message is still sent so the handler
				// can reset the captions and close the host spinner.
				respone = netApis.getProductList();
			} catch (NetException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.obj = respone;
			msg.what = GETPRODUCTLIST_THREAD;
			handler.sendMessage(msg);
		}
	}

	// 订购产品
	class SubscribeThread extends Thread {
		String productID = "";
		String orderType = "";

		public SubscribeThread(String productID, String orderType) {
			this.productID = productID;
			this.orderType = orderType;
		}

		@Override
		public void run() {
			super.run();
			String respone = null;
			try {
				// Sends the current user's MSISDN, the chosen product ID and the order type, with
				// fixed values for the remaining arguments; the message is sent whether or not the
				// call throws.
				respone = netApis
						.subscribeProduct(CartoonBookApplication.getInstance()
								.getCurrentUserMsisdn(), productID, ConstantValue.NOT_REQUEST_URL, "",
								orderType, "0");
			} catch (NetException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.obj = respone;
			msg.what = SUBSCRIBE_THREAD;
			handler.sendMessage(msg);
		}
	}

	// 退订产品
	class UnsubscribeThread extends Thread {
		String productID = "";
		String orderType = "";

		public UnsubscribeThread(String productID, String orderType) {
			this.productID = productID;
			this.orderType = orderType;
		}

		@Override
		public void run() {
			super.run();
			String respone = null;
			try {
				// Unlike the subscribe call, this one passes only the MSISDN, product ID and order
				// type.
				respone = netApis.unsubscribeProduct(CartoonBookApplication
						.getInstance().getCurrentUserMsisdn(), productID,
						orderType);
			} catch (NetException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.obj = respone;
			msg.what = UNSUBSCRIBE_THREAD;
			handler.sendMessage(msg);
		}
	}
}
