/*
 * Routes a log message at one of four Android priorities to the destination chosen by
 * LogConfig.mode: the socket sender, the file writer, both, or the Android system log. The public
 * methods only fix the priority. print does the null handling, builds the tag name and dispatches.
 */
package com.fentenix.fastpay.log;

import android.util.Log;

import com.fentenix.pay.mobile.iapppaysecservice.utils.StringUtils;

/**
 * 该类主要用来输出程序log
 */
public final class Logger {

	public static void debug(Object tag, String msg) {
		print(Log.DEBUG, tag, msg);
	}

	public static void error(Object tag, String msg) {
		print(Log.ERROR, tag, msg);
	}

	public static void info(Object tag, String msg) {
		print(Log.INFO, tag, msg);
	}

	public static void verbose(Object tag, String msg) {
		print(Log.VERBOSE, tag, msg);
	}

	private static void print(int what, Object tag, String msg) {
		// A null tag drops the message without output. A null or empty msg is logged as "".
		if (tag == null) {
			return;
		}
		if (StringUtils.isEmpty(msg)) {
			msg = "";
		}

		// The socket line is the tag, the numeric priority and the message. For example, a debug
		// call with tag "Pay" and msg "ok" sends "Pay 3: ok". SOCKET and FILE return early, so
		// they never reach the Android log.
		if (LogConfig.mode == LogMode.SOCKET) {
			SocketLogger.send(tag + " " + what + ": " + msg);
			return;
		}
		if (LogConfig.mode == LogMode.FILE) {
			FileLogger.write(what, tag, msg);
			return;
		}
		// ALL does not return, so the message goes to the socket, the file and the Android log
		// below.
		if (LogConfig.mode == LogMode.ALL) {
			SocketLogger.send(tag + " " + what + ": " + msg);
			FileLogger.write(what, tag, msg);
		}

		String tagName = null;
		// A String tag is used as is. Any other object is named by the last dotted segment of its
		// class name, so an instance of a.b.Foo logs as "Foo".
		if (tag instanceof String) {
			tagName = tag.toString();
		} else {
			String[] vals = tag.getClass().getName().split("\\.");
			tagName = vals[vals.length - 1];
		}
		
		// Only the four priorities passed by the public methods reach this switch.
		switch (what) {
		case Log.DEBUG:
			Log.d(tagName, msg);
			break;
		case Log.ERROR:
			Log.e(tagName, msg);
			break;
		case Log.INFO:
			Log.i(tagName, msg);
			break;
		case Log.VERBOSE:
			Log.v(tagName, msg);
			break;
		}
	}
	
}
