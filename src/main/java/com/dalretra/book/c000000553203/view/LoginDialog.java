/*
 * Collects a phone number and password to log in, or asks the server for a verification code for
 * the typed number. Each request runs on its own worker thread, which posts the raw reply string
 * to handler with a what code that names the request. handler hides the shared progress dialog and
 * checks the JSON resultCode. A successful login saves the phone, marks the application logged in
 * with that number, calls onDialogOK and closes. A successful code request opens a VerifyDialog
 * for the number.
 */
package com.dalretra.book.c000000553203.view;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalretra.book.c000000553203.CartoonBookApplication;
import com.dalretra.book.c000000553203.R;
import com.dalretra.book.c000000553203.net.NetApis;
import com.dalretra.book.c000000553203.net.NetException;
import com.dalretra.book.c000000553203.util.ConstantValue;
import com.dalretra.book.c000000553203.util.SysUtil;
import com.dalretra.book.c000000553203.util.Tool;
import com.dalretra.custom.widget.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends CustomDialog implements View.OnClickListener {

	private EditText etPhoneNum, etPassword;
	private TextView tvGetPassword;
	private Button btnOK, btnCancel;

	private Context context;
	private LayoutInflater inflater;
	private NetApis netApis;
	private SysUtil sysUtil;

	private String phoneNum, password;

	private static final int LOGIN_THREAD = 0;
	private static final int GET_VERIFY_THREAD = 1;

	private CustomProgressDialog progressDialog;

	/**
	 * Created while the dialog is constructed, so it is bound to that thread's looper and the
	 * worker replies are handled there. progressDialog is dismissed first for every message,
	 * whatever its what value.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			progressDialog.dismiss();
			// The threads send a null obj when their request threw NetException. That becomes an
			// empty string here and ends in the error tip branch.
			String responeString = "";
			if (msg.obj != null) {
				responeString = msg.obj.toString();
			}
			switch (msg.what) {
			case LOGIN_THREAD:
				if (responeString != null && !responeString.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(responeString);
						// Any other resultCode shows the server's resultMessage. A missing key or
						// an unparsable body throws JSONException, and the generic login error is
						// shown.
						if (jsonObject.getString("resultCode").equals(ConstantValue.RESULT_CODE_SUCCESS_LOGIN)) {
							// phoneNum here is the dialog field set by the last OK click, not the
							// worker thread's copy.
							sysUtil.saveString("phone", phoneNum);
							// Only the phone is remembered; a password an earlier login kept is cleared.
							sysUtil.saveString("password", "");
							CartoonBookApplication.getInstance().setLoginState(true);
							CartoonBookApplication.getInstance().setCurrentUserMsisdn(phoneNum);
							onDialogOK();
							dismiss();
						} else {
							SysUtil.showTip(context, jsonObject.getString("resultMessage"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						SysUtil.showTip(context, R.string.login_error);
					}
				} else {
					SysUtil.showTip(context, R.string.login_error);
				}

				break;
			case GET_VERIFY_THREAD:
				if (responeString != null && !responeString.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(responeString);
						if (jsonObject.getString("resultCode").equals(ConstantValue.RESULT_CODE_SUCCESS_GETVERIFYCODE)) {
							// The verification dialog opens on top, and this login dialog stays
							// open beneath it.
							VerifyDialog verifyDialog = new VerifyDialog(context, phoneNum);
							verifyDialog.show();
						} else {
							SysUtil.showTip(context, jsonObject.getString("resultMessage"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						SysUtil.showTip(context, R.string.connect_error);
					}
				} else {
					SysUtil.showTip(context, R.string.connect_error);
				}

				break;
			}
		}
	};

	public LoginDialog(Context context) {
		super(context, R.layout.dialog_login);
		this.context = context;
		initDialog();
		setCanceledOnTouchOutside(false);
		onClickDialogListener();
	}

	@Override
	public void initDialog() {
		inflater = getInflaterInstance();
		progressDialog = new CustomProgressDialog(context);
		netApis = new NetApis(context);
		sysUtil = new SysUtil(context);
		tvGetPassword = (TextView) findViewById(R.id.dl_tv_getpassword);
		tvGetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		etPhoneNum = (EditText) findViewById(R.id.dl_et_phone_content);
		etPassword = (EditText) findViewById(R.id.dl_et_password_content);
		btnOK = (Button) findViewById(R.id.dl_btn_ok);
		btnCancel = (Button) findViewById(R.id.dl_btn_cancel);
		// Pre-fills both fields from saved values. After a successful login the password key holds
		// an empty string, so only the phone comes back.
		etPhoneNum.setText(sysUtil.getString("phone",""));
		etPassword.setText(sysUtil.getString("password",""));
		if(Tool.isDebug){
			Toast.makeText(context, "调试模式", 1000).show();
		}
	}

	@Override
	public void onClickDialogListener() {
		tvGetPassword.setOnClickListener(this);
		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dl_tv_getpassword:
			// A code request needs only a valid mobile number and a network; the password field is
			// not checked.
			phoneNum = etPhoneNum.getText().toString();
			if (!SysUtil.isMobileNO(phoneNum)) {
				SysUtil.showTip(context, R.string.phone_num_error);
			} else if (!SysUtil.checkNetworkStatus(context)) {
				SysUtil.showTip(context, R.string.network_error);
			} else {
				progressDialog.show();
				new GetVerificationCodeThread(phoneNum).start();
			}
			break;
		case R.id.dl_btn_ok:
			phoneNum = etPhoneNum.getText().toString();
			password = etPassword.getText().toString();
			// getText().toString() yields a string, so the empty checks are what decide here.
			// Checks run in order: empty fields, number format, then network. The first failure
			// shows its tip and nothing is sent.
			if (phoneNum == null || phoneNum.equals("") || password == null
					|| password.equals("")) {
				SysUtil.showTip(context, R.string.phone_password_null);
			} else if (!SysUtil.isMobileNO(phoneNum)) {
				SysUtil.showTip(context, R.string.phone_num_error);
			}else if (!SysUtil.checkNetworkStatus(context)) {
				SysUtil.showTip(context, R.string.network_error);
			} else {
				// The progress dialog is shown before the thread starts; handler hides it when the
				// reply arrives.
				progressDialog.show();
				new LoginThread(phoneNum, password).start();
			}
			break;
		case R.id.dl_btn_cancel:
			cancel();
			break;
		default:
			break;
		}
	}

	/**
	 * Takes copies of the credentials so the request uses the values from the click. If
	 * authenticateUser throws, the reply stays null, but a message is still sent so the progress
	 * dialog closes.
	 */
	class LoginThread extends Thread {
		String phoneNum = "", password = "";

		public LoginThread(String phoneNum, String password) {
			this.phoneNum = phoneNum;
			this.password = password;
		}

		public void run() {
			super.run();
			String responeString = null;
			try {
				responeString = netApis.authenticateUser(phoneNum, password);
			} catch (NetException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.obj = responeString;
			msg.what = LOGIN_THREAD;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Same pattern as LoginThread, but it calls getPassword and posts GET_VERIFY_THREAD.
	 */
	class GetVerificationCodeThread extends Thread {

		String phoneNum = "";

		public GetVerificationCodeThread(String phoneNum) {
			this.phoneNum = phoneNum;
		}

		public void run() {
			super.run();
			String respone = null;
			try {
				respone = netApis.getPassword(phoneNum, "");
			} catch (NetException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.obj = respone;
			msg.what = GET_VERIFY_THREAD;
			handler.sendMessage(msg);
		}
	}
}
