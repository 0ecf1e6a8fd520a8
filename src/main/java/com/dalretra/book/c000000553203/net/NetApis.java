/*
 * Turns each server operation the app uses into one method that fills a NetParameters set and
 * hands it to the shared NetService singleton, which sends it to the single NetService.SERVER
 * address along with the access token it holds. The "m" parameter names the server-side operation,
 * so one URL serves login, content, subscription, password and play-log calls. Product, opus and
 * channel identifiers come from string resources through the stored Context, and some calls read
 * the current user's number from the application object. Every method except userPlayLog returns
 * the raw response text unparsed, and each logs it through Tool.printLog.
 */
package com.dalretra.book.c000000553203.net;

import android.content.Context;

import com.dalretra.book.c000000553203.CartoonBookApplication;
import com.dalretra.book.c000000553203.R;
import com.dalretra.book.c000000553203.util.MdspUtil;
import com.dalretra.book.c000000553203.util.SysUtil;
import com.dalretra.book.c000000553203.util.Tool;

public class NetApis {
	/**
	 * NetService is a singleton, so every NetApis object shares the same service and whatever
	 * access token was set on it.
	 */
	private NetService mNetService = NetService.getInstance();
	private Context mContext;

	/**
	 * 构造
	 * 
	 * @param context
	 */
	public NetApis(Context context) {
		// Every request reads resources and the app version through this context, and also passes
		// it on to NetService.request.
		mContext = context;
	}

	/** 登陆接口 */
	public String authenticateUser(String phoneNum, String password) throws NetException {
		String url = NetService.SERVER;
		NetParameters params = new NetParameters();

		params.add("m", "authenticateUser");
		params.add("msisdn", phoneNum);
		// The password leaves the device only in the form returned by MdspUtil.sha256Encode, never
		// as typed.
		params.add("password", MdspUtil.sha256Encode(password));
		// These two product IDs come from resources named for the three- and five-yuan products;
		// orderAuth and getProductList send the same pair.
		params.add("thProductID",
				mContext.getResources().getString(R.string.three_yuan_product_id));
		params.add("fiProductID",
				mContext.getResources().getString(R.string.five_yuan_product_id));
		params.add("opusID", mContext.getResources().getString(R.string.opus_code));
		params.add("channelID", mContext.getResources().getString(R.string.channel_id));
		// userPlayLog sends the same version, device model and fixed "android" tag, so both calls
		// identify the client the same way.
		params.add("v", SysUtil.getAppVersionName(mContext));
		params.add("ua", SysUtil.getBuildModel());
		params.add("c", "android");

		// POST keeps the password hash in the body, out of the URL and the logs that record it.
		String responeString = mNetService.request(mContext, url, params, "POST");
		// Parts are joined with no separator, e.g. response "ok" and number 123 print as
		// "authenticateUser:okphoneNum:123".
		Tool.printLog("authenticateUser:" + responeString + "phoneNum:" + phoneNum);
		return responeString;
	}

	/** 获取内容接口 */
	public String getOpusContent(String opusId) throws NetException {
		String url = NetService.SERVER;
		NetParameters params = new NetParameters();

		params.add("m", "viewContent");
		params.add("contentCode", opusId);

		// Only the method name and content code are sent here, without opus or channel IDs.
		String responeString = mNetService.request(mContext, url, params, "GET");
		Tool.printLog("getOpuscontent:" + responeString + "opusId:" + opusId);
		return responeString;
	}

	/** 订阅接口 */
	public String subscribeProduct(String msisdn, String productID, String isplayURL,
			String contentCode, String type , String isDown) throws NetException {
		String url = NetService.SERVER;
		NetParameters params = new NetParameters();

		params.add("m", "subscribeProduct");
		params.add("msisdn", msisdn);
		params.add("isplayURL", isplayURL);
		params.add("productID", productID);
		params.add("contentCode", contentCode);
		params.add("opusID", mContext.getResources().getString(R.string.opus_code));
		params.add("channelID", mContext.getResources().getString(R.string.channel_id));
		params.add("isDown", isDown);

		String responeString = mNetService.request(mContext, url, params, "GET");
		// In subscribeProduct the type argument is never sent to the server; it only reaches this
		// log line, labelled orderType.
		Tool.printLog("subscribeProduct:" + responeString + "msisdn:" + msisdn + "isplayURL:"
				+ isplayURL + "productID:" + productID + "contentCode:" + contentCode
				+ "orderType:" + type);
		return responeString;
	}

