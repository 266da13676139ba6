/*
 * Single method that receives the picked expiry as year and month strings.
 */
package com.fentenix.fastpay.ui;

/**
 * ResponsiveDialog's result: a four-digit year and a two-digit month.
 */
public interface DateSelectedCallback {

	void onDateSelected(String year, String month);
}
