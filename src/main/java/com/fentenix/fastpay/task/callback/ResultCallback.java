package com.fentenix.fastpay.task.callback;

/**
 * 一键支付命令的结果回调（主线程）
 */
public interface ResultCallback {

	void onSuccess(Object result);

	void onFailure(int code, String msg);
}
