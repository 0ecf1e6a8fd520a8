/*
 * Brings up a mobile data connection on a chosen APN and reports which network is connected. The
 * constructor resolves apnType, mapping "default" from the operator code, and calls isOMS once.
 * netConnect then takes one of two paths. On plain Android it checks the current networks, finds
 * or inserts a matching row in the telephony carriers table and makes that row preferred, and it
 * registers a receiver that sets isConnected or retries. On OMS it starts a ConnectThread that
 * requests the network feature and polls it through reflection for at most 50 rounds. Callers read
 * the shared volatile isConnected and connName; close unregisters the receiver.
 */
package com.dalretra.book.c000000553203.net;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dalretra.book.c000000553203.util.Tool;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *封装链接网络module
 */
public class NetworkHandler extends Thread{
	public static final String TAG="NetworkHandler";
	/**
	 * These two provider URIs address the preferred-APN selection and the full APN table;
	 * searchApn and insertAPN work on the table, getCurrentApnInUse and setDefaultAPN work on the
	 * preferred entry.
	 */
	public final static Uri PREFERRED_APN_URI =Uri.parse("content://telephony/carriers/preferapn");
	public final static Uri APN_TABLE_URI =Uri.parse("content://telephony/carriers");
	/**
	 * Static, so it is shared by every instance; it holds the host of the last URL passed to
	 * isNeedDNS and is read back through getAddressName.
	 */
	private static String address=null;
	public static String defaultApn=null;
	/**
	 * Interface name of the network matched on the OMS path; each scan resets it to null before it
	 * looks again.
	 */
	public volatile String connName=null;
	/**
	 * Set once in the constructor; it picks the reflection-based OMS path or the plain Android
	 * path in netConnect, startNetwork and the scan methods.
	 */
	public boolean isOMS=false;
	
	/**
	 * Compared case-insensitively with NetworkInfo extra info and with APN rows; the value "cmwap"
	 * also changes the proxy settings, the WIFI rule and the feature name.
	 */
	private String apnType=null;	//期望链接的网络 wap? CTWAP? internet, CTNET?
	/** 表示当前网络是否可以使用 */
	public volatile boolean isConnected=false;		
	/**
	 * Created and registered by the first connectForAndroid call; close unregisters it and sets it
	 * to null, so a later connect registers it again.
	 */
	private ConnectivityBroadcastReceiver mReceiver=null;
	
	ContentResolver resolver=null;
	ConnectivityManager connectivity = null;
	TelephonyManager telephonyManager=null;
	Activity activityInstance=null;
	/**
	 * Holds the result of getNetworkInfo from the last connectForAndroid call.
	 */
	public boolean sleepFlag=false;
	
	/**
	 * 构造函数，初始化各变量
	 * @params: activity 对象
	 * @apnType：要链接的网络，取值为 "default","cmnet","cmwap","3gnet","ctnet"
	 */
	public NetworkHandler(Activity instance,String apnType)
	{
		activityInstance=instance;
		resolver=activityInstance.getContentResolver();
		connectivity = (ConnectivityManager) activityInstance.getSystemService(Context.CONNECTIVITY_SERVICE);
		telephonyManager=(TelephonyManager) activityInstance.getSystemService(Context.TELEPHONY_SERVICE);
		// apnType must not be null, because equals is called on it below and in most methods.
		this.apnType = apnType;
		Tool.printLog("NetworkHandler apnType:"+apnType);
		// Only the exact value "default" triggers the operator lookup; an operator code that is
		// not recognised leaves "default" in place.
		if (apnType.equals("default"))
			getDefaultApnType();
		Tool.printLog("mcc+mnc:"+telephonyManager.getNetworkOperator());
		Tool.printLog("getSimOperator"+telephonyManager.getSimOperator());
		isOMS=isOMS();
		Tool.printLog("isOMS:"+isOMS);
	}
	
	/**  获取期望链接的网络 
	 * @return： wap、CTWAP、internet、CTNET */
	public String getApnType()
	{
		return apnType;
	}
	
	/**  设置期望链接的网络 
	 * @params apnType: wap, CTWAP, internet, CTNET */
	public void setApnType(String apnType)
	{
		this.apnType=apnType;
	}
	
