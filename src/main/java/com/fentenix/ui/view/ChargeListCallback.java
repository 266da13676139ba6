/*
 * Carries no result, so the implementer learns only that the load ended.
 */
package com.fentenix.ui.view;

/**
 * Called when the charge list load ends, whether or not a list was fetched.
 */
public interface ChargeListCallback {
	void onDone();
}
