/*
 * Guards screen building: callers stop early when the activity is already finishing.
 */
package com.fentenix.utils;

import android.app.Activity;

/**
 * Screen helpers of the channels.
 */
public final class ActivityUtil {

	/** A screen that is already closing builds nothing. */
	public static boolean shouldAbort(Activity activity) {
		return activity.isFinishing();
	}
}
