package com.fentenix.analytics;

import android.content.Context;

import com.fentenix.config.PayConfig;
import com.fentenix.config.SdkConfig;
import com.fentenix.info.AppInfo;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DesProxy;
import com.fentenix.pay.mobile.iapppaysecservice.utils.NetworkUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.PriceFormatter;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtils;

import org.json.JSONException;

/**
 * @description: APP流程数据上传
 */
public final class AppInfoReporter {

	/**
	 * 数据状态上传
	 * 
	 * @param wareId 应用ID
	 * @param state 状态
	 * @param appUserId 用户标识
	 */
	public static void reportAppInfo(final Context context,  final String wareId, final String state, final String appUserId) {
		final AppInfo info = new AppInfo();
		info.msgType = 2;
		info.terminalId = NetworkUtil.getTerminalId(context);
		info.version = "3.2.75";
		info.wareId = wareId;
		info.opTime = PriceFormatter.getCurrentTime();
		info.appVersion = NetworkUtil.getAppVersion(context);
		info.type = state;
		info.channelId = SdkConfig.getAcid(context);
		info.appUserId = appUserId;
		info.imsi = NetworkUtil.getImsi(context);
		info.netType = NetworkUtil.getNetType(context);
		
		// 状态为1时生成新的流水号并缓存，其余状态沿用缓存的流水号
		if ("1".equals(state)) {
			String md5SeqStr = DesProxy.md5(info.wareId + info.terminalId + info.opTime);
			PayConfig.getInstance().appUseSeq = md5SeqStr;
			info.appUseSeq = md5SeqStr;
		} else {
			info.appUseSeq = PayConfig.getInstance().appUseSeq;
		}
		String data = null;
		try {
			data = info.toJson().toString();
		} catch (Exception e) {
			DebugLogger.log(e.toString());
		}

		if (!StringUtils.isEmpty(data)) {
			new Thread() {
				@Override
				public void run() {
					try {
						DebugLogger.log("statictisc Appinfo(" + wareId + "), type = " + state);
						StatsUploader.postJson("APPINFO:", info.toJson());
					} catch (JSONException e) {
						DebugLogger.log(e.toString());
					}
				}
			}.start();
		}
	}
}
