/*
 * Shows an introduction text in the dialog_intro layout with one button that dismisses it. When it
 * is built with a prompt, initDialog fills in the text. If the network check passes and the
 * application reports a logged-in user, initDialog also starts a background thread that calls
 * userPlayLog with three empty strings and "02". A NetException from that call is only printed.
 */
package com.dalretra.book.c000000553203.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalretra.book.c000000553203.CartoonBookApplication;
import com.dalretra.book.c000000553203.R;
import com.dalretra.book.c000000553203.net.NetApis;
import com.dalretra.book.c000000553203.net.NetException;
import com.dalretra.book.c000000553203.util.SysUtil;
import com.dalretra.custom.widget.CustomDialog;

public class IntroDialog extends CustomDialog implements View.OnClickListener{
	private Button btnCancel;
	private TextView tvPrompt;
	
	private Context context;
	private LayoutInflater inflater;
	private String prompt;
	
	private NetApis netApis;
	public IntroDialog(Context context) {
		super(context, R.layout.dialog_intro);
		this.context=context;
		setCanceledOnTouchOutside(false);
	}
	public IntroDialog(Context context, String prompt) {
		super(context, R.layout.dialog_intro);
		this.context=context;
		this.prompt = prompt;
		initDialog();
		setCanceledOnTouchOutside(false);
		onClickDialogListener();
		
	}
	@Override
	public void initDialog() {
		tvPrompt = (TextView)findViewById(R.id.di_tv_intro);
		btnCancel = (Button)findViewById(R.id.di_btn_cancel);
		tvPrompt.setText(prompt);
		/**
		 * 记录用户收视信息
		 */
		if(SysUtil.checkNetworkStatus(context) && CartoonBookApplication.getInstance().isLogin()){
			// The request runs on its own thread, so the network call does not block dialog setup.
			// Its result is ignored, and the dialog neither waits for it nor reports it.
			new Thread(new Runnable() {
				public void run() {
					NetApis netApis = new NetApis(context);
					try {
						netApis.userPlayLog("","","","02");
					} catch (NetException e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	@Override
	public void onClickDialogListener() {
		btnCancel.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.di_btn_cancel:
			dismiss();
			break;
		default:
			break;
		}	
	}

}
