/*
 * Holds the process-wide LogMode, a mutable static that starts as CONSOLE.
 */
package com.fentenix.fastpay.log;

/** Logger's output mode. */
public final class LogConfig {
	public static LogMode mode = LogMode.CONSOLE;
}
