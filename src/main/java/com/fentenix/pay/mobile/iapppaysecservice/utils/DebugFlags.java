/*
 * Holds one mutable process-wide switch, which is false until code sets it.
 */
package com.fentenix.pay.mobile.iapppaysecservice.utils;

public final class DebugFlags {
	public static boolean enabled = false;
}
