/*
 * Four output targets; ALL stands for every target combined.
 */
package com.fentenix.fastpay.log;

/** Where Logger writes: logcat only, a log socket, a log file, or all of them. */
public enum LogMode {
	CONSOLE, SOCKET, FILE, ALL
}
