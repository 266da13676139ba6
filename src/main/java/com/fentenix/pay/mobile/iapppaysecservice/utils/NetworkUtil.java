/*
 * Gathers the static helpers a payment SDK needs around a request: network checks, device and
 * hardware facts, a one-line key file, preference flags, gzip of a text body and a status-bar
 * notice. The key file has two homes with the same file name, one on external storage and one in
 * the app's files dir. The overloads without a Context use the external file and the Context
 * overloads use the private one, so a key saved through one pair is only found through the same
 * pair. File reads and most system lookups swallow failures and return "", so callers get empty
 * strings rather than exceptions.
 */
package com.fentenix.pay.mobile.iapppaysecservice.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 网络、设备信息、密钥存储与标记存储
 */
public final class NetworkUtil {

	/**
	 * Both stores use this same file name, so the external and private copies are separate files,
	 * and nothing here copies one to the other.
	 */
	private static final String KEY_FILE = "paykey";

	public static boolean isNetworkAvailable(Context context) {
		return com.fentenix.fastpay.util.NetworkUtil.isNetworkAvailable(context);
	}

	/**
	 * Makes the same call as isNetworkAvailable, so the two always give the same answer.
	 */
	public static boolean isNetworkConnected(Context context) {
		return com.fentenix.fastpay.util.NetworkUtil.isNetworkAvailable(context);
	}

