/*
 * Process-wide singleton for values shared by the steps of a pay flow; appUseSeq starts as null.
 */
package com.fentenix.config;

/**
 * @Description: 支付流程中缓存的数据
 */
public final class PayConfig {

	private static final PayConfig instance = new PayConfig();

	/**
	 * 应用使用流水号，状态1时生成，其余状态沿用
	 */
	public String appUseSeq;

	public static PayConfig getInstance() {
		return instance;
	}
}
