/*
 * A busy indicator built on the dialog_progress layout that touching outside cannot close; it has
 * no buttons, so onClickDialogListener does nothing.
 */
package com.dalretra.book.c000000553203.view;

import android.content.Context;
import android.widget.TextView;

import com.dalretra.book.c000000553203.R;
import com.dalretra.custom.widget.CustomDialog;

public class CustomProgressDialog extends CustomDialog{
	private TextView tvPrompt;
	
	private String prompt;
	/**
	 * This constructor skips initDialog, so no prompt is set. The login and order dialogs create
	 * their progress dialog this way.
	 */
	public CustomProgressDialog(Context context) {
		super(context,R.layout.dialog_progress);
		setCanceledOnTouchOutside(false);
	}
	public CustomProgressDialog(Context context, String prompt) {
		super(context, R.layout.dialog_progress);
		setCanceledOnTouchOutside(false);
		this.prompt = prompt;
		initDialog();
	}
	@Override
	public void initDialog() {
		tvPrompt = (TextView)findViewById(R.id.dp_tv_prompt);
		tvPrompt.setText(prompt);
	}
	@Override
	public void onClickDialogListener() {
		
	}

}
