/*
 * Hands out increasing numbers from one shared counter. For an empty date or one other than
 * AppConfig.currentDate, a counter above 10000 or not positive restarts, so 10001 yields 1.
 */
package com.fentenix.fastpay.util;

import com.fentenix.fastpay.config.AppConfig;
import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtils;

import java.util.concurrent.atomic.AtomicInteger;

public final class SequenceGenerator {
	/**
	 * 从1开始的序号
	 *
	 */
	private static AtomicInteger seq = new AtomicInteger(1);

	public synchronized static int nextSequence(String date) {
		// 与当前日期相同时直接自增，否则超出范围时重置为1
		if (!StringUtils.isEmpty(date) && date.equals(AppConfig.currentDate)) {
			return seq.getAndIncrement();
		}
		if (seq.get() > 10000 || seq.get() <= 0) {
			seq.set(1);
		}
		return seq.getAndIncrement();
	}
}
