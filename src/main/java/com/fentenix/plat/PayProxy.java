/*
 * Static entry points behind SDKApi. init records the app id in the shared MyApplication state,
 * then starts the report session and sends the terminal and app reports; the login and prefetch
 * calls are passed on to other classes.
 */
package com.fentenix.plat;

import android.app.Activity;

import com.fentenix.analytics.AppInfoReporter;
import com.fentenix.analytics.TerminalReporter;
import com.fentenix.mpay.ifmgr.IAccountExCallback;
import com.fentenix.mpay.ifmgr.SDKApi;
import com.fentenix.network.NetworkManager;
import com.fentenix.openid.IpayAccountApi;
import com.fentenix.pay.mobile.iapppaysecservice.prefetch.DataPrefetcher;
import com.fentenix.pay.mobile.iapppaysecservice.utils.DebugLogger;
import com.fentenix.pay.mobile.iapppaysecservice.utils.ReportTracker;

/**
 * SDKApi背后的实现: keeps the app id, starts the usage reports, and hands the account and
 * prefetch calls on
 */
public final class PayProxy {

	private PayProxy() {
	}

	public static void init(Activity activity, String appId, int screenType) {
		DebugLogger.log("PayProxy", "init()", "appId=" + appId + ", screenType=" + screenType);
		// The app id lands in the shared MyApplication state, ahead of the listener and the
		// reports.
		MyApplication.getInstance().AppId = appId;
		NetworkManager.addListener(SDKApi.mNetworkStateListener);
		ReportTracker.startSession();
		TerminalReporter.reportTerminal(activity);
		AppInfoReporter.reportAppInfo(activity, appId, "1", "");
	}

	/**
	 * The signed-in user is handed back at once unless changeUser asks for the login dialog.
	 */
	public static void loginUI(Activity activity, IAccountExCallback callback, boolean changeUser) {
		IpayAccountApi api = IpayAccountApi.getInstance();
		// An active cached session is returned with code 0 and no dialog; asking for changeUser,
		// or having no active session, opens the login dialog instead.
		if (!changeUser && api.mIsActive) {
			callback.onCallBack(0, api.mUserName, api.mUserID);
			return;
		}
		api.loginUIInPayHub(activity, callback);
	}

	public static void preGettingData(Activity activity) {
		// Hands the prefetch to DataPrefetcher; nothing is returned to the caller.
		DataPrefetcher.preGetData(activity);
	}
}