	/**
	 * 根据网络运营商代码（mcc+mnc），获取默认链接的网络
	 * @return： cmnet、3gnet、ctnet 中的一个，无法识别时返回原值
	 */
	public String getDefaultApnType()
	{
		// Once a mapping succeeds, apnType is no longer "default", so later calls just return the
		// stored value. For example, operator "46001" splits into mcc "460" and mnc "01", which
		// gives "3gnet".
		if (apnType.equals("default"))
		{
			String operatorCode=telephonyManager.getNetworkOperator();
			// The code needs more than 4 characters so that the 3-character mcc and an mnc of at
			// least 2 characters both exist.
			if (operatorCode != null && operatorCode.length()>4)
			{
				String mcc=operatorCode.substring(0, 3);
				String mnc=operatorCode.substring(3);
				if (mcc.equals("460"))
				{
					if (mnc.equals("00") || mnc.equals("02") || mnc.equals("07"))
						apnType="cmnet";
					else if (mnc.equals("01") || mnc.equals("06"))
						apnType="3gnet";
					else if (mnc.equals("03") || mnc.equals("05"))
						apnType="ctnet";
				}
			}
		}
		Tool.printLog("getDefaultApnType:" + apnType);
		return apnType;
	}
	
	/**
	 * 获取当前使用的APN号，即当前正在使用的网路接入号
	 * @return: apn
	 */
	public String getCurrentApnInUse() {
		String apn = null;
		long id;
		String type;

		Cursor cursor = resolver.query(PREFERRED_APN_URI,
				new String[] { "_id", "apn", "type" }, null, null, null);

		// A null cursor from the query is not handled.
		cursor.moveToFirst();
		// Only the first row is read; an empty cursor leaves apn null.
		if (!cursor.isAfterLast()) {
			id = cursor.getLong(0);
			apn = cursor.getString(1);
			type = cursor.getString(2);
			Tool.printLog("CurrentApn: _id=" + id +
					" apn=" + apn + " type=" + type);
		}
		cursor.close();

		return apn;
	}
	
	/**
	 * 查找指定APN号对应的apnID，即找到apn号在系统中的相应索引值
	 * @param targetApn: apn名称
	 * @return: 找到相应的apnID，如果没有找到，则返回-1
	 */
	public int searchApn(String targetApn) 
	{
		// id goes back to -1 for every row that is rejected, so the only way a row's id survives
		// is a break, and reaching the end returns -1.
		int id = -1;
		String name;
		String apn;
		String type;
		Cursor cursor=null;
		String proxy="";
		String port="";
		String mcc="null", mnc="null";

			cursor = resolver.query(APN_TABLE_URI, new String[] {
					"_id", "apn", "type", "name", "proxy", "port", "mcc", "mnc" }, null, null,
					null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) 
		{
			id = cursor.getInt(0);
			apn = cursor.getString(1);
			// Null columns become the text "null", which lets the string comparisons below run on
			// every row.
			if (apn == null) apn = "null";
			type = cursor.getString(2);
			if (type == null) type = "null";
			name = cursor.getString(3);
			if (name == null) name = "null";
			proxy = cursor.getString(4);
			if (proxy == null) proxy = "null";
			port = cursor.getString(5);
			if (port == null) port = "null";
			mcc = cursor.getString(6);
			if (mcc == null) mcc = "null";
			mnc = cursor.getString(7);
			if (mnc == null) mnc = "null";
			
			String phonemcc = "460";
			String phonemnc = "00";
			// The SIM operator string is read once per row, and its first three characters are
			// taken as mcc and the rest as mnc; when it is null or too short to hold both (no SIM,
			// or not ready) the values fall back to 460 and 00.
			String operatorCode=telephonyManager.getSimOperator();
			if(operatorCode!=null && operatorCode.length()>4){
				phonemcc = operatorCode.substring(0, 3);
				phonemnc = operatorCode.substring(3);
			}
			Tool.printLog("searchApn---> id:" + id + ",name:" + name + ",apn:" +apn + ",type:" + type + ",mcc:" + mcc +",mnc:"+mnc);		

			// The cursor moves on before the checks because the continue statements below go
			// straight back to the loop test; without this step the same row would be read again
			// and again.
			cursor.moveToNext();
			// A match needs the apn equal to targetApn ignoring case and mcc/mnc equal to the
			// SIM's values. For example, target "cmnet", row apn "CMNET", SIM "46000" and row mcc
			// 460, mnc 00 breaks with that row's id.
			if (apn.equalsIgnoreCase(targetApn) ) {
				if(mcc.equals(phonemcc) && mnc.equals(phonemnc) ){
					// cmwap rows must also carry the proxy and port that insertAPN writes for
					// cmwap, and a type that contains "default"; otherwise the search goes on.
					if(apn.equalsIgnoreCase("cmwap")){
						if(proxy.equals("10.0.0.172") && port.equals("80") && type.indexOf("default") != -1){
							Tool.printLog("searchApn as targetApn---> id:" + id + ",name:" + name + ",apn:" + apn + ",type:" + type);
							break;
						}else{
							Tool.printLog("type:"+type+", indexOf:"+"default".indexOf(type));
							id = -1;
							continue;
						}
					}

					Tool.printLog("searchApn as targetApn---> id:" + id + ",name:" + name + ",apn:" + apn + ",type:" + type);
					break;
				}else{
					id = -1;
					continue;
				}
				
			} else {
				id = -1;
			}
		}
		cursor.close();
		return id;
	}
	
