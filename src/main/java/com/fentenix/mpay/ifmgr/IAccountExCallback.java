/*
 * Callback of the login UI; the user id arrives as a long beside the code and message.
 */
package com.fentenix.mpay.ifmgr;

/**
 * Result of the login UI: code 0 with the user name and user id, 2 when the user cancels, any
 * other code is a failure described by msg.
 */
public interface IAccountExCallback {
	void onCallBack(int code, String msg, long userId);
}