	/**
	 * 文件存储：外部存储的 .fentenix 目录，与日志同处；未挂载时使用应用私有目录
	 */
	public static boolean isFileStoreAvailable() {
		// Only the fully mounted, writable state counts; a read-only or removed card reports
		// false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static File fileStore() {
		// Resolves to <external root>/.fentenix/paykey.
		return new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ".fentenix", KEY_FILE);
	}

	private static File contextStore(Context context) {
		// Resolves to <files dir>/fentenix/paykey, which is app-private and has no leading dot.
		return new File(context.getFilesDir().getAbsolutePath() + File.separator + "fentenix", KEY_FILE);
	}

	/**
	 * Returns the trimmed key, or "" when the file is missing or unreadable, so an empty result
	 * cannot tell a missing key from a failed read.
	 */
	public static String loadKey() {
		return readFile(fileStore());
	}

	public static String loadKey(Context context) {
		return readFile(contextStore(context));
	}

	/**
	 * Overwrites any earlier key; a failure is only logged, so a later loadKey simply returns "".
	 */
	public static void saveKey(String key) {
		writeFile(fileStore(), key);
	}

	public static void saveKey(String key, Context context) {
		writeFile(contextStore(context), key);
	}

	public static void deleteKey() {
		// The boolean result of delete is ignored, so a file that was never there is not an error.
		fileStore().delete();
	}

	public static void deleteKey(Context context) {
		contextStore(context).delete();
	}

	/**
	 * 读不到时返回 ""
	 */
	private static String readFile(File file) {
		try {
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			// Copies in 1 KB chunks until read returns -1 at the end of the file.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			// Trim drops the trailing newline that files such as /proc/meminfo or the cpufreq
			// entry end with, and any whitespace around a stored key.
			return out.toString("UTF-8").trim();
		} catch (Exception e) {
			return "";
		}
	}

	private static void writeFile(File file, String content) {
		try {
			// Creates the .fentenix or fentenix directory first, because FileOutputStream does not
			// create missing parent directories.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(content.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			DebugLogger.log("NetworkUtil", "writeFile()", e.toString());
		}
	}

	/**
	 * 标记与帐号保存在 PrefsHelper 的 pay_default 配置中; 没有时返回 null
	 */
	public static String readFlag(Activity activity, String key) {
		// Builds a new PrefsHelper on each call instead of holding one.
		return new PrefsHelper(activity).getString(key, null);
	}

	/**
	 * Mind the argument order: the value comes before the key, the reverse of readFlag.
	 */
	public static void saveFlag(Activity activity, String value, String key) {
		new PrefsHelper(activity).putString(key, value);
	}

	/**
	 * 上次登录的帐号与手机号，没有时返回 ""
	 */
	public static String getSavedAccount(Activity activity) {
		return new PrefsHelper(activity).getString("saved_account", "");
	}

	public static String getSavedPhone(Activity activity) {
		return new PrefsHelper(activity).getString("saved_phone", "");
	}

	/**
	 * 运营商网络编号(MCC+MNC)
	 */
	public static String getNetworkId(Activity activity) {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns "" when either the service or the operator code is missing, never null.
		return tm == null || tm.getNetworkOperator() == null ? "" : tm.getNetworkOperator();
	}

	/**
	 * 终端标识：IMEI，取不到时用 Android ID
	 */
	public static String getTerminalId(Context context) {
		String id = getImei(context);
		// When there is no IMEI, or the lookup failed and gave "", the Android ID is used instead.
		if (StringUtils.isEmpty(id)) {
			id = getAndroidId(context);
		}
		// The final check turns a null Android ID into "", so callers always get a string.
		return id == null ? "" : id;
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getImsi(Context context) {
		try {
			// Any exception, such as a missing phone permission, gives "" instead of propagating.
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getImei(Context context) {
		try {
			// The "" on failure is what lets getTerminalId fall back to the Android ID.
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 当前网络类型名，如 WIFI、MOBILE；无网络时返回 ""
	 */
	public static String getNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and having no active network both leave info null, and so give "".
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getMacAddress(Context context) {
		try {
			// Uses the application context for the Wi-Fi service; a failure anywhere along the
			// chain gives "".
			return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getCpuName() {
		return Build.HARDWARE;
	}

	/**
	 * 最高主频(kHz)，读不到时返回 ""
	 */
	public static String getCpuFrequency() {
		return readFile(new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
	}

	/**
	 * RAM 总量(MB)，取自 /proc/meminfo 的 MemTotal，读不到时为 0
	 */
	public static int getRamSize() {
		String mem = readFile(new File("/proc/meminfo"));
		// Only a file whose text starts with MemTotal is parsed; any other start, including the ""
		// of a failed read, gives 0.
		if (!mem.startsWith("MemTotal:")) {
			return 0;
		}
		// Splits on whitespace and takes the kB figure, so "MemTotal: 3882348 kB" gives 3882348 /
		// 1024 = 3791 MB.
		return (int) (Long.parseLong(mem.split("\\s+")[1]) / 1024);
	}

	/**
	 * 内部存储总量(MB)
	 */
	public static int getRomSize() {
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		// Integer division rounds down, so 32,000,000,000 bytes / 1,048,576 gives 30517 MB.
		return (int) (stat.getTotalBytes() / (1024 * 1024));
	}

	public static byte[] gzip(String str) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(str.getBytes("UTF-8"));
			// Closing before toByteArray flushes the last compressed block and writes the gzip
			// trailer; reading the buffer earlier would give a truncated stream.
			gzip.close();
			return out.toByteArray();
		} catch (Exception e) {
			DebugLogger.log("NetworkUtil", "gzip()", e.toString());
			// On failure the caller gets an empty array, not null.
			return new byte[0];
		}
	}

	/**
	 * 在通知栏显示一条消息，标题为应用名
	 */
	public static void showPushNotification(Activity activity, String message) {
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From Android O a notification needs a channel; calling this again with the same
			// pay_push id leaves the existing channel in place.
			nm.createNotificationChannel(new NotificationChannel("pay_push", "pay", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(activity, "pay_push");
		} else {
			builder = new Notification.Builder(activity);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_more)
				.setContentTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()))
				.setContentText(message).setAutoCancel(true);
		// The id is the message's hashCode, so repeating a message replaces its earlier notice,
		// while different messages stack up.
		nm.notify(message.hashCode(), builder.build());
	}
}