	/**
	 * 向系统插入一条APN条目
	 * @param: name 条目名称
	 * @param: apn_addr apn名称
	 * @return: apn对应的ID
	 */
	public int insertAPN(String name, String apn_addr) 
	{
		Tool.printLog("NetworkHandler.insertAPN()");
		int id = -1;
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("apn", apn_addr);
		// The new row is marked current, with type "default,wap" for cmwap and "default,internet"
		// for every other APN.
		values.put("current", 1);

		if(apn_addr.equals("cmwap")){
			values.put("proxy", "10.0.0.172");
			values.put("port", "80");
			values.put("type", "default,wap");
		}else{
			values.put("type", "default,internet");
		}
		
		String operatorCode=telephonyManager.getSimOperator();
		String mcc = "460";
		String mnc = "00";
		if (operatorCode != null && operatorCode.length() > 4) 
		{
			mcc = operatorCode.substring(0, 3);
			mnc = operatorCode.substring(3);
		}
		// numeric is mcc followed by mnc; SIM "46002" gives "46002", and an unreadable SIM falls
		// back to "46000".
		values.put("numeric", mcc + mnc);
		values.put("mcc", mcc);
		values.put("mnc", mnc);
		Cursor c = null;
		try {
			// The id is read by querying the Uri that insert returns; it stays -1 when insert
			// returns null or throws SQLException.
			Uri newRow = resolver.insert(APN_TABLE_URI, values);
			if (newRow != null) {
				c = resolver.query(newRow, null, null, null, null);
				int idindex = c.getColumnIndex("_id");
				c.moveToFirst();
				id = c.getShort(idindex);
			}
		} catch (SQLException e) {
			Log.d(TAG, e.getMessage());
		}

		if (c != null)
			c.close();
		return id;
	}
	
	/**
	 * 指定APN为默认使用的APN
	 * @param ID：APN号对应的id
	 * @return: true 成功， false 失败
	 */
	public boolean setDefaultAPN(int id) 
	{
		Tool.printLog("SetDefaultAPN:"+id);
		boolean res = false;
		ContentValues values = new ContentValues();
		// Writing apn_id to the preferred-APN URI selects the row with that id. Any exception from
		// the update or the query is logged and leaves the result false.
		values.put("apn_id", id);
		try {
			resolver.update(PREFERRED_APN_URI, values, null, null);
			Cursor c = resolver.query(PREFERRED_APN_URI,
					new String[] { "name", "apn", "type" }, "_id=" + id, null,
					null);
			// The result is true only when the query finds the row.
			if (c != null) 
			{
				res = c.moveToFirst();
				if (res) {
					String currentName = c.getString(0);
					String currentApn = c.getString(1);
					String currentType = c.getString(2);
					Tool.printLog("Name:" + currentName + " Apn:" + currentApn + " Type:" + currentType);
				}

				c.close();
			}
		} catch (Exception e) {
			Log.d(TAG, e.getMessage());
		}
		return res;
	}              

