/*
 * Offers to buy either the product described in an earlier server reply or one of two fixed
 * products whose IDs come from string resources, then subscribes the current user. The radio group
 * keeps orderCheckedMark at 1, 2 or 3, and OK maps that value to a product ID and starts
 * SubscribeThread. SubscribeThread calls subscribeProduct with the logged-in number, contentCode
 * and isDown, and posts the reply to handler. On the success resultCode, handler shows the
 * message, passes playURL to onDialogOK and closes. Otherwise it shows the server's message or a
 * generic failure tip.
 */
package com.dalretra.book.c000000553203.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalretra.book.c000000553203.CartoonBookApplication;
import com.dalretra.book.c000000553203.R;
import com.dalretra.book.c000000553203.net.NetApis;
import com.dalretra.book.c000000553203.net.NetException;
import com.dalretra.book.c000000553203.util.ConstantValue;
import com.dalretra.book.c000000553203.util.SysUtil;
import com.dalretra.custom.widget.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDialog extends CustomDialog implements View.OnClickListener{
	
	private Button btnOK,btnCancel;
	private TextView tvPrice;
	private RadioGroup rgOrderGroup;
	private RadioButton rbSingle,rb3Yuan,rb5Yuan;
	
	private Context context;
	
	private CustomProgressDialog progressDialog;
	/**
	 * The earlier server reply. The first entry of its productInfoEx array supplies both the price
	 * text and the single-item product ID.
	 */
	private JSONObject lastRespone;
	private NetApis netApis;
	private String respone;
	
	/**
	 * Starts at 1, so if the radio selection never changes, OK orders the single product from
	 * lastRespone.
	 */
	private int orderCheckedMark = 1;
	
	private static final int SUBSCRIBE_THREAD = 0;
	
	private String contentCode;
	
	private String isDown = "0";//订购是否指定内容下载
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case SUBSCRIBE_THREAD:
				progressDialog.dismiss();
				respone = (String)msg.obj;
				// A null or empty reply skips parsing and shows the generic failure tip.
				if(respone != null && !respone.equals("")){
					try {
						JSONObject responeJsonObject = new JSONObject(respone);
						if(responeJsonObject.getString("resultCode").equals(ConstantValue.RESULT_CODE_SUCCESS_SUBSCRIBE)){
							SysUtil.showTip(context, responeJsonObject.getString("resultMessage"));
							// playURL is read after the success tip. If that key is missing,
							// JSONException skips onDialogOK and dismiss and shows the failure tip
							// as well.
							String url = responeJsonObject.getString("playURL");
							onDialogOK(url);
							dismiss();
						}else{
							SysUtil.showTip(context, responeJsonObject.getString("resultMessage"));
						}
					} catch (JSONException e) {
						SysUtil.showTip(context, R.string.get_data_failure);
						e.printStackTrace();
					}
				}else{
					SysUtil.showTip(context, R.string.get_data_failure);
				}
				break;
			}
		}
	};
	public OrderDialog(Context context,JSONObject jsonObject,String contentCode,String isDown) {
		super(context, R.layout.dialog_order);
		this.context = context;
		lastRespone = jsonObject;
		this.contentCode = contentCode;
		this.isDown = isDown;
		initDialog();
		setCanceledOnTouchOutside(false);
		onClickDialogListener();
	}
	@Override
	public void initDialog() {
		btnOK = (Button)findViewById(R.id.do_btn_ok);
		btnCancel= (Button)findViewById(R.id.do_btn_cancel);
		tvPrice= (TextView)findViewById(R.id.do_tv_price);
		rgOrderGroup = (RadioGroup)findViewById(R.id.do_rg_order);
		rbSingle = (RadioButton)findViewById(R.id.do_rb_single);
		rb3Yuan = (RadioButton)findViewById(R.id.do_rb_3yuan);
		rb5Yuan = (RadioButton)findViewById(R.id.do_rb_5yuan);
		netApis = new NetApis(context);
		progressDialog = new CustomProgressDialog(context);
		
		// If the array or key is missing, the exception is printed and the price text is left as
		// the layout set it.
		try {
			tvPrice.setText(lastRespone.getJSONArray("productInfoEx").getJSONObject(0).getString("productDes"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClickDialogListener() {
		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		rgOrderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.do_rb_single:
					orderCheckedMark = 1;
					break;
				case R.id.do_rb_3yuan:
					orderCheckedMark = 2;
					break;
				case R.id.do_rb_5yuan:
					orderCheckedMark = 3;
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.do_btn_ok:
			// Each case shows the progress dialog before starting the thread, and handler hides it
			// when the reply comes back.
			switch(orderCheckedMark){
			case 1:
				progressDialog.show();
				String productId = "";
				try {
					// On JSONException, productId stays empty and the subscription is still sent
					// with it.
					productId = lastRespone.getJSONArray("productInfoEx").getJSONObject(0).getString("productID");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				new SubscribeThread(productId).start();
				break;
			case 2:
				progressDialog.show();
				new SubscribeThread(context.getResources().getString(R.string.three_yuan_product_id)).start();
				break;
			case 3:
				progressDialog.show();
				new SubscribeThread(context.getResources().getString(R.string.five_yuan_product_id)).start();
				break;
			}
			break;
		case R.id.do_btn_cancel:
			cancel();
			break;
		default:
			break;
		}	
	}

	/**
	 * Runs the subscription off the calling thread and always posts a SUBSCRIBE_THREAD message,
	 * even when subscribeProduct throws, so the progress dialog is closed.
	 */
	class SubscribeThread extends Thread{
		String productID = "";
		public SubscribeThread(String productID){
			this.productID = productID;
		}
		public void run() {
			super.run();
			try {
				// The reply is written to the shared respone field and then sent as msg.obj, and
				// the handler reads it from there.
				respone = netApis.subscribeProduct(
						CartoonBookApplication.getInstance().getCurrentUserMsisdn(),
						productID, ConstantValue.IS_REQUEST_URL, contentCode, ConstantValue.ORDER_ONETIME_TYPE,isDown);
			} catch (NetException e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.obj = respone;
			msg.what = SUBSCRIBE_THREAD;
			handler.sendMessage(msg);
		}
	}
}
