package com.fentenix.analytics;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.fentenix.stats.installed.InstalledApp;
import com.fentenix.info.DeviceInfo;
import com.fentenix.info.SoftListInfo;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
import com.fentenix.pay.mobile.iapppaysecservice.utils.NetworkUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PrefsHelper;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PriceFormatter;

import it.sauronsoftware.base64.Base64;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONException;

/**
 * @Description: 手机终端上报
 */
public class TerminalReporter {

	private static final String LOG_TAG = TerminalReporter.class
			.getSimpleName();
	private static final long secondcount = 7 * 24 * 60 * 60;

	/**
	 * 计算缓存是否已经到期
	 * 
	 * @param lastflagtime 上次标记时间
	 * @return 超过一周返回true
	 */
	private static boolean isExpired(String lastflagtime) {
		long seconds = secondsSince(lastflagtime);
		DebugLogger.log("TERMINAL4SOFT useTime(default a week second " + secondcount + "): " + seconds);
		if (seconds > secondcount) {// 一周以前
			return true;
		}
		return false;
	}

	private static long secondsSince(String formatterTime) {
		// convert print time to long
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date now = new Date();
			Date formatter = df.parse(formatterTime);
			return (now.getTime() - formatter.getTime()) / 1000;
		} catch (Exception e) {
			DebugLogger.log(e.toString());
			return -1;
		}

	}

	public static void reportTerminal(final Activity activity) {
		final PrefsHelper prefsHelper = new PrefsHelper(activity);
		// 个人隐私设置，默认开启
		boolean terminalHardInfoSwitch = "true"
				.equalsIgnoreCase(prefsHelper.getString("terminal_hard_info_switch", "true"));
		boolean terminalSoftInfoSwitch = "true"
				.equalsIgnoreCase(prefsHelper.getString("terminal_soft_info_switch", "true"));
		
		//手机硬件信息上报
		if (terminalHardInfoSwitch) {
			DebugLogger.log("statictisc the Hardware");
			String hardflag = NetworkUtil.readFlag(activity, "terminal_hard_flag");
			String strflagtime = "";
			if (hardflag != null) {
				strflagtime = Base64.decode(hardflag);
			}
			if (TextUtils.isEmpty(hardflag) || !TextUtils.isEmpty(hardflag)
					&& !"terminal_hard_flag".equals(strflagtime)) {
				new Thread() {
					@Override
					public void run() {
						DeviceInfo deviceInfo = new DeviceInfo();
						deviceInfo.msgType = 0;
						deviceInfo.terminalId = NetworkUtil.getTerminalId(activity);
						deviceInfo.androidId = NetworkUtil.getAndroidId(activity);
						deviceInfo.imei = NetworkUtil.getImei(activity);
						deviceInfo.macId = NetworkUtil.getMacAddress(activity);
						deviceInfo.model = NetworkUtil.getModel();
						deviceInfo.resolution = activity.getResources().getDisplayMetrics().widthPixels + "*"
								+ activity.getResources().getDisplayMetrics().heightPixels;
						deviceInfo.simCardNum = NetworkUtil.getImsi(activity);
						deviceInfo.osVersion = NetworkUtil.getOsVersion();
						deviceInfo.cpuInfo = NetworkUtil.getCpuName() + "_"
								+ NetworkUtil.getCpuFrequency();
						deviceInfo.ramSize = NetworkUtil.getRamSize();
						deviceInfo.romSize = NetworkUtil.getRomSize();
						try {
							if (StatsUploader.postJson(
									"TERMINAL4HARD:",
									deviceInfo.toJson()) == HttpStatus.SC_OK)// 200 默认开平接收成功
								NetworkUtil.saveFlag(activity, Base64.encode("terminal_hard_flag"), "terminal_hard_flag");
						} catch (JSONException e) {
							DebugLogger.log(e.toString());
						}
					}
				}.start();
			}
		}
		//android 系统的软件上报，只有新用户或者标记到期才上传
		if (terminalSoftInfoSwitch) {
			DebugLogger.log("statictisc the Software");
			String softflag = NetworkUtil.readFlag(activity, "terminal_soft_flag");
			try {
				if (!TextUtils.isEmpty(softflag)) {
					isExpired(Base64.decode(softflag));// 缓存时间
				}
			} catch (Exception e) {
				// 无法解析的标记视为不存在
				softflag = null;
			}
			// 默认缓存里面没有，或者上次缓存时间已经到期在上传
			if (TextUtils.isEmpty(softflag)
					|| !TextUtils.isEmpty(softflag)
					&& isExpired(Base64.decode(softflag))) {

				new Thread() {
					@Override
					public void run() {
						SoftListInfo softListInfo = new SoftListInfo();
						softListInfo.msgType = 1;
						softListInfo.terminalId = NetworkUtil.getTerminalId(activity);
						softListInfo.dataType = 1;
						String sysflag = NetworkUtil.readFlag(activity, "terminal_sys_soft_flag");
						boolean fullReport = false;
						if (TextUtils.isEmpty(sysflag)
								|| !TextUtils.isEmpty(sysflag)
								&& !"terminal_sys_soft_flag".equals(Base64.decode(sysflag))) {
							fullReport = true;
							softListInfo.dataType = 0;// 全量数据
						}

						ArrayList<InstalledApp> sList = new ArrayList<InstalledApp>();
						PackageManager packageManager = activity
								.getPackageManager();
						List<PackageInfo> packages = packageManager
								.getInstalledPackages(0);
						int packageCount = 0;
						for (PackageInfo packageInfo : packages) {
							if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0
									&& (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) {
								// 未更新的系统应用：跳过无标签或com.android开头的包
								if (packageInfo.applicationInfo.labelRes != 0
										&& !packageInfo.applicationInfo.packageName.startsWith("com.android")) {
									InstalledApp soft = new InstalledApp();
									soft.appName = packageInfo.applicationInfo
											.loadLabel(packageManager) + "";
									soft.packageName = packageInfo.applicationInfo.packageName;
									soft.versionName = packageInfo.versionName;
									// 0是系统应用，1是普通应用
									soft.type = 0;
									sList.add(soft);
									packageCount++;
								}
							} else {
								InstalledApp soft = new InstalledApp();
								soft.appName = packageInfo.applicationInfo
										.loadLabel(packageManager) + "";
								soft.packageName =packageInfo.applicationInfo.packageName;
								soft.versionName = packageInfo.versionName;
								// 0是系统应用，1是普通应用
								soft.type = 1;
								sList.add(soft);
								packageCount++;
							}
						}
						softListInfo.softs = sList;
						softListInfo.softNum = packageCount;
						try {
							if (StatsUploader.postGzipJson(
									"TERMINAL4SOFT:",
									softListInfo.toJson()) == HttpStatus.SC_OK) // 200存储记录存储成功
							{
								if (fullReport)
									NetworkUtil.saveFlag(activity, Base64.encode("terminal_sys_soft_flag"), "terminal_sys_soft_flag");
								// 缓存本次有效时间
								NetworkUtil.saveFlag(activity, Base64.encode(PriceFormatter.getCurrentTime()), "terminal_soft_flag");
							}
						} catch (JSONException e) {
							DebugLogger.log(e.toString());
						}
					}
				}.start();
			}
		}
	}
}
