/*
 * One callback per account step, carrying a result code and a message.
 */
package com.fentenix.mpay.ifmgr;

/**
 * Result of an account step (session, register): code 0 is done, 2 is cancelled or skipped, any
 * other code is a failure described by msg.
 */
public interface IAccountCallback {
	void onCallBack(int code, String msg);
}
