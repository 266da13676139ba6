/*
 * Converts dp to pixels rounded to the nearest whole pixel: 3dp at density 1.5 gives 4.5 + 0.5, so
 * 5.
 */
package com.fentenix.fastpay.util;

import android.app.Activity;

public final class DensityUtil {

	public static int dpToPx(float dp, Activity activity) {
		float density = activity.getResources().getDisplayMetrics().density;
		return (int) ((dp * density) + 0.5F);
	}

}
