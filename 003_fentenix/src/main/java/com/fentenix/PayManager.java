package com.fentenix;

import com.fentenix.interfaces.bean.PayConfigHelper;

/**
 * 支付管理: the channel handlers' access to the SDK's pay settings.
 */
public final class PayManager {

	private static final PayManager instance = new PayManager();

	public static PayManager getInstance() {
		return instance;
	}

	public PayConfigHelper getConfig() {
		return PayConfigHelper.getInstance();
	}
}