	/**
	 * 开始链接指定的网络类型
	 * @param type: 取值为wap, internet之一，期望链接的网络类型
	 * @return： startUsingNetworkFeature 的返回值
	 */
	public int startNetwork(String type) 
	{
		// On OMS the opposite feature is stopped first: "internet" before starting "wap", and
		// "wap" before starting "internet". Any other type stops nothing.
		if (isOMS) 
		{
			if (type.equals("wap")) 
			{
				connectivity.stopUsingNetworkFeature(
						ConnectivityManager.TYPE_MOBILE,
						type.equals("wap") ? "internet" : "wap");
			}
			else if (type.equals("internet"))
			{	
				connectivity.stopUsingNetworkFeature(
						ConnectivityManager.TYPE_MOBILE,
						type.equals("internet") ? "wap" : "internet");
			}
		}
		int res = connectivity.startUsingNetworkFeature(
				ConnectivityManager.TYPE_MOBILE, type);
		Tool.printLog("---> connect state = " + res);
		return res;
	}
	
	/**
	 * 检测指定的网络（wap、internet、CTWAP、CTNET）是否已经连接，是返回 true，否则返回false<p>
	 * 1、如果apnType = "cmwap"，并且wifi处于可用状态，那么强制使用cmwap网络. isConnected = false.<br>
	 * 2、其他apnType=="wap""internet""CTWAP""CTNET" ，一旦匹配就返回 true ,isConnected = true.<br>
	 */
	public boolean getNetworkInfo() 
	{
		// The first network in array order that is a connected WIFI (not counted when apnType is
		// cmwap), or that is connected with extra info equal to apnType, sets isConnected and
		// returns true. This method never sets isConnected to false; netConnect clears it
		// beforehand.
		NetworkInfo info[] = connectivity.getAllNetworkInfo();
		connName = null;
		for (NetworkInfo netInfo : info) {
			String currentApn = netInfo.getExtraInfo();
			printNetworkInfo(netInfo);
			if (!apnType.equalsIgnoreCase("cmwap") && netInfo.getTypeName().equalsIgnoreCase("WIFI")
					&& netInfo.isConnected()) {
				isConnected = true;
				return isConnected;
			}
			if (currentApn != null
					&& currentApn.equalsIgnoreCase(apnType)
					&& netInfo.isConnected()) {
				isConnected = true;
				return isConnected;
			}

		}
		return false;
	}
	
	/**
	 * print network info
	 * @param netInfo
	 */
	private void printNetworkInfo(NetworkInfo netInfo) {
		Tool.printLog("*****************************************************************");
		Tool.printLog("--0--> connect getTypeName  = "
				+ netInfo.getTypeName());
		Tool.printLog("--0--> connect getType  = "
				+ netInfo.getType());
		Tool.printLog("--0--> connect getSubtypeName  = "
				+ netInfo.getSubtypeName());
		Tool.printLog("--0--> connect getSubtype  = "
				+ netInfo.getSubtype());
		Tool.printLog("--0--> connect getExtraInfo  = "
				+ netInfo.getExtraInfo());
		Tool.printLog("--0--> connect isAvailable  = "
				+ netInfo.isAvailable());
		Tool.printLog("--0--> connect isConnected  = "
				+ netInfo.isConnected());
		Tool.printLog("--0--> connect isConnectedOrConnecting  = "
				+ netInfo.isConnectedOrConnecting());
		Tool.printLog("--0--> apnType(caller's apnType):" + apnType);
	}

/** 
* 判断WIFI网络是否处于连接状态 
*/  
	public Boolean getWIFIState() {  
		// getNetworkInfo returns null on devices without wifi, which counts as not connected.
		NetworkInfo wifiInfo = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if( wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED){    
			return true;  
		}
		return false;  
	}  

