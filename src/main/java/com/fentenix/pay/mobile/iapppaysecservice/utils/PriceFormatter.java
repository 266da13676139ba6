/*
 * Turns raw values into display text for the cashier: amounts in fen become yuan, phone-style
 * names are masked, and there is a timestamp and blank checks.
 */
package com.fentenix.pay.mobile.iapppaysecservice.utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 金额、用户名与时间的显示格式
 */
public final class PriceFormatter {

	/**
	 * 分转为元，保留两位小数，后接单位，如 1250 与 "元" 得 "12.50元"
	 */
	public static String format(int fen, String unit) {
		// Dividing by 100 is always exact and leaves at most two decimals, so setScale(2) only
		// pads: 1200 gives 12.00, 5 gives 0.05, and a null unit adds nothing.
		return new BigDecimal(fen).divide(new BigDecimal(100)).setScale(2).toString() + (unit == null ? "" : unit);
	}

	public static String formatPrice(int fen, String unit) {
		return format(fen, unit);
	}

	/**
	 * 手机号形式的用户名只显示前三位与后四位，如 "138****5678"
	 */
	public static String formatUserName(String name) {
		if (name == null) {
			return "";
		}
		// Only exactly eleven digits are masked; other names, including shorter numbers, come back
		// unchanged.
		if (name.matches("\\d{11}")) {
			return name.substring(0, 3) + "****" + name.substring(7);
		}
		return name;
	}

	/**
	 * 当前时间，格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getCurrentTime() {
		// Uses the device's default time zone and builds a new formatter on each call.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isEmpty(String str) {
		return StringUtils.isEmpty(str);
	}
}
