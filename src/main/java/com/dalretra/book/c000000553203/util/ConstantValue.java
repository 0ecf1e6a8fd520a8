/*
 * Shared constants for the app: yes and no flags, mode and order flags, server result codes and
 * their JSON field names, package kinds, message codes, preference keys, a log tag and the
 * download folder name. Most are compared as strings, so callers must use equals and not ==. The
 * one mutable field, zoom_x, is static and so is shared by every class that reads or writes it.
 */
package com.dalretra.book.c000000553203.util;

/**
 * Constant
 * 
 */
public class ConstantValue {

	/**
	 * SysUtil.getInt(key) uses NO as its default when the key is missing.
	 */
	public static final int NO = 0;
	public static final int YES = 1;
	public static final String IS_DOWNLOAD_MODE = "1";
	public static final String IS_PLAY_MODE = "0";
	/**
	 * 0 is free;1 is not free
	 */
	public static final String CONTENT_FREE = "0";
	public static final String CONTENT_NOT_FREE = "1";

	/**
	 * The general success code differs from the per-operation ones, which all share the same
	 * value, so check against the constant for the call being made.
	 */
	public static final String RESULT_CODE_SUCCESS = "200000";
	public static final String RESULT_CODE_SUCCESS_GETVERIFYCODE = "000000";
	public static final String RESULT_CODE_SUCCESS_LOGIN = "000000";
	public static final String RESULT_CODE_SUCCESS_GETPRODUCTLIST = "000000";
	public static final String RESULT_CODE_SUCCESS_SUBSCRIBE = "000000";
	public static final String RESULT_CODE_SUCCESS_ORDER = "000000";
	public static final String RESULT_CODE_SUCCESS_ORDER_AUTH = "000000";

	/**
	 * Field names under which a response carries its code and message.
	 */
	public static final String RESULT_CODE = "resultCode";
	public static final String RESULT_MESSAGE = "resultMessage";

	public static final String PLAYERVERSION = "1.0.0";
	public static final String KEY = "YOUR_16_BYTE_KEY";
	/**
	 * String forms of the package kinds; PACKAGE_TREE and PACKAGE_FIVE below are separate int
	 * codes (1 and 2) for the same kinds, so the two sets must not be mixed.
	 */
	public static final String PACKAGE_TREE_TYPE = "3";
	public static final String PACKAGE_FIVE_TYPE = "5";
	public static final String ORDER_ONETIME_TYPE = "1";

	public static final String IS_REQUEST_URL = "1";
	public static final String NOT_REQUEST_URL = "0";
	public static final String IS_ORDER = "1";
	public static final String NOT_ORDER = "0";
	/**
	 * A third order state besides ordered and not ordered.
	 */
	public static final String CANT_ORDER = "2";
	/** reflush the percentage for download **************************************** */
	public static final int DOWNLOAD_PROGRESS_CHANGE = 11;
	/**
	 * Kept distinct from DOWNLOAD_PROGRESS_CHANGE so that handlers can tell status updates from
	 * progress updates.
	 */
	public static final int DOWNLOAD_STATUS_CHANGE = 12;
	/**
	 * don't order all number
	 */
	public static final int PACKAGE_NO = 0;
	/**
	 * 3 type package have order number
	 */
	public static final int PACKAGE_TREE = 1;
	/**
	 * 5 type package have order all number
	 */
	public static final int PACKAGE_FIVE = 2;

	/** test **** */
	public final static String TEST_DOWNLOAD_URL = "http://dl.wap.example:9383/entry?C=0300000001&ContentID=CP0090000000247580&F=11003982_11003985&PI=MDSP2000013046&Time=20120613163448&T=90088234&ORI=10000000000&RPT=1&CH=10000000000&SD=0100000001&DT=2&H=0000&SW=3&DM=0&CI=000000041249&CT=0&PAT=0&UT=0&S=SIGNATURE_PLACEHOLDER&downLoadType=videoDownload";

	/** zoom **** */
	public static float zoom_x = 0;

	/** Preference *** */
	public static final String PREFERENCE_KEY_IS_NOT_FIRST_RUN = "is_not_first_run";
	/**
	 * Keys for the preferences that SysUtil reads and writes in its private preference file.
	 */
	public static final String PREFERENCE_KEY_VIEW_SESSION = "viewSessionId";
	public static final String PREFERENCE_KEY_VIEW_SESSION_PAUSEPOS = "viewSessionPosition";
	public static final String PREFERENCE_KEY_VIEW_SESSION_INDEXID = "viewIndexId";
	public static final String PREFERENCE_KEY_UPDATE_TIME = "updateTime";
	public static final String PREFERENCE_KEY_PASSWORD = "password";
	public static final String PREFERENCE_KEY_PHONE = "phone";
	public static final String PREFERENCE_KEY_OPUS_NAME = "opusName";
	public static final String PREFERENCE_KEY_OPUS_DESCRIPTION = "opusDescription";

	/** debug tag *** */
	public static final String TAG = "CartoonBook";

	/** DownLoad SD Folder Name **** */
	public static final String DOWNLOAD_FOLDER = "cartoonbook";

}
