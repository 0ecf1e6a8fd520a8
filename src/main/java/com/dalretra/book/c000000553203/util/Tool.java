/*
 * Static helpers: an HTTP fetch that can route through a fixed gateway on a cmwap network, a
 * matching connection factory, a user info header, gated logging, bitmap scaling, toasts and SMS
 * sharing. redirectURL sets the shared cmwapFlag and COUNT. getConnection only reads cmwapFlag, so
 * it follows the network mode seen by the latest redirectURL call.
 */
package com.dalretra.book.c000000553203.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.dalretra.book.c000000553203.activity.TMBPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class Tool {

	
	private static final String TAG = "CartoonBook";
	/**
	 * Counts redirectURL calls since the last completed 200 read and drives the retry limit.
	 * Failed calls leave it raised for the next call.
	 */
	public static int COUNT = 0;

	/**
	 * While false, printLog passes only error messages.
	 */
	public static boolean isDebug = false;
	public static int LOG_TYPE_DEBUG = 0;
	public static int LOG_TYPE_INFO = 1;
	public static int LOG_TYPE_WARNING = 2;
	public static int LOG_TYPE_ERROR = 3;

	/**
	 * Scales both axes by dstWidth / sourceWidth, which keeps the aspect ratio: a 200x300 source
	 * with dstWidth 100 gives rate 0.5 and a 100x150 result. Returns null when either source side
	 * is 0.
	 */
	public static Bitmap zoomImageWithSameRate(Bitmap source, int dstWidth,
			int dstHeight) {
		Bitmap result = null;
		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();
		if (sourceWidth > 0 && sourceHeight > 0) {
			float rate = (float) dstWidth / (float) sourceWidth;
			Matrix matrix = new Matrix();
			matrix.postScale(rate, rate);
			result = Bitmap.createBitmap(source, 0, 0, sourceWidth, sourceHeight, matrix,
					true);
		}
		return result;
	}
	
	/**
	 * Checked after COUNT is incremented. A WML reply is retried on calls 1 to 3, and the fourth
	 * request's body is returned.
	 */
	private static final int RETRY_TOP_LIMIT = 3;
	private static boolean cmwapFlag = false;

	/**
	 * Requests aimUrl with the user info header and returns the body as a String. Returns null on
	 * a non-200 status or any exception.
	 */
	public static String redirectURL(String aimUrl) {
		
		// Reset so an earlier call's mode does not carry over into this call or into later
		// getConnection calls.
		cmwapFlag = false;		
		String netType = TMBPlayer.getInstance().getNetType();
		if(netType.equalsIgnoreCase("cmwap")){
			cmwapFlag = true;
		}
		printLog("Request redirect URL:" + aimUrl);		
		printLog("getNetType:" + netType + " cmwapFlag:" + cmwapFlag);
		
		COUNT++;
		// 执行这个请求时发生的异常
		String errmsg = "";

		// 保存服务器返回信息
		String result = null;
		HttpURLConnection con = null;
		InputStream in = null;
		boolean is_in_open = false;
		OutputStream out = null;
		boolean is_out_open = false;
		byte[] bs = null;

		/** 获取用户信息 */
		String userinfo = getUserInfo();
		
		try {
			/** 打开连接并设置参数 */
			String tempURL = aimUrl;
			String host = "";
			int port = 0;
			if(cmwapFlag){
				URL urlTemp = new URL(aimUrl);			
				host = urlTemp.getHost();
				// An address without a port uses its protocol's default one.
				port = urlTemp.getPort() != -1 ? urlTemp.getPort() : urlTemp.getDefaultPort();
				String path =  urlTemp.getPath();
				String file = urlTemp.getFile();
				printLog("host:" + host);
				printLog("port:" + port);
				printLog("path:" + path);
				printLog("file:" + file);
				// In cmwap mode the request goes to a fixed gateway with the original path and
				// query, and the real host and port travel in X-Online-Host.
				tempURL = "http://10.0.0.172:80" + file;
				printLog("tempURL:" + tempURL);
			}
			URL url = new URL(tempURL);
			con = (HttpURLConnection) url.openConnection();
			if(cmwapFlag){
				printLog("X-Online-Host:" + host +":"+port );
				con.setRequestProperty("X-Online-Host",host +":"+port);
				con.setRequestProperty("X-Wap-Proxy-Cookie", "none");
			}
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setConnectTimeout(5*1000);
			con.setRequestProperty("Accept", "*/*");
			con.setRequestProperty("Content-Type", "application/octet-stream");
			con.setRequestProperty("Content-Language", "en-US");
			con.setRequestProperty("Connection", "Keep-Alive");
			// setRequestProperty replaces the earlier value, so close is what gets sent.
			con.setRequestProperty("Connection", "close");

			/** 将用户基本信息作为请求头发送到服务器 */
			con.setRequestProperty("Dalretra", userinfo);

			/** 获取服务器的反馈信息 */
			int code = con.getResponseCode();
			String contentType = con.getHeaderField("Content-Type");
			
			// A 200 with a WML content type is not returned while COUNT <= RETRY_TOP_LIMIT; the
			// same URL is requested again recursively. Past the limit, control falls through and
			// the WML body becomes the result.
			if(code==HttpURLConnection.HTTP_OK
				&&contentType!=null
				&&contentType.indexOf("text/vnd.wap.wml")!=-1){
				printLog("contentType" + contentType);
				if(COUNT<=RETRY_TOP_LIMIT){
					result = redirectURL(aimUrl);
					return result;
				}
			}
			if (code == HttpURLConnection.HTTP_OK) {
				in = con.getInputStream();
				is_in_open = true;
				// This is -1 when no length is sent. cur_len never equals -1, so the loop then
				// ends only when read returns no data.
				int len = con.getContentLength();
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				byte[] chunk = new byte[4096];
				int cur_len = 0;
				int available_byte = in.available();
				do {
					int to_read = chunk.length;
					// Caps each read at the bytes still expected: len 10000 reads 4096, 4096, then
					// 1808. With len 0, to_read is 0 and the loop ends at once.
					if (len >= 0 && len - cur_len < to_read) {
						to_read = len - cur_len;
					}
					int read_byte = in.read(chunk, 0, to_read);
					if (read_byte <= 0)
						break;
					buffer.write(chunk, 0, read_byte);
					cur_len += read_byte;
					printLog("available_byte:" + available_byte	+ "read_byte:" + read_byte);
					available_byte = in.available();
				} while (cur_len != len);
				bs = buffer.toByteArray();
				// Decoded with the platform default charset.
				result = new String(bs);
				printLog("Receive Update Response:" + result);
				COUNT = 0;
			}
			return result;
		} catch (Exception e) {
			errmsg = e.toString();
			printErrorLog("" + errmsg);
			e.printStackTrace();
		} finally {
			try {
				if (con != null) {
					con.disconnect();
				}
				if (is_in_open) {
					in.close();
				}
				if (is_out_open) {
					out.close();
				}
			} catch (Exception e) {
				printErrorLog("" + e.toString());
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Builds an unconnected connection with redirectURL's headers but without the user info
	 * header. In cmwap mode only the URL path goes after the gateway. Returns null on any
	 * exception.
	 */
	public static HttpURLConnection getConnection(String urlpath) {
		HttpURLConnection con = null;
		try {
			String host = "";
			int port = 0;
			String tempURL = urlpath;
			if(cmwapFlag){
				URL urlTemp = new URL(urlpath);			
				host = urlTemp.getHost();
				// An address without a port uses its protocol's default one.
				port = urlTemp.getPort() != -1 ? urlTemp.getPort() : urlTemp.getDefaultPort();
				String path =  urlTemp.getPath();
				System.out.println("host:" + host);
				System.out.println("port:" + port);
				System.out.println("path:" + path);
				tempURL = "http://10.0.0.172:80" + path;
			}
			URL url = new URL(tempURL);
			con = (HttpURLConnection) url.openConnection();
			if(cmwapFlag){
				System.out.println("X-Online-Host:" + host +":"+port );
				con.setRequestProperty("X-Online-Host",host +":"+port);
				con.setRequestProperty("X-Wap-Proxy-Cookie", "none");
			}
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setConnectTimeout(5*1000);
			con.setRequestProperty("Accept", "*/*");
			con.setRequestProperty("Content-Type", "application/octet-stream");
			con.setRequestProperty("Content-Language", "en-US");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Connection", "close");

		} catch (Exception e) {
			printErrorLog(""+e.toString());
			con = null;
		}
		return con;
	}
	
	/**
	 * Gives msisdn=...&phoneModel=...&resolution= with resolution always empty. A null Msisdn
	 * appears as the text null.
	 */
	public static String getUserInfo() {
		
		String msisdn = TMBPlayer.Msisdn;
		String phoneModel = android.os.Build.MODEL;
		String resolution = "";
		String userinfo = "";
		userinfo += "msisdn=" + msisdn + "&phoneModel=" + phoneModel
				+ "&resolution=" + resolution;
		printLog("getUserInfo:" + userinfo);

		return userinfo;
	}
	
	/**
	 * Logs at the level matching type, but only when isDebug is set or the type is error. A null
	 * tag becomes TAG, and a type outside 0 to 3 logs nothing.
	 */
	public static void printLog(int type, String tag, String msg) {
		if (isDebug || type == LOG_TYPE_ERROR) {
			if (tag == null)
				tag = TAG;
			if (type == LOG_TYPE_DEBUG) {
				Log.d(tag, msg);
			}
			if (type == LOG_TYPE_INFO) {
				Log.i(tag, msg);
			}
			if (type == LOG_TYPE_WARNING) {
				Log.w(tag, msg);
			}
			if (type == LOG_TYPE_ERROR) {
				Log.e(tag, msg);
			}
		}
	}
	
	public static void printLog(int type, String msg) {
		printLog(type, TAG, msg);
	}
	
	public static void printLog(String msg) {
		printLog(LOG_TYPE_INFO, TAG, msg);
	}
	
	/**
	 * Error level reaches logcat whatever isDebug is.
	 */
	public static void printErrorLog(String msg) {
		printLog(LOG_TYPE_ERROR, TAG, msg);
	}

    /**
     * Logs each frame of the calling thread's stack at error level, outside the isDebug gate.
     */
    public void printCallstack()
    {
        Map<Thread, StackTraceElement[]> ts = Thread.getAllStackTraces();
        StackTraceElement[] ste = ts.get(Thread.currentThread());
        for (StackTraceElement element : ste) {
            Log.e("SS     ", element.toString());
        }
    }

	public static void showTip(Context context, String tip) {
		Toast.makeText(context, tip, Toast.LENGTH_LONG).show();
	}

	public static void showTip(Context context, int resid) {
		Toast.makeText(context, context.getString(resid), Toast.LENGTH_LONG)
				.show();
	}

	/**
	 * Opens the SMS composer with no recipient and the text prefilled through the sms_body extra.
	 */
	public static void shareMessage(Context context, String text) {
		Intent intent = new Intent("android.intent.action.SENDTO", Uri
				.parse("smsto:"));
		intent.putExtra("sms_body", text);
		context.startActivity(intent);
		printLog("share message");
	}

}
