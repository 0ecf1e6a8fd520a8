package com.dalretra.book.c000000553203.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.dalretra.book.c000000553203.R;
import com.dalretra.book.c000000553203.model.Session;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instance methods all go through one private preferences file, "cartoon_book".
 */
public class SysUtil {
	private Context context;
	private SharedPreferences sharedPreferences;
	private final String PREFERENCE_NAME = "cartoon_book";

	public SysUtil(Context context) {
		this.context = context;
		this.sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
	}

	public void saveString(String key, String value) {
		// commit() writes to disk synchronously on the calling thread. Its success result is
		// ignored here and in the other save methods.
		sharedPreferences.edit().putString(key, value).commit();
	}

	public void saveInt(String key, int value) {
		sharedPreferences.edit().putInt(key, value).commit();
	}

	public void saveBoolean(String key, boolean value) {
		sharedPreferences.edit().putBoolean(key, value).commit();
	}

	/**
	 * Only the first default is used. With no default given, a missing key gives "".
	 */
	public String getString(String key, String... defValue) {
		return defValue.length > 0 ? sharedPreferences.getString(key,
				defValue[0]) : sharedPreferences.getString(key, "");
	}

	/**
	 * A missing key gives ConstantValue.NO (0).
	 */
	public int getInt(String key) {
		return sharedPreferences.getInt(key, ConstantValue.NO);
	}

	public int getInt(String key, int defValue) {
		return sharedPreferences.getInt(key, defValue);
	}

	public boolean getBoolean(String key) {
		return sharedPreferences.getBoolean(key, false);
	}

