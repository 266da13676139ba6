/*
 * Starts a background login that prefetches account data, guarded by the shared Prefetch.state. A
 * call returns at once when there is no network or while the state is INIT or DEALING. Otherwise
 * the state becomes DEALING until the login callback sets SUCCESS or FAIL, and success also
 * reports the user id.
 */
package com.fentenix.pay.mobile.iapppaysecservice.prefetch;

import android.app.Activity;

import com.fentenix.mpay.ifmgr.IAccountCallback;
import com.fentenix.openid.IpayAccountApi;
import com.fentenix.openid.http.OpenIdManager;
import com.fentenix.pay.mobile.iapppaysecservice.prefetch.Prefetch.State;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
import com.fentenix.pay.mobile.iapppaysecservice.utils.NetworkUtil;
import com.fentenix.pay.mobile.iapppaysecservice.utils.ReportTracker;

import java.util.HashMap;

/**
 * 数据回捞类
 */
public final class DataPrefetcher {

	/**
	 * 预获取相应的数据，正在处理或已初始化时不重复发起
	 */
	public static void preGetData(Activity activity) {
		DebugLogger.log("preGettingData start!");
		if (!NetworkUtil.isNetworkAvailable(activity)) {
			DebugLogger.log("network invaliable,preGettingData fail");
			return;
		}
		// SUCCESS and FAIL both pass this check, so a call after a finished attempt logs in again.
		if (Prefetch.state == State.INIT || Prefetch.state == State.DEALING) {
			return;
		}
		Prefetch.state = State.INIT;
		Prefetch.state = State.DEALING;
		IpayAccountApi.getInstance().Login4PreGettingData(activity,
				new IAccountCallback() {

					@Override
					public void onCallBack(int code, String message) {
						DebugLogger.log("preGettingData over! tokenID="
								+ OpenIdManager.getInstance().getTOKEN_ID());
						if (code == 0) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("msg",
									IpayAccountApi.getInstance().mUserID + "");
							ReportTracker.report("12700", map);
							Prefetch.state = State.SUCCESS;
						} else {
							Prefetch.state = State.FAIL;
						}
					}
				});
	}

}
