/*
 * Decides installation by whether PackageManager.getPackageInfo finds the package.
 * NameNotFoundException means not installed, and any other exception propagates.
 */
package com.fentenix.pay.mobile.iapppaysecservice.payplugin.alipay;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PackageChecker {

	/**
	 * 检查是否安装了指定包名的应用
	 */
	public static boolean isInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
