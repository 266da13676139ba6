/*
 * Parses dateStr with the given SimpleDateFormat pattern, and returns null for null or empty
 * input, a bad pattern or text that won't parse.
 */
package com.fentenix.pay.mobile.iapppaysecservice.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateParser {

	
	public static Date parseDate(String dateStr, String format) {
		try {
			if (dateStr != null && !dateStr.equals("")) {
				SimpleDateFormat sdf = new SimpleDateFormat(format);
				return sdf.parse(dateStr);
			}
		} catch (Exception e) {
			return null;
		}
		return null;
	}

}