	/** 退订接口 */
	public String unsubscribeProduct(String msisdn, String productID, String type)
			throws NetException {
		String url = NetService.SERVER;
		NetParameters params = new NetParameters();

		params.add("m", "unsubscribeProduct");
		params.add("msisdn", msisdn);
		params.add("productID", productID);
		params.add("opusID", mContext.getResources().getString(R.string.opus_code));
		params.add("channelID", mContext.getResources().getString(R.string.channel_id));
		// Unlike subscribeProduct, this call sends type to the server as a request parameter.
		params.add("type", type);

		String responeString = mNetService.request(mContext, url, params, "GET");
		Tool.printLog("unsubscribeProduct:" + responeString + "msisdn:" + msisdn + "productID:"
				+ productID + "orderType:" + type);
		return responeString;
	}

	/** 订阅验证接口 */
	public String orderAuth(String contentCode, String isDown) throws NetException {
		String url = NetService.SERVER;
		NetParameters params = new NetParameters();

		params.add("m", "authSubscription");
		// The number comes from the application object rather than an argument, so the check
		// applies to whichever user the application currently records.
		params.add("msisdn", CartoonBookApplication.getInstance().getCurrentUserMsisdn());
		params.add("contentCode", contentCode);
		params.add("thProductID",
				mContext.getResources().getString(R.string.three_yuan_product_id));
		params.add("fiProductID",
				mContext.getResources().getString(R.string.five_yuan_product_id));
		params.add("opusID", mContext.getResources().getString(R.string.opus_code));
		params.add("channelID", mContext.getResources().getString(R.string.channel_id));
		params.add("isDown", isDown);

		String responeString = mNetService.request(mContext, url, params, "GET");
		Tool.printLog("orderAuth:" + responeString + "; msisdn:"
				+ CartoonBookApplication.getInstance().getCurrentUserMsisdn() + "contentCode:"
				+ contentCode + "channelID:" + mContext.getResources().getString(R.string.channel_id));
		return responeString;
	}

	/** 获取验证码**/
	public String getVerifyCode(String msisdn) throws NetException {
		String url = NetService.SERVER;
		NetParameters params = new NetParameters();

		// The server method retrievePassword is what issues the verification code; getPassword
		// then submits that code through sendSms, so the two are called in that order.
		params.add("m", "retrievePassword");
		params.add("msisdn", msisdn);

		String responeString = mNetService.request(mContext, url, params, "GET");
		Tool.printLog("retrievePassword:" + responeString + "msisdn:" + msisdn);
		return responeString;
	}
	
	/** 获取密码**/
	public String getPassword(String msisdn, String verifyCode) throws NetException {
		String url = NetService.SERVER;
		NetParameters params = new NetParameters();

		params.add("m", "sendSms");
		params.add("msisdn", msisdn);
		params.add("validateCode", verifyCode);

		String responeString = mNetService.request(mContext, url, params, "GET");
		Tool.printLog("getPassword:" + responeString + "msisdn:" + msisdn);
		return responeString;
	}

	/** 订购关系查询接口**/
	public String getProductList() throws NetException {
		String url = NetService.SERVER;
		NetParameters params = new NetParameters();

		// Only the user number and the two product IDs are sent, with no opus or channel ID.
		params.add("m", "getPkgQuotaCountList");
		params.add("msisdn", CartoonBookApplication.getInstance().getCurrentUserMsisdn());
		params.add("thProductID",
				mContext.getResources().getString(R.string.three_yuan_product_id));
		params.add("fiProductID",
				mContext.getResources().getString(R.string.five_yuan_product_id));

		String responeString = mNetService.request(mContext, url, params, "GET");
		Tool.printLog("getProductList:" + responeString);
		return responeString;
	}

    /**
     * 用户播放日志
     * @param contentId
     * @param playPosition
     * @param duration
     * @param type
     * @throws NetException
     */
	public void userPlayLog(String contentId, String playPosition, String duration, String type)
			throws NetException {
		String url = NetService.SERVER;
		NetParameters params = new NetParameters();

		params.add("m", "playlog");
		params.add("msisdn", CartoonBookApplication.getInstance().getCurrentUserMsisdn());

		// wt carries playPosition and ct carries duration, passed as the caller's strings with no
		// unit conversion here.
		params.add("wt", playPosition);
		params.add("ct", duration);
		params.add("opusID", mContext.getResources().getString(R.string.opus_code));
		params.add("channelID", mContext.getResources().getString(R.string.channel_id));
		params.add("contentCode", contentId);
		params.add("type", type);
		params.add("v", SysUtil.getAppVersionName(mContext));
		params.add("ua", SysUtil.getBuildModel());
		params.add("c", "android");

		// The response is only logged, but a failed request still reaches the caller as the
		// NetException that request declares, since nothing here catches it.
		String responeString = mNetService.request(mContext, url, params, "GET");
		Tool.printLog("userPlayLog:" + "contentId:" + contentId + "playPosition:" + playPosition
				+ "duration:" + duration + "type:" + type + " respone:" + responeString);
	}

}