	/**
	 * show toast
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showTip(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * show toast
	 * 
	 * @param context
	 * @param msgId
	 */
	public static void showTip(Context context, int msgId) {
		Toast.makeText(context, context.getResources().getString(msgId),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * created navchooser items with pagesize
	 * 
	 * @param total
	 * @param pagesize
	 * @return
	 */
	public static ArrayList<String> int2PageArray(int total, int pagesize) {
		ArrayList<String> pageRanges = new ArrayList<String>();
		// Example: total 23 with pagesize 10 gives "第1集~第10集", "第11集~第20集", then "第21集~第23集". With
		// total 21 the last item is just "第21集", and with total 20 nothing is added. A pagesize of
		// 0 throws ArithmeticException.
		int page = total / pagesize;
		for (int i = 0; i < page; i++) {
			String pageRange = "第"
					+ String.valueOf(i * pagesize + 1)
							+ "集~第" + String.valueOf((i + 1) * pagesize)+"集";
							pageRanges.add(pageRange);
		}

		if (0 != total % pagesize && total != page * pagesize + 1) {
			String pageRange = "第" + String.valueOf(page * pagesize + 1)
							+ "集~第" + String.valueOf(total)+"集";
							pageRanges.add(pageRange);
		} else if (total == page * pagesize + 1) {
			pageRanges.add("第" + String.valueOf(total)+"集");
		}

		return pageRanges;
	}

	/**
	 * get a subList form a list
	 * 
	 * @param sessions
	 * @param page
	 * @param pagesize
	 * @return
	 */
	public static List<Session> getSubList(List<Session> sessions, int page,
			int pagesize) {
		// page is 1-based. Example: 25 sessions, page 3, pagesize 10 gives start 20 and end 25. A
		// start past the list size throws IndexOutOfBoundsException, and the result is a view
		// backed by sessions.
		int start = (page - 1) * pagesize;
		int end = 0;
		if (sessions.size() > page * pagesize - 1) {
			end = page * pagesize;
		} else {
			end = sessions.size();
		}

		List<Session> subList = sessions.subList(start, end);
		return subList;
	}

	/**
	 * time format as mm:ss; hours are not shown
	 * 
	 * @param millisecond
	 * @return
	 */
	public static String timeFormat(int millisecond) {
		int minute = 0;
		int hour = 0;
		// Example: 3725000 ms is 3725 s, which is 62 min 5 s, so hour is 1 and the result is
		// "02:05". The hour is computed but dropped.
		int second = millisecond / 1000;
		if (second >= 60) {
			minute = second / 60;
			second = second % 60;
		}

		if (minute >= 60) {
			hour = minute / 60;
			minute = minute % 60;
		}

		String minStr = (minute < 10 ? "0" + minute : "" + minute);
		String secStr = (second < 10 ? "0" + second : "" + second);
		String timeStr = minStr + ":" + secStr;
		return timeStr;
	}

	/**
	 * check the network status
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkNetworkStatus(Context context) {
		boolean isOk = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The first connected network of any type counts. With none connected, the result is
		// false.
		for (int i = 0; i < cm.getAllNetworkInfo().length; i++) {
			if (cm.getAllNetworkInfo()[i].isConnected()) {
				isOk = true;
				break;
			}
		}

		return isOk;
	}

	/**
	 * get the network mode(MOBILE,WIFI)
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetworkMode(Context context) {
		String mode = null;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int i = 0; i < cm.getAllNetworkInfo().length; i++) {
			NetworkInfo networkInfo = cm.getAllNetworkInfo()[i];
			if (networkInfo.isConnected()) {
				// Gives the type name of the first connected network, or null when none is
				// connected.
				mode = networkInfo.getTypeName();
				break;
			}
		}
		return mode;
	}

	/**
	 * Copies the raw resources (except "allapps") into the given folder on
	 * external storage as .mp4 files, skipping files that already exist.
	 */
	public static void copyResToSdcard(Context context, String folderName) {
		// Every field of R.raw is read by reflection, and each field name becomes a file name.
		Field[] R_raw = R.raw.class.getFields();
		String path = Environment.getExternalStorageDirectory() + "/"
				+ folderName;
		File folderFile = new File(path);
		if (!folderFile.exists()) {
			folderFile.mkdirs();

		}
		for (Field f : R_raw) {
			try {
				// get id for resource
				final int id = context.getResources().getIdentifier(f.getName(), "raw", context.getPackageName());
				// The "allapps" resource is never copied.
				if (f.getName().equals("allapps")) {
					continue;
				}
				String filePath = path + "/" + f.getName() + ".mp4";
				File file = new File(filePath);
				// Only existence is checked, so any file already present, whatever its size, is
				// left as is. The copy is written beside it and renamed once complete, so a copy
				// cut short is made again on the next start.
				if (!file.exists()) {
					Tool.printLog("copy :" + f.getName());
					File partFile = new File(filePath + ".part");
					BufferedOutputStream videoWriter = new BufferedOutputStream(
							new FileOutputStream(partFile));
					BufferedInputStream videoReader = new BufferedInputStream(
							context.getResources().openRawResource(id));
					try {
						byte[] buff = new byte[20 * 1024];
						int len;
						// result of readBytes
						while ((len = videoReader.read(buff)) > 0) {
							videoWriter.write(buff, 0, len);
						}
						videoWriter.flush();
					} finally {
						videoWriter.close();
						videoReader.close();
					}
					partFile.renameTo(file);
				} else {
					Tool.printLog(filePath + "  is exists!");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * get the download folder path
	 * 
	 * @return
	 */
	public static String getDownloadFolderPath(String folderName) {
		return Environment.getExternalStorageDirectory() + "/" + folderName;
	}

	/**
	 * get the download file path
	 * 
	 * @return
	 */
	public static String getDownloadFilePath(String fileName) {
		return getDownloadFolderPath(ConstantValue.DOWNLOAD_FOLDER) + "/"
				+ fileName;
	}

	/**
	 * get the download file name
	 * 
	 * @return
	 */
	public static String getDownloadFileName(String opusId, String contentId) {
		// Example: opusId "12" and contentId "34" give "12_34.mp4".
		return opusId + "_" + contentId + ".mp4";
	}

	/**
	 * 檢查是否有SDCard
	 * 
	 * @return true表示有，false表示沒有
	 */
	public static boolean isHasSDCard() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 是否是手机
	 * 
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNO(String mobiles) {
		// 11 digits starting with 1
		Pattern p = Pattern.compile("^[1]\\d{10}$");
		// The whole string must be 1 followed by exactly ten digits. Spaces or a leading "+" do
		// not match, and a null argument throws.
		Matcher m = p.matcher(mobiles);
		return m.matches();

	}

	/**
	 * 获取string
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public static String getStringById(Context context, int id) {
		return context.getResources().getString(id);
	}

	public static String getBuildModel() {
		return Build.MODEL;
	}

	/**
	 * get the versionName
	 * 
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
			// A null or empty versionName, or a package that is not found, gives "".
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
