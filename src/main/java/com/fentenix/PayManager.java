/*
 * Singleton that hands out PayConfigHelper only once the application has a non-empty AppId. Before
 * that, getConfig returns null, so callers must check for null.
 */
package com.fentenix;

import android.text.TextUtils;

import com.fentenix.interfaces.bean.PayConfigHelper;
import com.fentenix.plat.MyApplication;

/**
 * 支付管理: the channel handlers' access to the SDK's pay settings, present once the SDK has been
 * initialised with the app's id.
 */
public final class PayManager {

	private static final PayManager instance = new PayManager();

	public static PayManager getInstance() {
		return instance;
	}

	public PayConfigHelper getConfig() {
		if (TextUtils.isEmpty(MyApplication.getInstance().AppId)) {
			return null;
		}
		return PayConfigHelper.getInstance();
	}
}
