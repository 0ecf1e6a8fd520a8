/*
 * Shows a prompt with OK and Cancel buttons, using the dialog_confirm layout. The two-argument
 * constructor puts the prompt text in place through initDialog and then attaches onClick to both
 * buttons. OK dismisses the dialog before it calls onDialogOK, and Cancel goes through cancel().
 * Touching outside the dialog never closes it.
 */
package com.dalretra.book.c000000553203.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalretra.book.c000000553203.R;
import com.dalretra.custom.widget.CustomDialog;

public class ConfirmDialog extends CustomDialog implements View.OnClickListener{
	private Button btnOK,btnCancel;
	private TextView tvPrompt;
	
	private Context context;
	private LayoutInflater inflater;
	private String prompt;
	
	public ConfirmDialog(Context context) {
		super(context, R.layout.dialog_confirm);
		this.context=context;
		setCanceledOnTouchOutside(false);
	}
	/**
	 * prompt must be stored before initDialog runs, because initDialog copies it into the text
	 * view. Listeners can only be attached after initDialog has looked up the buttons.
	 */
	public ConfirmDialog(Context context, String prompt) {
		super(context, R.layout.dialog_confirm);
		this.context=context;
		this.prompt = prompt;
		initDialog();
		setCanceledOnTouchOutside(false);
		onClickDialogListener();
	}
	@Override
	public void initDialog() {
		tvPrompt = (TextView)findViewById(R.id.dc_tv_prompt);
		btnOK = (Button)findViewById(R.id.dc_btn_ok);
		btnCancel = (Button)findViewById(R.id.dc_btn_cancel);
		tvPrompt.setText(prompt);
	}
	@Override
	public void onClickDialogListener() {
		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.dc_btn_ok:
			dismiss();
			onDialogOK();
			break;
		case R.id.dc_btn_cancel:
			cancel();
			break;
		default:
			break;
		}	
	}

}
