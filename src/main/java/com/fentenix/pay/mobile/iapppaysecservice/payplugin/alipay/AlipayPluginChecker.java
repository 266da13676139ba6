/*
 * Returns true when the Alipay client package is installed. Otherwise it builds a non-cancelable
 * notice dialog whose one button dismisses it, and returns false.
 */
package com.fentenix.pay.mobile.iapppaysecservice.payplugin.alipay;

import android.app.Activity;
import android.content.DialogInterface;

import com.fentenix.ui.dialog.CustomDialog;

/**
 * 检查是否安装了支付宝客户端，未安装时提示用户
 */
public class AlipayPluginChecker {

	private Activity activity;

	public AlipayPluginChecker(Activity activity) {
		this.activity = activity;
	}

	public boolean check() {
		// The check goes by package name alone, through PackageChecker.
		if (PackageChecker.isInstalled(activity, "com.alipay.android.app")) {
			return true;
		}
		new CustomDialog.Builder(activity).setTitle("提示")
		.setMessage("请先安装支付宝客户端。")
		.setCancelable(false).setNeutralButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		return false;
	}
}
