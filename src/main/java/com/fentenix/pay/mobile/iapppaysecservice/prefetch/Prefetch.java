/*
 * state is a volatile static, so a write made on one thread is seen by reads on other threads.
 */
package com.fentenix.pay.mobile.iapppaysecservice.prefetch;

/**
 * 预读状态: DataPrefetcher sets it, the cashier reads it and sets OFF once it has used the data
 */
public final class Prefetch {

	public enum State {
		OFF, INIT, DEALING, SUCCESS, FAIL
	}

	public static volatile State state = State.OFF;
}