	/**
	 * 返回成功的网络类型，wap，internet，CTWAP，CTNET。
	 */
	public String getSucceedConnection() {
		// The result is "WIFI", an APN name taken from extra info, or null. Whichever connected
		// network comes first in the array wins.
		NetworkInfo info[] = connectivity.getAllNetworkInfo();
		connName = null;

		if (!isOMS) {
			for (NetworkInfo netInfo : info) {
				String currentApn = netInfo.getExtraInfo();

				printNetworkInfo(netInfo);

				if ( netInfo.getTypeName().equalsIgnoreCase("WIFI") 
						 && netInfo.isConnected()) {
					return "WIFI";
				}else if ( currentApn != null
						&& netInfo.isConnected()) {
					return currentApn;
				}
			}
		} else {
			// getApType and getInterfaceName are looked up on NetworkInfo by reflection; if either
			// is missing, or any call throws, the trace is printed and the method returns null.
			try {
				Class<?> c = Class.forName("android.net.NetworkInfo");
				Method getApType = c.getMethod("getApType");
				Method getInterfaceName = c.getMethod("getInterfaceName");
				for (NetworkInfo netInfo : info) {
					String ApType = (String) getApType.invoke(netInfo);
					printNetworkInfo(netInfo);
					Tool.printLog("--0--> connect getApType = " + ApType);
					Tool
							.printLog("--0--> connect getInterfaceName = "
									+ getInterfaceName
											.invoke(netInfo));
					if ( netInfo.getTypeName().equalsIgnoreCase("WIFI") 
							&& netInfo.isConnected()) {
						return "WIFI";
					} else if (ApType.equals("wap") && netInfo.isConnected()) {
						// Before the wap network is returned, its interface name is passed to a
						// static Socket.setInterface found by reflection.
						connName = (String) getInterfaceName.invoke(netInfo);
						Class<?> s = Class.forName("java.net.Socket");
						Method setInterface = s.getMethod("setInterface",
								String.class);
						Tool.printLog("connName:" + connName);
						if (setInterface != null) {
							setInterface.invoke(null, connName);
						}
						return netInfo.getExtraInfo();
					} else if (ApType.equals(getApType())
							&& netInfo.isConnected()) {
						return netInfo.getExtraInfo();
					}
				}
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 检测当前网络状态 <p>
	 * apnType  =  "internet" or "wap" or "CTNET" or "CTWAP" or "CMNET" or "CMWAP" or "CUNET"
	 */
	public void searchAvailableApn() {
		// The result is given only through isConnected and connName: isConnected is cleared here
		// and set to true only when a match is found.
		isConnected = false;
		NetworkInfo info[] = connectivity.getAllNetworkInfo();
		connName = null;

		for (NetworkInfo netInfo : info) {
			printNetworkInfo(netInfo);
		}

		if (!isOMS) {
			for (NetworkInfo netInfo : info) {
				String currentApn = netInfo.getExtraInfo();

				if (currentApn != null
						&& currentApn.toLowerCase().indexOf(apnType) != -1
						&& netInfo.isConnected()) {
					isConnected = true;
					Tool.printLog("find:" + currentApn);
					break;
				}
			}
		} else {
			try {
				Class<?> c = Class.forName("android.net.NetworkInfo");
				Method getApType = c.getMethod("getApType");
				Method getInterfaceName = c.getMethod("getInterfaceName");
				for (NetworkInfo netInfo : info) {
					String ApType = (String) getApType.invoke(netInfo);
					// On OMS, a connected network reporting ap type "wap" is accepted and its
					// interface is bound; otherwise the network must match getApType.
					if (ApType.equals("wap") && netInfo.isConnected()) {
						isConnected = true;
						connName = (String) getInterfaceName.invoke(netInfo);
						Class<?> s = Class.forName("java.net.Socket");
						Method setInterface = s.getMethod("setInterface",
								String.class);
						Tool.printLog("connName:" + connName);
						if (setInterface != null) {
							setInterface.invoke(null, connName);
						}
						break;
					} else if (ApType.equals(getApType())
							&& netInfo.isConnected()) {
						isConnected = true;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 根据apnType 对应的网络，进行网络连接
	 */
	public void netConnect() {
		// isConnected is cleared before either path starts, so a true value left from before
		// cannot make the new attempt look finished.
		isConnected = false;
		if (isOMS) {
			connectForOMS();
		} else {
			connectForAndroid();
		}
	}

	/**
	 * 在OMS下，强制手机进行网络连接
	 */
	private void connectForOMS() {
		// Returns at once; the thread sets isConnected later, so callers have to poll it.
		new ConnectThread().start();
	}
	
	/**
	 * 在android机型下，强制手机进行网络连接
	 */
	private void connectForAndroid() 
	{
		if (mReceiver == null) 
		{
			mReceiver = new ConnectivityBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.ANY_DATA_STATE");
			try {
				activityInstance.registerReceiver(mReceiver, filter);
			} catch (Exception e) {
				Tool.printErrorLog("registerReceiver error:" + e.toString());
			}
		}
		// If the target network or an allowed WIFI is already up, getNetworkInfo sets isConnected
		// and nothing below runs.
		sleepFlag=getNetworkInfo();

		Tool.printLog("isConnected:"+isConnected);
		if (!isConnected) 
		{
			int _id = 0;
			String currentApn = getCurrentApnInUse();

			_id = searchApn(apnType);

			// The branch is empty on purpose: a matching current APN or an existing row means
			// nothing is inserted.
			if ((currentApn != null && currentApn.equalsIgnoreCase(apnType)) || _id != -1) 
			{
			}
			else 
			{
				// The row is named "CMWAP" for cmwap and "CMNET" for everything else. For example,
				// apnType "ctnet" inserts a row named CMNET whose apn is ctnet.
				if (apnType.equalsIgnoreCase("cmwap"))	{
					_id = insertAPN("CMWAP", apnType);
				}
				else{
					_id = insertAPN("CMNET", apnType);
				}
			}
			// If the current APN matched but searchApn found no row, or the insert failed, _id is
			// -1 and the preferred APN is left as it is.
			if (_id != -1)
				setDefaultAPN(_id);
		}
	}

	/**
	 * Maps apnType to a feature name: only "cmwap", ignoring case, gives "wap", and any other
	 * value, such as "ctnet", gives "internet". startNetwork and the OMS matching use this name.
	 */
	private String getApType() {
		String ApType;
		if (apnType.equalsIgnoreCase("cmwap") ) {
			ApType = "wap";
		} else {
			ApType = "internet";
		}
		return ApType;
	}

	/**
	 * 判断手机是否是OMS系统<p>
		a、查找android.provider.Settings类下名称含Data_connection的内部类<br>
		b、查找oms.dcm.DataConnectivityConstants类<br>
	 * @return boolean
	 */
	public static boolean isOMS() 
	{
		// Runs two reflection probes. The second one, when its class exists, sets omsver5 and
		// clears omsver1, but the result is true if either probe succeeded.
		boolean omsver1 = false;
		boolean omsver5 = false;
		try {
			Class<?> c = Class.forName("android.provider.Settings");
			Class<?>[] dclass = c.getClasses();
			if (dclass != null) {
				for (int i = 0; i < dclass.length; i++) {
					Class<?> singleC = dclass[i];
					if (singleC.getName().indexOf("Data_connection") != -1) {
						omsver1 = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			Class.forName("oms.dcm.DataConnectivityConstants");
			omsver5 = true;
			omsver1 = false;
		} catch (Exception e) {
		}
		if (omsver5 || omsver1 ) { 
			return true;
		}
		return false;
	}


	public static boolean isNeedDNS(String url) 
	{
		String regularExpression = "[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}";
		int hostStart = url.indexOf("://") + 3;
		String host = url.substring(hostStart);
		int pathStart = host.indexOf("/");
		if (pathStart != -1)
		{
			host = host.substring(0, pathStart);
		}
		int portStart = host.indexOf(":");
		if (portStart != -1) 
		{
			host= host.substring(0, portStart);
		}
		// The host is stored in the static address field, which is shared by every instance; the
		// regex below checks this call's own host.
		setAddressName(host);

		Pattern pattern = Pattern.compile(regularExpression);
		Matcher matcher = pattern.matcher(host);

		// matches() takes the whole host, so only a dotted group of four numbers is an IP address.
		if (matcher.matches()) 
		{
			Tool.printLog("isNeedDNS: false");
			return false;
		} 
		else {
			Tool.printLog("isNeedDNS: true");
			return true;
		}
	}
	
	
	private static void setAddressName(String name) 
	{
		Tool.printLog("address:" + name);
		address = name;
	}

	public static String getAddressName() {
		return address;
	}
	
	/**
	 * 根据主机名解析IP地址，最多尝试frequency次
	 * @param url
	 * @param frequency
	 * @return
	 */
	public String getIPbyName(String url, int frequency) 
	{
		String str_ip = null;
		// Makes at most frequency blocking lookups and stops at the first success; a frequency of
		// 0 or less returns null without any lookup. Each UnknownHostException is printed and the
		// next attempt follows.
		for (int i = 0; i < frequency; i++) {
			try {
				// The argument goes straight to InetAddress.getByName, so it must be a bare host
				// name, such as the one getAddressName returns, and not a full URL.
				InetAddress inet_add = InetAddress.getByName(url);
				str_ip = inet_add.getHostAddress();
				break;
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		Tool.printLog("Address:" + url + " IP:" + str_ip);
		return str_ip;
	}

	
	/**
	 * Registered for data state broadcasts by connectForAndroid; it reads the "state" and "apn"
	 * extras of each broadcast.
	 */
	private class ConnectivityBroadcastReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			if (!action.equals("android.intent.action.ANY_DATA_STATE")) {
				Tool.printLog("onReceived() called with "  + " and " + intent);
				return;
			}
			String state = intent.getStringExtra("state");
			String apnName = intent.getStringExtra("apn");
			Tool.printLog("received state:" + state + " apn:" + apnName);
			// Only CONNECTED broadcasts that name an APN are acted on. A connection to another APN
			// calls connectForAndroid again, which checks again and selects the APN again; the
			// receiver is not registered twice because mReceiver is already set.
			if (apnName != null && state != null
					&& state.equalsIgnoreCase("CONNECTED")) {
				if (apnName.equalsIgnoreCase(apnType)) {
					isConnected = true;
				} else {
					connectForAndroid();
				}
			}
		}
	}
	
	

	private class ConnectThread extends Thread 
	{
		/**
		 * count persists across rounds, and each round ends with a 1000 ms sleep, so the thread
		 * gives up after about 50 seconds unless a match or another writer sets isConnected.
		 */
		int count = 0;
		int Max = 50;
		@Override
		public void run() 
		{

			// isConnected is written from this thread and read from others; it is volatile so they
			// see the change.
			while (!isConnected) 
			{
				if (count < Max) 
				{
					// The feature is requested again on every round, and then all networks are
					// scanned for a match.
					startNetwork(getApType());
					NetworkInfo info[] = connectivity.getAllNetworkInfo();
					try {
						Class<?> c = Class.forName("android.net.NetworkInfo");
						Method getApType = c.getMethod("getApType");
						Method getInterfaceName = c.getMethod("getInterfaceName");

						for (NetworkInfo netInfo : info) {
							String Interface = null;
							String ApType = (String) getApType.invoke(netInfo);
							Interface = (String) getInterfaceName
									.invoke(netInfo);
							printNetworkInfo(netInfo);
							// This follows the rule in getNetworkInfo: a connected WIFI ends the
							// wait unless apnType is cmwap.
							if (!apnType.equalsIgnoreCase( "cmwap")
									 && netInfo.getTypeName().equalsIgnoreCase("WIFI")
									 && netInfo.isConnected()) {
								isConnected = true;
								return;
							}
							// A connected network whose ap type equals getApType has its interface
							// stored in connName and bound through Socket.setInterface before the
							// thread exits.
							if (ApType.equals(getApType())
									&& netInfo.isConnected()) {
								connName = (String) getInterfaceName
										.invoke(netInfo);

								Class<?> s = Class.forName("java.net.Socket");
								Method setInterface = s.getMethod(
										"setInterface", String.class);

								Tool.printLog("connName:" + connName);
								if (setInterface != null) {
									setInterface.invoke(null, connName);
								}
								isConnected = true;
								return;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					count++;
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					Tool.printLog("------------------->Stop connect network!!");
					return;
				}
			}
		}

	}
	
	/**
	 * 清理
	 */
	public void close()
	{
		// Does nothing when no receiver is registered; unregister errors are logged, and mReceiver
		// is set to null in either case.
		if(mReceiver != null){
			try {
				activityInstance.unregisterReceiver(mReceiver);
			} catch (Exception e) {
				Tool.printErrorLog("unregisterReceiver error:" + e.toString());
			}
			mReceiver = null;
		}
	}
}
