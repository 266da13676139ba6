package com.fentenix.plat;

/**
 * @Description: 支付流程中的全局数据
 */
public final class MyApplication {

	private static final MyApplication instance = new MyApplication();

	/**
	 * 当前是否为充值
	 */
	public boolean mIsCharge;

	/**
	 * 当前支付方式
	 */
	public int mCurPayType;

	public static MyApplication getInstance() {
		return instance;
	}
}
