/*
 * Shows a prompt naming the given phone number and lets the user type a verification code. OK
 * sends the phone number and code to netApis.getPassword on a worker thread. The handler shows the
 * server's resultMessage and closes the dialog only when resultCode is "000000". A failed call, an
 * empty reply or unparseable JSON shows the connect_error tip and leaves the dialog open for
 * another try.
 */
package com.dalretra.book.c000000553203.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalretra.book.c000000553203.R;
import com.dalretra.book.c000000553203.net.NetApis;
import com.dalretra.book.c000000553203.net.NetException;
import com.dalretra.book.c000000553203.util.SysUtil;
import com.dalretra.custom.widget.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyDialog extends CustomDialog implements View.OnClickListener {
	private LayoutInflater inflater;
	private Context context;
	private String phoneNum;

	// 获取密码线程标识
	private final static int GET_PASSWORD_THREAD = 1;

	private Button btnOK, btnCancel;

	private CustomProgressDialog progressDialog;

	private NetApis netApis;

	private EditText etVerifyCode;

	private String verifyCode;

	private TextView tvPrompt;

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Closed before the switch, so the spinner goes away for any message, including a what
			// value the switch does not handle.
			progressDialog.dismiss();
			switch (msg.what) {
			// 获取密码
			case GET_PASSWORD_THREAD:
				String responeString = (String) msg.obj;
				if (responeString != null && !responeString.equals("")) {
					try {
						JSONObject jsonObject = new JSONObject(responeString);
						String result = jsonObject.getString("resultCode");
						// 提交成功
						if (result.equals("000000")) {
							// Success and failure both show resultMessage; only success dismisses
							// the dialog.
							SysUtil.showTip(context,
									jsonObject.getString("resultMessage"));
							dismiss();
						} else {
							SysUtil.showTip(context,
									jsonObject.getString("resultMessage"));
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
		};
	};

	public VerifyDialog(Context context, String phoneNum) {
		super(context, R.layout.dialog_verify);
		this.context = context;
		this.phoneNum = phoneNum;
		initDialog();
		this.setCanceledOnTouchOutside(false);
		onClickDialogListener();
	}

	@Override
	public void initDialog() {
		inflater = getInflaterInstance();
		progressDialog = new CustomProgressDialog(context);
		netApis = new NetApis(context);
		btnOK = (Button) findViewById(R.id.dv_btn_ok);
		btnCancel = (Button) findViewById(R.id.dv_btn_cancel);
		etVerifyCode = (EditText) findViewById(R.id.dv_et_verify_content);
		tvPrompt = (TextView) findViewById(R.id.dv_tv_prompt_content);
		// The prompt puts the phone number between two string resources.
		tvPrompt.setText(context.getResources().getString(R.string.verify_prompt_1)
				+ phoneNum + context.getResources().getString(R.string.verify_prompt_2));
	}

	@Override
	public void onClickDialogListener() {
		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 提交
		case R.id.dv_btn_ok:
			verifyCode = etVerifyCode.getText().toString();
			// Whitespace-only input counts as empty, but the untrimmed text is what gets sent; for
			// example, " 1234 " is submitted with its spaces.
			if (verifyCode != null && !"".equals(verifyCode.trim())) {
				progressDialog.show();
				new GetPasswordThread(phoneNum, verifyCode).start();
			} else {
				SysUtil.showTip(context, R.string.verify_code_error);
			}
			break;
		// 关闭
		case R.id.dv_btn_cancel:
			dismiss();
			break;
		}
	}

	class GetPasswordThread extends Thread {
		String phoneNum = "";
		String verifyCode = "";

		public GetPasswordThread(String phoneNum, String verifyCode) {
			this.phoneNum = phoneNum;
			this.verifyCode = verifyCode;
		}

		@Override
		public void run() {
			super.run();
			String respone = null;
			try {
				// A NetException leaves respone null; the message is still sent, so the handler
				// closes the spinner and shows connect_error.
				respone = netApis.getPassword(phoneNum, verifyCode);
			} catch (NetException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.obj = respone;
			msg.what = GET_PASSWORD_THREAD;
			handler.sendMessage(msg);
		}
	}
}
